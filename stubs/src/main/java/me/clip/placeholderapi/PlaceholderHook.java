// Stand-in for PlaceholderAPI 2.x's class me.clip.placeholderapi.PlaceholderHook.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public abstract class PlaceholderHook {

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
