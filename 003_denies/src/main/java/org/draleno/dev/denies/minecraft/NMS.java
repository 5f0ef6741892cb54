/*
 * Declares sending a title and subtitle to a player with fade-in, show and fade-out times.
 */
package org.draleno.dev.denies.minecraft;

import org.bukkit.entity.Player;

public interface NMS {
    void sendTitle(final Player player, final String title, final String subtitle, final int fadeInTime, final int showTime, final int fadeOutTime);
}
