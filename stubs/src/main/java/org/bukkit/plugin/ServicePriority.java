// Stand-in for the Bukkit API enum org.bukkit.plugin.ServicePriority (Spigot 1.12.2).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
