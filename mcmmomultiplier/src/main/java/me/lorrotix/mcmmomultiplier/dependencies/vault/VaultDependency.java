/*
 * Optional hook into Vault that looks up the registered Economy service, which tipping depends on.
 * The service lookup runs in onHook, and a missing provider routes to hookFail.
 */
package me.lorrotix.mcmmomultiplier.dependencies.vault;

import java.util.logging.Level;

import me.lorrotix.mcmmomultiplier.dependencies.Dependency;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultDependency extends Dependency<Vault> {

    private Economy economy;

    public VaultDependency() {
        // Passes "Vault" as the name of the plugin being hooked.
        super("Vault");
    }

    @Override
    public boolean isRequired() {
        // Returning false marks Vault as optional, so the plugin can run without tipping.
        return false;
    }

    @Override
    public void onHook(JavaPlugin javaPlugin) {
        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServicesManager().getRegistration(Economy.class);

        // Both a missing registration and a registration with no provider count as a failed hook.
        if (economyProvider == null || economyProvider.getProvider() == null) {
            hookFail(javaPlugin);
            return;
        }

        this.economy = economyProvider.getProvider();

        javaPlugin.getLogger().log(Level.INFO, "Tipping will now be available if enabled.");
    }

    @Override
    public void onHookFail(JavaPlugin javaPlugin) {
        javaPlugin.getLogger().log(Level.INFO, "Tipping will not be available.");
    }

    /**
     * Stays null until onHook finds a provider.
     */
    public Economy getEconomy() { return economy; }

}
