// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit;

public enum Statistic {
    DEATHS, PLAYER_KILLS
}
