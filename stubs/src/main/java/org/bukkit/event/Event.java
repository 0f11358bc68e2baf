// Stand-in for the Bukkit API class org.bukkit.event.Event (Spigot 1.12.2). The stand-in server
// hands an event to every @EventHandler method whose parameter type fits.
package org.bukkit.event;

/**
 * Bukkit's Event also requires getHandlers with a HandlerList; none is needed here.
 */
public abstract class Event {

    public String getEventName() {
        return this.getClass().getSimpleName();
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
