/*
 * Shows a player's experience multipliers in a six-row chest screen with a border of placeholder
 * panes, 28 inner slots and previous and next buttons, and reacts to clicks on it. The constructor
 * builds the title, the buttons and the first content, then registers the instance as an event
 * listener. The click handler maps a clicked stack back to a multiplier, or a clicked slot to a
 * page button. The close handler unregisters the listener and clears the fields. Paging sorts the
 * owner's multipliers again on each press and keeps the shown page in currentPage.
 */
package me.lorrotix.mcmmomultiplier.multipliers.gui;

import com.google.common.collect.Streams;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.comparator.ExperienceMultiplierComparator;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.util.Collections;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts both as the holder of its own inventory, which is how the click and close handlers
 * recognise their screen, and as the listener for those events.
 */
public class ExperienceMultipliersGui implements ExperienceMultiplierGuiHolder {
    /**
     * Only these two click types reach onClickMultiplier, matching its two cases; page buttons are
     * not filtered by this set.
     */
    private static final Set<ClickType> AVAILABLE_CLICK_TYPES = EnumSet.of(ClickType.LEFT, ClickType.SHIFT_LEFT);
    // Slots of the right column, the left column, the top row and the bottom row.
    private static final Function<Inventory, Set<Integer>> BORDER_DESIGN =
            borderInventory -> Streams.concat(
                    IntStream.iterate(8, i -> i + 9).limit(borderInventory.getSize() / 9),
                    IntStream.range(0, borderInventory.getSize())
                            .filter(value -> (value % 9 == 0)),
                    IntStream.range(0, 9),
                    IntStream.range(borderInventory.getSize() - 9, borderInventory.getSize())
            ).boxed()
                    .collect(Collectors.toSet());
    /**
     * One stack shared by every instance; each constructor sets its display name to a single space
     * again.
     */
    private static final ItemStack BORDER_PLACEHOLDER =
            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 15);

    private MultiplierPlayer multiplierPlayer;
    private Inventory inventory;
    /**
     * Zero-based index into the pages built in onClickPageButton; the screen starts on the content
     * the constructor puts in, counted as page 0.
     */
    private int currentPage = 0;
    /**
     * Source of config texts and owner of the listener registration; set to null on close.
     */
    private JavaPlugin javaPlugin;

    private final ItemStack previousButton;
    private final ItemStack nextButton;

    /**
     * Builds the screen of the {@link ExperienceMultiplier multipliers} of a player.
     * @param multiplierPlayer the player whose multipliers are shown, online or not.
     */
    public ExperienceMultipliersGui(JavaPlugin javaPlugin, MultiplierPlayer multiplierPlayer) {
        this.javaPlugin = javaPlugin;
        this.multiplierPlayer = multiplierPlayer;
        // The holder passed here is this instance, so getHolder() == this identifies the screen in
        // the handlers. 54 slots are six rows, which leaves a 4 by 7 inside of 28 slots within the
        // border. A player who cannot be resolved shows as N/A in the title.
        this.inventory = Bukkit.createInventory(
                this,
                54,
                Texts.color(javaPlugin.getConfig()
                        .getString("multiplier-inventory-name"))
                        .replace("%total%", Integer.toString(multiplierPlayer.getMultipliers().size()))
                        .replace("%player%", multiplierPlayer.getBukkitPlayer().map(OfflinePlayer::getName).orElse("N/A"))
        );

        ItemMeta metaPlaceholder = BORDER_PLACEHOLDER.getItemMeta();
        metaPlaceholder.setDisplayName(" ");
        BORDER_PLACEHOLDER.setItemMeta(metaPlaceholder);

        // The icon is looked up by name with matchMaterial, and the durability is read as an int
        // and cast to short.
        this.previousButton = new ItemStack(Material.matchMaterial(javaPlugin.getConfig()
                .getString("multiplier-inventory-previous-page-button-icon")),
                1,
                (short) javaPlugin.getConfig()
                        .getInt("multiplier-inventory-previous-page-button-icon-durability"));
        ItemMeta metaPreviousButton = previousButton.getItemMeta();
        metaPreviousButton.setDisplayName(Texts.color(javaPlugin.getConfig()
                .getString("multiplier-inventory-previous-page-button-icon-name")));
        previousButton.setItemMeta(metaPreviousButton);

        this.nextButton = new ItemStack(Material.matchMaterial(javaPlugin.getConfig()
                .getString("multiplier-inventory-next-page-button-icon")),
                1,
                (short) javaPlugin.getConfig()
                        .getInt("multiplier-inventory-next-page-button-icon-durability"));
        ItemMeta metaNextButton = nextButton.getItemMeta();
        metaNextButton.setDisplayName(Texts.color(javaPlugin.getConfig()
                .getString("multiplier-inventory-next-page-button-icon-name")));
        nextButton.setItemMeta(metaNextButton);

        // Has to run after both buttons are built, since remapContent places them.
        this.remapContent(multiplierPlayer.asInventoryContent(javaPlugin));

        // From here on the instance receives every inventory click and close event on the server
        // until onInventoryClose unregisters it.
        Bukkit.getPluginManager().registerEvents(this, this.javaPlugin);
    }

    /**
     * In both cases the ended check comes before the started check, so an ended multiplier always
     * gets the ended message. Left-click starts a multiplier that is neither ended nor started;
     * shift-left removes such a multiplier and tells the player. Any other click type does
     * nothing.
     */
    @Override
    public void onClickMultiplier(ClickType clickType, MultiplierPlayer multiplierPlayer, ExperienceMultiplier experienceMultiplier) {
        switch (clickType) {
            case LEFT:
                if (experienceMultiplier.isEnded()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-already-ended"));
                    break;
                }

                if (experienceMultiplier.isStarted()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-cannot-start-when-started"));
                    break;
                }

                experienceMultiplier.start();
                break;
            case SHIFT_LEFT:
                if (experienceMultiplier.isEnded()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-already-ended"));
                    break;
                }

                if (experienceMultiplier.isStarted()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-cannot-remove-when-started"));
                    break;
                }

                multiplierPlayer.removeMultiplier(experienceMultiplier);
                multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-removed-self"));
                break;
        }

    }

    @Override
    public void onClickPageButton(PageButtonType pageButtonType, MultiplierPlayer multiplierPlayer) {
        // The multipliers are read again on each press, so removals since the screen was built
        // count. For 30 multipliers the partition gets ceil(30 / 28.0) = 2; for 28 or fewer it
        // gets 1.
        List<ExperienceMultiplier> multipliers = multiplierPlayer.getMultipliers()
                .stream()
                .sorted(new ExperienceMultiplierComparator())
                .collect(Collectors.toList());
        // Pages of up to 28 multipliers, the slots left inside the border.
        List<List<ExperienceMultiplier>> pages = Collections.partition(multipliers, (multipliers.size() <= 28) ? 1 : (int) Math.ceil(multipliers.size() / 28.0), 28);

        switch (pageButtonType) {
            case NEXT:
                // The check on the empty list has to come first. For an empty list, pages.size() -
                // 1 is -1, and get(currentPage + 1) would go out of range. currentPage is past the
                // last page when multipliers were removed since the last page change.
                if (pages.size() == 0 || (currentPage >= pages.size() - 1)) {
                    return;
                }

                // Clearing first leaves no stack of the old page in the inner slots that addItem
                // fills.
                inventory.clear();
                currentPage++;
                // The page is rebuilt from a freshly sorted list.
                remapContent(pages.get(currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(javaPlugin, false)).toArray(ItemStack[]::new));
                break;
            case PREVIOUS:
                if (currentPage == 0) {
                    return;
                }

                // Example: with currentPage 3 and two pages, min(3, 2) - 1 = 1, the last page;
                // with currentPage 2 and three pages the result is simply 1.
                inventory.clear();
                // From past the last page, it goes back to the last one.
                currentPage = Math.min(currentPage, pages.size()) - 1;
                remapContent(pages.get(currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(javaPlugin, false)).toArray(ItemStack[]::new));
                break;
        }
    }

    /**
     * Multiplier stacks are found by item and only answer left or shift-left; page buttons are
     * found by slot and answer any click type.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getClickedInventory();
        ItemStack clicked = event.getCurrentItem();
        ClickType clickType = event.getClick();

        // Only the inventory held by this instance is handled, and clicks in the player's own
        // bottom inventory are ignored, but for a shift-click there, which is cancelled since it
        // would move the item into this view, where it could not be taken back. Without the holder
        // check, every open instance would act on every other player's clicks.
        if (inventory == null || inventory.getHolder() != this) {
            if (event.getInventory().getHolder() == this && event.isShiftClick()) event.setCancelled(true);
            return;
        }
        if (clicked == null) return;

        // Cancelling keeps every stack in this screen in place, including border panes and
        // buttons, whatever the click.
        event.setCancelled(true);

        // The clicked stack is mapped back to one of the owner's multipliers; a stack that maps to
        // none, such as a pane or a button, falls through to the slot check.
        Optional<ExperienceMultiplier> searchedMultiplier = multiplierPlayer.getFromItemStack(javaPlugin, clicked);
        if (!searchedMultiplier.isPresent()) {
            int slot = event.getSlot();
            // A slot that is no page button, such as a border slot, ends the handling with the
            // click already cancelled.
            Optional<PageButtonType> searchedPageButtonType = PageButtonType.match(slot);
            if (!searchedPageButtonType.isPresent()) {
                return;
            }

            PageButtonType pageButtonType = searchedPageButtonType.get();
            onClickPageButton(pageButtonType, multiplierPlayer);
            return;
        }

        if (!AVAILABLE_CLICK_TYPES.contains(clickType)) {
            return;
        }

        ExperienceMultiplier experienceMultiplier = searchedMultiplier.get();

        onClickMultiplier(clickType, multiplierPlayer, experienceMultiplier);

        // The screen closes after every left or shift-left on a multiplier, even when only a
        // message was sent. Closing runs onInventoryClose, which ends this instance.
        event.getWhoClicked().closeInventory();
    }

    /**
     * After this the instance holds no plugin, player or inventory and gets no more events, so
     * showing the screen again needs a new instance.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        if (inventory.getHolder() != this) {
            return;
        }

        HandlerList.unregisterAll(this);
        javaPlugin = null;
        multiplierPlayer = null;
        this.inventory = null;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing when the owner cannot be resolved to a Player.
     */
    public void open() {
        multiplierPlayer.getBukkitPlayer().ifPresent(this::openFor);
    }

    /**
     * Shows the screen to any given player, while clicks still act on the multipliers of the
     * player given to the constructor.
     */
    public void openFor(Player player) {
        player.openInventory(this.inventory);
    }

    /**
     * The border is drawn first, so addItem, which fills the first free slots, can only put stacks
     * into the 28 inner ones, starting at slot 10 and going row by row. Stacks beyond the free
     * slots find no room.
     */
    public void remapContent(ItemStack[] itemStacks) {
        BORDER_DESIGN.apply(inventory).forEach(integer -> inventory.setItem(integer, BORDER_PLACEHOLDER));
        inventory.addItem(itemStacks);

        // Slots 48 and 50 lie in the bottom border row, so the buttons overwrite the placeholders
        // there.
        inventory.setItem(PageButtonType.PREVIOUS.getSlot(), previousButton);
        inventory.setItem(PageButtonType.NEXT.getSlot(), nextButton);
    }

    /**
     * Checks against the holder interface, so it closes screens of any
     * ExperienceMultiplierGuiHolder, not only of this class, for every online player.
     */
    public static void collapseAll() {
        Bukkit.getOnlinePlayers()
                .stream()
                .filter(player -> player.getOpenInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory() != null)
                .filter(player -> player.getOpenInventory().getTopInventory().getHolder() instanceof ExperienceMultiplierGuiHolder)
                .forEach(HumanEntity::closeInventory);
    }

    /**
     * Same check as collapseAll for a single player, returning at the first missing view, top
     * inventory or matching holder.
     */
    public static void collapse(Player player) {
        InventoryView openInventory = player.getOpenInventory();
        if (openInventory == null) {
            return;
        }

        Inventory topInventory = openInventory.getTopInventory();
        if (topInventory == null) {
            return;
        }

        InventoryHolder inventoryHolder = topInventory.getHolder();
        if (!(inventoryHolder instanceof ExperienceMultiplierGuiHolder)) {
            return;
        }

        player.closeInventory();
    }
}
