package me.lorrotix.mcmmomultiplier.dependencies;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin dependency.
 *
 * @param <T> plugin dependency.
 */
public abstract class Dependency<T extends JavaPlugin> {

    // Fields
    protected String name;
    /**
     * Null when the named plugin is not installed.
     */
    protected T plugin;

    /**
     * Dependency constructor.
     *
     * @param name dependency name.
     */
    public Dependency(String name) {
        this.name = name;
        // Looked up once, at construction. A plugin loaded later is not seen.
        // Unchecked cast. A plugin with this name but a different class fails only when it is used
        // as T.
        this.plugin = (T) Bukkit.getPluginManager().getPlugin(this.name);
    }

    /**
     * Whether the dependency is available or not.
     *
     * @return true if available, false if not available.
     */
    public boolean isAvailable() {
        // Returns false after clean, because clean nulls the plugin.
        return this.plugin != null;
    }

    /**
     * Cleans this dependency.
     */
    public void clean() {
        this.name = null;
        this.plugin = null;
    }

    /**
     * Checks whether the given dependency is available and whether it is required or not.
     * Logs a message if the dependency is not available. If a required dependency isn't available, disables the plugin.
     *
     * @return true or false depending on availability of dependency. true if required and available, false if required and unavailable. true if not required.
     */
    public boolean check(JavaPlugin javaPlugin) {
        // Only a required dependency can make this return false. A missing optional one is logged
        // but still counts as passing.
        if (this.isRequired()) {
            if (this.plugin == null) {
                hookFail(javaPlugin);
                // Disabling from here calls onDisable while initiallyBooted is still false.
                Bukkit.getPluginManager().disablePlugin(javaPlugin);
                return false;
            } else {
                // hook reads the plugin's version, so it is only reached when plugin is non-null.
                hook(javaPlugin);
                return true;
            }
        } else {
            if (this.plugin == null) {
                hookFail(javaPlugin);
                return true;
            } else {
                hook(javaPlugin);
                return true;
            }
        }
    }

    /**
     * Logs hook output.
     */
    public void hook(JavaPlugin javaPlugin) {
        // Needs a non-null plugin. check calls it only in that case.
        javaPlugin.getLogger().log(Level.INFO, "Successfully hooked into " + this.name + " " + this.plugin.getDescription().getVersion() + ".");
        onHook(javaPlugin);
    }

    /**
     * Logs hook fail output.
     */
    public void hookFail(JavaPlugin javaPlugin) {
        // Logged at INFO even for a required dependency whose absence stops the plugin.
        javaPlugin.getLogger().log(Level.INFO, "Unable to hook into " + this.name + ".");
        onHookFail(javaPlugin);
    }

    /**
     * Returns whether this dependency is required to run the plugin.
     *
     * @return true if yes, false if no.
     */
    public abstract boolean isRequired();

    /**
     * Called when the dependency is hooked.
     */
    public abstract void onHook(JavaPlugin javaPlugin);

    /**
     * Called when the dependency fails to hook.
     */
    public abstract void onHookFail(JavaPlugin javaPlugin);

    /**
     * Get the name of this dependency.
     *
     * @return name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the instance of the {@link JavaPlugin} class. Might be null.
     *
     * @return {@link JavaPlugin} instance.
     */
    public T getPlugin() {
        return this.plugin;
    }
}
