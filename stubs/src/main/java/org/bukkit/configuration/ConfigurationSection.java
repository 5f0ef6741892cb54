// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {
    Object get(String path);

    String getString(String path);

    int getInt(String path);

    boolean getBoolean(String path);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
