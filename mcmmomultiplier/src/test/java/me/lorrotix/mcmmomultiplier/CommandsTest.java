/*
 * Drives the /mcmmomultiplier staff subcommands through run, as console lines and as "Name:
 * /command" player lines, and checks both the printed replies and the resulting player data. Each
 * test starts from a fresh boot with Alice and Bob online. holder, id and multiplier read the
 * loaded MultiplierPlayer state, and holder gives null for a player with nothing loaded.
 */
package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The staff subcommands, typed by the console and by players.
 */
class CommandsTest extends ServerTest {

    /**
     * Header of the usage text, printed for a bare or unknown subcommand and for arguments that
     * fail validation.
     */
    private static final String USAGE = "[console] McMMOMultiplier commands:";

    @BeforeEach
    void bootWithAliceAndBob() {
        this.boot();
        this.run("join Alice", "join Bob");
    }

    @Test
    void usageAndRefusal() {
        assertPrinted(this.run("/mcmmomultiplier"), USAGE);
        assertPrinted(this.run("/mcmmomultiplier nonsense"), USAGE);
        assertPrinted(this.run("Bob: /mcmmomultiplier check Alice"), "[Bob] You do not have permission to do that.");
        // The base node alone does not open a subcommand.
        assertPrinted(this.run("perm Bob mcmmomultiplier.command", "Bob: /mcmmomultiplier give Bob global mining 60 1 2.0"),
                "[Bob] You do not have permission to do that.");
        // The refused give created no holder for Bob.
        assertNull(this.holder("Bob"));
    }

    @Test
    void giveAddsMultipliersWithTheirOwnIds() {
        // The arguments are player, type, skill, seconds, count and factor, so "60 2 2.0" gives
        // two 2.0x multipliers of one minute.
        List<String> output = this.run("/mcmmomultiplier give Alice global mining 60 2 2.0");

        assertPrinted(output,
                "[console] Gave Alice 2 Global Mining multiplier(s) of 2.0x for 1m 0s.",
                "[Alice] You received 2 Global Mining multiplier(s) of 2.0x for 1m 0s.");
        // A handled subcommand is not followed by the plugin.yml usage.
        assertFalse(output.stream().anyMatch(line -> line.startsWith("[console] /mcmmomultiplier <")));
        assertEquals(2, this.holder("Alice").getMultipliers().size());
        // Each multiplier gets its own id, even within a single give.
        assertNotEquals(this.id("Alice", 0), this.id("Alice", 1));
    }

    @Test
    void giveRefusesBadArgumentsAbsentPlayersAndTooMany() {
        // In order these use zero seconds, a factor below 1, a skill the command rejects, an
        // unknown type and a missing factor, and each one prints the usage.
        for (String arguments : new String[]{"Alice global mining 0 1 2.0", "Alice global mining 60 1 0.5",
                "Alice global cooking 60 1 2.0", "Alice weekly mining 60 1 2.0", "Alice global mining 60 1"}) {
            assertPrinted(this.run("/mcmmomultiplier give " + arguments), USAGE);
        }
        assertPrinted(this.run("/mcmmomultiplier give Carol global mining 60 1 2.0"), "[console] Carol is not online.");
        // 299 held plus 2 more would pass the cap of 300, so the second give is refused as a whole
        // and the count stays at 299.
        this.run("/mcmmomultiplier give Alice global mining 60 299 2.0");
        assertPrinted(this.run("/mcmmomultiplier give Alice global mining 60 2 2.0"),
                "[console] A player can hold at most 300 multipliers.");
        assertEquals(299, this.holder("Alice").getMultipliers().size());
    }

    @Test
    void giveallGivesEachOnlinePlayer() {
        assertPrinted(this.run("/mcmmomultiplier giveall individual all 30 1 1.5"),
                "[console] Gave everyone 1 Individual All multiplier(s) of 1.5x for 30s.",
                "[Alice] You received 1 Individual All multiplier(s) of 1.5x for 30s.",
                "[Bob] You received 1 Individual All multiplier(s) of 1.5x for 30s.");
        assertEquals(1, this.holder("Bob").getMultipliers().size());

        // With both players gone, giveall finds nobody to give to.
        assertPrinted(this.run("quit Alice", "quit Bob", "/mcmmomultiplier giveall individual all 30 1 1.5"),
                "[console] No one is online.");
    }

    @Test
    void removeTakesTheMultiplierOfThatId() {
        this.run("/mcmmomultiplier give Alice global mining 60 2 2.0");
        int id = this.id("Alice", 0);

        assertPrinted(this.run("/mcmmomultiplier remove Alice " + id), "[console] The multiplier of Alice was removed.");
        assertEquals(1, this.holder("Alice").getMultipliers().size());
        // The multiplier left is the other one, with a different id.
        assertNotEquals(id, this.id("Alice", 0));
        assertPrinted(this.run("/mcmmomultiplier remove Alice " + id), "[console] Alice has no multiplier of id " + id + ".");
        // Bob holds nothing, so he gets the no-multipliers reply whatever id is asked for.
        assertPrinted(this.run("/mcmmomultiplier remove Bob 1"), "[console] Bob has no multipliers.");
    }

    @Test
    void removeallEndsThemAllAndDropsTheDataFile() {
        // The quit and join saves Alice's data, so her file exists before removeall.
        this.run("/mcmmomultiplier give Alice global mining 60 2 2.0", "quit Alice", "join Alice");
        assertTrue(this.dataFile("Alice").exists());

        assertPrinted(this.run("/mcmmomultiplier removeall Alice"), "[console] All multipliers of Alice were removed.");
        // The wait lets scheduled work run before the holder and the file are checked.
        this.run("wait 1");
        assertNull(this.holder("Alice"));
        assertFalse(this.dataFile("Alice").exists());
    }

    @Test
    void checkListsEachMultiplier() {
        // 90 seconds is printed as 1m 30s in the check listing.
        this.run("/mcmmomultiplier give Alice individual woodcutting 90 1 1.5");
        int id = this.id("Alice", 0);

        assertPrinted(this.run("/mcmmomultiplier check Alice"),
                "[console] Multipliers of Alice:",
                "[console] (#" + id + ") Woodcutting [1.5x] for 1m 30s.");
        assertPrinted(this.run("/mcmmomultiplier check Bob"), "[console] Bob has no multipliers.");
    }

    @Test
    void endStopsARunningMultiplier() {
        this.run("/mcmmomultiplier give Alice global mining 60 2 2.0");
        int running = this.id("Alice", 0);
        int idle = this.id("Alice", 1);
        // Only the first multiplier is started; the second stays idle.
        this.multiplier("Alice", 0).start();

        // The reply is matched in the output of the command and the wait together.
        assertPrinted(this.run("/mcmmomultiplier end Alice " + idle, "wait 1"), "[console] That multiplier of Alice is not running.");
        assertPrinted(this.run("/mcmmomultiplier end Alice " + running, "wait 1"), "[console] The multiplier of Alice was ended.");
        // Bob now gains plain XP, which shows the ended global multiplier no longer applies.
        assertPrinted(this.run("xp Bob mining 10"), "[mcMMO] Bob gained 10.0 Mining XP");
        assertPrinted(this.run("/mcmmomultiplier end Alice 999", "wait 1"), "[console] Alice has no multiplier of id 999.");
        // Zed never joined, so the lookup by name finds no earlier play.
        assertPrinted(this.run("/mcmmomultiplier end Zed 1", "wait 1"), "[console] That player has never played here.");
    }

    @Test
    void reloadReadsTheEditedConfig() throws IOException {
        this.editConfig("'&c%player% is not online.'", "'&c%player% is away.'");

        // Carol is offline, so check answers with the edited not-online message, which shows the
        // edited config took effect.
        assertPrinted(this.run("/mcmmomultiplier check Carol"), "[console] Carol is away.");
    }
}
