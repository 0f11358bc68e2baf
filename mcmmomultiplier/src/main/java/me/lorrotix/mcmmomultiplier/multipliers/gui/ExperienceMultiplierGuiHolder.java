/*
 * Defines the contract for the plugin's chest-style multiplier menus, which act both as the
 * inventory's holder and as an event listener. Implementations receive clicks on multiplier items
 * and page buttons, open the menu for one or more players, and remap the displayed items. The
 * shared border slot set and filler item frame every menu, and the static helpers close these
 * menus by checking whether a player's top inventory is held by an implementation.
 */
package me.lorrotix.mcmmomultiplier.multipliers.gui;

import com.google.common.collect.Streams;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.util.ItemStacks;
import me.lorrotix.mcmmomultiplier.util.UMaterial;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public interface ExperienceMultiplierGuiHolder extends InventoryHolder, Listener {
    // Slot indices forming the outer frame: right column, left column, top row, bottom row.
    Function<Inventory, Set<Integer>> BORDER_DESIGN = inventory -> Streams.concat(
            IntStream.iterate(8, slot -> slot + 9).limit(inventory.getSize() / 9),
            IntStream.range(0, inventory.getSize()).filter(slot -> slot % 9 == 0),
            IntStream.range(0, 9),
            IntStream.range(inventory.getSize() - 9, inventory.getSize())
    ).boxed().collect(Collectors.toSet());

    /**
     * Built once when the interface loads, so every menu shares this one filler ItemStack
     * instance.
     */
    ItemStack BORDER_PLACEHOLDER = ItemStacks.as(UMaterial.BLACK_STAINED_GLASS_PANE.getMaterial())
            .name(" ")
            .durability((short) 15)
            .build();

    void onClickMultiplier(ClickType clickType, MultiplierPlayer multiplierPlayer, ExperienceMultiplier experienceMultiplier);

    void onClickPageButton(PageButtonType pageButtonType, MultiplierPlayer multiplierPlayer);

    void open();

    void openFor(Player player);

    void remapContent(ItemStack[] itemStacks);

    /**
     * Applies the same null and holder checks as collapse to every online player, closing only the
     * views whose top inventory belongs to one of these menus.
     */
    static void collapseAll() {
        Bukkit.getOnlinePlayers().stream()
                .filter(player -> player.getOpenInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory().getHolder() instanceof ExperienceMultiplierGuiHolder)
                .forEach(HumanEntity::closeInventory);
    }

    /**
     * Each early return leaves the player's view untouched, so other plugins' inventories are
     * never closed by this call.
     */
    static void collapse(Player player) {
        final InventoryView openInventory = player.getOpenInventory();

        if (openInventory == null) {
            return;
        }

        final Inventory topInventory = openInventory.getTopInventory();

        if (topInventory == null) {
            return;
        }

        final InventoryHolder inventoryHolder = topInventory.getHolder();

        if (!(inventoryHolder instanceof ExperienceMultiplierGuiHolder)) {
            return;
        }

        player.closeInventory();
    }
}
