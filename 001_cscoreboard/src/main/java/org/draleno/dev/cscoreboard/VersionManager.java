package org.draleno.dev.cscoreboard;

import org.draleno.dev.cscoreboard.minecraft.Minecraft;
import org.draleno.dev.cscoreboard.minecraft.PlayerTitle;

/**
 * Picks the Minecraft implementation for the server. Every server from 1.11 on sends titles
 * through the Bukkit API, so one implementation serves them all.
 */
public class VersionManager {

    private final Minecraft minecraft;

    public VersionManager(final CScoreBoardPlugin csb) {
        this.minecraft = new PlayerTitle();
    }

    public Minecraft getMinecraftVersion() {
        return minecraft;
    }

}
