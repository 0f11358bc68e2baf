/*
 * Fluent builder around one mutable ItemStack of count one: a factory makes the stack from a
 * material, each setter edits it and returns the builder, and build hands out a clone, so later
 * edits to the builder leave already built stacks alone.
 */
package me.lorrotix.mcmmomultiplier.util;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds an item stack; names and lore are coloured.
 */
public final class ItemStacks {

    private final ItemStack itemStack;

    private ItemStacks(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /**
     * @param material a material's name, matched as Material.matchMaterial does.
     */
    public static ItemStacks as(String material) {
        // matchMaterial yields null for a name the server does not know, and that null is passed
        // on to the ItemStack constructor.
        return as(Material.matchMaterial(material));
    }

    public static ItemStacks as(Material material) {
        return new ItemStacks(new ItemStack(material));
    }

    public ItemStacks name(String name) {
        return this.mapMeta(itemMeta -> itemMeta.setDisplayName(Texts.color(name)));
    }

    public ItemStacks lore(List<String> lore) {
        return this.mapMeta(itemMeta -> itemMeta.setLore(lore.stream().map(Texts::color).collect(Collectors.toList())));
    }

    public ItemStacks durability(short durability) {
        this.itemStack.setDurability(durability);
        return this;
    }

    public ItemStacks mapMeta(Consumer<ItemMeta> consumer) {
        // getItemMeta hands out a copy, so the edited meta has to be set back or the change is
        // lost.
        ItemMeta itemMeta = this.itemStack.getItemMeta();
        consumer.accept(itemMeta);
        this.itemStack.setItemMeta(itemMeta);
        return this;
    }

    public ItemStack build() {
        return this.itemStack.clone();
    }
}
