// Stand-in for the Bukkit API interface org.bukkit.scheduler.BukkitTask (Spigot 1.12.2).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    void cancel();
}
