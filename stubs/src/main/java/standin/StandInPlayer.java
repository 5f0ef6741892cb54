// Stand-in host (stubs/): part of the small in-memory Bukkit server, not a real Minecraft server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player whose state the host sets. What it receives is printed and kept in order.
 */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> permissions = Collections.synchronizedSet(new HashSet<>());
    public final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    public World world;
    public double x, y = 64, z;
    public int level, totalExperience;
    public String prefix = "", suffix = "", group = "default";
    private Scoreboard scoreboard;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    private void receive(String text) {
        received.add(text);
        server.out("[" + name + "] " + text);
    }

    /**
     * The sidebar that the player sees: title, then lines top first; empty without one.
     */
    public List<String> board() {
        return ((StandInScoreboard) scoreboard).sidebar();
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " | " + subtitle + " (" + fadeIn + ", " + stay + ", " + fadeOut + ")");
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location is ignored; only the sound, volume and pitch are recorded.
        receive("sound: " + sound + " " + volume + " " + pitch);
    }

    @Override
    public boolean hasPermission(String node) {
        // Only nodes in the set count, with no operators or defaults, where Bukkit grants unset
        // nodes to operators and applies declared defaults.
        return permissions.contains(node);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic, 0);
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        // Null is accepted here; Bukkit rejects a null scoreboard.
        this.scoreboard = scoreboard;
    }
}
