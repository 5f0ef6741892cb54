// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
