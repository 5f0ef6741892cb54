// Stand-in for Vault's permission service (stubs/): only the members that the plug-ins call.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract String getPrimaryGroup(Player player);
}
