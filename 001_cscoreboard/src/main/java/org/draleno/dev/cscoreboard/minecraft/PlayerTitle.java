package org.draleno.dev.cscoreboard.minecraft;

import org.bukkit.entity.Player;

/**
 * Sends titles through Player#sendTitle, which servers have from 1.11 on.
 */
public class PlayerTitle implements Minecraft {

    @Override
    public void sendTitle(Player p, String title, String subtitle, int fadeInTime, int showTime, int fadeOutTime) {
        p.sendTitle(title, subtitle, fadeInTime, showTime, fadeOutTime);
    }

}
