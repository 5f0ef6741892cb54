// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
