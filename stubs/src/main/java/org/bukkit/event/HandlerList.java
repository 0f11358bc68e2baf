// Stand-in for the Bukkit API class org.bukkit.event.HandlerList (Spigot 1.12.2): the static
// unregistering of a listener, from every event.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().unregisterAll(listener);
    }
}
