/*
 * Stores per-key start times in whole seconds. It measures them against the "cooldown" seconds
 * read from the shared config on every check, so a reload changes cooldowns already running.
 */
package org.draleno.dev.cscoreboard.util;

import java.util.HashMap;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.draleno.dev.cscoreboard.config.Config;

public class Cooldown {

    private final CScoreBoardPlugin csb;
    private final HashMap<String, Integer> cooldowns;

    public Cooldown(final CScoreBoardPlugin csb) {
        this.csb = csb;
        cooldowns = new HashMap<>();
    }

    public void setCooldown(final String uuid) {
        cooldowns.put(uuid, (int) (System.currentTimeMillis() / 1000));
    }

    public boolean hasCooldown(final String uuid) {
        if (!cooldowns.containsKey(uuid))
            return false;
        // For example, a key set at second 1000 with cooldown 5 is true at 1004 and false from
        // 1005. Expired entries stay until removeCooldown.
        if (cooldowns.containsKey(uuid) && ((int) (System.currentTimeMillis() / 1000)) - cooldowns.get(uuid) < Config.getConfig().getInt("cooldown"))
            return true;
        return false;
    }

    public void removeCooldown(final String uuid) {
        cooldowns.remove(uuid);
    }

    /**
     * Remaining seconds drop to zero or below once expired. A key never set gives null.
     */
    public Integer getCooldown(final String uuid) {
        if (!cooldowns.containsKey(uuid))
            return null;
        else
            return Config.getConfig().getInt("cooldown") - ((int) (System.currentTimeMillis() / 1000) - cooldowns.get(uuid));

    }
}
