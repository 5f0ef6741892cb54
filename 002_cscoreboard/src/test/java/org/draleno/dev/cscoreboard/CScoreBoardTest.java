/*
 * Runs the plugin end to end through a test server: each test calls start, which loads the jar
 * named by the plugin.jar system property and waits for async work. The test then acts through
 * joins, quits, world changes, commands and scheduler ticks, and checks board lines, console
 * output and what each player received. removeFiles clears plugins/ before every test so the
 * default config files are written again. edit rewrites a config file and reloads it through the
 * reload command. stop shuts the last server after each test.
 */
package org.draleno.dev.cscoreboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Part 002's own code on the stand-in; each test loads the jar into a new server, under target/plugins/.
 */
class CScoreBoardTest {

    /**
     * The coloured prefix format that every expected plugin message below starts with.
     */
    private static final String PREFIX = "§8[§bCScoreBoard§8] ";
    private StandInServer server;
    private JavaPlugin plugin;

    @BeforeEach
    void removeFiles() throws IOException {
        if (Files.exists(Paths.get("plugins"))) {
            try (Stream<Path> paths = Files.walk(Paths.get("plugins"))) {
                // Reverse order deletes the deepest paths first, so each directory is already
                // empty when File.delete reaches it; in walk order, non-empty directories would be
                // left behind.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Any earlier server is stopped first, since a test may call start more than once. The tests
     * below expect vault false to leave the plugin disabled and latest to be the version the
     * update check sees, with null making that check fail.
     */
    private void start(String latest, boolean vault, boolean papi) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StandInServer(latest, vault, papi);
        plugin = server.load(new File(System.getProperty("plugin.jar")));
        // Waiting here lets enable-time async work, such as the update check, finish before a test
        // reads the console.
        server.scheduler.waitAsync();
    }

    private void start() throws Exception {
        start(null, true, false);
    }

    /**
     * The assertion makes a stale default text fail the test instead of silently changing nothing.
     * The file name minus .yml is the reload argument, so scoreboard.yml is reloaded with
     * "cscoreboard reload scoreboard".
     */
    private void edit(String file, String from, String to) throws IOException {
        Path path = Paths.get("plugins/CScoreBoard", file);
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        assertTrue(text.contains(from), from);
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        server.handle("cscoreboard reload " + file.replace(".yml", ""));
    }

    /**
     * Returns null for a player without board lines, so a test can assert that no board is shown
     * without an index error.
     */
    private static String line(StandInPlayer player, int index) {
        List<String> board = player.board();
        return board.isEmpty() ? null : board.get(index);
    }

    @Test
    void enablesOnlyWithVault() throws Exception {
        start();
        assertTrue(server.console.contains("§6 Vault hooked correctly!"));
        assertTrue(Files.exists(Paths.get("plugins/CScoreBoard/scoreboard.yml")));
        start(null, false, false);
        assertTrue(server.console.contains("§c Vault not hooked!"));
        assertFalse(plugin.isEnabled());
    }

    @Test
    void joinBuildsOneBoardUnlessInABlockedWorld() throws Exception {
        start();
        assertEquals("§b§lCScoreBoard", line(server.join("Steve", "world"), 0));
        // Adding lobby ahead of world_the_end keeps the end blocked, so a joiner there gets no
        // board, while world_nether still gets all seven lines.
        edit("scoreboard.yml", "- world_the_end", "- lobby\n    - world_the_end");
        assertNull(line(server.join("Ender", "world_the_end"), 0));
        assertEquals(7, server.join("Nether", "world_nether").board().size());
        // Once blocking is off the end shows the board, and once the board is disabled no world
        // does.
        edit("scoreboard.yml", "block_worlds: true", "block_worlds: false");
        assertEquals("§b§lCScoreBoard", line(server.join("Alex", "world_the_end"), 0));
        edit("scoreboard.yml", "enabled: true", "enabled: false");
        assertNull(line(server.join("Off", "world"), 0));
    }

    @Test
    void linesResolvePlaceholdersAndHexColours() throws Exception {
        // Starts with papi enabled; under it the test expects %player_name% to become Steve, while
        // Vault supplies the group default.
        start(null, true, true);
        edit("scoreboard.yml", "&7Player: &f%player%", "#55FFaaPlayer: %player% %group% %level% %date% %player_name%");
        StandInPlayer steve = server.player("Steve");
        steve.level = 4;
        server.join("Steve", "world");
        // The expected date uses dd/MM/yyyy, taken here to be the default date_format.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // #55FFaa becomes §x§5§5§F§F§a§a through toHexColors, which keeps the case of each digit.
        assertTrue(line(steve, 2).startsWith("§x§5§5§F§F§a§aPlayer: Steve default 4 " + today + " Steve"), line(steve, 2));
    }

    @Test
    void refreshRendersTheBoardsEveryPeriod() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.join("Alex", "world");
        // The board is drawn on tick 1 and again 20 ticks later: after Alex quits, 19 more ticks
        // still show 2 online and the next tick shows 1.
        server.scheduler.tick(1);
        assertTrue(line(steve, 5).startsWith("§7Online: §f2"));
        server.quit("Alex");
        server.scheduler.tick(19);
        assertTrue(line(steve, 5).startsWith("§7Online: §f2"));
        server.scheduler.tick(1);
        assertTrue(line(steve, 5).startsWith("§7Online: §f1"));
    }

    @Test
    void worldChangeRebuildsTheBoardOrBlocksIt() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.changeWorld("Steve", "world_nether");
        assertTrue(line(steve, 4).startsWith("§7World: §fworld_nether"));
        // Entering a blocked world clears the board and sends the blocked title before the chat
        // message.
        server.changeWorld("Steve", "world_the_end");
        assertNull(line(steve, 0));
        assertEquals(Arrays.asList("title: §cBlocked | §7No scoreboard in this world (10, 40, 10)",
                PREFIX + "§cThe scoreboard is blocked in this world."), steve.received);
        edit("scoreboard.yml", "- world_the_end", "- world_the_end\n    - lobby");
        steve.received.clear();
        // The newly blocked lobby also clears the board, but the test expects no title or message
        // there.
        server.changeWorld("Steve", "lobby");
        assertNull(line(steve, 0));
        assertTrue(steve.received.isEmpty());
    }

    @Test
    void quitRemovesTheBoard() throws Exception {
        start();
        server.player("Steve").permissions.add("cscoreboard.cmd.toggle");
        StandInPlayer steve = server.join("Steve", "world");
        // Steve quits with boards disabled and rejoins without one. The toggle must then report
        // shown, which needs quit to have dropped his earlier board; otherwise hasScoreboard would
        // send the toggle down the hide branch.
        edit("scoreboard.yml", "enabled: true", "enabled: false");
        server.quit("Steve");
        server.join("Steve", "world");
        server.handle("as Steve /scoreboard");
        assertEquals(PREFIX + "§aScoreboard shown.", steve.received.get(2));
    }

    @Test
    void scoreboardCommandTogglesWithCooldownAndPermission() throws Exception {
        start();
        // Only one sound name now fails to match, so only that name falls back, to
        // ENTITY_ITEM_BREAK. The second start builds a new command instance, which reads the
        // sounds again.
        edit("config.yml", "permission: ENTITY_VILLAGER_NO", "permission: NOT_A_SOUND");
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.handle("as Steve /scoreboard");
        // The trailing /scoreboard is the usage text that follows the false return for a player
        // without permission.
        assertEquals(Arrays.asList("sound: ENTITY_ITEM_BREAK 1.0 1.0", PREFIX + "§cYou don't have permission.", "/scoreboard"),
                steve.received);
        steve.permissions.add("cscoreboard.cmd.toggle");
        steve.received.clear();
        // The first toggle hides the board and starts the cooldown, so the second toggle hits the
        // cooldown branch. The pattern accepts 4 or 5 seconds, since time passes between the
        // calls.
        server.handle("as Steve /scoreboard");
        server.handle("as Steve /scoreboard");
        assertNull(line(steve, 0));
        assertEquals(Arrays.asList("sound: ENTITY_ITEM_PICKUP 1.0 1.0", "title: §cScoreboard | §7hidden (10, 40, 10)",
                PREFIX + "§cScoreboard hidden.", "sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), steve.received.subList(0, 4));
        assertTrue(steve.received.get(4).matches("§8\\[§bCScoreBoard§8] §cWait §6[45]s §cto toggle again\\."));
        // The console is not a player, so the command returns false and the usage line is logged.
        server.handle("scoreboard");
        assertEquals("/scoreboard", server.console.get(server.console.size() - 1));
    }

    @Test
    void mainCommandAnswersPlayersAndConsole() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.handle("as Steve /cscoreboard reload config");
        assertEquals(PREFIX + "§cYou don't have permission.", steve.received.get(1));
        steve.permissions.addAll(Arrays.asList("cscoreboard.cmd.list", "cscoreboard.cmd.reload"));
        server.handle("as Steve /cscoreboard list");
        assertEquals("§b/cscoreboard §7- version", steve.received.get(3));
        edit("scoreboard.yml", "&b&lCScoreBoard", "&4Board");
        server.handle("as Steve /cscoreboard reload scoreboard");
        assertTrue(steve.received.get(8).matches("§8\\[§bCScoreBoard§8] §ascoreboard.yml reloaded in §6\\d+ms§a\\."));
        assertEquals("§4Board", line(server.join("Alex", "world"), 0));

        // Clearing first lets the whole console log be compared as one list.
        server.console.clear();
        server.handle("cscoreboard");
        server.handle("cscoreboard reload other");
        server.handle("cscoreboard what");
        assertEquals(Arrays.asList("§8[§bCScoreBoard§8]§7 Running on version §e1.0.0§7 by §bExampleDev",
                PREFIX + "§cThere is no such file, use config or scoreboard.", "/cscoreboard [list|reload <config|scoreboard>]",
                PREFIX + "§cUnknown subcommand, see §e/cscoreboard list§c.", "/cscoreboard [list|reload <config|scoreboard>]"),
                server.console);
    }

    @Test
    void tabCompletionNeedsBothPermissions() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        steve.permissions.add("cscoreboard.cmd.reload");
        // Completion stays null until the player holds both the reload and the list permission.
        assertNull(server.tabComplete(steve, "/cscoreboard "));
        steve.permissions.add("cscoreboard.cmd.list");
        assertEquals(Arrays.asList("reload", "list"), server.tabComplete(steve, "/cscoreboard "));
    }

    @Test
    void updateCheckAtEnableAndNoticeOnJoin() throws Exception {
        // A latest version equal to the running 1.0.0 reports no update, and 2.0.0 reports one.
        start("1.0.0", true, false);
        assertTrue(server.console.contains("[INFO] [CScoreBoard] No are new updates."));
        start(null, true, false);
        assertTrue(server.console.contains("[WARNING] [CScoreBoard] Unable to check for updates: api.spigotmc.org"));
        start("2.0.0", true, false);
        assertTrue(server.console.contains("[INFO] [CScoreBoard] There are a new update available!"));
        server.player("Admin").permissions.add("cscoreboard.log.update");
        StandInPlayer admin = server.join("Admin", "world");
        StandInPlayer steve = server.join("Steve", "world");
        // The update notice on join is async, so this wait must come before the check that only
        // the holder of cscoreboard.log.update received it.
        server.scheduler.waitAsync();
        assertEquals(Arrays.asList(PREFIX + "§aThere is a new update available!"), admin.received);
        assertTrue(steve.received.isEmpty());
    }
}
