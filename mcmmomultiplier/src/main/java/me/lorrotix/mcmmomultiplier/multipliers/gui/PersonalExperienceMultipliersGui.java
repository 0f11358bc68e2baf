/*
 * Shows one player's own multipliers in a paged chest screen, where a click starts a multiplier
 * and a shift-click removes it. The constructor fills the inventory from asInventoryContent and
 * then registers the instance as a listener. onInventoryClick maps a clicked item back to a
 * multiplier, or a clicked slot to a page button, calls onClickMultiplier or onClickPageButton,
 * and then redraws through remapContent. Starting is limited by a per-player cap and by a
 * per-skill stack limit counted over all players' multipliers. The close handler unregisters the
 * instance and drops its references.
 */
package me.lorrotix.mcmmomultiplier.multipliers.gui;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.comparator.ExperienceMultiplierComparator;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Collections;
import me.lorrotix.mcmmomultiplier.util.ItemStacks;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PersonalExperienceMultipliersGui implements ExperienceMultiplierGuiHolder {

    /**
     * Only plain and shift left clicks act on a multiplier; any other click on one is cancelled
     * and does nothing.
     */
    private static final Set<ClickType> AVAILABLE_CLICK_TYPES = EnumSet.of(ClickType.LEFT, ClickType.SHIFT_LEFT);

    private MultiplierPlayer multiplierPlayer;
    private Inventory inventory;

    /**
     * Index of the page shown, used against the pages rebuilt by onClickPageButton.
     */
    private int currentPage = 0;

    private McMMOMultiplier javaPlugin;

    private final ItemStack previousButton;
    private final ItemStack nextButton;


    public PersonalExperienceMultipliersGui(McMMOMultiplier javaPlugin, MultiplierPlayer multiplierPlayer) {
        this.javaPlugin = javaPlugin;
        this.multiplierPlayer = multiplierPlayer;
        // %player% falls back to N/A when the owner has no Bukkit player, and %total% counts all
        // of the owner's multipliers.
        this.inventory = Bukkit.createInventory(this, 54, Texts.color(javaPlugin.getConfig().getString("multiplier-inventory-name")).replace("%total%", Integer.toString(multiplierPlayer.getMultipliers().size())).replace("%player%", multiplierPlayer.getBukkitPlayer().map(OfflinePlayer::getName).orElse("N/A")));
        this.previousButton = ItemStacks.as(javaPlugin.getConfig().getString("multiplier-inventory-previous-page-button-icon")).name(javaPlugin.getConfig().getString("multiplier-inventory-previous-page-button-icon-name")).build();
        this.nextButton = ItemStacks.as(javaPlugin.getConfig().getString("multiplier-inventory-next-page-button-icon")).name(javaPlugin.getConfig().getString("multiplier-inventory-next-page-button-icon-name")).build();
        remapContent(this.multiplierPlayer.asInventoryContent(javaPlugin));
        Bukkit.getPluginManager().registerEvents(this, this.javaPlugin);
    }

    @Override
    public void onClickMultiplier(ClickType clickType, MultiplierPlayer multiplierPlayer, ExperienceMultiplier experienceMultiplier) {
        switch (clickType) {
            case LEFT:
                // Checks run in the order ended, started, per-player cap, stack limit; the first
                // one that fails sends its message and stops.
                if (experienceMultiplier.isEnded()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-already-ended"));
                    break;
                }
                if (experienceMultiplier.isStarted()) {
                    multiplierPlayer.message(this.javaPlugin.getConfig().getString("multiplier-cannot-start-when-started"));
                    break;
                }

                int maxMultipliersAtOnce = javaPlugin.getConfig().getInt("max-multipliers-activated-at-once");
                // The cap counts only this player's own started multipliers: with a limit of 2 and
                // two already started, a third is refused.
                if (multiplierPlayer.getMultipliers().stream().filter(ExperienceMultiplier::isStarted).count() >= maxMultipliersAtOnce) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("max-multipliers-already-activated").replace("%max%", Integer.toString(maxMultipliersAtOnce)));
                    break;
                }

                // Count the started multipliers of the same type and skill across all players
                int maxStack = 0;
                int current = 0;
                // Both values stay 0 for a type that is neither GLOBAL nor INDIVIDUAL, so the
                // check below refuses it because 0 >= 0.
                if (experienceMultiplier.getMultiplierType() == MultiplierType.GLOBAL) {
                    maxStack = javaPlugin.getConfig().getInt("multiplier-global-max-stack");
                    current = (int) javaPlugin.getExperienceHandler().getPlayers().stream().map(MultiplierPlayer::getMultipliers).flatMap(Collection::stream).filter(otherExperienceMultiplier -> otherExperienceMultiplier.getMultiplierType() == MultiplierType.GLOBAL && otherExperienceMultiplier.getSkillTypeWrapper() == experienceMultiplier.getSkillTypeWrapper() && otherExperienceMultiplier.isStarted()).count();
                }
                if (experienceMultiplier.getMultiplierType() == MultiplierType.INDIVIDUAL) {
                    maxStack = javaPlugin.getConfig().getInt("multiplier-individual-max-stack");
                    current = (int) javaPlugin.getExperienceHandler().getPlayers().stream().map(MultiplierPlayer::getMultipliers).flatMap(Collection::stream).filter(otherExperienceMultiplier -> otherExperienceMultiplier.getMultiplierType() == MultiplierType.INDIVIDUAL && otherExperienceMultiplier.getSkillTypeWrapper() == experienceMultiplier.getSkillTypeWrapper() && otherExperienceMultiplier.isStarted()).count();
                }
                // current counts started multipliers of the same type and skill, so with a stack
                // limit of 3 and three already started on that skill, a fourth is refused.
                if (current >= maxStack) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("max-multipliers-stack-reached").replace("%limit%", Integer.toString(maxStack)).replace("%skill%", Texts.caps(experienceMultiplier.getSkillTypeWrapper())));
                    return;
                }

                experienceMultiplier.start();
                break;
            case SHIFT_LEFT:
                if (experienceMultiplier.isEnded()) {
                    multiplierPlayer.message(javaPlugin.getConfig().getString("multiplier-already-ended"));
                    break;
                }
                if (experienceMultiplier.isStarted()) {
                    multiplierPlayer.message(this.javaPlugin.getConfig().getString("multiplier-cannot-remove-when-started"));
                    break;
                }
                // The multiplier is removed before the message is sent, and the caller redraws the
                // screen afterwards.
                multiplierPlayer.removeMultiplier(experienceMultiplier);
                multiplierPlayer.message(this.javaPlugin.getConfig().getString("multiplier-removed-self"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPageButton(PageButtonType pageButtonType, MultiplierPlayer multiplierPlayer) {

        // Pages are rebuilt on every press from the player's current multipliers, longest
        // remaining first, so removals since the last press change the count. partition gets 1
        // page for up to 28 multipliers and ceil(n / 28) otherwise, for example 3 for 57.
        List<ExperienceMultiplier> multipliers = multiplierPlayer.getMultipliers().stream().sorted(new ExperienceMultiplierComparator()).collect(Collectors.toList());
        List<List<ExperienceMultiplier>> pages = Collections.partition(multipliers, multipliers.size() <= 28 ? 1 : (int) Math.ceil(multipliers.size() / (double) 28), 28);


        switch (pageButtonType) {
            case NEXT:
                // Stops on the last page, past it (multipliers removed since the page was turned)
                // and when there are no pages, so currentPage + 1 stays a valid index.
                if (pages.size() == 0 || currentPage >= pages.size() - 1) return;
                inventory.clear();
                this.currentPage = this.currentPage + 1;
                // asItemStack is called with false here, while the screen of all active
                // multipliers passes true.
                this.remapContent(pages.get(this.currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(javaPlugin, false)).toArray(ItemStack[]::new));
                break;
            case PREVIOUS:
                if (this.currentPage == 0) return;
                inventory.clear();
                // From past the last page, it goes back to the last one.
                this.currentPage = Math.min(this.currentPage, pages.size()) - 1;
                // Worked case: at index 3 with only 2 pages left, min(3, 2) - 1 = 1, the last
                // page; normally index 2 of 3 pages gives min(2, 3) - 1 = 1.
                this.remapContent(pages.get(currentPage).stream().map(experienceMultiplier -> experienceMultiplier.asItemStack(javaPlugin, false)).toArray(ItemStack[]::new));
                break;
            default:
                break;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getClickedInventory();
        ItemStack clicked = event.getCurrentItem();
        ClickType clickType = event.getClick();
        // The handler is registered per screen, so each instance sees every click on the server
        // and keeps only those in the top part of its own inventory.
        if (inventory == null || !(inventory.getHolder() instanceof ExperienceMultiplierGuiHolder) || !event.getInventory().equals(this.inventory)) {
            // A shift-click in the player's own inventory below would move the item into this GUI,
            // where it could not be taken back.
            if (event.getInventory().equals(this.inventory) && event.isShiftClick()) event.setCancelled(true);
            return;
        }
        if (clicked == null) return;
        event.setCancelled(true);

        // Multiplier items are recognised first through getFromItemStack; only a click on anything
        // else is tested against the page-button slots, and border panes match neither and are
        // ignored.
        Optional<ExperienceMultiplier> searchedMultiplier = multiplierPlayer.getFromItemStack(javaPlugin, clicked);

        if (!searchedMultiplier.isPresent()) {
            int slot = event.getSlot();
            Optional<PageButtonType> searchedPageButtonType = PageButtonType.match(slot);

            if (!searchedPageButtonType.isPresent()) return;
            PageButtonType pageButtonType = searchedPageButtonType.get();
            // The owner is passed so the pages are built from that player's multipliers.
            this.onClickPageButton(pageButtonType, this.multiplierPlayer);
            return;
        }
        if (!AVAILABLE_CLICK_TYPES.contains(clickType)) {
            return;
        }
        ExperienceMultiplier experienceMultiplier = searchedMultiplier.get();

        // A started multiplier ends the click here with a message and a close, for shift-clicks
        // too, so the started checks in onClickMultiplier are not reached from this path.
        if (experienceMultiplier.isStarted()) {
            event.getWhoClicked().sendMessage(Texts.color(this.javaPlugin.getConfig().getString("multiplier-cannot-start-when-started")));
            event.getWhoClicked().closeInventory();
            return;
        }

        this.onClickMultiplier(clickType, this.multiplierPlayer, experienceMultiplier);
        // The whole screen is redrawn from asInventoryContent after the action, and currentPage is
        // not changed by this redraw.
        this.remapContent(multiplierPlayer.asInventoryContent(javaPlugin));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        // Matches on this inventory and the owner's UUID, so neither the screen opened in its place
        // nor a different player viewing this inventory tears it down.
        if (inventory.getHolder() != this || !multiplierPlayer.getUuid().equals(event.getPlayer().getUniqueId())) return;
        // Unregistering first stops events from reaching this instance once its fields are null.
        HandlerList.unregisterAll(this);
        javaPlugin = null;
        multiplierPlayer = null;
        this.inventory = null;
    }

    @Override
    public void open() {
        // Nothing opens when the owner has no Bukkit player, while openFor can show the screen to
        // any player passed in.
        this.multiplierPlayer.getBukkitPlayer().ifPresent(this::openFor);
    }

    @Override
    public void openFor(Player player) {
        player.openInventory(this.inventory);
    }

    @Override
    public void remapContent(ItemStack[] itemStacks) {
        // This screen clears the inventory itself, so any caller can redraw without clearing
        // first; borders and then buttons follow the same layout as the other screen.
        this.inventory.clear();
        BORDER_DESIGN.apply(this.inventory).forEach(integer -> this.inventory.setItem(integer, BORDER_PLACEHOLDER));
        this.inventory.addItem(itemStacks);
        this.inventory.setItem(PageButtonType.PREVIOUS.getSlot(), this.previousButton);
        this.inventory.setItem(PageButtonType.NEXT.getSlot(), this.nextButton);
    }

    /**
     * Returns null once the screen has been closed.
     */
    public Inventory getInventory() {
        return inventory;
    }
}
