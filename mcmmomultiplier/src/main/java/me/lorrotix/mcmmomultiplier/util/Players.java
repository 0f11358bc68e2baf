package me.lorrotix.mcmmomultiplier.util;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Offline player lookups.
 */
public final class Players {

    /**
     * Calls back at once, on the caller's thread: a lookup by UUID needs no request.
     */
    public static void getOffline(JavaPlugin javaPlugin, UUID uuid, Consumer<OfflinePlayer> consumer) {
        // The plugin argument is not used here. For a UUID Bukkit always returns a player, even
        // one who has never played.
        consumer.accept(Bukkit.getOfflinePlayer(uuid));
    }

    /**
     * Looks the name up off the main thread, since it may need a request, and calls back on the
     * main thread on a later tick.
     */
    public static void getOffline(JavaPlugin javaPlugin, String name, Consumer<OfflinePlayer> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(javaPlugin, () -> {
            // The lookup by name may block on a request, which is why it runs off the main thread.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(name);
            // The consumer is handed back to the main thread, where it may use the Bukkit API.
            Bukkit.getScheduler().runTask(javaPlugin, () -> consumer.accept(offlinePlayer));
        });
    }

    private Players() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
