// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    protected String usageMessage;

    protected Command(String name, String usageMessage) {
        this.name = name;
        this.usageMessage = usageMessage == null ? "" : usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() {
        return name;
    }
}
