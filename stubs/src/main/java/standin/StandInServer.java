// Stand-in host (stubs/): a small in-memory Bukkit server that loads plug-in jars and runs them.
// It is not a Minecraft server: players, worlds and ticks are driven from its console or its Java API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * An in-memory Server that is also its own ServicesManager, holding only the Vault providers that
 * the constructor puts in.
 */
public final class StandInServer implements Server, ServicesManager {
    /** Every line that the console printed, log records included. */
    public final List<String> console = Collections.synchronizedList(new ArrayList<>());
    public final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out(message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission is granted to the console here; in Bukkit the console is an
            // operator, so a permission whose default is false is still denied.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * @param latest the version that Spigot's update site answers, or null for an unreachable site
     * @param vault  whether the Vault plug-in and its Chat and Permission providers are present
     * @param papi   whether the PlaceholderAPI plug-in is present
     */
    public StandInServer(String latest, boolean vault, boolean papi) {
        Bukkit.setServer(this);
        UpdateSite.install(latest);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (vault) {
            pluginManager.add(new HostPlugin("Vault"));
            services.put(Chat.class, new RegisteredServiceProvider<>(new Chat() {
                @Override
                public String getPlayerPrefix(Player player) {
                    return ((StandInPlayer) player).prefix;
                }

                @Override
                public String getPlayerSuffix(Player player) {
                    return ((StandInPlayer) player).suffix;
                }
            }));
            services.put(Permission.class, new RegisteredServiceProvider<>(new Permission() {
                @Override
                public String getPrimaryGroup(Player player) {
                    return ((StandInPlayer) player).group;
                }
            }));
        }
        if (papi) {
            pluginManager.add(new HostPlugin("PlaceholderAPI"));
        }
    }

    synchronized void out(String line) {
        console.add(line);
        System.out.println(line);
    }

    /**
     * Loads the jar, registers the commands of its plugin.yml and enables it.
     */
    public JavaPlugin load(File jar) throws Exception {
        JavaPlugin plugin = new PluginClassLoader(getClass().getClassLoader(), jar).getPlugin();
        pluginManager.add(plugin);
        plugin.getDescription().getCommands().forEach((name, properties) -> commands.put(name.toLowerCase(),
                new PluginCommand(name, properties == null ? null : (String) properties.get("usage"), plugin)));
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), ex);
            pluginManager.disablePlugin(plugin);
        }
        return plugin;
    }

    /**
     * The known player of that name; one is made the first time a name is used.
     */
    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name, key -> new StandInPlayer(this, key));
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, key -> () -> key);
    }

    public StandInPlayer join(String name, String worldName) {
        StandInPlayer player = player(name);
        player.world = world(worldName);
        // Each join gets a fresh empty scoreboard; on Bukkit a joining player starts on the
        // server's main scoreboard.
        player.setScoreboard(getScoreboardManager().getNewScoreboard());
        online.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(String name) {
        StandInPlayer player = online.get(name);
        pluginManager.callEvent(new PlayerQuitEvent(player, name + " left the game"));
        online.remove(name);
    }

    public void changeWorld(String name, String worldName) {
        StandInPlayer player = player(name);
        World from = player.world;
        player.world = world(worldName);
        // The event fires even when the world is unchanged; Bukkit fires it only after a move to a
        // different world.
        pluginManager.callEvent(new PlayerChangedWorldEvent(player, from));
    }

    /**
     * Runs a command line, with or without its slash, as the sender typed it.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The completions for a partly typed line; null leaves them to Bukkit's default.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
        scheduler.shutdown();
    }

    /**
     * Carries out one console line, then waits for the async tasks that it started.
     */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        try {
            switch (words[0]) {
                case "join":
                    join(words[1], words.length > 2 ? words[2] : "world");
                    break;
                case "quit":
                    quit(words[1]);
                    break;
                case "world":
                    changeWorld(words[1], words[2]);
                    break;
                case "perm":
                    player(words[1]).permissions.add(words[2]);
                    break;
                case "vault":
                    String[] values = words[2].split(" ");
                    player(words[1]).prefix = values[0];
                    player(words[1]).suffix = values[1];
                    player(words[1]).group = values[2];
                    break;
                case "as":
                    dispatch(player(words[1]), words[2]);
                    break;
                case "tab":
                    List<String> completions = tabComplete(player(words[1]), words[2] + (line.endsWith(" ") ? " " : ""));
                    out("[" + words[1] + "] tab: " + (completions == null ? "null (Bukkit's default)" : completions));
                    break;
                case "tick":
                    scheduler.tick(words.length > 1 ? Long.parseLong(words[1]) : 1);
                    break;
                case "board":
                    out("[" + words[1] + "] board: " + player(words[1]).board());
                    break;
                case "":
                    break;
                default:
                    dispatch(consoleSender, line.trim());
            }
        } catch (RuntimeException ex) {
            out("Could not run '" + line + "': " + ex);
        }
        scheduler.waitAsync();
    }

    /**
     * java -jar stubs.jar [--latest V] [--no-vault] [--papi] PLUGIN.jar...; then one verb a line.
     */
    public static void main(String[] args) throws Exception {
        String latest = null;
        boolean vault = true, papi = false;
        List<File> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--latest")) {
                latest = args[++i];
            } else if (args[i].equals("--no-vault")) {
                vault = false;
            } else if (args[i].equals("--papi")) {
                papi = true;
            } else {
                jars.add(new File(args[i]));
            }
        }
        StandInServer server = new StandInServer(latest, vault, papi);
        for (File jar : jars) {
            server.load(jar);
        }
        server.scheduler.waitAsync();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.handle(line);
        }
        server.stop();
    }

    @Override
    public String getVersion() {
        // A fixed version string, whatever the host runs; a real server reports its own build.
        return "git-Spigot-1.16.5 (MC: 1.16.5)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A copy in join order; Bukkit returns an unmodifiable live view.
        return new ArrayList<>(online.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        // Each call makes a new board and there is no main scoreboard; Bukkit's manager also keeps
        // one shared main board.
        return StandInScoreboard::new;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * A plug-in that the host itself provides, such as Vault; always enabled.
     */
    private static final class HostPlugin implements Plugin {
        private final PluginDescriptionFile description;

        HostPlugin(String name) {
            description = new PluginDescriptionFile(name, "stand-in", name);
        }

        @Override
        public PluginDescriptionFile getDescription() {
            return description;
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(description.getName());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getName() {
            return description.getName();
        }
    }
}
