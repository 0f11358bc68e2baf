// Stand-in for the Bukkit API enum org.bukkit.event.inventory.ClickType (Spigot 1.12.2).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DOUBLE_CLICK, DROP
}
