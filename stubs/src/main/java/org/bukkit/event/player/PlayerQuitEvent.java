// Stand-in for the Bukkit API class org.bukkit.event.player.PlayerQuitEvent (Spigot 1.12.2).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Has no setQuitMessage, unlike Bukkit's event.
 */
public class PlayerQuitEvent extends PlayerEvent {

    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return this.quitMessage;
    }
}
