// Stand-in for the Bukkit API interface org.bukkit.event.Listener (Spigot 1.12.2).
package org.bukkit.event;

public interface Listener {
}
