// Stand-in for the Bukkit API enum org.bukkit.Material (Spigot 1.12.2): a few of its legacy
// materials, the ones the plugin's config and screens use and some more icons to choose from.
package org.bukkit;

public enum Material {
    AIR, ARROW, BOOK, DIAMOND, EMERALD, ENCHANTED_BOOK, EXP_BOTTLE, GOLD_INGOT, PAPER, STAINED_GLASS_PANE;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        // A null name gives null here, where Bukkit's matchMaterial throws.
        return name == null ? null : getMaterial(name.toUpperCase().replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}
