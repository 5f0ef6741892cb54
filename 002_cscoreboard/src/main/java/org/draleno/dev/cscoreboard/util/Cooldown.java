package org.draleno.dev.cscoreboard.util;

import java.util.HashMap;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;

/**
 * Tracks per-key start times in whole seconds since the epoch and measures them against the
 * "cooldown" config value, which is read fresh on each call.
 */
public class Cooldown {

    private final CScoreBoardPlugin csb;
    private final HashMap<String, Integer> cooldowns;

    public Cooldown(CScoreBoardPlugin csb) {
        this.csb = csb;
        this.cooldowns = new HashMap<>();
    }

    public void setCooldown(String uuid) {
        cooldowns.put(uuid, (int) (System.currentTimeMillis() / 1000));
    }

    public boolean hasCooldown(String uuid) {
        if (cooldowns.containsKey(uuid) && (int) (System.currentTimeMillis() / 1000) - cooldowns.get(uuid) < csb.getConfiguration().getConfig().getInt("cooldown")) {
            return true;
        }
        return false;
    }

    public void removeCooldown(String uuid) {
        cooldowns.remove(uuid);
    }
    public Integer getCooldown(String uuid){
        if (!cooldowns.containsKey(uuid)){
            return null;
        }
        // Returns the remaining seconds: with cooldown 30 and a start at second 1000, a call at
        // 1010 gives 30 - 10 = 20. Once the cooldown has expired the result is zero or negative,
        // and null means there is no entry.
        return csb.getConfiguration().getConfig().getInt("cooldown") - ((int) (System.currentTimeMillis()/1000) - cooldowns.get(uuid));

    }
}
