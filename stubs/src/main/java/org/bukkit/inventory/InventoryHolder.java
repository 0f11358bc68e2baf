// Stand-in for the Bukkit API interface org.bukkit.inventory.InventoryHolder (Spigot 1.12.2).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
