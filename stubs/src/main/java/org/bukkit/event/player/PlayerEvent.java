// Stand-in for the Bukkit API class org.bukkit.event.player.PlayerEvent (Spigot 1.12.2).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {

    protected Player player;

    public PlayerEvent(Player who) {
        this.player = who;
    }

    public final Player getPlayer() {
        return this.player;
    }
}
