/*
 * These tests cover tipping the owner of a running global multiplier through the economy and the
 * replies when a tip is refused. They also cover the four placeholders as multipliers start, XP
 * gain when booted without PlaceholderAPI, and the new-version notice to joining operators. Most
 * tests start with Alice as an operator and Bob with only the command and tip permissions and 500
 * money.
 */
package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tipping through Vault, the placeholders and the update notice.
 */
class TippingPlaceholdersUpdateTest extends ServerTest {

    private void bootWithAliceAndBob(String... without) {
        this.boot(without);
        // Bob is not an operator, so the tip paths run under the two permissions alone; his 500
        // covers a tip of 100.0.
        this.run("join Alice", "op Alice", "join Bob", "perm Bob mcmmomultiplier.command", "perm Bob mcmmomultiplier.tip",
                "money Bob 500");
    }

    @Test
    void tipPaysTheOwnerOncePerRun() throws IOException {
        this.bootWithAliceAndBob();
        // With %owner% replaced by Alice, each tip also runs "mcmmomultiplier check Alice", which
        // is where "[console] Multipliers of Alice:" comes from.
        this.editConfig("tipped-successful-commands: []", "tipped-successful-commands: ['mcmmomultiplier check %owner%']");
        this.giveStarted("Alice global mining 2 1 2.0");

        // The balances trace one tip of 100.0: Bob goes from 500 to 400.0 and Alice from nothing
        // to 100.0.
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice", "wait 1", "balance Bob", "balance Alice"),
                "[Bob] You tipped Alice 100.0.",
                "[Alice] Bob tipped you 100.0.",
                "[console] Multipliers of Alice:",
                "[economy] Bob: 400.0",
                "[economy] Alice: 100.0");
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice", "wait 1"), "[Bob] You have tipped Alice for this multiplier already.");

        // After this wait a second multiplier is given and started, and a new tip succeeds, so the
        // once-only rule applies per run, not per owner.
        this.run("wait 3");
        this.giveStarted("Alice global mining 60 1 2.0");
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice", "wait 1"), "[Bob] You tipped Alice 100.0.");
    }

    @Test
    void tipIsRefused() {
        this.bootWithAliceAndBob();
        // Carol gets both permissions but no money line, so her refusal shows the 100.0 check.
        this.run("join Carol", "perm Carol mcmmomultiplier.command", "perm Carol mcmmomultiplier.tip");

        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice", "wait 1"), "[Bob] Alice has no global multiplier running.");
        this.giveStarted("Alice global mining 60 1 2.0");
        assertPrinted(this.run("Carol: /mcmmomultiplier tip Alice", "wait 1"), "[Carol] You need 100.0 to tip Alice.");
        assertPrinted(this.run("Alice: /mcmmomultiplier tip Alice", "wait 1"), "[Alice] You cannot tip yourself.");
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Zed", "wait 1"), "[Bob] That player has never played here.");
        // A line without a "Name: " prefix runs as the console.
        assertPrinted(this.run("/mcmmomultiplier tip Alice"), "[console] Only a player can do that.");
    }

    @Test
    void tipNeedsVaultAndTippingEnabled() throws IOException {
        this.bootWithAliceAndBob("Vault");
        this.giveStarted("Alice global mining 60 1 2.0");
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice"), "[Bob] Tipping is not enabled.");

        // The test boots again with every plugin and sets the players up anew; the later stop
        // still reaches this server because boot replaced the field.
        this.server.stop();
        this.bootWithAliceAndBob();
        // The saved config must hold this exact text, or nothing changes and the assertion below
        // fails.
        this.editConfig("tipping-enabled: true", "tipping-enabled: false");
        assertPrinted(this.run("Bob: /mcmmomultiplier tip Alice"), "[Bob] Tipping is not enabled.");
    }

    @Test
    void placeholdersShowTheRunningMultipliers() {
        this.bootWithAliceAndBob();
        String text = "papi Bob [%mcmmomultiplier_global_current_multiplier% %mcmmomultiplier_global_current_multiplier_skill%"
                + " %mcmmomultiplier_individual_current_multiplier% %mcmmomultiplier_individual_current_multiplier_skill%]";
        // With nothing running, each of the four placeholders is empty, leaving three spaces
        // between the brackets.
        assertPrinted(this.run(text), "[papi] [   ]");

        this.giveStarted("Alice global mining 60 1 2.0");
        this.run("/mcmmomultiplier give Bob individual woodcutting 60 1 1.5");
        // Bob sees Alice's global "2.0 Mining", but his own individual multiplier shows nothing
        // until it is started.
        assertPrinted(this.run(text), "[papi] [2.0 Mining  ]");

        this.multiplier("Bob", 0).start();
        // Alice gets the same global values but not Bob's individual ones.
        assertPrinted(this.run(text, text.replace("papi Bob", "papi Alice")),
                "[papi] [2.0 Mining 1.5 Woodcutting]",
                "[papi] [2.0 Mining  ]");
    }

    @Test
    void withoutPlaceholderAPIThePluginStillWorks() {
        this.bootWithAliceAndBob("PlaceholderAPI");
        this.giveStarted("Alice global mining 60 1 2.0");

        // Without PlaceholderAPI the multiplier still applies: 10 raw XP times Alice's global 2.0
        // gives Bob 20.0.
        assertPrinted(this.run("xp Bob mining 10"), "[mcMMO] Bob gained 20.0 Mining XP");
    }

    @Test
    void joiningStaffAreToldOfANewVersion() throws IOException {
        File latest = new File(this.root, "latest.txt");
        // The first line names the version the notice reports, so 1.1.0 here is newer than the
        // 1.0.0 running.
        Files.write(latest.toPath(), "1.1.0\nnotes\n".getBytes(StandardCharsets.UTF_8));
        this.boot();
        // latest.toURI() gives a file: URI, so the check reads the local file.
        this.editConfig("update-check-url: ''", "update-check-url: '" + latest.toURI() + "'");
        this.restart();

        List<String> output = this.run("op Alice", "join Alice", "join Bob");
        assertPrinted(output, "[Alice] A new version of McMMOMultiplier is available: 1.1.0 (you run 1.0.0).");
        // Bob is not an operator and gets no line at all.
        assertFalse(output.stream().anyMatch(line -> line.startsWith("[Bob]")));

        Files.write(latest.toPath(), "1.0.0\n".getBytes(StandardCharsets.UTF_8));
        this.restart();
        // With latest.txt naming 1.0.0, the running version, a rejoin prints nothing to Alice.
        assertFalse(this.run("join Alice").stream().anyMatch(line -> line.startsWith("[Alice]")));
    }
}
