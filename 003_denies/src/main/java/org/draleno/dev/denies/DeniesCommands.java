/*
 * Sets the tab completer for the deniescommands command when the plugin enables.
 */
package org.draleno.dev.denies;

import org.draleno.dev.denies.commands.TabComplete;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeniesCommands extends JavaPlugin {

    @Override
    public void onEnable() {
        getCommand("deniescommands").setTabCompleter(new TabComplete());
    }
}
