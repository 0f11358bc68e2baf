// Stand-in for the Bukkit API interface org.bukkit.event.Cancellable (Spigot 1.12.2).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
