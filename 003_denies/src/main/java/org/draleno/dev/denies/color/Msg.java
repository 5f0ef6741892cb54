/*
 * Translates ampersand color codes in a chat string into Bukkit's color codes.
 */
package org.draleno.dev.denies.color;

import org.bukkit.ChatColor;

public class Msg {

    public static String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&',msg);
    }
}
