// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.plugin.PluginDescriptionFile;

/**
 * One loader a plug-in jar. It reads plugin.yml, then constructs the main class, whose field
 * initialisers can already read the description. The jar's own classes come first, so a copy on
 * the parent's class path is never taken for them.
 */
public final class PluginClassLoader extends URLClassLoader {
    final PluginDescriptionFile description;
    JavaPlugin plugin;

    public PluginClassLoader(ClassLoader parent, File file) throws Exception {
        super(new URL[] {file.toURI().toURL()}, parent);
        try (InputStream stream = findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null) {
                try {
                    found = findClass(name);
                } catch (ClassNotFoundException ex) {
                    return super.loadClass(name, resolve);
                }
            }
            return found;
        }
    }
}
