// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
