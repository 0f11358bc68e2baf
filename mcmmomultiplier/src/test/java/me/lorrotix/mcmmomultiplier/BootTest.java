/*
 * Boots the test server through ServerTest and checks the plugin's start-up. With no plugin left
 * out it logs each hook, stays enabled, writes its config, its data folder and the bStats config,
 * and answers its command. Leaving out mcMMO disables it and makes the command unknown. Leaving
 * out PlaceholderAPI and Vault logs those hooks as failed and tipping as unavailable, but the
 * plugin stays enabled.
 */
package me.lorrotix.mcmmomultiplier;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class BootTest extends ServerTest {

    @Test
    void enablesWithMcMMOAndWritesItsFiles() {
        this.boot();
        List<String> output = this.server.getOutput();

        assertPrinted(output,
                "[McMMOMultiplier] Successfully hooked into mcMMO 1.5.10-standin.",
                "[McMMOMultiplier] Successfully hooked into PlaceholderAPI 2.9.2-standin.",
                "[McMMOMultiplier] Successfully hooked into Vault 1.6.7-standin.",
                "[McMMOMultiplier] Tipping will now be available if enabled.");
        assertTrue(this.plugin().isEnabled());
        assertTrue(new File(this.root, "plugins/McMMOMultiplier/config.yml").isFile());
        assertTrue(new File(this.root, "plugins/McMMOMultiplier/data").isDirectory());
        assertTrue(new File(this.root, "plugins/bStats/config.yml").isFile());
        // The bare command from the console prints the usage header, which shows the command was
        // registered.
        assertPrinted(this.run("/mcmmomultiplier"), "[console] McMMOMultiplier commands:");
    }

    @Test
    void withoutMcMMOLogsTheFailedHookAndDisablesItself() {
        this.boot("mcMMO");

        assertPrinted(this.server.getOutput(), "[McMMOMultiplier] Unable to hook into mcMMO.");
        assertFalse(this.plugin().isEnabled());
        assertPrinted(this.run("/mcmmomultiplier"), "[console] Unknown command. Type \"/help\" for help.");
    }

    @Test
    void optionalHooksMayBeMissing() {
        this.boot("PlaceholderAPI", "Vault");

        assertPrinted(this.server.getOutput(),
                "[McMMOMultiplier] Unable to hook into PlaceholderAPI.",
                "[McMMOMultiplier] Tipping will not be available.");
        assertTrue(this.plugin().isEnabled());
    }
}
