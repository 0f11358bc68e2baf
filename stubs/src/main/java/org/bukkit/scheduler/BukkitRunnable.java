// Stand-in for the Bukkit API class org.bukkit.scheduler.BukkitRunnable (Spigot 1.12.2): a task
// that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Bukkit's class also has runTask, runTaskLater and their asynchronous forms.
 */
public abstract class BukkitRunnable implements Runnable {

    private int taskId = -1;

    public synchronized void cancel() throws IllegalStateException {
        Bukkit.getScheduler().cancelTask(this.getTaskId());
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        if (this.taskId != -1) {
            throw new IllegalStateException("Already scheduled as " + this.taskId);
        }
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        this.taskId = task.getTaskId();
        return task;
    }

    public synchronized int getTaskId() throws IllegalStateException {
        if (this.taskId == -1) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return this.taskId;
    }
}
