// Stand-in for the Bukkit API class org.bukkit.event.inventory.InventoryClickEvent (Spigot
// 1.12.2), with the members of InventoryInteractEvent: a click on a slot of the top inventory of
// a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final int whichSlot;
    private final ClickType click;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        super(view);
        this.whichSlot = slot;
        this.click = click;
    }

    public final HumanEntity getWhoClicked() {
        return this.getView().getPlayer();
    }

    public Inventory getClickedInventory() {
        return this.getView().getTopInventory();
    }

    public ItemStack getCurrentItem() {
        return this.getClickedInventory().getItem(this.whichSlot);
    }

    public int getSlot() {
        return this.whichSlot;
    }

    public ClickType getClick() {
        return this.click;
    }

    public void setResult(Result newResult) {
        this.result = newResult;
    }

    public Result getResult() {
        return this.result;
    }

    @Override
    public boolean isCancelled() {
        return this.result == Result.DENY;
    }

    @Override
    public void setCancelled(boolean toCancel) {
        this.result = toCancel ? Result.DENY : Result.ALLOW;
    }
}
