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
 * A player's own board with a sidebar, kept by player. setTitle and setSlot write to the board last
 * created or fetched with getByPlayer.
 */
public class ScoreboardBuilder {

    private static final Map<UUID, ScoreboardBuilder> boards = new HashMap<>();
    private static ScoreboardBuilder current;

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
        current = new ScoreboardBuilder(player);
        boards.put(player.getUniqueId(), current);
        return current;
    }

    public static boolean hasScoreboard(final Player player) {
        return boards.containsKey(player.getUniqueId());
    }

    public static ScoreboardBuilder getByPlayer(final Player player) {
        current = boards.get(player.getUniqueId());
        return current;
    }

    public static void removeScoreboard(final Player player) {
        boards.remove(player.getUniqueId());
    }

    public static void setTitle(final String title) {
        current.objective.setDisplayName(title);
    }

    /**
     * Shows the line at the score, in place of the slot's old line. The score's digits follow the
     * line as colour codes, which show nothing, so equal lines in two slots are two entries.
     */
    public static void setSlot(final int score, final String line) {
        final String entry = line + String.valueOf(score).replaceAll("(\\d)", ChatColor.COLOR_CHAR + "$1");
        final String old = current.slots.put(score, entry);
        if (old != null && !old.equals(entry)) {
            current.scoreboard.resetScores(old);
        }
        current.objective.getScore(entry).setScore(score);
    }
}
