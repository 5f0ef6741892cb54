// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
