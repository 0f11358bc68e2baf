// Stand-in for an economy plugin under Vault: balances kept in memory, registered by the stand-in
// server when Vault is present.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public double getBalance(OfflinePlayer player) {
        return this.balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return this.getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !this.has(player, amount)) {
            return new EconomyResponse(0, this.getBalance(player), ResponseType.FAILURE, "Insufficient funds");
        }
        this.balances.put(player.getUniqueId(), this.getBalance(player) - amount);
        return new EconomyResponse(amount, this.getBalance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, this.getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        this.balances.put(player.getUniqueId(), this.getBalance(player) + amount);
        return new EconomyResponse(amount, this.getBalance(player), ResponseType.SUCCESS, null);
    }
}
