package me.lorrotix.mcmmomultiplier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import me.lorrotix.mcmmomultiplier.commands.McMMOMultipliersCommand;
import me.lorrotix.mcmmomultiplier.dependencies.Dependency;
import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.McMMODependency;
import me.lorrotix.mcmmomultiplier.dependencies.placeholderapi.PlaceholderAPIDependency;
import me.lorrotix.mcmmomultiplier.dependencies.type.DependencyType;
import me.lorrotix.mcmmomultiplier.dependencies.vault.VaultDependency;
import me.lorrotix.mcmmomultiplier.handlers.ExperienceHandler;
import me.lorrotix.mcmmomultiplier.metrics.Metrics;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.gui.ExperienceMultiplierGuiHolder;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.tasks.ExpirationCheckTask;
import me.lorrotix.mcmmomultiplier.updater.handler.UpdateHandler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class, {@link JavaPlugin}.
 */
public class McMMOMultiplier extends JavaPlugin {

    /* Max multipliers. */
    public static final int MAX_MULTIPLIERS = 300;

    /* Check whether the main class boots properly. */
    private boolean initiallyBooted = false;

    /* Handlers */
    private ExperienceHandler experienceHandler;
    private ExpirationCheckTask expirationCheckTask;
    private final Map<DependencyType, Dependency> dependencies = new HashMap<>();
    private UpdateHandler updateHandler;

    /* Metrics */
    private Metrics metrics;

    @Override
    public void onEnable() {
        this.dependencies.put(DependencyType.MCMMO, new McMMODependency());
        this.dependencies.put(DependencyType.PLACEHOLDER_API, new PlaceholderAPIDependency());
        this.dependencies.put(DependencyType.VAULT, new VaultDependency());

        // anyMatch stops at the first failing check, so the dependencies after it are neither
        // hooked nor logged. HashMap gives no fixed order. A required dependency that is missing
        // has already disabled the plugin inside check.
        if (this.dependencies.values().stream().anyMatch(dependency -> !dependency.check(this))) return;
        // Set only after every check passes. onDisable uses it to skip cleanup of handlers that
        // were never created.
        this.initiallyBooted = true;
        // The default config is saved before the handlers load, so settings such as
        // max-multipliers are already on disk.
        saveDefaultConfig();
        registerHandlers();
        registerTasks();
        registerCommands();
        registerMetrics();
    }

    /**
     * Runs whenever the plugin is disabled, including the disable that check triggers during
     * onEnable.
     */
    @Override
    public void onDisable() {
        /* Check if plugin was disabled with boot fail */
        if (!this.initiallyBooted) return;

        /* Collapsing all guis. */
        ExperienceMultiplierGuiHolder.collapseAll();

        /* Cleaning handlers. */
        this.experienceHandler.clean();

        /* Cleaning tasks. */
        this.expirationCheckTask.clean();

        /* Cleaning hooks. */
        this.dependencies.values().forEach(Dependency::clean);
        // Cleared after the clean calls, so each dependency is cleaned exactly once.
        this.dependencies.clear();

        /* Cleaning utils. */
        this.updateHandler.clean();
    }

    /**
     * Register plugin handlers.
     */
    private void registerHandlers() {
        this.experienceHandler = new ExperienceHandler(this);
        // Loaded before the handler is registered as a listener, so the first events see loaded
        // data.
        this.experienceHandler.load();

        this.updateHandler = new UpdateHandler(this);

        Bukkit.getPluginManager().registerEvents(this.experienceHandler, this);
        Bukkit.getPluginManager().registerEvents(this.updateHandler, this);
    }

    /**
     * Register plugin tasks.
     */
    private void registerTasks() {
        // Needs the handler created in registerHandlers, so registerTasks must run after it.
        this.expirationCheckTask = new ExpirationCheckTask(this, this.experienceHandler);
        this.expirationCheckTask.start();
    }

    /**
     * Register plugin commands.
     */
    private void registerCommands() {
        // Needs "mcmmomultiplier" to be declared as a command, or getCommand returns null.
        getCommand("mcmmomultiplier").setExecutor(new McMMOMultipliersCommand(this));
    }

    /**
     * Register plugin metrics.
     */
    private void registerMetrics() {
        this.metrics = new Metrics(this);
    }

    /**
     * Generates a random id for the given {@link MultiplierPlayer}.
     *
     * @param multiplierPlayer {@link MultiplierPlayer} to generate the id for.
     * @return generated id.
     */
    public int generateMultiplierId(MultiplierPlayer multiplierPlayer) {
        // Draws from 1 to max-multipliers inclusive. For example, a value of 300 gives 1..300. A
        // configured value of zero or less makes nextInt throw.
        int id = ThreadLocalRandom.current().nextInt(0, getConfig().getInt("max-multipliers")) + 1;

        // Ids must be unique within one player's multipliers, so a collision draws again. It
        // retries until an unused id comes up.
        if (multiplierPlayer.getMultipliers().stream()
                .map(ExperienceMultiplier::getId)
                .anyMatch(integer -> integer == id))
            return generateMultiplierId(multiplierPlayer);

        return id;
    }

    /**
     * Whether the plugin was initially set up and enabled.
     *
     * @return true if booted, false if not.
     */
    public boolean isInitiallyBooted() {
        return this.initiallyBooted;
    }

    /**
     * Get an instance of {@link ExperienceHandler}.
     *
     * @return experience handler.
     */
    public ExperienceHandler getExperienceHandler() {
        return this.experienceHandler;
    }

    /**
     * Get an instance of {@link ExpirationCheckTask}.
     *
     * @return expiration check task.
     */
    public ExpirationCheckTask getExpirationCheckTask() {
        return this.expirationCheckTask;
    }

    /**
     * Get all registered {@link Dependency}s.
     *
     * @return dependency map.
     */
    public Map<DependencyType, Dependency> getDependencies() {
        return this.dependencies;
    }

    /**
     * Get an instance of {@link UpdateHandler}.
     *
     * @return update handler.
     */
    public UpdateHandler getUpdateHandler() {
        return this.updateHandler;
    }

    /**
     * Get an instance of {@link Metrics}.
     *
     * @return metrics.
     */
    public Metrics getMetrics() {
        return this.metrics;
    }
}
