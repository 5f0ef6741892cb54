// Stand-in host (stubs/): part of the small in-memory Bukkit server, not a real Minecraft server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Answers https lookups of Spigot's update site inside the JVM, with no network: the body is the
 * latest version that the host was given. Without one, or for any other host, the site can't be
 * reached.
 */
final class UpdateSite extends URLStreamHandler {
    static volatile String latest;
    private static boolean installed;

    static synchronized void install(String version) {
        latest = version;
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new UpdateSite() : null);
            installed = true;
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String version = latest;
        if (version == null || !"api.spigotmc.org".equals(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        return new URLConnection(url) {
            @Override
            public void connect() {
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(version.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
