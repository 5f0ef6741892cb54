/*
 * Keeps two YAML files, config.yml and scoreboard.yml, each paired with its loaded configuration.
 * The constructor copies a bundled default for any file not yet on disk and then loads both, so
 * the getters never return null after construction. Callers choose a file by the names "config" or
 * "scoreboard" when saving or reloading. Edits made through the getters stay in memory until
 * saveFile writes them.
 */
package org.draleno.dev.cscoreboard.config;

import java.io.File;
import java.io.IOException;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    private final CScoreBoardPlugin csb;
    private File cfile;
    private FileConfiguration config;
    private File sfile;
    private FileConfiguration scoreboard;

    public Config(CScoreBoardPlugin csb) {
        this.csb = csb;
        // Must run before the loads so that a first start reads the bundled defaults rather than
        // an empty configuration.
        createFiles();
        config = loadConfiguration();
        scoreboard = loadScoreboard();
    }

    private void createFiles() {
        cfile = new File("plugins/CScoreBoard", "config.yml");
        if (!cfile.exists()) {
            // Passing false keeps an existing copy from being overwritten, although the exists
            // check already skips that case.
            csb.saveResource("config.yml", false);
        }
        sfile = new File("plugins/CScoreBoard", "scoreboard.yml");
        if (!sfile.exists()) {
            csb.saveResource("scoreboard.yml", false);
        }
    }
    private FileConfiguration loadConfiguration() {
        return YamlConfiguration.loadConfiguration(cfile);
    }

    private FileConfiguration loadScoreboard() {
        return YamlConfiguration.loadConfiguration(sfile);
    }
    public void saveFile(String name) {
        if (name.equals("config")) {
            try {
                config.save(cfile);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (name.equals("scoreboard")) {
            try {
                scoreboard.save(sfile);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            csb.getLogger().warning("The file: " + name + " doesn't exists!");
        }
    }

    /**
     * Reload the config or scoreboard file.
     */
    public void reload(String name) {
        // An unknown name reloads nothing and, unlike saveFile, logs no warning.
        if (name.equals("config")) {
            config = YamlConfiguration.loadConfiguration(cfile);
        }
        if (name.equals("scoreboard")) {
            scoreboard = YamlConfiguration.loadConfiguration(sfile);
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }

    /**
     * Return the scoreboard file.
     *
     * @return Configuration file
     */
    public FileConfiguration getScoreboard() {
        return scoreboard;
    }
}
