/*
 * Each test calls boot first, which builds a StandInServer in the JUnit temporary directory and
 * stores it in server, the field that run, restart, editConfig and stop all use. The names given
 * to boot go to the server as plugins to run without, and the tests use them to boot without Vault
 * or PlaceholderAPI. run returns only the lines printed during the call, and assertPrinted checks
 * them. holder, id, multiplier and giveStarted read a player's multipliers from the plugin's
 * experience handler by offline UUID.
 */
package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Runs the plugin from target/classes on the stand-in server, in a fresh working directory, and
 * feeds it console lines.
 */
abstract class ServerTest {

    /**
     * JUnit makes a fresh directory for each test; restart keeps using it, so files the plugin
     * wrote before survive into the next boot.
     */
    @TempDir
    File root;

    StandInServer server;

    StandInServer boot(String... without) {
        // The relative path is resolved against the JVM's working directory, not against root.
        this.server = new StandInServer(this.root, Arrays.asList(without), new File("target/classes"));
        return this.server;
    }

    /**
     * Runs the lines and returns what was printed meanwhile.
     */
    List<String> run(String... lines) {
        // Remembering the size first means the sublist below holds only this call's lines; the
        // copy matters because subList is just a view of the server's growing list.
        int start = this.server.getOutput().size();
        Arrays.stream(lines).forEach(this.server::line);
        return new ArrayList<>(this.server.getOutput().subList(start, this.server.getOutput().size()));
    }

    /**
     * Restarts the server in the same directory.
     */
    void restart() {
        this.server.stop();
        // boot() with no names brings back every plugin, even if the test first booted without
        // some.
        this.boot();
    }

    /**
     * Edits plugins/McMMOMultiplier/config.yml and reloads it.
     */
    void editConfig(String from, String to) throws IOException {
        // The file must already exist, or readAllBytes throws. If from is not found, the text is
        // written back unchanged and the reload still runs.
        Path config = this.root.toPath().resolve("plugins/McMMOMultiplier/config.yml");
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        Files.write(config, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        // Asserting the reload message makes a failed reload fail here, not in a later check.
        assertPrinted(this.run("/mcmmomultiplier reload"), "[console] The configuration was reloaded.");
    }

    File dataFile(String name) {
        return new File(this.root, "plugins/McMMOMultiplier/data/" + StandInPlayer.offlineUuid(name) + ".json");
    }

    McMMOMultiplier plugin() {
        return McMMOMultiplier.getPlugin(McMMOMultiplier.class);
    }

    MultiplierPlayer holder(String name) {
        // A player without a holder gives null, so id, multiplier and giveStarted then throw
        // NullPointerException.
        return this.plugin().getExperienceHandler().getMultiplierForm(StandInPlayer.offlineUuid(name)).orElse(null);
    }

    /**
     * The id of the player's multiplier of that index.
     */
    int id(String name, int index) {
        return this.holder(name).getMultipliers().get(index).getId();
    }

    /**
     * Gives a multiplier, as in "Alice global mining 60 1 2.0", and starts it.
     */
    void giveStarted(String arguments) {
        this.run("/mcmmomultiplier give " + arguments);
        // The first word of the arguments is the player, and the last list entry is taken as the
        // one just given: for "Alice global mining 60 1 2.0", Alice's newest multiplier is
        // started.
        List<ExperienceMultiplier> multipliers = this.holder(arguments.split(" ")[0]).getMultipliers();
        multipliers.get(multipliers.size() - 1).start();
    }

    ExperienceMultiplier multiplier(String name, int index) {
        return this.holder(name).getMultipliers().get(index);
    }

    static void assertPrinted(List<String> output, String... lines) {
        for (String line : lines) {
            assertTrue(output.contains(line), () -> "missing " + line + " in\n" + String.join("\n", output));
        }
    }

    @AfterEach
    void stop() {
        // The field is null when a test fails before calling boot.
        if (this.server != null) {
            this.server.stop();
        }
    }
}
