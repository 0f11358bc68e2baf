// Stand-in for the Bukkit class org.bukkit.plugin.java.JavaPluginLoader (Spigot 1.12.2): loads a
// plugin by its plugin.yml from a jar or a classes folder, and enables and disables plugins.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private final File pluginsFolder;

    public JavaPluginLoader(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        PluginDescriptionFile description;
        if (file.isDirectory()) {
            try (InputStream stream = Files.newInputStream(new File(file, "plugin.yml").toPath())) {
                description = new PluginDescriptionFile(stream);
            }
        } else {
            try (JarFile jar = new JarFile(file); InputStream stream = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(stream);
            }
        }
        ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, this.getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        return this.initialize(plugin, description);
    }

    public JavaPlugin initialize(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description, new File(this.pluginsFolder, description.getName()));
        return plugin;
    }

    /**
     * Only flips the enabled flag; Bukkit's loader also fires PluginEnableEvent.
     */
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * Fires no PluginDisableEvent, unlike Bukkit's loader.
     */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
