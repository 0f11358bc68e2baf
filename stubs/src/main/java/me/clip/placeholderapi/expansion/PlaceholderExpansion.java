// Stand-in for PlaceholderAPI 2.x's class me.clip.placeholderapi.expansion.PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderHook;

import org.bukkit.Bukkit;

public abstract class PlaceholderExpansion extends PlaceholderHook {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * The name of the plugin this expansion needs, or null.
     */
    public String getPlugin() {
        return null;
    }

    public boolean canRegister() {
        return this.getPlugin() == null || Bukkit.getPluginManager().getPlugin(this.getPlugin()) != null;
    }

    public boolean register() {
        return this.canRegister() && PlaceholderAPI.registerPlaceholderHook(this.getIdentifier(), this);
    }
}
