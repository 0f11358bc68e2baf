// Stand-in for the Bukkit API class org.bukkit.configuration.file.YamlConfigurationOptions (Spigot
// 1.12.2): the header written on save and whether the defaults are written too.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private String header;
    private boolean copyDefaults;

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public String header() {
        return this.header;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public boolean copyDefaults() {
        return this.copyDefaults;
    }
}
