// Stand-in for the Bukkit API class org.bukkit.plugin.PluginDescriptionFile (Spigot 1.12.2): a
// plugin.yml's name, main class, version and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = (Map<String, Object>) new Yaml().load(stream);
        // A missing key becomes the string "null" here; Bukkit throws InvalidDescriptionException
        // for a missing name, main or version.
        this.name = String.valueOf(map.get("name"));
        this.main = String.valueOf(map.get("main"));
        this.version = String.valueOf(map.get("version"));
        this.commands = map.containsKey("commands")
                ? (Map<String, Map<String, Object>>) map.get("commands")
                : Collections.emptyMap();
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.main = mainClass;
        this.version = pluginVersion;
        this.commands = Collections.emptyMap();
    }

    public String getName() {
        return this.name;
    }

    public String getMain() {
        return this.main;
    }

    public String getVersion() {
        return this.version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return this.commands;
    }
}
