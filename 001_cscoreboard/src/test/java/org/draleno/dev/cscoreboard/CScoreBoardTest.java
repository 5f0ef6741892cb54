/*
 * Runs the plug-in jar named by the plugin.jar system property inside a StandInServer and checks
 * what players and the console see. Each test picks three things when it starts the server: the
 * update version, whether Vault is present, and whether PlaceholderAPI is present. The test then
 * drives joins, world changes, quits, commands and scheduler ticks. Because plugins/ is wiped
 * before every test, each run begins from the default config.yml and scoreboard.yml the plug-in
 * writes. A test changes a setting by rewriting those files with edit, then applies it with a
 * reload command or a fresh start. Assertions read the sidebar lines, received messages and
 * console lines kept on the server and player objects.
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

import org.bukkit.Statistic;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Each test loads the plug-in jar into a new stand-in server, under target/plugins/.
 */
class CScoreBoardTest {

    /**
     * prefix_format after colour translation, plus the space the message templates put after it.
     * The version line in mainCommandAnswersPlayersAndConsole shows no such space, because
     * MainCommand builds it as prefix plus "&7 Running...".
     */
    private static final String PREFIX = "§8[§bCScoreBoard§8] ";
    /**
     * Replaced by every start call. stop runs against the last one assigned.
     */
    private StandInServer server;
    private JavaPlugin plugin;

    /**
     * Sorting the walk in reverse order visits children before their parents, so each directory is
     * already empty when File::delete reaches it. Without this, stale files from one test would
     * carry into the next. The try-with-resources block closes the stream that Files.walk opens.
     */
    @BeforeEach
    void removeFiles() throws IOException {
        if (Files.exists(Paths.get("plugins"))) {
            try (Stream<Path> paths = Files.walk(Paths.get("plugins"))) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * latest is the version the update check treats as newest, and null makes the check fail, as
     * updateCheckComparesTheVersionAtEnable shows. The previous server is stopped first, so a test
     * can restart and the plug-in re-reads files it changed on disk. waitAsync lets the
     * asynchronous work started at enable finish before anything is asserted.
     */
    private void start(String latest, boolean vault, boolean papi) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StandInServer(latest, vault, papi);
        plugin = server.load(new File(System.getProperty("plugin.jar")));
        server.scheduler.waitAsync();
    }

    /**
     * The setup most tests need: no update version, Vault present and PlaceholderAPI absent.
     * Without Vault the plug-in disables itself.
     */
    private void start() throws Exception {
        start(null, true, false);
    }

    /**
     * The assertion fails with the missing text as its message if a default file no longer
     * contains from, instead of leaving the file quietly unchanged. String.replace swaps every
     * occurrence.
     */
    private void edit(String file, String from, String to) throws IOException {
        Path path = Paths.get("plugins/CScoreBoard", file);
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        assertTrue(text.contains(from), from);
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lines match by prefix because setSlot appends the score's digits as colour codes. Score 12
     * adds "§1§2" to its line, so exact equality would fail. With no expected lines, this asserts
     * an empty board.
     */
    private static void assertBoard(StandInPlayer player, String... expected) {
        List<String> board = player.board();
        assertEquals(expected.length, board.size(), board.toString());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(board.get(i).startsWith(expected[i]), board.get(i) + " starts with " + expected[i]);
        }
    }

    /**
     * Fails with an index error when the player has received nothing.
     */
    private static String last(StandInPlayer player) {
        return player.received.get(player.received.size() - 1);
    }

    @Test
    void enablesWithVaultAndWritesItsFiles() throws Exception {
        start();
        assertTrue(plugin.isEnabled());
        assertTrue(server.console.contains("§a  CScoreBoard"));
        assertTrue(server.console.contains("§6 Vault hooked correctly!"));
        assertTrue(Files.exists(Paths.get("plugins/CScoreBoard/config.yml")));
        assertTrue(Files.exists(Paths.get("plugins/CScoreBoard/scoreboard.yml")));
        // Deleting scoreboard.yml and restarting checks that the plug-in writes a missing file
        // again on enable.
        Files.delete(Paths.get("plugins/CScoreBoard/scoreboard.yml"));
        start();
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(Paths.get("plugins/CScoreBoard/scoreboard.yml")));
    }

    @Test
    void disablesItselfWithoutVault() throws Exception {
        // Without Vault the plug-in stays disabled, so a player who joins gets no board at all.
        start(null, false, false);
        assertTrue(server.console.contains("§c Vault not hooked!"));
        assertFalse(plugin.isEnabled());
        assertBoard(server.join("Steve", "world"));
    }

    @Test
    void joinShowsTheBoardOfTheModeAndWorld() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        // "world" shows its own WORLD-mode board, and the nether shows a different one. The end is
        // blocked, so it shows nothing.
        assertBoard(steve, "§b§lCScoreBoard", "§7§m----------", "§7Player: §fSteve", "§7Rank: §f", "§7World: §fworld",
                "§7Online: §f1", "§7§m----------");
        assertBoard(server.join("Alex", "world_nether"), "§c§lNether", "§7Player: §fAlex", "§7Location: §f0, 64, 0", "§7Kills");
        assertBoard(server.join("Ender", "world_the_end"));

        // After mode is switched to GLOBAL and the scoreboard file is reloaded, a nether join
        // shows the global board filled with that player's values.
        edit("scoreboard.yml", "mode: WORLD", "mode: GLOBAL");
        server.handle("cscoreboard reload scoreboard");
        assertBoard(server.join("Nether", "world_nether"), "§b§lCScoreBoard", "§7§m----------", "§7Player: §fNether", "§7Rank",
                "§7World: §fworld_nether", "§7Online", "§7§m----------");
    }

    @Test
    void badModeWarnsAndTellsHoldersOfTheErrorPermission() throws Exception {
        start();
        // Lower-case "world" is not an accepted mode. The permission is added through
        // server.player before the join, so it is already held when the join-time check runs.
        edit("scoreboard.yml", "mode: WORLD", "mode: world");
        server.handle("cscoreboard reload scoreboard");
        server.player("Admin").permissions.add("cscoreboard.log.error");
        StandInPlayer admin = server.join("Admin", "world");
        StandInPlayer steve = server.join("Steve", "world");

        // Only the holder of cscoreboard.log.error is told, and no one gets a board.
        assertTrue(server.console.contains("[WARNING] [CScoreBoard] The mode of the scoreboard is not valid or doesn't exists!"));
        assertEquals(Arrays.asList(PREFIX + "§cThe scoreboard mode is not valid, use WORLD or GLOBAL."), admin.received);
        assertTrue(steve.received.isEmpty());
        assertBoard(admin);
    }

    @Test
    void linesResolveThePlaceholders() throws Exception {
        start(null, true, true);
        // The "\\n" in the Java source becomes a literal backslash-n in the YAML. The single
        // Player line becomes three lines of placeholders.
        edit("scoreboard.yml", "&7Player: &f%player%\\n&7Location", "%player% %prefix% %suffix% %group% %world% %level% %exp%"
                + "\\n%kills% %deaths% %connected% %location% %date% %player_name%\\n&7Location");
        server.handle("cscoreboard reload scoreboard");
        StandInPlayer steve = server.player("Steve");
        // Sets the prefix, suffix and group that Vault returns, which the second board line shows
        // as "[Admin] ! admins".
        server.handle("vault Steve [Admin] ! admins");
        steve.level = 7;
        steve.totalExperience = 120;
        steve.statistics.put(Statistic.PLAYER_KILLS, 3);
        steve.statistics.put(Statistic.DEATHS, 2);
        // The expected location shows -13 for x = -12.5, so the board takes the block coordinate
        // rather than rounding half up, which would give -12.
        steve.x = -12.5;
        server.join("Steve", "world_nether");

        // The expected date uses the same dd/MM/yyyy pattern as the %date% placeholder.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertBoard(steve, "§c§lNether", "Steve [Admin] ! admins world_nether 7 120", "3 2 1 -13, 64, 0 " + today + " Steve",
                "§7Location", "§7Kills");
    }

    @Test
    void placeholderApiIsLeftAloneWithoutItsPlugin() throws Exception {
        start();
        // Without PlaceholderAPI, the plug-in leaves %player_name% as written.
        edit("scoreboard.yml", "&7Player: &f%player%\\n&7Location", "%player_name%\\n&7Location");
        server.handle("cscoreboard reload scoreboard");
        assertBoard(server.join("Steve", "world_nether"), "§c§lNether", "%player_name%", "§7Location", "§7Kills");
    }

    @Test
    void refreshRendersTheBoardsEveryPeriod() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.join("Alex", "world");
        // Index 5 is the Online line of the default world board. Right after the joins it still
        // shows the count from the moment Steve's board was built.
        assertTrue(steve.board().get(5).startsWith("§7Online: §f1"));
        // The first refresh runs one tick after the start, and the next one runs 20 ticks later.
        // After Alex quits, 19 ticks leave the stale count of 2, and the 20th tick shows 1.
        server.scheduler.tick(1);
        assertTrue(steve.board().get(5).startsWith("§7Online: §f2"));
        server.quit("Alex");
        server.scheduler.tick(19);
        assertTrue(steve.board().get(5).startsWith("§7Online: §f2"));
        server.scheduler.tick(1);
        assertTrue(steve.board().get(5).startsWith("§7Online: §f1"));
    }

    @Test
    void withoutRefreshTheBoardStaysAsBuilt() throws Exception {
        start();
        // Turning refresh off only takes effect after a restart here. After that, 100 ticks never
        // update the Online count.
        edit("scoreboard.yml", "refresh: true", "refresh: false");
        start(null, true, false);
        StandInPlayer steve = server.join("Steve", "world");
        server.join("Alex", "world");
        server.scheduler.tick(100);
        assertTrue(steve.board().get(5).startsWith("§7Online: §f1"));
    }

    @Test
    void worldChangeRebuildsOrRemovesTheBoard() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        // The board is rebuilt for the nether. Entering the blocked end removes it and sends the
        // blocked message.
        server.changeWorld("Steve", "world_nether");
        assertBoard(steve, "§c§lNether", "§7Player: §fSteve", "§7Location", "§7Kills");
        server.changeWorld("Steve", "world_the_end");
        assertBoard(steve);
        assertEquals(PREFIX + "§cThe scoreboard is blocked in this world.", last(steve));
    }

    @Test
    void enteringABlockedWorldWithoutABoardGivesNone() throws Exception {
        start();
        // The four-space indent keeps "lobby" inside the same YAML list as world_the_end.
        edit("scoreboard.yml", "- world_the_end", "- world_the_end\n    - lobby");
        server.handle("cscoreboard reload scoreboard");
        StandInPlayer steve = server.join("Steve", "lobby");
        server.changeWorld("Steve", "world_the_end");
        assertBoard(steve);
        server.changeWorld("Steve", "lobby");
        assertBoard(steve);
        // Moving between blocked worlds without a board sends nothing. Only a player who had a
        // board gets the blocked message.
        assertTrue(steve.received.isEmpty());
    }

    @Test
    void quitRemovesTheBoard() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.quit("Steve");
        assertBoard(steve);
    }

    @Test
    void scoreboardCommandTogglesWithTitlesAndSounds() throws Exception {
        start();
        // A cooldown of 0 lets the second toggle go through at once.
        edit("config.yml", "cooldown: 5", "cooldown: 0");
        server.handle("cscoreboard reload config");
        StandInPlayer steve = server.player("Steve");
        steve.permissions.add("cscoreboard.cmd.toggle");
        server.join("Steve", "world");

        server.handle("as Steve /scoreboard");
        assertBoard(steve);
        // The order is the sound, then the title with fade-in, stay and fade-out ticks, then the
        // chat message.
        assertEquals(Arrays.asList("sound: ENTITY_ITEM_PICKUP 1.0 1.0", "title: §cScoreboard | §7hidden (10, 40, 10)",
                PREFIX + "§cScoreboard hidden."), steve.received);
        steve.received.clear();
        server.handle("as Steve /scoreboard");
        assertBoard(steve, "§b§lCScoreBoard", "§7§m----------", "§7Player: §fSteve", "§7Rank", "§7World", "§7Online", "§7§m");
        assertEquals(Arrays.asList("sound: ENTITY_ITEM_PICKUP 1.0 1.0", "title: §aScoreboard | §7shown (10, 40, 10)",
                PREFIX + "§aScoreboard shown."), steve.received);
    }

    @Test
    void scoreboardCommandKeepsItsCooldown() throws Exception {
        start();
        StandInPlayer steve = server.player("Steve");
        steve.permissions.add("cscoreboard.cmd.toggle");
        server.join("Steve", "world");
        server.handle("as Steve /scoreboard");
        steve.received.clear();
        server.handle("as Steve /scoreboard");
        assertBoard(steve);
        assertEquals("sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0", steve.received.get(0));
        // The default cooldown is 5 seconds. Depending on how much time has passed, the remaining
        // wait shows as 4 or 5, hence [45].
        assertTrue(last(steve).matches("§8\\[§bCScoreBoard§8] §cWait §6[45]s §cto toggle again\\."), last(steve));
    }

    @Test
    void scoreboardCommandChecksBlockedWorldsAndPermission() throws Exception {
        start();
        // The new sound name only applies after a restart. The test expects the unmatched name to
        // fall back to ENTITY_ITEM_BREAK.
        edit("config.yml", "permission: ENTITY_VILLAGER_NO", "permission: NOT_A_SOUND");
        start();
        StandInPlayer ender = server.player("Ender");
        ender.permissions.add("cscoreboard.cmd.toggle");
        server.join("Ender", "world_the_end");
        server.handle("as Ender /scoreboard");
        assertBoard(ender);
        // A blocked world is refused with a title and a message, and no sound.
        assertEquals(Arrays.asList("title: §cBlocked | §7No scoreboard in this world (10, 40, 10)",
                PREFIX + "§cThe scoreboard is blocked in this world."), ender.received);

        StandInPlayer steve = server.join("Steve", "world");
        server.handle("as Steve /scoreboard");
        // A player without the permission hears the fallback sound and gets the denial message.
        // The last entry, "/scoreboard", is the usage text that follows a false return, and the
        // board keeps all 7 lines.
        assertEquals(Arrays.asList("sound: ENTITY_ITEM_BREAK 1.0 1.0", PREFIX + "§cYou don't have permission.", "/scoreboard"),
                steve.received);
        assertEquals(7, steve.board().size());

        // The console gets only the usage line.
        server.handle("scoreboard");
        assertEquals("/scoreboard", server.console.get(server.console.size() - 1));
    }

    @Test
    void mainCommandAnswersPlayersAndConsole() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        server.handle("as Steve /cscoreboard");
        assertEquals("§8[§bCScoreBoard§8]§7 Running on version §e1.0.0§7 by §bExampleDev", last(steve));
        for (String line : new String[] {"/cscoreboard list", "/cscoreboard reload config"}) {
            steve.received.clear();
            server.handle("as Steve " + line);
            // Both denials play the permission sound and then end with the usage text, because
            // onCommand returns false.
            assertEquals(Arrays.asList("sound: ENTITY_VILLAGER_NO 1.0 1.0", PREFIX + "§cYou don't have permission.",
                    "/cscoreboard [list|reload <config|scoreboard>]"), steve.received);
        }

        steve.permissions.addAll(Arrays.asList("cscoreboard.cmd.list", "cscoreboard.cmd.reload"));
        steve.received.clear();
        server.handle("as Steve /cscoreboard list");
        // list sends one message per line of messages.list_cmds.
        assertEquals(4, steve.received.size());
        assertEquals("§b/cscoreboard §7- version", steve.received.get(0));
        server.handle("as Steve /cscoreboard reload");
        assertEquals(PREFIX + "§7Usage: §e/cscoreboard reload <config|scoreboard>", last(steve));
        server.handle("as Steve /cscoreboard reload scoreboard");
        // The 4 list lines take indexes 0 to 3 and the reload usage takes 4. The scoreboard reload
        // then adds its sound at 5 and its message at 6.
        assertEquals(Arrays.asList("sound: UI_BUTTON_CLICK 1.0 1.0"), steve.received.subList(5, 6));
        assertTrue(last(steve).matches("§8\\[§bCScoreBoard§8] §ascoreboard.yml reloaded in §6\\d+ms§a\\."), last(steve));
        server.handle("as Steve /cscoreboard reload players");
        // An unknown file name gives not_file plus usage at indexes 7 and 8. An unknown subcommand
        // then lands at 9.
        assertEquals(Arrays.asList(PREFIX + "§cThere is no such file, use config or scoreboard.",
                "/cscoreboard [list|reload <config|scoreboard>]"), steve.received.subList(7, 9));
        server.handle("as Steve /cscoreboard top");
        assertEquals(PREFIX + "§cUnknown subcommand, see §e/cscoreboard list§c.", steve.received.get(9));

        server.console.clear();
        server.handle("cscoreboard");
        server.handle("cscoreboard reload");
        server.handle("cscoreboard what");
        // The console follows the same branches as a player but plays no sounds. Only "what" is
        // followed by usage, since it is the only call here that returns false.
        assertEquals(Arrays.asList("§8[§bCScoreBoard§8]§7 Running on version §e1.0.0§7 by §bExampleDev",
                PREFIX + "§7Usage: §e/cscoreboard reload <config|scoreboard>",
                PREFIX + "§cUnknown subcommand, see §e/cscoreboard list§c.", "/cscoreboard [list|reload <config|scoreboard>]"),
                server.console);
    }

    @Test
    void reloadedConfigTakesEffect() throws Exception {
        start();
        edit("scoreboard.yml", "name: \"&c&lNether\"", "name: \"&4Hell\"");
        server.handle("cscoreboard reload scoreboard");
        assertEquals("§4Hell", server.join("Steve", "world_nether").board().get(0));
        edit("config.yml", "&aconfig.yml reloaded", "&aDone");
        // The config branch reads its message from the reloaded file, so the new "Done" text shows
        // up in the last console line.
        server.handle("cscoreboard reload config");
        server.handle("cscoreboard reload config");
        assertTrue(server.console.get(server.console.size() - 1).startsWith(PREFIX + "§aDone in §6"));
    }

    @Test
    void tabCompletionNeedsBothPermissions() throws Exception {
        start();
        StandInPlayer steve = server.join("Steve", "world");
        steve.permissions.add("cscoreboard.cmd.list");
        // Completion returns null unless both cscoreboard.cmd.list and cscoreboard.cmd.reload are
        // held.
        assertNull(server.tabComplete(steve, "/cscoreboard "));
        steve.permissions.add("cscoreboard.cmd.reload");
        assertEquals(Arrays.asList("reload", "list"), server.tabComplete(steve, "/cscoreboard "));
    }

    @Test
    void updateCheckComparesTheVersionAtEnable() throws Exception {
        // Each start stops the previous server, and the update check runs again at enable. "1.0.0"
        // matches the running version, "1.0.1" is newer, and null makes the check fail with a
        // warning.
        start("1.0.0", true, false);
        assertTrue(server.console.contains("[INFO] [CScoreBoard] No are new updates."));
        start("1.0.1", true, false);
        assertTrue(server.console.contains("[INFO] [CScoreBoard] There are a new update available!"));
        start(null, true, false);
        assertTrue(server.console.contains("[WARNING] [CScoreBoard] Unable to check for updates: api.spigotmc.org"));
    }

    @Test
    void updateNoticeGoesToAdminsOnJoin() throws Exception {
        start("1.0.1", true, false);
        // Only cscoreboard.log.update holders get the notice. waitAsync is called before checking,
        // so the notice has arrived.
        server.player("Admin").permissions.add("cscoreboard.log.update");
        StandInPlayer admin = server.join("Admin", "world");
        StandInPlayer steve = server.join("Steve", "world");
        server.scheduler.waitAsync();
        assertEquals(Arrays.asList(PREFIX + "§aThere is a new update available!"), admin.received);
        assertTrue(steve.received.isEmpty());

        // With log_admins turned off and the config reloaded, the same admin rejoining gets
        // nothing.
        edit("config.yml", "log_admins: true", "log_admins: false");
        server.handle("cscoreboard reload config");
        server.quit("Admin");
        admin.received.clear();
        server.join("Admin", "world");
        server.scheduler.waitAsync();
        assertTrue(admin.received.isEmpty());
    }
}
