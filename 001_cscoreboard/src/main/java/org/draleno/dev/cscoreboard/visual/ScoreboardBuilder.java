package org.draleno.dev.cscoreboard.visual;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player's own board with a sidebar, kept by player.
 */
public class ScoreboardBuilder {

    private static final Map<UUID, ScoreboardBuilder> boards = new HashMap<>();

    private final Scoreboard scoreboard;
    private final Objective objective;
    private final Map<Integer, String> slots = new HashMap<>();

    private ScoreboardBuilder(final Player player) {
        scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        objective = scoreboard.registerNewObjective("cscoreboard", "dummy");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        player.setScoreboard(scoreboard);
    }

    /**
     * Gives the player a new board, replacing the one kept before.
     */
    public static ScoreboardBuilder createScoreboard(final Player player) {
        final ScoreboardBuilder builder = new ScoreboardBuilder(player);
        boards.put(player.getUniqueId(), builder);
        return builder;
    }

    public static boolean hasScoreboard(final Player player) {
        return boards.containsKey(player.getUniqueId());
    }

    public static ScoreboardBuilder getByPlayer(final Player player) {
        return boards.get(player.getUniqueId());
    }

    public static void removeScoreboard(final Player player) {
        boards.remove(player.getUniqueId());
    }

    public void setTitle(final String title) {
        objective.setDisplayName(title);
    }

    /**
     * Shows the line at the score, in place of the slot's old line. The score's digits follow the
     * line as colour codes, which show nothing, so equal lines in two slots are two entries.
     */
    public void setSlot(final int score, final String line) {
        final String entry = line + String.valueOf(score).replaceAll("(\\d)", ChatColor.COLOR_CHAR + "$1");
        final String old = slots.put(score, entry);
        if (old != null && !old.equals(entry)) {
            scoreboard.resetScores(old);
        }
        objective.getScore(entry).setScore(score);
    }
}
