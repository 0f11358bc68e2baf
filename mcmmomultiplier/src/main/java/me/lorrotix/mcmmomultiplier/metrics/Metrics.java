package me.lorrotix.mcmmomultiplier.metrics;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics of this plugin.
 */
public class Metrics extends org.bstats.bukkit.Metrics {

    /**
     * The plugin's id on bStats; 0 until the plugin is registered there.
     */
    private static final int SERVICE_ID = 0;

    /**
     * Reports to bStats for the given plugin under SERVICE_ID.
     */
    public Metrics(JavaPlugin javaPlugin) {
        super(javaPlugin, SERVICE_ID);
    }
}
