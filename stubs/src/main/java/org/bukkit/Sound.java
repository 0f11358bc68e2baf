// Stand-in for the Bukkit API enum org.bukkit.Sound (Spigot 1.12.2): a few of its 1.9+ names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK
}
