/*
 * Keeps one player's experience multipliers and the UUIDs of the players who tipped him, keyed by
 * his UUID, and stores them as one JSON file per player through the shared Gson instance. The
 * constructor sets only the UUID. load then replaces the list and the set from <uuid>.json in the
 * given directory if that file exists, save writes the whole object back, and remove deletes the
 * file. The file name comes from the UUID alone, so load, save and remove must be given the same
 * directory. Inventory icons are built from the multipliers, and a clicked icon is matched back
 * through the id hidden in its display name.
 */
package me.lorrotix.mcmmomultiplier.multipliers.players;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import me.lorrotix.mcmmomultiplier.gson.GsonBridge;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.comparator.ExperienceMultiplierComparator;
import me.lorrotix.mcmmomultiplier.util.HiddenStringUtils;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A player's multipliers and the players who tipped him, stored as data/&lt;uuid&gt;.json.
 */
@Getter
public class MultiplierPlayer {

    private UUID uuid;
    private List<ExperienceMultiplier> multipliers = new ArrayList<>();
    private Set<UUID> tippers = new HashSet<>();

    public MultiplierPlayer(Player player) {
        this.uuid = player.getUniqueId();
    }

    public void addMultiplier(ExperienceMultiplier experienceMultiplier) {
        this.multipliers.add(experienceMultiplier);
    }

    public void removeMultiplier(ExperienceMultiplier experienceMultiplier) {
        // List.remove(Object) takes out only the first equal element and does nothing when none
        // matches.
        this.multipliers.remove(experienceMultiplier);
    }

    /**
     * Gets the online player.
     *
     * @return online player instance.
     */
    public Optional<Player> getBukkitPlayer() {
        // Bukkit.getPlayer returns null for an offline player, which the Optional turns into
        // empty.
        return Optional.ofNullable(Bukkit.getPlayer(this.uuid));
    }

    /**
     * Sends the coloured message to the player if he is online.
     */
    public void message(String message) {
        this.getBukkitPlayer().ifPresent(player -> player.sendMessage(Texts.color(message)));
    }

    /**
     * The icons of the multipliers, longest remaining first.
     */
    public ItemStack[] asInventoryContent(JavaPlugin javaPlugin) {
        // The sort runs on a stream, so the stored list keeps its insertion order.
        return this.multipliers.stream()
                .sorted(new ExperienceMultiplierComparator())
                .map(experienceMultiplier -> experienceMultiplier.asItemStack(javaPlugin, false))
                .toArray(ItemStack[]::new);
    }

    /**
     * The multiplier whose id is hidden in the display name of the item.
     */
    public Optional<ExperienceMultiplier> getFromItemStack(JavaPlugin javaPlugin, ItemStack itemStack) {
        // An item without meta or without a display name cannot carry a hidden id.
        if (!itemStack.hasItemMeta() || !itemStack.getItemMeta().hasDisplayName()) return Optional.empty();

        String id = HiddenStringUtils.extractHiddenString(itemStack.getItemMeta().getDisplayName());
        if (id == null) return Optional.empty();

        // The hidden text is compared with the decimal text of each id, so an id of 42 matches
        // only the hidden string "42", and the first match wins.
        return this.multipliers.stream()
                .filter(experienceMultiplier -> Integer.toString(experienceMultiplier.getId()).equals(id))
                .findFirst();
    }

    public void load(File directory) {
        File file = this.getFile(directory);
        if (!file.exists()) return;

        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // Gson builds a separate instance from the file; only its list and set are taken over,
            // so this object keeps the UUID given at construction.
            MultiplierPlayer stored = GsonBridge.get().fromJson(reader, MultiplierPlayer.class);
            this.multipliers = stored.getMultipliers();
            this.tippers = stored.getTippers();
        } catch (IOException exception) {
            // An I/O failure only prints the stack trace and leaves the current list and set in
            // place.
            exception.printStackTrace();
        }
    }

    public void save(File directory) {
        // newBufferedWriter creates or truncates the file, but the directory itself must already
        // exist.
        try (Writer writer = Files.newBufferedWriter(this.getFile(directory).toPath(), StandardCharsets.UTF_8)) {
            GsonBridge.get().toJson(this, writer);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void remove(File directory) {
        // The boolean result of delete is ignored, so a missing file raises no error.
        this.getFile(directory).delete();
    }

    private File getFile(File directory) {
        return new File(directory, this.uuid + ".json");
    }
}
