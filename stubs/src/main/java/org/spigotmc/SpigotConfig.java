// Stand-in (stubs/): its presence marks the server as Spigot.
package org.spigotmc;

public class SpigotConfig {
}
