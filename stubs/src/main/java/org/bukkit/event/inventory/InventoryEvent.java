// Stand-in for the Bukkit API class org.bukkit.event.inventory.InventoryEvent (Spigot 1.12.2).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Lacks the getViewers and handler list of Bukkit's class.
 */
public class InventoryEvent extends Event {

    protected InventoryView transaction;

    public InventoryEvent(InventoryView transaction) {
        this.transaction = transaction;
    }

    public Inventory getInventory() {
        return this.transaction.getTopInventory();
    }

    public InventoryView getView() {
        return this.transaction;
    }
}
