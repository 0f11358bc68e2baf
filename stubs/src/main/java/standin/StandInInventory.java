// Stand-in for a Spigot 1.12.2 server's chest inventory (CraftInventoryCustom): a title and slots.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return this.items.length;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public ItemStack getItem(int index) {
        return this.items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        this.items[index] = item;
    }

    /**
     * Puts each item in the first free slot; the items that find none are returned by their index.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Never stacks onto a matching partial stack; CraftBukkit fills partial stacks first
            // and splits amounts over the max stack size.
            int free = Arrays.asList(this.items).indexOf(null);
            if (free < 0) {
                leftover.put(i, items[i]);
            } else {
                this.items[free] = items[i];
            }
        }
        return leftover;
    }

    @Override
    public void clear() {
        Arrays.fill(this.items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return this.holder;
    }
}
