package me.lorrotix.mcmmomultiplier.util;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.WordUtils;

/**
 * Chat text helpers.
 */
public final class Texts {

    /**
     * Translates the '&' colour codes.
     */
    public static String color(String text) {
        // Only '&' followed by a valid code is translated; any other '&' stays as it is.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Capitalizes a constant's name, e.g. WOODCUTTING becomes "Woodcutting".
     */
    public static String caps(Enum<?> constant) {
        return caps(constant.name());
    }

    public static String caps(String name) {
        // capitalizeFully lower-cases first and splits only on whitespace, so "HERBAL_ALCHEMY"
        // becomes "Herbal_alchemy".
        return WordUtils.capitalizeFully(name);
    }

    private Texts() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
