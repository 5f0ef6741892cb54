/*
 * Tells permitted players on join when the published plugin version differs from the running one.
 * The join handler reads the shared config and asks UpdateChecker for the remote version. It then
 * compares the two versions in the callback.
 */
package org.draleno.dev.cscoreboard.updater;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.draleno.dev.cscoreboard.color.Msg;
import org.draleno.dev.cscoreboard.config.Config;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class AdminUpdateLog implements Listener {

    private final CScoreBoardPlugin csb;

    public AdminUpdateLog(final CScoreBoardPlugin csb) {
        this.csb = csb;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent ev) {
        Player player = ev.getPlayer();
        FileConfiguration config = Config.getConfig();
        String prefix = config.getString("prefix_format");
        if (config.getBoolean("log_admins") && player.hasPermission("cscoreboard.log.update")) {
            UpdateChecker updateChecker = new UpdateChecker(csb, 99126);
            // The callback runs later on the checker's async task. Any string mismatch, older or
            // newer, sends the message. It uses the config instance read at join time, even if a
            // reload happens in between.
            updateChecker.getVersion(version -> {
                if (!(csb.getPDFFile().getVersion().equals(version))) {
                    String message = config.getString("messages.updates_log");
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    player.sendMessage(Msg.color(message));
                }
            });
        }
    }

}
