// Stand-in for Vault 1.x's interface net.milkbowl.vault.economy.Economy.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Declares only four of Vault's Economy methods, where the real interface has many more.
 */
public interface Economy {

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
