// Stand-in for the Bukkit API (stubs/): only the members that the plug-ins call.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
