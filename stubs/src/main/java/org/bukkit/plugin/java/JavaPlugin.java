// Stand-in for the Bukkit API class org.bukkit.plugin.java.JavaPlugin (Spigot 1.12.2): a plugin's
// description, data folder plugins/<name>/, config.yml, logger and plugin.yml commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private boolean isEnabled = false;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private FileConfiguration newConfig;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    final void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = Logger.getLogger(description.getName());
        // Only the usage of each plugin.yml command is kept; Bukkit also reads aliases,
        // description and permission.
        description.getCommands().forEach((name, properties) -> this.commands.put(name.toLowerCase(),
                new PluginCommand(name, properties == null ? null : (String) properties.get("usage"), this)));
    }

    final void setEnabled(boolean enabled) {
        if (this.isEnabled != enabled) {
            this.isEnabled = enabled;
            if (enabled) {
                this.onEnable();
            } else {
                this.onDisable();
            }
        }
    }

    @Override
    public final File getDataFolder() {
        return this.dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return this.description;
    }

    @Override
    public final String getName() {
        return this.description.getName();
    }

    @Override
    public final boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    public FileConfiguration getConfig() {
        if (this.newConfig == null) {
            this.reloadConfig();
        }
        return this.newConfig;
    }

    public void reloadConfig() {
        // Unlike Bukkit, the jar's config.yml is not set as defaults, so a key missing from the
        // file on disk reads as absent.
        this.newConfig = YamlConfiguration.loadConfiguration(this.configFile);
    }

    public void saveConfig() {
        try {
            ((YamlConfiguration) this.getConfig()).save(this.configFile);
        } catch (IOException exception) {
            this.logger.log(Level.SEVERE, "Could not save config to " + this.configFile, exception);
        }
    }

    public void saveDefaultConfig() {
        if (!this.configFile.exists()) {
            this.saveResource("config.yml", false);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File outFile = new File(this.dataFolder, resourcePath);
        try (InputStream in = this.getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // When replace is false and the file exists, this skips silently, where Bukkit logs a
            // warning.
            if (replace || !outFile.exists()) {
                outFile.getParentFile().mkdirs();
                Files.copy(in, outFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            this.logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, exception);
        }
    }

    public InputStream getResource(String filename) {
        return this.getClass().getClassLoader().getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return this.commands.get(name.toLowerCase());
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Picks the first loaded plugin that is an instance of the class; Bukkit goes through the
        // class's plugin class loader.
        return Bukkit.getServer().getPlugins().stream()
                .filter(clazz::isInstance)
                .map(clazz::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(clazz + " is not loaded"));
    }
}
