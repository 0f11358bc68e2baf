/*
 * Treats PlaceholderAPI as optional, so check lets the plugin run without it; when it is present,
 * onHook registers the placeholder expansion.
 */
package me.lorrotix.mcmmomultiplier.dependencies.placeholderapi;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.dependencies.Dependency;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIDependency extends Dependency<PlaceholderAPIPlugin> {

    public PlaceholderAPIDependency() {
        super("PlaceholderAPI");
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public void onHook(JavaPlugin javaPlugin) {
        // The expansion needs the main plugin class to reach its experience handler, so any other
        // plugin passed in is ignored.
        if (!(javaPlugin instanceof McMMOMultiplier)) return;
        new McMMOMultiplierExpansion((McMMOMultiplier) javaPlugin).register();
    }

    @Override
    public void onHookFail(JavaPlugin javaPlugin) {

    }
}
