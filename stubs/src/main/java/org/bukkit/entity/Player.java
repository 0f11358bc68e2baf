// Stand-in for the Bukkit API interface org.bukkit.entity.Player (Spigot 1.12.2), with Spigot's
// nested Player.Spigot for chat components.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
