package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.lorrotix.mcmmomultiplier.multipliers.gui.ExperienceMultiplierGuiHolder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The view and applied screens.
 */
class ScreensTest extends ServerTest {

    /**
     * %s is the Active value; the first icon sits at slot 10, inside the border.
     */
    private static final String ICON = "[Alice]   slot 10: Mining 2.0x | Type: Global / Remaining: 1m 0s / Active: %s / Left click to start, shift-left click to remove";

    @BeforeEach
    void bootWithAliceAndBob() {
        this.boot();
        this.run("join Alice", "op Alice", "join Bob", "perm Bob mcmmomultiplier.command", "perm Bob mcmmomultiplier.view",
                "perm Bob mcmmomultiplier.applied", "perm Bob mcmmomultiplier.tip");
    }

    private Inventory screenOf(String name) {
        // With no screen open the method gives null.
        return Bukkit.getPlayer(name).getOpenInventory() == null ? null : Bukkit.getPlayer(name).getOpenInventory().getTopInventory();
    }

    @Test
    void viewShowsTheIconsInTheBorder() {
        this.run("/mcmmomultiplier give Alice global mining 60 1 2.0");

        assertPrinted(this.run("Alice: /mcmmomultiplier view"),
                "[Alice] screen: Multipliers of Alice (1)",
                String.format(ICON, "false"),
                "[Alice]   slot 48: Previous page",
                "[Alice]   slot 50: Next page");
        // The corners of the 54-slot screen, 0 and 53, hold the border item.
        assertEquals(ExperienceMultiplierGuiHolder.BORDER_PLACEHOLDER, this.screenOf("Alice").getItem(0));
        assertEquals(ExperienceMultiplierGuiHolder.BORDER_PLACEHOLDER, this.screenOf("Alice").getItem(53));
    }

    @Test
    void leftClickStartsAMultiplier() {
        this.run("/mcmmomultiplier give Alice global mining 60 1 2.0", "Alice: /mcmmomultiplier view");

        List<String> output = this.run("click Alice 10", "show Alice");

        // Starting a global multiplier announces it to everyone, plays the level-up sound, and
        // makes the icon glow.
        assertPrinted(output,
                "[Bob] Alice started a global 2.0x Mining multiplier for 1m 0s!",
                "[Alice] Your global 2.0x Mining multiplier is running.",
                "[Alice] (sound ENTITY_PLAYER_LEVELUP)",
                "[Bob] (sound ENTITY_PLAYER_LEVELUP)",
                String.format(ICON, "true").replace("2.0x |", "2.0x (glowing) |"));
        assertTrue(this.multiplier("Alice", 0).isStarted());
        // The click is cancelled, so the icon never reaches the player's inventory.
        assertFalse(output.stream().anyMatch(line -> line.contains("took the item")));
    }

    @Test
    void startIsRefusedPastTheLimits() {
        this.run("/mcmmomultiplier give Alice individual all 60 4 2.0", "Alice: /mcmmomultiplier view",
                "click Alice 10", "click Alice 11", "click Alice 12");

        // A player may run at most 3 multipliers at once; the fourth click is refused.
        assertPrinted(this.run("click Alice 13"), "[Alice] You can run at most 3 multipliers at once.");
        assertFalse(this.multiplier("Alice", 3).isStarted());

        this.run("close Alice", "/mcmmomultiplier give Alice global mining 60 3 2.0", "/mcmmomultiplier give Bob global mining 60 1 2.0");
        // These three global Mining multipliers are started directly, without the screen.
        this.holder("Alice").getMultipliers().subList(4, 7).forEach(experienceMultiplier -> experienceMultiplier.start());
        // The limit of 3 per skill counts every owner's multipliers, so Alice's three block Bob's.
        assertPrinted(this.run("Bob: /mcmmomultiplier view", "click Bob 10"), "[Bob] At most 3 multipliers of Mining can run at once.");
        assertFalse(this.multiplier("Bob", 0).isStarted());
    }

    @Test
    void shiftLeftRemovesAndAStartedOneClosesTheScreen() {
        this.run("/mcmmomultiplier give Alice global mining 60 2 2.0", "Alice: /mcmmomultiplier view");

        // The first shift-left removes; the second finds slot 11 empty, and slot 0 is border, so
        // "removed" is printed only once.
        List<String> output = this.run("click Alice 11 shift_left", "click Alice 11 shift_left", "click Alice 0");
        assertPrinted(output, "[Alice] The multiplier was removed.");
        assertFalse(output.stream().anyMatch(line -> line.contains("took the item")));
        assertEquals(1, this.holder("Alice").getMultipliers().size());
        assertNull(this.screenOf("Alice").getItem(11));

        // A click on a multiplier that is already running is refused and closes the screen.
        this.run("click Alice 10");
        assertPrinted(this.run("click Alice 10"), "[Alice] That multiplier is running already.");
        assertNull(this.screenOf("Alice"));
    }

    @Test
    void aScreenOpenedOverAnotherStillAnswers() {
        // Opening the view twice replaces the first screen, and the new one still handles clicks.
        this.run("/mcmmomultiplier give Alice global mining 60 1 2.0", "Alice: /mcmmomultiplier view", "Alice: /mcmmomultiplier view");

        List<String> output = this.run("click Alice 0", "click Alice 10");
        assertFalse(output.stream().anyMatch(line -> line.contains("took the item")));
        assertTrue(this.multiplier("Alice", 0).isStarted());
    }

    @Test
    void aShiftClickInTheOwnInventoryMovesNothingIntoAScreen() {
        this.giveStarted("Alice global mining 60 1 2.0");
        this.run("/mcmmomultiplier give Alice global mining 60 1 2.0", "item Alice diamond");

        for (String screen : new String[] {"view", "applied"}) {
            // Slot 54 is the first slot of Alice's own inventory below the 54-slot screen.
            List<String> output = this.run("Alice: /mcmmomultiplier " + screen, "click Alice 54 shift_left");
            assertFalse(output.stream().anyMatch(line -> line.contains("took the item")), screen);
            assertEquals(Material.DIAMOND, Bukkit.getPlayer("Alice").getOpenInventory().getBottomInventory().getItem(0).getType());
        }
    }

    @Test
    void pageButtonsTurnThePages() {
        // Slots 10 to 43 inside the border hold 28 icons, so 30 multipliers make two pages.
        this.run("/mcmmomultiplier give Alice global mining 60 30 2.0", "Alice: /mcmmomultiplier view");
        assertTrue(this.screenOf("Alice").getItem(43) != null && this.screenOf("Alice").getItem(11) != null);

        this.run("click Alice 50");
        // The second page holds the remaining 2, at slots 10 and 11.
        assertTrue(this.screenOf("Alice").getItem(11) != null && this.screenOf("Alice").getItem(12) == null);
        // Next on the last page stays put, and Previous goes back to the full first page.
        this.run("click Alice 50", "click Alice 48");
        assertTrue(this.screenOf("Alice").getItem(43) != null);
    }

    @Test
    void viewWithNoMultipliers() {
        assertPrinted(this.run("Bob: /mcmmomultiplier view"), "[Bob] You have no multipliers.");
    }

    @Test
    void appliedShowsRunningOnesAndAClickTipsTheOwner() {
        this.giveStarted("Alice global mining 60 1 2.0");
        this.giveStarted("Alice individual mining 60 1 3.0");
        this.giveStarted("Bob individual mining 60 1 1.5");

        assertPrinted(this.run("Bob: /mcmmomultiplier applied"),
                "[Bob] screen: Multipliers applied to you (2)",
                "[Bob]   slot 48: Previous page");
        // The order of the two icons is not fixed, so Alice's slot is found by its name.
        int aliceSlot = this.screenOf("Bob").getItem(10).getItemMeta().getDisplayName().contains("of Alice") ? 10 : 11;

        // A click on another owner's icon tips that owner 100.0 and closes the screen.
        assertPrinted(this.run("money Bob 500", "click Bob " + aliceSlot, "wait 1"), "[Bob] You tipped Alice 100.0.");
        assertNull(this.screenOf("Bob"));
    }

    @Test
    void appliedWithNothingRunningOrFromTheConsole() {
        this.run("/mcmmomultiplier give Alice global mining 60 1 2.0");

        assertPrinted(this.run("Bob: /mcmmomultiplier applied"), "[Bob] No multiplier applies to you right now.");
        // The console cannot open a screen.
        assertPrinted(this.run("/mcmmomultiplier applied"), "[console] Only a player can do that.");
    }
}
