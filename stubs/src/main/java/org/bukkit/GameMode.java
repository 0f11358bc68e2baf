// Stand-in for the Bukkit API enum org.bukkit.GameMode (Spigot 1.12.2).
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
