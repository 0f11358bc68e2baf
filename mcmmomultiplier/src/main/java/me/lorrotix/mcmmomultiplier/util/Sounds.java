package me.lorrotix.mcmmomultiplier.util;

import org.bukkit.Sound;

/**
 * The sounds config.yml can name, each with its 1.9+ and its 1.8 name.
 */
public enum Sounds {

    /**
     * Each name must match a Sound constant exactly, since valueOf is case-sensitive.
     */
    LEVEL_UP("ENTITY_PLAYER_LEVELUP", "LEVEL_UP"),
    NOTE_PLING("BLOCK_NOTE_PLING", "NOTE_PLING");

    private final String modernName;
    private final String legacyName;

    Sounds(String modernName, String legacyName) {
        this.modernName = modernName;
        this.legacyName = legacyName;
    }

    /**
     * The server's sound: the 1.9+ one where the server has it, else the 1.8 one.
     */
    public Sound bukkitSound() {
        try {
            // If the server has neither name, the second IllegalArgumentException reaches the
            // caller.
            return Sound.valueOf(this.modernName);
        } catch (IllegalArgumentException exception) {
            return Sound.valueOf(this.legacyName);
        }
    }
}
