/*
 * Keeps the plugin's two YAML files, config.yml and scoreboard.yml, as static state shared by
 * every caller. createFiles must run first, since it sets the File fields that every load, save
 * and reload reads, and it copies in any default file that is absent. loadFiles then parses both
 * files, and until it runs getConfig and getScoreboard return null. saveFile and reload choose a
 * file by the names "config" or "scoreboard".
 */
package org.draleno.dev.cscoreboard.config;

import java.io.File;
import java.io.IOException;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    private static final CScoreBoardPlugin csb = CScoreBoardPlugin.getPlugin(CScoreBoardPlugin.class);
    private static File cfile;
    private static File sfile;
    private static FileConfiguration config;
    private static FileConfiguration scoreboard;

    /**
     * Both paths resolve against the process working directory, so the files sit under
     * plugins/CScoreBoard there.
     */
    public static void createFiles() {
        cfile = new File("plugins/CScoreBoard", "config.yml");
        sfile = new File("plugins/CScoreBoard", "scoreboard.yml");
        // Each absent file is copied from its default. Passing false keeps saveResource from
        // overwriting.
        if (!cfile.exists())
            csb.saveResource("config.yml", false);
        if (!sfile.exists())
            csb.saveResource("scoreboard.yml", false);
    }

    public static void loadFiles() {
        config = getConfigInstance();
        scoreboard = getScoreInstance();
    }

    /**
     * Writes the in-memory copy back to disk. Any name other than the two known ones is silently
     * ignored, and a write error is only printed.
     */
    public static void saveFile(final String name) {
        if (name.equals("config"))
            try {
                config.save(cfile);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        else if (name.equals("scoreboard"))
            try {
                scoreboard.save(sfile);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

    }

    private static FileConfiguration getConfigInstance() {
        return YamlConfiguration.loadConfiguration(cfile);
    }

    private static FileConfiguration getScoreInstance() {
        return YamlConfiguration.loadConfiguration(sfile);
    }

    /**
     * Swaps in a fresh parse of the file on disk, which drops unsaved in-memory edits. Instances
     * already handed out by getConfig keep the old data.
     */
    public static void reload(final String name) {
        if (name.equals("config"))
            config = YamlConfiguration.loadConfiguration(cfile);
        else if (name.equals("scoreboard"))
            scoreboard = YamlConfiguration.loadConfiguration(sfile);
        else
            csb.getLogger().warning("The file " + name + " doesn't exists!");
    }


    public static FileConfiguration getConfig() {
        return config;
    }

    public static FileConfiguration getScoreboard() {
        return scoreboard;
    }


}
