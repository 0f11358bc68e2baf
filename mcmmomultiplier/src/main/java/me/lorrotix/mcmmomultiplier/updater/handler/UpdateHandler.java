/*
 * At construction it reads update-check-url and, unless that is missing or empty, fetches the URL
 * on an async task and keeps the trimmed first line as the latest version. On each join it
 * compares that value with the version from plugin.yml and, if they differ and the player has the
 * check-update permission, sends the coloured update-available message with %current% and %latest%
 * filled in. clean clears both fields, so the listener must no longer get join events after it.
 */
package me.lorrotix.mcmmomultiplier.updater.handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.permissions.Permissions;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reads the newest version once from the first line at update-check-url and tells joining staff
 * when it differs from this one. An empty URL or a failed read tells nobody.
 */
public class UpdateHandler implements Listener {

    private McMMOMultiplier mcMMOMultiplier;
    /**
     * The async task writes this field and the main thread reads it on joins, hence volatile; it
     * stays null until the fetch succeeds, and nobody is told meanwhile.
     */
    private volatile String latestVersion;

    public UpdateHandler(McMMOMultiplier mcMMOMultiplier) {
        this.mcMMOMultiplier = mcMMOMultiplier;

        String url = mcMMOMultiplier.getConfig().getString("update-check-url");
        if (url == null || url.isEmpty()) return;

        // The request may be slow, so it is made off the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(mcMMOMultiplier, () -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // An empty response leaves null, and trim makes a line such as "1.2.3 " equal
                // "1.2.3".
                this.latestVersion = line == null ? null : line.trim();
            } catch (IOException exception) {
                // MalformedURLException is an IOException, so a bad URL is also only logged, and
                // latestVersion stays null.
                mcMMOMultiplier.getLogger().log(Level.WARNING, "Unable to check for updates: " + exception.getMessage());
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();
        String currentVersion = this.mcMMOMultiplier.getDescription().getVersion();

        // Any difference notifies, not only a newer version: a latest of 1.0 against a current 1.1
        // still sends the message.
        if (this.latestVersion == null || this.latestVersion.equals(currentVersion) || !player.hasPermission(Permissions.CHECK_UPDATE))
            return;

        // Colour codes are translated before the placeholders are replaced, so any & inside the
        // version strings stays as typed.
        player.sendMessage(Texts.color(this.mcMMOMultiplier.getConfig().getString("update-available"))
                .replace("%current%", currentVersion)
                .replace("%latest%", this.latestVersion));
    }

    public void clean() {
        this.latestVersion = null;
        this.mcMMOMultiplier = null;
    }
}
