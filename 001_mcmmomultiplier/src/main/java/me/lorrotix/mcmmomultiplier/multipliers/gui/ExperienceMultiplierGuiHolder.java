/*
 * Common contract for the multiplier chest screens: each implementation holds its own inventory,
 * listens for that inventory's events and draws its pages through remapContent. For a 54-slot
 * inventory, BORDER_DESIGN leaves rows 1 to 4 by columns 1 to 7 free, which gives 28 inner slots
 * and is the page size both screens use. The static collapse methods close open screens, and
 * closing fires the close event that the screens use to unregister themselves.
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

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public interface ExperienceMultiplierGuiHolder extends InventoryHolder, Listener {

    // Slots of the right column, left column, top row and bottom row
    Function<Inventory, Set<Integer>> BORDER_DESIGN = (inventory) -> Streams.concat(
            IntStream.iterate(8, i -> i + 9).limit(inventory.getSize() / 9),
            IntStream.range(0, inventory.getSize()).filter(value -> value % 9 == 0),
            IntStream.range(0, 9),
            IntStream.range(inventory.getSize() - 9, inventory.getSize())).boxed().collect(Collectors.toSet());

    /**
     * Equality with this stack is how a click on a border slot is told apart and ignored.
     */
    ItemStack BORDER_PLACEHOLDER = ItemStacks.as(Material.STAINED_GLASS_PANE).name(" ").durability(15).build();

    void onClickMultiplier(ClickType clickType, MultiplierPlayer multiplierPlayer, ExperienceMultiplier experienceMultiplier);

    void onClickPageButton(PageButtonType pageButtonType, MultiplierPlayer multiplierPlayer);

    void open();

    void openFor(Player player);

    void remapContent(ItemStack[] itemStacks);

    /**
     * Closes the open multiplier screen, of either kind, of every online player, by checking the
     * holder of each player's top inventory.
     */
    static void collapseAll() {
        Bukkit.getOnlinePlayers().stream()
                .filter(player -> player.getOpenInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory().getHolder() instanceof ExperienceMultiplierGuiHolder)
                .forEach(HumanEntity::closeInventory);
    }


    /**
     * Same check as collapseAll but for one player, returning early at each null.
     */
    static void collapse(Player player) {
        InventoryView openInventory = player.getOpenInventory();
        if (openInventory == null) return;
        Inventory topInventory = openInventory.getTopInventory();
        if (topInventory == null) return;
        InventoryHolder inventoryHolder = topInventory.getHolder();
        if (!(inventoryHolder instanceof ExperienceMultiplierGuiHolder)) return;
        player.closeInventory();
    }


}
