/*
 * Fetches the latest version string for a numbered resource from the Spigot update endpoint and
 * hands it to a callback.
 */
package org.draleno.dev.cscoreboard.updater;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.bukkit.Bukkit;

public class UpdateChecker {

    private final CScoreBoardPlugin csb;
    private final int resourceNumber;

    public UpdateChecker(final CScoreBoardPlugin csb, final int resourceNumber) {
        this.csb = csb;
        this.resourceNumber = resourceNumber;
    }

    public void getVersion(final Consumer<String> consumer) {
        // The request runs off the main thread, so the consumer is also invoked on that async
        // thread. The consumer is only given the first whitespace-separated token. An empty reply
        // or an IOException means it is never called.
        Bukkit.getScheduler().runTaskAsynchronously(csb, () -> {
            try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceNumber).openStream(); Scanner scan = new Scanner(inputStream)) {
                if (scan.hasNext()) {
                    consumer.accept(scan.next());
                }
            } catch (IOException e) {
                csb.getLogger().warning("Unable to check for updates: " + e.getMessage());
            }
        });

    }

}
