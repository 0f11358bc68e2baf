// Stand-in for the Bukkit API class org.bukkit.inventory.InventoryView (Spigot 1.12.2): an open
// screen, its top inventory seen by a player above his own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public final String getTitle() {
        return this.getTopInventory().getTitle();
    }
}
