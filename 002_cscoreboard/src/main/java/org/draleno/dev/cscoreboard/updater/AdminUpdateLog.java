/*
 * On each player join, when log_admins is enabled, tells players holding the
 * cscoreboard.log.update permission that an update exists. It compares the running version from
 * the plugin description with the version UpdateChecker passes to its callback. Any difference,
 * older or newer, triggers the message.
 */
package org.draleno.dev.cscoreboard.updater;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.draleno.dev.cscoreboard.color.Msg;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class AdminUpdateLog implements Listener {

    private final CScoreBoardPlugin csb;

    public AdminUpdateLog(CScoreBoardPlugin csb) {
        this.csb = csb;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent ev) {
        Player player = ev.getPlayer();
        FileConfiguration config = csb.getConfiguration().getConfig();

        String prefix = config.getString("prefix_format");

        if (config.getBoolean("log_admins") && player.hasPermission("cscoreboard.log.update")) {
            new UpdateChecker(csb, 99126).getVersion(version -> {
                if (!csb.getPDFFile().getVersion().equals(version)) {
                    String message = config.getString("messages.updates_log");
                    // Replaces each occurrence of the configured prefix_identifier placeholder
                    // with the prefix_format text before colouring.
                    message = message.replace(config.getString("prefix_identifier"), prefix);
                    player.sendMessage(Msg.color(message));
                }
            });
        }
    }

}
