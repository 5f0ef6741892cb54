/*
 * Shows a player a title and subtitle with fade timings.
 */
package org.draleno.dev.cscoreboard.minecraft;

import org.bukkit.entity.Player;

public interface Minecraft {


   void sendTitle(Player p, String title, String subtitle, int fadeInTime, int showTime, int fadeOutTime);

}
