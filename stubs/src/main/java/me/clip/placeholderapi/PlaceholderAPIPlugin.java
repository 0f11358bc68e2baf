// Stand-in for PlaceholderAPI's plugin class me.clip.placeholderapi.PlaceholderAPIPlugin, named
// "PlaceholderAPI".
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
