/*
 * Loads the jar into a test server and checks tab completion after /deniescommands for three
 * players with different permissions.
 */
package org.draleno.dev.denies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class DeniesCommandsTest {

    @Test
    void tabCompletionNeedsBothPermissions() throws Exception {
        StandInServer server = new StandInServer(null, true, false);
        server.load(new File(System.getProperty("plugin.jar")));
        StandInPlayer admin = server.join("Admin", "world");
        admin.permissions.addAll(Arrays.asList("deniescommands.cmd.commands", "deniescommands.cmd.reload"));
        StandInPlayer lister = server.join("Lister", "world");
        lister.permissions.add("deniescommands.cmd.commands");
        StandInPlayer reloader = server.join("Reloader", "world");
        reloader.permissions.add("deniescommands.cmd.reload");

        // Only the player holding both permissions gets commands and reload.
        assertEquals(Arrays.asList("commands", "reload"), server.tabComplete(admin, "/deniescommands "));
        // A player holding just one of the two permissions gets null, not a shorter list.
        assertNull(server.tabComplete(lister, "/deniescommands "));
        assertNull(server.tabComplete(reloader, "/deniescommands "));
        // This test stops its own server at the end, because the class has no teardown method.
        server.stop();
    }
}
