/*
 * Lists every multiplier that applies to one player in a paged chest screen, longest remaining
 * first, and turns a click on a multiplier into a tip command for its owner. The constructor
 * gathers the multipliers, builds the inventory and buttons, draws the first page and registers
 * the instance as a listener. The click handler then routes to onClickPageButton or
 * onClickMultiplier, and the close handler unregisters the instance and drops its references. Each
 * open screen is its own listener, so the handlers first check that an event belongs to this
 * inventory.
 */
package me.lorrotix.mcmmomultiplier.multipliers.gui;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.handlers.ExperienceHandler;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.comparator.ExperienceMultiplierComparator;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Collections;
import me.lorrotix.mcmmomultiplier.util.HiddenStringUtils;
import me.lorrotix.mcmmomultiplier.util.ItemStacks;
import me.lorrotix.mcmmomultiplier.util.Players;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ActiveExperienceMultipliersGui implements ExperienceMultiplierGuiHolder {
    private McMMOMultiplier mcMMOMultiplier;
    private ExperienceHandler experienceHandler;
    private Set<ExperienceMultiplier> experienceMultipliers;
    private Player player;
    private Inventory inventory;

    /**
     * Index into the pages built by onClickPageButton; 0 matches the first fill done by the
     * constructor.
     */
    private int currentPage = 0;

    private final ItemStack previousButton;
    private final ItemStack nextButton;

    public ActiveExperienceMultipliersGui(McMMOMultiplier mcMMOMultiplier, ExperienceHandler experienceHandler, Player player) {
        this.mcMMOMultiplier = mcMMOMultiplier;
        this.player = player;
        this.experienceHandler = experienceHandler;

        this.experienceMultipliers = experienceHandler.getAllOf(experienceMultiplier -> experienceMultiplier.isApplicable(player));
        // The title's %total% is the count of applicable multipliers, and 54 slots give the 28
        // inner slots of the border design.
        this.inventory = Bukkit.createInventory(this, 54, Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-name")).replace("%total%", Integer.toString(this.experienceMultipliers.size())));
        this.previousButton = ItemStacks.as(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-previous-page-button-icon")).name(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-previous-page-button-icon-name")).build();
        this.nextButton = ItemStacks.as(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-next-page-button-icon")).name(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-next-page-button-icon-name")).build();
        // The first fill holds all multipliers in the order of the pages. addItem stops placing
        // items once the inner slots are full, so the first page shows.
        this.remapContent(this.experienceMultipliers.stream().sorted(new ExperienceMultiplierComparator()).map(experienceMultiplier -> experienceMultiplier.asItemStack(mcMMOMultiplier, true)).toArray(ItemStack[]::new));
        // Registering last means events reach the instance only after its inventory and content
        // exist; onInventoryClose undoes the registration.
        Bukkit.getPluginManager().registerEvents(this, mcMMOMultiplier);
    }

    @Override
    public void onClickMultiplier(ClickType clickType, MultiplierPlayer multiplierPlayer, ExperienceMultiplier experienceMultiplier) {
        // The owner is looked up by UUID through Players.getOffline, and both the tip command,
        // sent as the viewing player, and the close run inside its callback.
        Players.getOffline(this.mcMMOMultiplier, multiplierPlayer.getUuid(), offlinePlayer -> {
            Bukkit.dispatchCommand(this.player, "mcmmomultiplier tip " + offlinePlayer.getName());
            this.player.closeInventory();
        });
    }

    @Override
    public void onClickPageButton(PageButtonType pageButtonType, MultiplierPlayer multiplierPlayer) {
        // Pages are rebuilt on each press from the same sorted set, so they keep the order of the
        // first fill. The page count passed to partition is 1 for up to 28 multipliers and ceil(n
        // / 28) otherwise: 60 multipliers give ceil(2.14) = 3.
        List<ExperienceMultiplier> multipliers = this.experienceMultipliers.stream().sorted(new ExperienceMultiplierComparator()).collect(Collectors.toList());
        List<List<ExperienceMultiplier>> pages = Collections.partition(multipliers, multipliers.size() <= 28 ? 1 : (int) Math.ceil(multipliers.size() / (double) 28), 28);
        switch (pageButtonType) {
            case NEXT:
                if (pages.size() == 0 || currentPage == pages.size() - 1) return;
                // This screen's remapContent does not clear, so the old page is removed first;
                // otherwise its items would stay in the slots addItem fills.
                inventory.clear();
                this.currentPage = this.currentPage + 1;
                this.remapContent(pages.get(this.currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(mcMMOMultiplier, true)).toArray(ItemStack[]::new));
                break;
            case PREVIOUS:
                // Page 0 has nothing before it, so the click is ignored.
                if (this.currentPage == 0) return;
                inventory.clear();
                this.currentPage = this.currentPage - 1;
                this.remapContent(pages.get(currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(mcMMOMultiplier, true)).toArray(ItemStack[]::new));
                break;
            default:
                break;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getClickedInventory();
        ItemStack clicked = event.getCurrentItem();
        // The handler is registered for each open screen, so every click on the server reaches
        // every instance; only clicks in the top part of this very inventory go further.
        if (inventory == null || !(inventory.getHolder() instanceof ExperienceMultiplierGuiHolder) || !event.getInventory().equals(this.inventory)) {
            // A shift-click in the player's own inventory below would move the item into this GUI,
            // where it could not be taken back.
            if (event.getInventory().equals(this.inventory) && event.isShiftClick()) event.setResult(Event.Result.DENY);
            return;
        }
        // A click with no current item returns before the result is denied.
        if (clicked == null) return;
        event.setResult(Event.Result.DENY);
        int slot = event.getSlot();
        // Slots 48 and 50 are tested before the item, so a click there always turns the page,
        // whatever item sits in the slot.
        Optional<PageButtonType> searchedPageButtonType = PageButtonType.match(slot);
        if (!searchedPageButtonType.isPresent()) {
            if (clicked.equals(BORDER_PLACEHOLDER)) return;
            // Items whose material differs from the configured multiplier icon are ignored before
            // any parsing.
            if (clicked.getType() != ItemStacks.as(mcMMOMultiplier.getConfig().getString("multiplier-all-inventory-icon")).build().getType()) return;
            // The multiplier id is stored as a hidden string after the last space of the display name
            String displayName = clicked.getItemMeta().getDisplayName().trim();
            int id = Integer.valueOf(HiddenStringUtils.extractHiddenString(StringUtils.substringAfterLast(displayName, " ")));
            Set<ExperienceMultiplier> experienceMultipliers = this.experienceHandler.getAllOf(experienceMultiplier -> experienceMultiplier.getId() == id);
            // No multiplier with that id remains, so the screen is closed instead of acting on
            // stale content.
            if (experienceMultipliers.isEmpty()) {
                event.getWhoClicked().closeInventory();
                return;
            }
            experienceMultipliers.forEach(experienceMultiplier -> {
                // Multipliers of type INDIVIDUAL lead to no action; for the others, the owner's
                // MultiplierPlayer is looked up by UUID and passed on, with the click always
                // reported as LEFT.
                if (experienceMultiplier.getMultiplierType() == MultiplierType.INDIVIDUAL) return;
                onClickMultiplier(ClickType.LEFT, this.experienceHandler.getPlayersOf(multiplierPlayer -> multiplierPlayer.getUuid().equals(experienceMultiplier.getOwner())).stream().findFirst().get(), experienceMultiplier);
            });
            return;
        }
        // This screen's onClickPageButton does not use the player argument, so null is passed.
        onClickPageButton(searchedPageButtonType.get(), null);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        // Matches on this inventory and its viewer, so closing another multiplier GUI, such as
        // the one this screen replaces, does not tear this one down.
        if (inventory.getHolder() != this || !event.getPlayer().equals(player)) return;
        // Unregistering first stops further events from reaching this instance once its fields are
        // null.
        HandlerList.unregisterAll(this);
        mcMMOMultiplier = null;
        experienceMultipliers.clear();
        experienceMultipliers = null;
        this.inventory = null;
        this.player = null;
        this.experienceHandler = null;
    }

    @Override
    public void open() {
        this.openFor(this.player);
    }

    @Override
    public void openFor(Player player) {
        // Any player can be shown this same inventory, but the close handler tears it down only
        // for the player given to the constructor.
        player.openInventory(this.inventory);
    }

    @Override
    public void remapContent(ItemStack[] itemStacks) {
        // Borders go in first so that addItem, which fills the lowest empty slots, places
        // multipliers in the inner slots row by row from slot 10; the buttons are set last and
        // replace the border panes at 48 and 50.
        BORDER_DESIGN.apply(this.inventory).forEach(integer -> this.inventory.setItem(integer, BORDER_PLACEHOLDER));
        this.inventory.addItem(itemStacks);
        this.inventory.setItem(PageButtonType.PREVIOUS.getSlot(), this.previousButton);
        this.inventory.setItem(PageButtonType.NEXT.getSlot(), this.nextButton);
    }

    /**
     * Required by InventoryHolder; returns null once the screen has been closed.
     */
    public Inventory getInventory() {
        return inventory;
    }
}
