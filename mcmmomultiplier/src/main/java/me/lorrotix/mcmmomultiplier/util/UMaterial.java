package me.lorrotix.mcmmomultiplier.util;

import org.bukkit.Material;

/**
 * Materials across versions: the 1.13+ one where the server has it, else the legacy one.
 */
public enum UMaterial {

    /**
     * Before 1.13 a durability of 15 makes the legacy pane black.
     */
    BLACK_STAINED_GLASS_PANE("STAINED_GLASS_PANE");

    private final String legacyName;

    UMaterial(String legacyName) {
        this.legacyName = legacyName;
    }

    public Material getMaterial() {
        // The constant's own name is the 1.13+ material name.
        Material material = Material.getMaterial(this.name());
        // getMaterial returns null for a name the server lacks, so the result is null when neither
        // name exists.
        return material != null ? material : Material.getMaterial(this.legacyName);
    }
}
