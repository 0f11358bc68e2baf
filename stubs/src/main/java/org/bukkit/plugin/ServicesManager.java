// Stand-in for the Bukkit API interface org.bukkit.plugin.ServicesManager (Spigot 1.12.2).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
