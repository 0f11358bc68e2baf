// Stand-in for the Bukkit API class org.bukkit.inventory.ItemStack (Spigot 1.12.2): type, amount,
// durability and meta, the enchantments kept in the meta. Equal when all four are.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public short getDurability() {
        return this.durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public ItemMeta getItemMeta() {
        // Unlike Bukkit, which asks the item factory and gets null for air, this always returns a
        // new StandInItemMeta, air included.
        return this.meta == null ? new StandInItemMeta() : this.meta.clone();
    }

    public boolean hasItemMeta() {
        return this.meta != null;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always accepted and returns true; Bukkit returns false when the meta does not fit the
        // item's material.
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta itemMeta = this.getItemMeta();
        itemMeta.addEnchant(ench, level, true);
        this.setItemMeta(itemMeta);
    }

    @Override
    public ItemStack clone() {
        ItemStack itemStack = new ItemStack(this.type, this.amount, this.durability);
        itemStack.setItemMeta(this.meta);
        return itemStack;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemStack)) {
            return false;
        }
        ItemStack other = (ItemStack) obj;
        return this.type == other.type && this.amount == other.amount && this.durability == other.durability
                && Objects.equals(this.meta, other.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.amount, this.durability, this.meta);
    }
}
