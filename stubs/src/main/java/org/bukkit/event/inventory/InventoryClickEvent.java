// Stand-in for the Bukkit API class org.bukkit.event.inventory.InventoryClickEvent (Spigot
// 1.12.2), with the members of InventoryInteractEvent: a click on a raw slot of a view, the slots
// of its top inventory first, then those of the bottom one.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final int rawSlot;
    private final ClickType click;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public final HumanEntity getWhoClicked() {
        return this.getView().getPlayer();
    }

    /**
     * A negative raw slot, as for a click outside the window, counts as the top inventory here,
     * where Bukkit gives null for a click outside.
     */
    public Inventory getClickedInventory() {
        return this.rawSlot < this.getView().getTopInventory().getSize() ? this.getView().getTopInventory() : this.getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        return this.getClickedInventory().getItem(this.getSlot());
    }

    public int getSlot() {
        return this.getClickedInventory() == this.getView().getTopInventory() ? this.rawSlot : this.rawSlot - this.getView().getTopInventory().getSize();
    }

    public boolean isShiftClick() {
        return this.click == ClickType.SHIFT_LEFT || this.click == ClickType.SHIFT_RIGHT;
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
