/*
 * The plugin's main class. On enable it checks three dependencies, and only if every one passes
 * does it save the default config, build and register the experience and update listeners, start
 * the expiration task, bind the command and create metrics. The initiallyBooted flag links enable
 * and disable, so teardown runs only when those fields were set. It also hands out random
 * per-player multiplier ids drawn from a configured range.
 */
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

public class McMMOMultiplier extends JavaPlugin {

    public static final int MAX_MULTIPLIERS = 300;

    /**
     * Set only after every dependency check passes; onDisable relies on it because the handlers
     * and task stay null when boot stopped early.
     */
    private boolean initiallyBooted = false;
    private ExperienceHandler experienceHandler;
    private ExpirationCheckTask expirationCheckTask;
    private final Map<DependencyType, Dependency> dependencies = new HashMap<>();
    private UpdateHandler updateHandler;
    private Metrics metrics;
    private boolean isSpigot;

    @Override
    public void onEnable() {

        this.dependencies.put(DependencyType.MCMMO, new McMMODependency());
        this.dependencies.put(DependencyType.PLACEHOLDER_API, new PlaceholderAPIDependency());
        this.dependencies.put(DependencyType.VAULT, new VaultDependency());

        // anyMatch stops at the first failing check, so the remaining dependencies are not checked
        // and onEnable returns with nothing registered.
        if (this.dependencies.values().stream().anyMatch(dependency -> !dependency.check(this)))
            return;

        this.initiallyBooted = true;
        this.saveDefaultConfig();
        // Order matters: registerTasks passes the experience handler created here to
        // ExpirationCheckTask, so handlers must exist first.
        this.registerHandlers();
        this.registerTasks();
        this.registerCommands();
        this.registerMetrics();
        // Read by the experience handler on each XP gain to decide whether a clickable tip message
        // can be sent.
        this.isSpigot = this.spigot();
    }

    @Override
    public void onDisable() {

        if (!this.initiallyBooted)
            return;

        ExperienceMultiplierGuiHolder.collapseAll();
        // The handler's clean prunes finished multipliers and saves the remaining players before
        // dropping its state.
        this.experienceHandler.clean();
        this.expirationCheckTask.clean();
        this.dependencies.values().forEach(Dependency::clean);
        this.dependencies.clear();
        this.updateHandler.clean();
    }

    private void registerHandlers() {
        this.experienceHandler = new ExperienceHandler(this);
        // Loading stored players before registering events means onJoin already sees records read
        // from disk and skips reloading them.
        this.experienceHandler.load();
        this.updateHandler = new UpdateHandler(this);
        Bukkit.getPluginManager().registerEvents(this.experienceHandler, this);
        Bukkit.getPluginManager().registerEvents(this.updateHandler, this);
    }

    private void registerTasks() {
        this.expirationCheckTask = new ExpirationCheckTask(this, this.experienceHandler);
        this.expirationCheckTask.start();
    }

    private void registerCommands() {
        // getCommand returns null unless the command is declared in plugin.yml.
        this.getCommand("mcmmomultiplier").setExecutor(new McMMOMultipliersCommand(this));
    }

    private void registerMetrics() {
        this.metrics = new Metrics(this);
    }

    public int generateMultiplierId(MultiplierPlayer multiplierPlayer) {

        // nextInt's upper bound is exclusive, so with max-multipliers 300 this yields 0..299,
        // shifted to 1..300; the configured value must be above zero or nextInt throws.
        int id = ThreadLocalRandom.current().nextInt(0, this.getConfig().getInt("max-multipliers")) + 1;

        // On a clash with an id the player already holds it draws again, so this only ends while
        // the player holds fewer ids than the configured maximum.
        if (multiplierPlayer.getMultipliers().stream().map(ExperienceMultiplier::getId).anyMatch(integer -> integer == id))
            return this.generateMultiplierId(multiplierPlayer);

        return id;
    }

    private boolean spigot() {

        try {
            // The nested Player$Spigot class exists only on Spigot-based servers; any Throwable
            // here, such as ClassNotFoundException, is read as a plain Bukkit server.
            Class.forName("org.bukkit.entity.Player$Spigot");
        } catch (Throwable tr) {
            return false;
        }

        return true;
    }

    public boolean isInitiallyBooted() {
        return initiallyBooted;
    }

    public ExperienceHandler getExperienceHandler() {
        return experienceHandler;
    }

    public ExpirationCheckTask getExpirationCheckTask() {
        return expirationCheckTask;
    }

    public Map<DependencyType, Dependency> getDependencies() {
        return dependencies;
    }

    public UpdateHandler getUpdateHandler() {
        return updateHandler;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public boolean isSpigot() {
        return isSpigot;
    }
}
