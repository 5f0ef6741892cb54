/*
 * Converts & color codes in text into Minecraft's own chat color codes.
 */
package org.draleno.dev.cscoreboard.color;

import org.bukkit.ChatColor;

public class Msg {

    public static String color(String string){
        return ChatColor.translateAlternateColorCodes('&', string);
    }

}
