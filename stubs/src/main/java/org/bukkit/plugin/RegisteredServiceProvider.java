// Stand-in for the Bukkit API class org.bukkit.plugin.RegisteredServiceProvider (Spigot 1.12.2).
package org.bukkit.plugin;

/**
 * Unlike Bukkit's, not Comparable, so it has no ordering by priority.
 */
public class RegisteredServiceProvider<T> {

    private final Class<T> service;
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Class<T> getService() {
        return this.service;
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public T getProvider() {
        return this.provider;
    }

    public ServicePriority getPriority() {
        return this.priority;
    }
}
