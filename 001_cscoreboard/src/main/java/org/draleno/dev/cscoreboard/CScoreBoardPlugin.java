/*
 * Runs a Bukkit plugin that shows each player a sidebar scoreboard built from config text.
 * onEnable checks for Spigot, loads the config, registers commands and listeners, and requires
 * Vault; it then either refreshes every online player's board on a repeating timer or refreshes
 * them once. createScoreboard and updateScoreboard share the same title-and-lines logic: mode
 * WORLD uses a section keyed by the player's world name and falls back to the default section,
 * while GLOBAL always uses default. Which players have a board is tracked through
 * ScoreboardBuilder's static methods, which the join, world-change and quit handlers add to and
 * remove from.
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
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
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

/**
 * <b>CScoreBoardPlugin</b>, is a simple plugin to monitor all type of scoreboards.
 *
 */
public final class CScoreBoardPlugin extends JavaPlugin implements Listener {

    /**
     * Field initializers run in declaration order, so this must stay above VERSION, which reads
     * the version from it during construction.
     */
    PluginDescriptionFile pdffile = getDescription();

    private final String DEVELOPER = "ExampleDev";
    private final String VERSION = pdffile.getVersion();

    /**
     * Console sender used for the colored startup and error lines, since the plugin logger would
     * not translate color codes.
     */
    private final ConsoleCommandSender log = Bukkit.getConsoleSender();

    /**
     * Assigned only near the end of onEnable, so it stays null if enabling stops early at the
     * Spigot or Vault checks.
     */
    private VersionManager vm;
    private Cooldown cooldown;

    public String getDeveloperName() {
        return DEVELOPER;
    }

    public String getVersionInUse() {
        return VERSION;
    }

    public PluginDescriptionFile getPDFFile() {
        return pdffile;
    }

    /**
     * Filled by the two setup methods below; each stays null when Vault has no matching service
     * registered.
     */
    public Chat chat = null;
    public Permission permission = null;

    @Override
    public void onEnable() {
        // Start timestamp for the "Enabled in ...ms" line, which measures everything up to the
        // update check.
        long START_TIME = System.currentTimeMillis();

        // INFO
        log.sendMessage(Msg.color(""));
        log.sendMessage(Msg.color("&a  CScoreBoard"));
        log.sendMessage(Msg.color(""));
        log.sendMessage(Msg.color("&f Creator: &b" + DEVELOPER));
        log.sendMessage(Msg.color("&f  Version: &b" + VERSION));
        log.sendMessage(Msg.color(""));

        // Spigot/Paper.
        SpigotPaper: {
            // Probes for a Spigot-only class; on plain Bukkit the plugin disables itself and
            // returns before any files, commands or listeners are set up.
            try {
                Class.forName("org.spigotmc.SpigotConfig");
            } catch (ClassNotFoundException ex) {
                log.sendMessage(Msg.color("&c Could not found a Spigot/Paper .jar, please install the required jar and restart your server."));
                log.sendMessage(Msg.color("&c The plugin will be deactivated."));
                Bukkit.getScheduler().cancelTasks(this);
                Bukkit.getPluginManager().disablePlugin(this);
                return;
            }
        }

        // Files
        Config.createFiles();
        // Runs after createFiles and before setupCommands, so the command executors are created
        // only after the configuration has loaded.
        Config.loadFiles();
        setupCommands();

        cooldown = new Cooldown(this);

        // Registers this class's own join, quit and world-change handlers.
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new AdminUpdateLog(this), this);

        // Vault.

        Vault:
        {
            // This check comes after listeners and commands are registered; returning here also
            // skips the refresh task, the VersionManager and the update check, so getVm stays
            // null.
            if (getServer().getPluginManager().getPlugin("Vault") == null) {
                log.sendMessage(Msg.color("&c Vault not hooked!"));
                Bukkit.getScheduler().cancelTasks(this);
                Bukkit.getPluginManager().disablePlugin(this);
                return;
            }
            // The boolean results are ignored, so "Vault hooked correctly" prints even when no
            // chat or permission provider was found.
            setupChatProvider();
            setupPermissionProvider();
            log.sendMessage(Msg.color("&6 Vault hooked correctly!"));
        }

        // Refresh
        if (Config.getScoreboard().getBoolean("Scoreboard_options.refresh")) {
            // Repeating main-thread task: delay and period are read from the config as server
            // ticks. updateScoreboard skips players without a board, so players in blocked worlds
            // stay without one on every refresh.
            new BukkitRunnable() {

                @Override
                public void run() {
                    for (Player all : Bukkit.getOnlinePlayers()) {
                        updateScoreboard(all);
                    }
                }

            }.runTaskTimer(this, Config.getScoreboard().getInt("Scoreboard_options.delay"), Config.getScoreboard().getInt("Scoreboard_options.period"));
        }	else {
            // One pass only: it rewrites the boards of players already tracked and creates none
            // for players who have no board.
            for (Player all : Bukkit.getOnlinePlayers()) {
                updateScoreboard(all);
            }
        }

        vm = new VersionManager(this);

        log.sendMessage(Msg.color("&a Enabled in &6" + (System.currentTimeMillis() - START_TIME) + "ms&a."));
        log.sendMessage(Msg.color(""));

        // check updates.
        if (Config.getConfig().getBoolean("updates")) {
            // The callback compares the fetched version with the plugin's own by exact string
            // equality, so any difference, including an older remote version, is reported as a new
            // update.
            new UpdateChecker(this, 99126).getVersion(version -> {
                if (pdffile.getVersion().equals(version)) {
                    this.getLogger().info("No are new updates.");
                }	else {
                    this.getLogger().info("There are a new update available!");
                }
            });
        }
    }

    @Override
    public void onDisable() {

    }

    public VersionManager getVm() {
        return this.vm;
    }

    public Cooldown getCooldowns() {
        return this.cooldown;
    }

    /**
     * Always starts a new ScoreboardBuilder for the player, then fills it in. The mode string is
     * compared case-sensitively against WORLD and GLOBAL, so it must be present in the scoreboard
     * config.
     */
    public void createScoreboard(Player player) {
        ScoreboardBuilder builder = ScoreboardBuilder.createScoreboard(player);
        World world = player.getWorld();

        String mode;
        mode = Config.getScoreboard().getString("Scoreboard_options.mode");

        if (mode.equals("WORLD")) {
            // The lookup key is the world name as-is; a world named "arena" reads types.arena.name
            // and types.arena.lines, and any world without such a section falls through to
            // default.
            if (Config.getScoreboard().getConfigurationSection("Scoreboard_options.scoreboards.types." + world.getName()) != null) {
                builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.types." + world.getName() + ".name")));

                String list;
                list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.types." + world.getName() + ".lines");
                String [] listSplit;
                // The lines value is a single string that is split on line breaks, not a YAML
                // list; each piece becomes one row.
                listSplit = list.split("\n");

                for (int i = 0; i < listSplit.length; i++) {
                    String lines = listSplit[i];

                    // Order per line: color codes first, then the plugin's own placeholders, then
                    // PlaceholderAPI. The PlaceholderAPI check runs again for every line.
                    lines = Msg.color(lines);
                    lines = StringUtil.setPlaceholders(lines, player);

                    if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                        lines = PlaceholderAPI.setPlaceholders(player, lines);
                    }

                    // Scores count down so the first config line appears on top: for three lines,
                    // i=0 goes to slot 3, i=1 to slot 2 and i=2 to slot 1.
                    builder.setSlot((listSplit.length - i), lines);
                }
            }	else {
                builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.name")));
                String list;
                list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");

                String [] listSplit;
                listSplit = list.split("\n");

                for (int i = 0; i < listSplit.length; i++) {
                    String lines = listSplit[i];

                    lines = Msg.color(lines);
                    lines = StringUtil.setPlaceholders(lines, player);
                    if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                        lines = PlaceholderAPI.setPlaceholders(player, lines);
                    }

                    builder.setSlot((listSplit.length - i), lines);
                }
            }
        }	else if (mode.equals("GLOBAL")) {
            // GLOBAL ignores the player's world and always uses the default title and lines.
            builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.name")));
            String list;
            list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");

            String [] listSplit;
            listSplit = list.split("\n");

            for (int i = 0; i < listSplit.length; i++) {
                String lines = listSplit[i];

                lines = Msg.color(lines);
                lines = StringUtil.setPlaceholders(lines, player);

                if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                    lines = PlaceholderAPI.setPlaceholders(player, lines);
                }

                builder.setSlot((listSplit.length - i), lines);
            }
        }	else {
            // An unknown mode leaves the new board with no title or lines set. A warning is
            // logged, and players with the log permission get a message whose prefix_identifier
            // token is replaced by prefix_format.
            String prefix;
            prefix = Config.getConfig().getString("prefix_format");

            this.getLogger().warning("The mode of the scoreboard is not valid or doesn't exists!");
            if (player.hasPermission("cscoreboard.log.error")) {
                String message;
                message = Config.getConfig().getString("messages.command.scoreboard_error_mode");
                message = message.replace(Config.getConfig().getString("prefix_identifier"), prefix);

                player.sendMessage(Msg.color(message));
            }
        }
    }

    // Update
    private void updateScoreboard(Player player) {
        // Only refreshes boards that already exist, reusing the tracked builder and overwriting
        // its title and slots with the same rules as createScoreboard.
        if (ScoreboardBuilder.hasScoreboard(player)) {
            ScoreboardBuilder builder = ScoreboardBuilder.getByPlayer(player);
            World world = player.getWorld();

            String mode;
            mode = Config.getScoreboard().getString("Scoreboard_options.mode");

            if (mode.equals("WORLD")) {
                if (Config.getScoreboard().getConfigurationSection("Scoreboard_options.scoreboards.types." + world.getName()) != null) {
                    // The world name is read again on each refresh, so the section used follows
                    // the player's current world.
                    builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.types." + world.getName() + ".name")));

                    String list;
                    list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.types." + world.getName() + ".lines");
                    String [] listSplit;
                    listSplit = list.split("\n");

                    for (int i = 0; i < listSplit.length; i++) {
                        String lines = listSplit[i];

                        lines = Msg.color(lines);
                        lines = StringUtil.setPlaceholders(lines, player);

                        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                            lines = PlaceholderAPI.setPlaceholders(player, lines);
                        }

                        // Same countdown numbering as in createScoreboard, so refreshed rows keep
                        // their order.
                        builder.setSlot((listSplit.length - i), lines);
                    }
                }	else {
                    builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.name")));
                    String list;
                    list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");

                    String [] listSplit;
                    listSplit = list.split("\n");

                    for (int i = 0; i < listSplit.length; i++) {
                        String lines = listSplit[i];

                        lines = Msg.color(lines);
                        lines = StringUtil.setPlaceholders(lines, player);
                        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                            lines = PlaceholderAPI.setPlaceholders(player, lines);
                        }

                        builder.setSlot((listSplit.length - i), lines);
                    }
                }
            }	else if (mode.equals("GLOBAL")) {
                builder.setTitle(Msg.color(Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.name")));
                String list;
                list = Config.getScoreboard().getString("Scoreboard_options.scoreboards.default.lines");

                String [] listSplit;
                listSplit = list.split("\n");

                for (int i = 0; i < listSplit.length; i++) {
                    String lines = listSplit[i];

                    lines = Msg.color(lines);
                    lines = StringUtil.setPlaceholders(lines, player);
                    if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                        lines = PlaceholderAPI.setPlaceholders(player, lines);
                    }

                    builder.setSlot((listSplit.length - i), lines);
                }
            }	else {
                String prefix;
                prefix = Config.getConfig().getString("prefix_format");

                // Because the timer calls this for every online player each period, an invalid
                // mode repeats this warning once per tracked player per refresh.
                this.getLogger().warning("The mode of the scoreboard is not valid or doesn't exists!");
                if (player.hasPermission("cscoreboard.log.error")) {
                    String message = Config.getConfig().getString("messages.command.scoreboard_error_mode");
                    message = message.replace(Config.getConfig().getString("prefix_identifier"), prefix);

                    player.sendMessage(Msg.color(message));
                }
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent ev) {
        Player player;
        player = ev.getPlayer();

        // A board is created in every case except one: block_worlds is on and the player joins in
        // a world listed in blocked_worlds.
        if (Config.getScoreboard().getBoolean("Scoreboard_options.enabled")) {
            if (Config.getScoreboard().getBoolean("Scoreboard_options.block_worlds")) {
                List<String> list;
                list = Config.getScoreboard().getStringList("Scoreboard_options.blocked_worlds");
                for (int i = 0; i < list.size(); i++) {
                    String worlds;
                    worlds = list.get(i);

                    // The world name must match exactly, case included; returning here leaves the
                    // player untracked, so the refresh task never draws a board for them.
                    if (player.getWorld().getName().equals(worlds)) {
                        return;
                    }
                }
                createScoreboard(player);
            }	else {
                createScoreboard(player);
            }
        }	else {
            createScoreboard(player);
        }

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent ev) {
        Player player;
        player = ev.getPlayer();
        // After tracking is dropped, the player is given a new empty Bukkit scoreboard so the old
        // sidebar no longer shows.
        if (ScoreboardBuilder.hasScoreboard(player)) {
            ScoreboardBuilder.removeScoreboard(player);
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent ev) {
        Player player;
        player = ev.getPlayer();

        String prefix;
        // The prefix is read up front even though only the blocked-world message uses it.
        prefix = Config.getConfig().getString("prefix_format");

        if (Config.getScoreboard().getBoolean("Scoreboard_options.block_worlds")) {
            List<String> list;
            list = Config.getScoreboard().getStringList("Scoreboard_options.blocked_worlds");
            for (int i = 0; i < list.size(); i++) {
                String worlds;
                worlds = list.get(i);

                // Entering a blocked world removes the board and sends the blocked message only if
                // the player had one. The return runs either way, so no board is built there.
                if (player.getWorld().getName().equals(worlds)) {
                    if (ScoreboardBuilder.hasScoreboard(player)) {
                        ScoreboardBuilder.removeScoreboard(player);
                        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());

                        String message;
                        message = Config.getConfig().getString("messages.command.scoreboard_blocked");
                        message = message.replace(Config.getConfig().getString("prefix_identifier"), prefix);
                        player.sendMessage(Msg.color(message));
                    }
                    return;
                }
            }
            // For an allowed world, the old board is always dropped and a new one built, so the
            // new world's own section applies; removal is called even if the player had no board.
            ScoreboardBuilder.removeScoreboard(player);
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            createScoreboard(player);
        }	else {
            ScoreboardBuilder.removeScoreboard(player);
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            createScoreboard(player);
        }
    }

    // Commands.
    private void setupCommands() {
        // Both command names must be declared in plugin.yml, since getCommand returns null for
        // unknown names.
        getCommand("cscoreboard").setExecutor(new MainCommand(this));
        getCommand("scoreboard").setExecutor(new ScoreboardCommand(this));

        // Only the cscoreboard command gets tab completion; scoreboard has none.
        getCommand("cscoreboard").setTabCompleter(new TabComplete());
    }

    // Vault.
    private boolean setupChatProvider() {
        // Looks up whichever Chat implementation is registered with Bukkit's services manager; it
        // returns false when none is registered or the provider is null.
        RegisteredServiceProvider<Chat> rspChat = getServer().getServicesManager().getRegistration(Chat.class);

        if (rspChat == null) {
            return false;
        }

        chat = rspChat.getProvider();
        return chat != null;
    }

    private boolean setupPermissionProvider() {
        // Same lookup for the Permission service; the public permission field stays null when no
        // provider is registered.
        RegisteredServiceProvider<Permission> rspPermission = getServer().getServicesManager().getRegistration(Permission.class);

        if (rspPermission == null) {
            return false;
        }

        permission = rspPermission.getProvider();
        return permission != null;
    }
}
