/*
 * Suggests the subcommands "commands" and "reload" for deniescommands, but only to senders holding
 * both permissions.
 */
package org.draleno.dev.denies.commands;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TabComplete implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Any argument position gets the same two suggestions. Lacking either permission falls
        // through to null, which leaves completion to Bukkit's default.
        if (args.length >= 1 && cmd.getName().equalsIgnoreCase("deniescommands")
        && sender.hasPermission("deniescommands.cmd.commands")
        && sender.hasPermission("deniescommands.cmd.reload")) {
            return Arrays.asList("commands", "reload");
        }
        return null;
    }
}
