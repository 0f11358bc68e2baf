// Stand-in for the Bukkit API class org.bukkit.configuration.file.FileConfiguration (Spigot
// 1.12.2): flat keys to values, with defaults behind them.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class FileConfiguration {

    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    public Object get(String path) {
        return this.values.containsKey(path) ? this.values.get(path) : this.defaults.get(path);
    }

    public boolean isSet(String path) {
        return this.values.containsKey(path);
    }

    public void set(String path, Object value) {
        if (value == null) {
            this.values.remove(path);
        } else {
            this.values.put(path, value);
        }
    }

    public void addDefault(String path, Object value) {
        this.defaults.put(path, value);
    }

    public String getString(String path) {
        Object value = this.get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        Object value = this.get(path);
        return value instanceof List
                ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList())
                : new java.util.ArrayList<>();
    }

    /**
     * A set value that is not a number gives 0 here, and getDouble and getBoolean do likewise,
     * where Bukkit falls back to the default value of the right type.
     */
    public int getInt(String path) {
        Object value = this.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = this.get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return this.getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = this.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
