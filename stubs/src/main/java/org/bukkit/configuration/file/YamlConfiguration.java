// Stand-in for the Bukkit API class org.bukkit.configuration.file.YamlConfiguration (Spigot
// 1.12.2): reads and writes the top-level keys of a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                configuration.load(reader);
            } catch (IOException | RuntimeException exception) {
                Logger.getLogger("standin").log(Level.SEVERE, "Cannot load " + file, exception);
            }
        }
        return configuration;
    }

    public void load(Reader reader) {
        Object loaded = new Yaml().load(reader);
        // A top level that is not a map is silently ignored, and nested maps stay plain Map
        // values; Bukkit rejects the first with InvalidConfigurationException and turns the second
        // into sections.
        if (loaded instanceof Map) {
            ((Map<?, ?>) loaded).forEach((key, value) -> this.values.put(String.valueOf(key), value));
        }
    }

    public YamlConfigurationOptions options() {
        return this.options;
    }

    public String saveToString() {
        Map<String, Object> written = new LinkedHashMap<>();
        if (this.options.copyDefaults()) {
            written.putAll(this.defaults);
        }
        written.putAll(this.values);
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder header = new StringBuilder();
        if (this.options.header() != null) {
            for (String line : this.options.header().split("\n")) {
                header.append("# ").append(line).append('\n');
            }
        }
        return header + (written.isEmpty() ? "" : new Yaml(dumperOptions).dump(written));
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), this.saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
