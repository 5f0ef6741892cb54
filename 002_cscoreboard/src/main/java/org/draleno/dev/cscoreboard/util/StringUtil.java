/*
 * Static helpers for text sent to players: a title shortcut that goes through the plugin's
 * Minecraft implementation, placeholder filling for player text, and conversion of #RRGGBB into
 * hex colour codes. Every plugin-backed lookup goes through the single plugin instance fetched
 * when the class loads.
 */
package org.draleno.dev.cscoreboard.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

public class StringUtil {

    /**
     * Fetched when the class is first used, so the plugin must already be loaded by then.
     */
    private static final CScoreBoardPlugin csb = CScoreBoardPlugin.getPlugin(CScoreBoardPlugin.class);

    public static void sendTitle(final Player player, final String title, final String subtitle, final int in, final int show, final int out) {
        csb.getVm().getMinecraftVersion().sendTitle(player, title, subtitle, in, show, out);
    }

    public static String setPlaceholders(String t, final Player player) {
        // A null player returns null rather than the unchanged text.
        if (player == null) {
            return null;
        }
        // Each token is replaced only when it appears, so the chat, permission, statistic and date
        // lookups run only for text that uses them.
        if (t.contains("%player%")) {
            t = t.replace("%player%", player.getName());
        }
        if (t.contains("%prefix%")) {
            t = t.replace("%prefix%", csb.chat.getPlayerPrefix(player));
        }
        if (t.contains("%suffix%")) {
            t = t.replace("%suffix%", csb.chat.getPlayerSuffix(player));
        }
        if (t.contains("%group%")) {
            t = t.replace("%group%", csb.permission.getPrimaryGroup(player));
        }
        if (t.contains("%world%")) {
            t = t.replace("%world%", player.getWorld().getName());
        }
        if (t.contains("%level%")) {
            t = t.replace("%level%", player.getLevel() + "");
        }
        if (t.contains("%exp%")) {
            t = t.replace("%exp%", player.getTotalExperience() + "");
        }
        if (t.contains("%kills%")) {
            t = t.replace("%kills%", player.getStatistic(Statistic.PLAYER_KILLS) + "");
        }
        if (t.contains("%deaths%")) {
            t = t.replace("%deaths%", player.getStatistic(Statistic.DEATHS) + "");
        }
        if (t.contains("%connected%")) {
            t = t.replace("%connected%", Bukkit.getServer().getOnlinePlayers().size() + "");
        }
        if (t.contains("%location%")) {
            final Location loc = player.getLocation();
            // Block coordinates floor the position, so 12.7, 64.0, -3.2 gives "12, 64, -4".
            t = t.replace("%location%", loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        }
        if (t.contains("%date%")) {
            Date today = new Date();
            // A new formatter is built on every call from the date_format pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(csb.getConfiguration().getConfig().getString("date_format"));
            t = t.replace("%date%", sdf.format(today));
        }
        return t;
    }

    /**
     * Turns each #RRGGBB into the hex colour code that a 1.16 client reads, §x§R§R§G§G§B§B.
     */
    public static String toHexColors(final String t) {
        // Case is kept, so "#1a2B3c" becomes §x§1§a§2§B§3§c. A run of fewer than six hex digits is
        // left unchanged, and in a longer run only the first six are converted.
        return t.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "\u00A7x\u00A7$1\u00A7$2\u00A7$3\u00A7$4\u00A7$5\u00A7$6");
    }

}
