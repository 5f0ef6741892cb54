// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
// XSound finds these by name: the plug-ins' default sounds and those that config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ITEM_BREAK, ENTITY_ITEM_PICKUP, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
