// Stand-in for the Bukkit API class org.bukkit.event.player.PlayerJoinEvent (Spigot 1.12.2).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Has no setJoinMessage, unlike Bukkit's event.
 */
public class PlayerJoinEvent extends PlayerEvent {

    private String joinMessage;

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return this.joinMessage;
    }
}
