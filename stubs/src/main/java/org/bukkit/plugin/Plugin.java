// Stand-in for the Bukkit API interface org.bukkit.plugin.Plugin (Spigot 1.12.2).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();

    String getName();

    void onEnable();

    void onDisable();
}
