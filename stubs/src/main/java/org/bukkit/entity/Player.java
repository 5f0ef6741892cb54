// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Adds only nine methods to CommandSender, far fewer than Bukkit's Player interface.
 */
public interface Player extends CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    int getLevel();

    int getTotalExperience();

    int getStatistic(Statistic statistic);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void setScoreboard(Scoreboard scoreboard);
}
