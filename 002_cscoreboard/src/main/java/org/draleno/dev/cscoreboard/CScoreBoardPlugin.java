/*
 * Bootstraps the plugin and keeps a per-player sidebar scoreboard in step with the configuration.
 * On enable it checks for a Spigot/Paper runtime, loads Config, registers commands and listeners,
 * requires Vault, then starts a repeating task that redraws every online player who already has a
 * scoreboard. Join and world-change events decide whether a scoreboard is created, rebuilt or
 * stripped according to the blocked-worlds settings, and quit removes it. createScoreboard and
 * updateScoreboard run the same line pipeline and share the linesText and listSplit fields, all on
 * the server thread through events and the scheduler.
 */
package org.draleno.dev.cscoreboard;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.draleno.dev.cscoreboard.color.Msg;
import org.draleno.dev.cscoreboard.commands.MainCommand;
import org.draleno.dev.cscoreboard.commands.ScoreboardCommand;
import org.draleno.dev.cscoreboard.commands.TabComplete;
import org.draleno.dev.cscoreboard.config.Config;
import org.draleno.dev.cscoreboard.updater.AdminUpdateLog;
import org.draleno.dev.cscoreboard.updater.UpdateChecker;
import org.draleno.dev.cscoreboard.util.Cooldown;
import org.draleno.dev.cscoreboard.util.StringUtil;
import org.draleno.dev.cscoreboard.visual.ScoreboardBuilder;
import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class CScoreBoardPlugin extends JavaPlugin implements Listener {

    /**
     * Filled from getDescription while the object is constructed, before onEnable runs; field
     * initializers run top to bottom, so this must stay above VERSION, which reads from it.
     */
    PluginDescriptionFile pdffile = this.getDescription();
    private final String DEVELOPER = "ExampleDev"; //The developer's minecraft name
    //The version name, taken from plugin.yml
    private final String VERSION = pdffile.getVersion();
    private final ConsoleCommandSender log = Bukkit.getConsoleSender(); //Console sender
    //Variables
    private VersionManager vm;
    private Cooldown cooldown;
    /**
     * Scratch state for createScoreboard and updateScoreboard; each call overwrites both, so their
     * values only matter during that call.
     */
    private String linesText;
    private String[] listSplit;
    private Config configuration;
    /**
     * These and the message strings below are written only inside onWorldChange, when a player
     * with a scoreboard enters a blocked world.
     */
    private int in, show, out;
    private String message, title, subtitle;

    //Getter
    public String getDeveloperName() {
        return DEVELOPER;
    }

    public String getVersionInUse() {
        return VERSION;
    }

    public PluginDescriptionFile getPDFFile() {
        return pdffile;
    }
    //Others
    public Chat chat = null;
    /**
     * Set by setupPermissionProvider; stays null when no Permission service is registered.
     */
    public Permission permission = null;

    @Override
    public void onEnable() {

        long START_TIME = System.currentTimeMillis();
        //Send initial message
        log.sendMessage(Msg.color(""));
        log.sendMessage(Msg.color("&a  CScoreBoard"));
        log.sendMessage(Msg.color(""));
        log.sendMessage(Msg.color("&f Creator: &b" + DEVELOPER));
        log.sendMessage(Msg.color("&f  Version: &b" + VERSION));
        log.sendMessage(Msg.color(""));
        //Verify if the server is Spigot/Paper
        try {
            // Loading a Spigot-only class is the probe: on a plain Bukkit jar it throws, and the
            // plugin disables itself and returns before Config is created, so getConfiguration
            // stays null.
            Class.forName("org.spigotmc.SpigotConfig");
        } catch (ClassNotFoundException ex) {
            log.sendMessage(Msg.color("&c Could not found a Spigot/Paper .jar, please install the required jar and restart your server."));
            log.sendMessage(Msg.color("&c The plugin will be deactivated."));
            Bukkit.getScheduler().cancelTasks(this);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        //Config
        configuration = new Config(this);
        //Set commands
        setupCommands();
        //Cooldown
        cooldown = new Cooldown(this);
        //Register events
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new AdminUpdateLog(this), this);
        //Vault Connection
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            // Vault is checked only after commands and listeners are registered; the return skips
            // the scoreboard task, the version manager and the update check.
            log.sendMessage(Msg.color("&c Vault not hooked!"));
            Bukkit.getScheduler().cancelTasks(this);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Both return values are ignored; a missing service just leaves chat or permission null
        // and the hooked message is still printed.
        setupChatProvider();
        setupPermissionProvider();
        log.sendMessage(Msg.color("&6 Vault hooked correctly!"));
        //Run scoreboard
        new BukkitRunnable() {
            @Override
            public void run() {
                // The task runs on the server thread; its delay and period are tick counts read
                // once at enable, so reloading the scoreboard file does not change the timing.
                for (Player all : Bukkit.getOnlinePlayers()) {
                    updateScoreboard(all);
                }
            }
        }.runTaskTimer(this, getConfiguration().getScoreboard().getInt("Scoreboard_options.delay"), getConfiguration().getScoreboard().getInt("Scoreboard_options.period"));
        //Get the verison of the server
        vm = new VersionManager(this);
        //Send final part of initial message
        log.sendMessage(Msg.color("&a Enabled in &6" + (System.currentTimeMillis() - START_TIME) + "ms&a."));
        log.sendMessage(Msg.color(""));
        if (getConfiguration().getConfig().getBoolean("updates")) {
            // The callback compares version strings for exact equality, so any difference at all
            // is logged as an available update.
            new UpdateChecker(this, 99126).getVersion(version -> {
                if (this.pdffile.getVersion().equals(version)) {
                    getLogger().info("No are new updates.");
                } else {
                    getLogger().info("There are a new update available!");
                }
            });
        }

    }

    @Override
    public void onDisable() {

    }

    /**
     * Get the configuration
     */
    public Config getConfiguration() {
        return configuration;
    }

    /**
     * Get the version manager
     */
    public VersionManager getVm() {
        return vm;
    }

    /**
     * Get cooldown
     */
    public Cooldown getCooldowns() {
        return cooldown;
    }

    /**
     * setTitle and setSlot take no player argument, so keep the order: createScoreboard for this
     * player first, then the title and the slots.
     */
    public void createScoreboard(final Player player) {

        ScoreboardBuilder.createScoreboard(player);
        ScoreboardBuilder.setTitle(Msg.color(getConfiguration().getScoreboard().getString("Scoreboard_options.scoreboards.default.name")));
        linesText = getConfiguration().getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");
        // The lines setting is one string split on newlines, one scoreboard row per piece; if the
        // key is missing, getString returns null and split throws.
        listSplit = linesText.split("\n");

        for (int i = 0; i < listSplit.length; i++) {
            String lines = listSplit[i];
            // Each row goes through colour codes, then the plugin's own placeholders, then hex
            // colours only when the server version string contains 1.16, then PlaceholderAPI only
            // while that plugin is enabled.
            lines = Msg.color(lines);
            lines = StringUtil.setPlaceholders(lines, player);
            if (Bukkit.getVersion().contains("1.16")) {
                lines = StringUtil.toHexColors(lines);
            }
            if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                lines = PlaceholderAPI.setPlaceholders(player, lines);
            }

            // Slots count down so the first configured line sits highest: with 3 lines, i=0 goes
            // to slot 3, i=1 to slot 2, i=2 to slot 1.
            ScoreboardBuilder.setSlot(listSplit.length - i, lines);
        }
    }

    private void updateScoreboard(final Player player) {

        // Players without a scoreboard, such as those in blocked worlds or who joined while
        // scoreboards were disabled, are skipped, so the timer never creates one.
        if (ScoreboardBuilder.hasScoreboard(player)) {
            // setSlot takes no player, so this player's scoreboard is looked up first; the rest
            // mirrors createScoreboard except that the title is not set again.
            ScoreboardBuilder.getByPlayer(player);
            linesText = getConfiguration().getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");
            listSplit = linesText.split("\n");
            for (int i = 0; i < listSplit.length; i++) {
                String lines = listSplit[i];
                lines = Msg.color(lines);
                lines = StringUtil.setPlaceholders(lines, player);
                if (Bukkit.getVersion().contains("1.16")) {
                    lines = StringUtil.toHexColors(lines);
                }
                if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                    lines = PlaceholderAPI.setPlaceholders(player, lines);
                }

                ScoreboardBuilder.setSlot(listSplit.length - i, lines);
            }
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent ev) {

        final Player player = ev.getPlayer();

        // The scoreboard is created once, after the loop, unless the player is in a blocked world.
        if (getConfiguration().getScoreboard().getBoolean("Scoreboard_options.enabled")) {
            final List<String> list = getConfiguration().getScoreboard().getStringList("Scoreboard_options.blocked_worlds");

            for (int i = 0; i < list.size(); i++) {
                String blocked_worlds = list.get(i);
                // block_worlds is tested for each entry, so when it is false the loop never
                // returns and every joining player gets a scoreboard.
                if (getConfiguration().getScoreboard().getBoolean("Scoreboard_options.block_worlds")) {
                    if (player.getWorld().getName().equals(blocked_worlds)) {
                        return;
                    }
                }
            }
            createScoreboard(player);

        }

    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent ev) {
        final Player player = ev.getPlayer();
        // Only players who still hold a scoreboard are passed to removeScoreboard.
        if (ScoreboardBuilder.hasScoreboard(player)) {
            ScoreboardBuilder.removeScoreboard(player);
        }
    }

    @EventHandler
    public void onWorldChange(final PlayerChangedWorldEvent ev) {
        final Player player = ev.getPlayer();

        FileConfiguration config = getConfiguration().getConfig();
        String prefix;
        // Read up front so the blocked message can swap prefix_identifier for this prefix.
        prefix = config.getString("prefix_format");
        // With block_worlds false, a world change leaves the scoreboard as it is.
        if (getConfiguration().getScoreboard().getBoolean("Scoreboard_options.block_worlds")) {
            final List<String> list = getConfiguration().getScoreboard().getStringList("Scoreboard_options.blocked_worlds");

            for (int i = 0; i < list.size(); i++) {
                String blocked_worlds = list.get(i);
                if (getConfiguration().getScoreboard().getBoolean("Scoreboard_options.block_worlds")) {
                    if (player.getWorld().getName().equals(blocked_worlds)) {
                        // A player who already has no scoreboard reaches the return silently, so
                        // the blocked message and title are sent only once, not on every hop
                        // between blocked worlds.
                        if (ScoreboardBuilder.hasScoreboard(player)) {
                            ScoreboardBuilder.removeScoreboard(player);
                            // A new empty scoreboard from the manager replaces what the client
                            // shows, clearing the sidebar.
                            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());

                            message = config.getString("messages.command.scoreboard_blocked");
                            message = message.replace(config.getString("prefix_identifier"), prefix);
                            if (config.getBoolean("titles.send")) {
                                title = config.getString("messages.command.scoreboard_title_blocked");
                                subtitle = config.getString("messages.command.scoreboard_subtitle_blocked");
                                title = Msg.color(title);
                                subtitle = Msg.color(subtitle);
                                in = config.getInt("titles.in");
                                show = config.getInt("titles.show");
                                out = config.getInt("titles.out");
                                StringUtil.sendTitle(player, title, subtitle, in, show, out);
                            }
                            player.sendMessage(Msg.color(message));

                        }
                        return;
                    }
                }
            }
            // Reached only when the new world is not blocked; the scoreboard is removed and built
            // again, which also gives one back to a player coming out of a blocked world.
            ScoreboardBuilder.removeScoreboard(player);
            createScoreboard(player);

        }

    }

    //Private methods
    private void setupCommands() {
        // Both commands must be declared in plugin.yml, otherwise getCommand returns null and
        // setting the executor throws.
        getCommand("cscoreboard").setExecutor(new MainCommand(this));
        getCommand("scoreboard").setExecutor(new ScoreboardCommand(this));
        getCommand("cscoreboard").setTabCompleter(new TabComplete());
    }

    /**
     * Returns whether a Chat provider was found; the field is the real outcome, because onEnable
     * ignores this value.
     */
    private boolean setupChatProvider() {
        RegisteredServiceProvider<Chat> rspChat = getServer().getServicesManager().getRegistration(Chat.class);
        if (rspChat == null) {
            return false;
        }
        chat = rspChat.getProvider();
        return chat != null;
    }

    private boolean setupPermissionProvider() {
        RegisteredServiceProvider<Permission> rspPermission = getServer().getServicesManager().getRegistration(Permission.class);
        if (rspPermission == null) {
            return false;
        }
        permission = rspPermission.getProvider();
        return permission != null;
    }

}
