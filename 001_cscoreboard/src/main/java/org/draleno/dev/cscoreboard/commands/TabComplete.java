/*
 * Suggests reload and list for the cscoreboard command at any argument position, and only to
 * senders holding both the reload and list permissions. In every other case it returns null, which
 * Bukkit treats as its default completion.
 */
package org.draleno.dev.cscoreboard.commands;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TabComplete implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if(args.length >= 1 && cmd.getName().equalsIgnoreCase("cscoreboard") && sender.hasPermission("cscoreboard.cmd.reload") && sender.hasPermission("cscoreboard.cmd.list")){
            return Arrays.asList("reload", "list");
        }
        return null;
    }

}
