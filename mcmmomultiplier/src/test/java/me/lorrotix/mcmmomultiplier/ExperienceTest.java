/*
 * Checks how started multipliers change mcMMO XP gains, the notice sent with a boosted gain, the
 * quiet toggle, the countdown of one second per second and the end, and saving and loading across
 * a quit and a restart. Alice is op and Bob has the base command and quiet permissions before
 * every test. giveStarted gives a multiplier and starts it, while a plain give leaves it idle. An
 * "xp" line awards raw XP, and the printed total shows the combined factor.
 */
package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The XP boost, quiet, the expiry once a second, and saving and loading.
 */
class ExperienceTest extends ServerTest {

    /**
     * The notice Bob gets for Alice's global 2.0x mining multiplier with one minute left, ending
     * in the click-to-tip part.
     */
    private static final String NOTICE = "[Bob] 10.0 Mining XP multiplied by 2.0x thanks to Alice (1m 0s left).  [Tip] (click: /mcmmomultiplier tip Alice)";

    @BeforeEach
    void bootWithAliceAndBob() {
        this.boot();
        this.run("join Alice", "op Alice", "join Bob", "perm Bob mcmmomultiplier.command", "perm Bob mcmmomultiplier.quiet");
    }

    @Test
    void startedMultipliersBoostXp() {
        this.giveStarted("Alice global mining 60 1 2.0");
        // 10 XP times 2.0 gives 20.
        assertPrinted(this.run("xp Bob mining 10"), NOTICE, "[mcMMO] Bob gained 20.0 Mining XP");

        this.giveStarted("Bob individual mining 60 1 1.5");
        // The factors multiply: 10 × 2.0 × 1.5 = 30.
        assertPrinted(this.run("xp Bob mining 10"),
                "[Bob] 10.0 Mining XP multiplied by your 1.5x multiplier (1m 0s left).",
                "[mcMMO] Bob gained 30.0 Mining XP");
        // Bob's individual multiplier does not reach Alice, so only her global one counts: 10 ×
        // 2.0 = 20.
        assertPrinted(this.run("xp Alice mining 10"), "[mcMMO] Alice gained 20.0 Mining XP");
        // Mining multipliers leave woodcutting unboosted.
        assertPrinted(this.run("xp Bob woodcutting 10"), "[mcMMO] Bob gained 10.0 Woodcutting XP");
        // A player in creative mode gets no boost.
        assertPrinted(this.run("gamemode Bob creative", "xp Bob mining 10"), "[mcMMO] Bob gained 10.0 Mining XP");
    }

    @Test
    void theNoticeIsPlainWithoutClickToTip() throws IOException {
        this.editConfig("multiplier-notification-click-to-tip: true", "multiplier-notification-click-to-tip: false");
        this.giveStarted("Alice global mining 60 1 2.0");

        // Without click-to-tip, the notice ends after the time left.
        assertPrinted(this.run("xp Bob mining 10"), "[Bob] 10.0 Mining XP multiplied by 2.0x thanks to Alice (1m 0s left).");
    }

    @Test
    void multipliersStackAndAllMatchesEverySkill() {
        this.giveStarted("Alice global all 60 1 2.0");
        this.giveStarted("Alice global woodcutting 60 1 1.5");
        this.giveStarted("Bob individual woodcutting 60 1 2.0");
        // The 5.0x multiplier is given but never started, so it has no effect.
        this.run("/mcmmomultiplier give Bob individual woodcutting 60 1 5.0");

        // The all multiplier covers woodcutting as well: 10 × 2.0 × 1.5 × 2.0 = 60.
        assertPrinted(this.run("xp Bob woodcutting 10"), "[mcMMO] Bob gained 60.0 Woodcutting XP");
        // Fishing gets only the all multiplier: 10 × 2.0 = 20.
        assertPrinted(this.run("xp Bob fishing 10"), "[mcMMO] Bob gained 20.0 Fishing XP");
    }

    @Test
    void quietKeepsTheBoostAndDropsTheNotices() {
        this.giveStarted("Alice global mining 60 1 2.0");

        assertPrinted(this.run("Bob: /mcmmomultiplier quiet"), "[Bob] You will no longer be told about multiplied XP.");
        // The opt-out is stored as Bob's UUID string in the opted-out-users-received-message list
        // of the config.
        assertTrue(this.plugin().getConfig().getStringList("opted-out-users-received-message").contains(standin.StandInPlayer.offlineUuid("Bob").toString()));
        List<String> output = this.run("xp Bob mining 10");
        assertPrinted(output, "[mcMMO] Bob gained 20.0 Mining XP");
        // The boost still applies, but no line addressed to Bob appears.
        assertFalse(output.stream().anyMatch(line -> line.startsWith("[Bob]")));

        assertPrinted(this.run("Bob: /mcmmomultiplier quiet"), "[Bob] You will be told about multiplied XP again.");
        assertPrinted(this.run("xp Bob mining 10"), NOTICE);
    }

    @Test
    void aStartedMultiplierLosesASecondEachSecondAndEnds() {
        this.run("perm Bob mcmmomultiplier.tip", "money Bob 500");
        this.giveStarted("Alice global mining 5 1 2.0");
        this.run("/mcmmomultiplier give Alice individual mining 60 1 2.0", "quit Alice", "join Alice");
        // After two seconds the five-second multiplier has three left, and Bob's tip is recorded.
        this.run("Bob: /mcmmomultiplier tip Alice", "wait 2");
        assertEquals(3, this.multiplier("Alice", 0).getRemainingDuration().getSeconds());
        assertTrue(this.holder("Alice").getTippers().contains(standin.StandInPlayer.offlineUuid("Bob")));

        // Four more seconds pass its end: the tipper and the owner are both told, and the tipper
        // hears a pling.
        assertPrinted(this.run("wait 4"),
                "[Bob] The global 2.0x Mining multiplier of Alice has ended.",
                "[Alice] Your global 2.0x Mining multiplier has ended.",
                "[Bob] (sound BLOCK_NOTE_PLING)");
        // The ended multiplier is gone, leaving the idle individual one, and the tippers are
        // cleared.
        assertEquals(1, this.holder("Alice").getMultipliers().size());
        assertTrue(this.holder("Alice").getTippers().isEmpty());
    }

    @Test
    void anOwnerLeftWithNoneLosesHisDataFile() {
        // The quit and join writes Alice's file before her only multiplier is started.
        this.run("/mcmmomultiplier give Alice individual mining 2 1 2.0", "quit Alice", "join Alice");
        assertTrue(this.dataFile("Alice").exists());
        this.multiplier("Alice", 0).start();

        assertPrinted(this.run("wait 4"), "[Alice] Your 2.0x Mining multiplier has ended.", "[Alice] (sound BLOCK_NOTE_PLING)");
        // With no multipliers left, both the holder and the data file are dropped.
        assertNull(this.holder("Alice"));
        assertFalse(this.dataFile("Alice").exists());
    }

    @Test
    void multipliersAreSavedOnQuitAndLoadedAfterARestart() {
        this.run("/mcmmomultiplier give Alice individual fishing 60 2 1.5");
        this.giveStarted("Bob global all 90 1 2.0");
        // Bob's running multiplier loses three seconds, then Alice's quit writes her file and
        // unloads her.
        this.run("wait 3", "quit Alice");
        assertTrue(this.dataFile("Alice").exists());
        assertNull(this.holder("Alice"));

        this.restart();
        this.run("join Alice", "join Bob");
        ExperienceMultiplier stored = this.multiplier("Alice", 0);
        assertEquals(2, this.holder("Alice").getMultipliers().size());
        assertEquals(1.5, stored.getMultiplier());
        // An idle multiplier keeps the full length it was given.
        assertEquals(60, stored.getDuration().getSeconds());
        assertFalse(stored.isStarted());
        // Running: 90s less the three waited and the one of the stop.
        ExperienceMultiplier running = this.multiplier("Bob", 0);
        assertTrue(running.isStarted());
        assertEquals(86, running.getRemainingDuration().getSeconds());
        // Alice's idle fishing multipliers do not count, while Bob's running global all multiplier
        // doubles her gain: 10 × 2.0 = 20.
        assertPrinted(this.run("xp Alice fishing 10"), "[mcMMO] Alice gained 20.0 Fishing XP");
    }
}
