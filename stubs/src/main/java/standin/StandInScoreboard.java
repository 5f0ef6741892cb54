// Stand-in host (stubs/): part of the small in-memory Bukkit server, not a real Minecraft server.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Name and criteria are ignored, so a repeated name adds a second objective; Bukkit throws
 * IllegalArgumentException.
 */
final class StandInScoreboard implements Scoreboard {
    private final List<StandInObjective> objectives = new ArrayList<>();
    private StandInObjective sidebar;

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        StandInObjective objective = new StandInObjective();
        objectives.add(objective);
        return objective;
    }

    @Override
    public void resetScores(String entry) {
        for (StandInObjective objective : objectives) {
            objective.scores.remove(entry);
        }
    }

    /**
     * The sidebar's title, then its lines from the highest score down; empty, as the client shows
     * it, without a sidebar or without scores.
     */
    List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        if (sidebar != null && !sidebar.scores.isEmpty()) {
            lines.add(sidebar.displayName);
            sidebar.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(entry -> lines.add(entry.getKey()));
        }
        return lines;
    }

    private final class StandInObjective implements Objective {
        private final Map<String, Integer> scores = new LinkedHashMap<>();
        private String displayName;

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            // Other slots and null are ignored here; Bukkit honours every slot and clears one on
            // null.
            if (slot == DisplaySlot.SIDEBAR) {
                sidebar = this;
            }
        }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }
    }
}
