/*
 * Runs the plugin's main command. With no arguments it reports the running version and developer
 * name, "list" prints the configured help lines, and "reload config" or "reload scoreboard"
 * reloads that file through Config and reports how many milliseconds the reload took. Player and
 * non-player senders take matching branches, but only players hear the configured sounds, which
 * the constructor resolves once and every call then shares. Each reply is read from the config,
 * has the prefix_identifier token replaced by prefix_format, and is colour-translated by Msg
 * before it is sent.
 */
package org.draleno.dev.cscoreboard.commands;

import java.util.Optional;

import com.cryptomorin.xseries.XSound;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.draleno.dev.cscoreboard.color.Msg;
import org.draleno.dev.cscoreboard.config.Config;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor {

    //Instances
    private final CScoreBoardPlugin csb;
    private final ConsoleCommandSender log;
    /**
     * Assigned only in the constructor, so reloading the config later leaves the sounds this
     * executor already holds unchanged.
     */
    private Sound sound, reloadSound;
    /**
     * Read with getInt, so volume and pitch are whole numbers; playSound widens them to float.
     */
    private int volume, pitch;

    public MainCommand(final CScoreBoardPlugin main) {
        // matchXSound gives an empty Optional when the configured name matches no sound; the
        // branches below then fall back to a built-in sound, and parseSound turns the match into
        // the Bukkit Sound that playSound takes.
        final Optional<XSound> permissionOpt = XSound.matchXSound(Config.getConfig().getString("sounds.permission"));
        final Optional<XSound> reloadOpt = XSound.matchXSound(Config.getConfig().getString("sounds.reload"));

        //Configured sounds, with defaults when they can't be matched
        if (permissionOpt.isPresent()) {
            this.sound = permissionOpt.get().parseSound();
        } else {
            this.sound = XSound.ENTITY_ITEM_BREAK.parseSound();
        }
        if (reloadOpt.isPresent()) {
            this.reloadSound = reloadOpt.get().parseSound();
        } else {
            this.reloadSound = XSound.UI_BUTTON_CLICK.parseSound();
        }
        // Like the sounds, volume and pitch are read only here and are not refreshed by a config
        // reload.
        volume = Config.getConfig().getInt("sounds.volume");
        pitch = Config.getConfig().getInt("sounds.pitch");
        log = Bukkit.getConsoleSender();
        csb = main;
    }
    //Getters

    private Sound getSound() {
        return sound;

    }

    private Sound getReloadSound() {
        return reloadSound;

    }

    private int getVolume() {
        return volume;

    }

    private int getPitch() {
        return pitch;

    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        // Fetched on every call rather than kept in a field, so a reload takes effect on the next
        // command; the config-reload branch also fetches it again after reloading.
        FileConfiguration config = Config.getConfig();
        String prefix = config.getString("prefix_format");
        // The player branch and the non-player branch below give the same replies; the only
        // difference is that a player also hears the permission or reload sound when
        // sounds.reproduce is true.
        if (sender instanceof Player) {

            final Player player = (Player) sender;
            if (args.length == 0) {
                // The version and developer name come from the plugin; the prefix is put in front,
                // and the colour codes are translated once over the whole line.
                player.sendMessage(Msg.color(prefix + "&7 Running on version &e" + csb.getVersionInUse() + "&7 by &b" + csb.getDeveloperName()));
                return true;
            } else if (args[0].equalsIgnoreCase("list")) {
                if (player.hasPermission("cscoreboard.cmd.list")) {
                    String text = config.getString("messages.list_cmds");
                    // list_cmds is a single config string; splitting it on newlines sends each
                    // part as its own chat message. For example, "a\nb" gives two messages, and
                    // each one is coloured separately.
                    String[] textSplit = text.split("\n");
                    for (int i = 0; i < textSplit.length; i++) {
                        String commands = textSplit[i];
                        commands = Msg.color(commands);
                        player.sendMessage(commands);
                    }
                    return true;
                } else {
                    String message;
                    message = config.getString("messages.not_permission");
                    // prefix_identifier is the token that stands for the prefix inside messages,
                    // and every occurrence is replaced with prefix_format.
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    // The denial sound plays before the chat message is sent.
                    if (config.getBoolean("sounds.reproduce")) {
                        executePermission(player);
                    }
                    player.sendMessage(Msg.color(message));
                    // Returning false makes Bukkit also show the command's usage text to the
                    // sender.
                    return false;
                }
            } else if (args[0].equalsIgnoreCase("reload")) {
                if (player.hasPermission("cscoreboard.cmd.reload")) {
                    // "reload" with no file name only shows the usage message and reloads nothing.
                    if (args.length == 1) {
                        String message;
                        message = config.getString("messages.reload_usage");
                        message = message.replace(config.getString("prefix_identifier"), prefix);
                        player.sendMessage(Msg.color(message));
                        return true;
                    } else if (args[1].equalsIgnoreCase("config")) {
                        // Taken just before the reload, so %ms% measures the reload and the
                        // lookups that follow it; a start of 1000 and an end of 1012 give "12".
                        final long RELOAD = System.currentTimeMillis();
                        Config.reload("config");
                        // Fetched again after the reload so that the reply and the prefix come
                        // from the newly loaded file, not from the copy read at the top of the
                        // call.
                        config = Config.getConfig();
                        prefix = config.getString("prefix_format");
                        String reloadConfigMessage;
                        reloadConfigMessage = config.getString("messages.reload_config");
                        reloadConfigMessage = reloadConfigMessage.replace(config.getString("prefix_identifier"), prefix);
                        reloadConfigMessage = reloadConfigMessage.replace("%ms%", System.currentTimeMillis() - RELOAD + "");
                        if (config.getBoolean("sounds.reproduce")) {
                            executeReload(player);
                        }
                        player.sendMessage(Msg.color(reloadConfigMessage));
                        return true;
                    } else if (args[1].equalsIgnoreCase("scoreboard")) {
                        final long RELOAD = System.currentTimeMillis();
                        // This reload leaves the main config alone, so the reply still uses the
                        // config and prefix read at the start of the call.
                        Config.reload("scoreboard");
                        String reloadScoreboardMessage;
                        reloadScoreboardMessage = config.getString("messages.reload_scoreboard");
                        reloadScoreboardMessage = reloadScoreboardMessage.replace(config.getString("prefix_identifier"), prefix);
                        reloadScoreboardMessage = reloadScoreboardMessage.replace("%ms%", System.currentTimeMillis() - RELOAD + "");
                        if (config.getBoolean("sounds.reproduce")) {
                            executeReload(player);
                        }
                        player.sendMessage(Msg.color(reloadScoreboardMessage));
                        return true;
                    } else {
                        // Any second argument other than config or scoreboard gets the not_file
                        // message; arguments after the second are never read in any branch.
                        String message;
                        message = config.getString("messages.not_file");
                        message = message.replace(config.getString("prefix_identifier"), prefix);
                        player.sendMessage(Msg.color(message));
                        return false;
                    }
                } else {
                    String message;
                    message = config.getString("messages.not_permission");
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    if (config.getBoolean("sounds.reproduce")) {
                        executePermission(player);
                    }
                    player.sendMessage(Msg.color(message));
                    return false;
                }
            } else {
                String message;
                // An unknown first argument gets not_command and returns false, so the usage text
                // follows.
                message = config.getString("messages.not_command");
                message = message.replace(config.getString("prefix_identifier"), prefix);
                player.sendMessage(Msg.color(message));
                return false;
            }
        } else if (args.length == 0) {
            sender.sendMessage(Msg.color(prefix + "&7 Running on version &e" + csb.getVersionInUse() + "&7 by &b" + csb.getDeveloperName()));
            return true;
        } else if (args[0].equalsIgnoreCase("list")) {
            // The same permission nodes are checked for non-player senders.
            if (sender.hasPermission("cscoreboard.cmd.list")) {
                String text = config.getString("messages.list_cmds");
                String[] textSplit = text.split("\n");
                for (int i = 0; i < textSplit.length; i++) {
                    String commands = textSplit[i];
                    commands = Msg.color(commands);
                    sender.sendMessage(commands);
                }
                return true;
            } else {
                String message;
                message = config.getString("messages.not_permission");
                message = message.replace(config.getString("prefix_identifier"), prefix);
                sender.sendMessage(Msg.color(message));
                return false;
            }
        } else if (args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission("cscoreboard.cmd.reload")) {
                if (args.length == 1) {
                    String message;
                    message = config.getString("messages.reload_usage");
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    sender.sendMessage(Msg.color(message));
                    return true;
                } else if (args[1].equalsIgnoreCase("config")) {
                    // The timing works as in the player branch; the %ms% value covers the reload
                    // and the lookups after it.
                    final long RELOAD = System.currentTimeMillis();
                    Config.reload("config");
                    // Fetched again after the reload so the reply reflects the new file.
                    config = Config.getConfig();
                    prefix = config.getString("prefix_format");
                    String reloadConfigMessage;
                    reloadConfigMessage = config.getString("messages.reload_config");
                    reloadConfigMessage = reloadConfigMessage.replace(config.getString("prefix_identifier"), prefix);
                    reloadConfigMessage = reloadConfigMessage.replace("%ms%", System.currentTimeMillis() - RELOAD + "");

                    sender.sendMessage(Msg.color(reloadConfigMessage));
                    return true;
                } else if (args[1].equalsIgnoreCase("scoreboard")) {
                    final long RELOAD = System.currentTimeMillis();
                    // The reply uses the config read at the start of the call, because only the
                    // scoreboard file is reloaded.
                    Config.reload("scoreboard");
                    String reloadScoreboardMessage;
                    reloadScoreboardMessage = config.getString("messages.reload_scoreboard");
                    reloadScoreboardMessage = reloadScoreboardMessage.replace(config.getString("prefix_identifier"), prefix);
                    reloadScoreboardMessage = reloadScoreboardMessage.replace("%ms%", System.currentTimeMillis() - RELOAD + "");
                    sender.sendMessage(Msg.color(reloadScoreboardMessage));
                    return true;
                } else {
                    String message;
                    message = config.getString("messages.not_file");
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    sender.sendMessage(Msg.color(message));
                    return false;
                }
            } else {
                String message;
                message = config.getString("messages.not_permission");
                message = message.replace(config.getString("prefix_identifier"), prefix);
                sender.sendMessage(Msg.color(message));
                return false;
            }
        } else {
            String message;
            message = config.getString("messages.not_command");
            message = message.replace(config.getString("prefix_identifier"), prefix);
            sender.sendMessage(Msg.color(message));
            return false;
        }
    }

    //Sound for player
    private void executePermission(final Player player) {
        // Plays only to this player, at their location, using the shared volume and pitch.
        player.playSound(player.getLocation(), getSound(), getVolume(), getPitch());
    }

    //Sound for player
    private void executeReload(final Player player) {
        // Same as executePermission, but with the reload sound.
        player.playSound(player.getLocation(), getReloadSound(), getVolume(), getPitch());
    }

}
