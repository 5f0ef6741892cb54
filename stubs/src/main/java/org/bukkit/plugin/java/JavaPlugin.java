// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader classLoader;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private boolean isEnabled;

    public JavaPlugin() {
        ClassLoader loader = getClass().getClassLoader();
        if (!(loader instanceof PluginClassLoader)) {
            throw new IllegalStateException("JavaPlugin requires " + PluginClassLoader.class.getName());
        }
        classLoader = (PluginClassLoader) loader;
        description = classLoader.description;
        // Relative to the working directory, where Bukkit puts it beside the plug-in's jar.
        dataFolder = new File("plugins", description.getName());
        // A plain logger, so records lack the "[name]" prefix that Bukkit's plug-in logger adds.
        logger = Logger.getLogger(description.getName());
        classLoader.plugin = this;
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        ClassLoader loader = clazz.getClassLoader();
        if (!(loader instanceof PluginClassLoader)) {
            throw new IllegalArgumentException(clazz + " is not initialized by " + PluginClassLoader.class);
        }
        // Null until the JavaPlugin constructor ends, such as in a static initialiser; Bukkit
        // throws instead.
        return clazz.cast(((PluginClassLoader) loader).plugin);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Calls onEnable or onDisable when the state changes.
     */
    public final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    /**
     * Null for a name that plugin.yml doesn't declare.
     */
    public PluginCommand getCommand(String name) {
        // Only the exact name is tried; Bukkit lowercases it and also tries "plugin:name".
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * Copies a file of the jar into plugins/<name>/, keeping an existing one unless replace is set.
     */
    public void saveResource(String resourcePath, boolean replace) {
        URL url = classLoader.findResource(resourcePath);
        if (url == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File outFile = new File(dataFolder, resourcePath);
        if (outFile.exists() && !replace) {
            logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            return;
        }
        try (InputStream in = url.openStream()) {
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + outFile.getName() + " to " + outFile + ": " + ex);
        }
    }
}
