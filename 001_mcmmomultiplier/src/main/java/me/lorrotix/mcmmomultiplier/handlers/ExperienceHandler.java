/*
 * Keeps an in-memory set of MultiplierPlayer records, each holding a list of experience
 * multipliers, and uses it to scale mcMMO experience gains and to notify players. Records enter
 * the set from the JSON files in the data folder through load, on join when the player's file
 * holds multipliers, or through getOrCreate. They leave it on quit or once all their multipliers
 * have ended. As a listener it applies global multipliers first and then the gaining player's own
 * individual ones; as a BukkitRunnable, each run ages started multipliers and drops expired ones.
 * clean saves everything and nulls the shared state, so it must be the last call made on the
 * handler.
 */
package me.lorrotix.mcmmomultiplier.handlers;

import com.gmail.nossr50.datatypes.skills.SkillType;
import com.gmail.nossr50.events.experience.McMMOPlayerXpGainEvent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.gson.GsonBridge;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.GlobalExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.IndividualExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.gui.ExperienceMultiplierGuiHolder;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Durations;
import me.lorrotix.mcmmomultiplier.util.Players;
import me.lorrotix.mcmmomultiplier.util.Texts;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ExperienceHandler extends BukkitRunnable implements Listener {

    /**
     * Plugin instance that supplies the config holding message templates, opt-out lists and
     * tipping settings.
     */
    private McMMOMultiplier mcMMOMultiplier;

    /**
     * Cache of loaded players; every lookup scans it linearly by UUID, and load replaces the whole
     * set.
     */
    private Set<MultiplierPlayer> players;

    /**
     * Directory under the plugin data folder that holds the per-player JSON files read by load and
     * written by save and remove.
     */
    private File parentDirectory;

    public ExperienceHandler(McMMOMultiplier mcMMOMultiplier) {
        this.players = new HashSet<>();
        this.mcMMOMultiplier = mcMMOMultiplier;
        // Builds the path as the data folder plus a "data" subfolder.
        this.parentDirectory = new File(mcMMOMultiplier.getDataFolder() + File.separator + "data");

        // Check if the directory exists before creation
        if (parentDirectory.exists()) {
            return;
        }

        // mkdirs also creates any missing parent folders; it only runs when the directory is
        // absent.
        this.parentDirectory.mkdirs();
    }

    /**
     * Scales the raw xp for every gain outside creative mode. The product of all started global
     * multipliers for the skill is applied first, then each of the gaining player's started
     * individual multipliers for that skill; each step sends an optional chat notice.
     */
    @EventHandler
    public void onExperienceGain(McMMOPlayerXpGainEvent event) {
        Player player = event.getPlayer();

        // Don't need to process when a player is in creative
        if (player.getGameMode() == GameMode.CREATIVE || players.isEmpty()) {
            // An empty cache means no player owns a multiplier, so the gain is left as it is.
            return;
        }

        // Store the raw xp before any changes
        final float original = event.getRawXpGained();

        // Calculate the global modifier for this skill
        double extra = calculateModifier(MultiplierType.GLOBAL, event.getSkill()).orElse(1);

        // Multiply the raw xp by modifier
        event.setRawXpGained((float) (original * extra));

        // The global factor has already been applied once above; this loop only sends notices. The
        // gaining player gets one notice per started global multiplier for this skill, naming that
        // multiplier's owner.
        players.stream()
                .filter(multiplierPlayer -> multiplierPlayer.getMultipliers().stream().anyMatch(GlobalExperienceMultiplier.class::isInstance))
                .forEach(multiplierPlayer -> Players.getOffline(mcMMOMultiplier, multiplierPlayer.getUuid(), offlinePlayer -> {
                    // Filters by type tag and then by skill and started state, so unstarted or
                    // other-skill multipliers of the owner produce no notice.
                    Set<GlobalExperienceMultiplier> globalExperienceMultipliers =
                            getMultipliersOf(
                                    multiplierPlayer.getMultipliers(),
                                    MultiplierType.GLOBAL,
                                    globalExperienceMultiplier ->
                                            globalExperienceMultiplier.getSkillTypeWrapper().is(event.getSkill())
                                            && globalExperienceMultiplier.isStarted()
                            );
                    globalExperienceMultipliers.forEach(globalExperienceMultiplier -> {
                        // Check if the player has opted out of receiving messages
                        if (mcMMOMultiplier.getConfig().getStringList("opted-out-users-received-message").contains(player.getUniqueId().toString())) {
                            return;
                        }

                        // The %extra% placeholder receives the raw xp from before any scaling,
                        // e.g. "10.0" when 10 raw xp was gained.
                        String message = Texts.color(
                                mcMMOMultiplier.getConfig().getString("multiplier-modified-xp")
                                        .replace("%extra%", Float.toString(original))
                        ).replace("%player%", offlinePlayer.getName())
                                .replace("%skill%", Texts.caps(globalExperienceMultiplier.getSkillTypeWrapper()))
                                .replace("%multiplier%", Double.toString(globalExperienceMultiplier.getMultiplier()))
                                .replace("%remaining%", Durations.formatTime(globalExperienceMultiplier.getRemainingDuration().getSeconds()));

                        // Plain text is sent when click-to-tip is disabled or the template has no
                        // %tip-message% slot; the placeholder is removed in either case.
                        if (!mcMMOMultiplier.getConfig().getBoolean("multiplier-notification-click-to-tip") || !message.contains("%tip-message%")) {
                            player.sendMessage(message.replace("%tip-message%", ""));
                            return;
                        }

                        // The trailing space keeps the appended tip component from running into
                        // the message text.
                        TextComponent standardMessage = new TextComponent(message.replace("%tip-message%", "") + " ");
                        TextComponent tipMessage = new TextComponent(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-modified-xp-click-tip-message")));
                        // The hover text fills %owner% with the multiplier owner's name and
                        // %amount% with the configured tipping-amount.
                        tipMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { new TextComponent(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-modified-xp-click-tip-message-hover")).replace("%owner%", offlinePlayer.getName()).replace("%amount%", Double.toString(mcMMOMultiplier.getConfig().getDouble("tipping-amount")))) }));
                        // Clicking the tip text makes the player run the tip command aimed at the
                        // multiplier owner.
                        tipMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mcmmomultiplier tip " + offlinePlayer.getName()));
                        standardMessage.addExtra(tipMessage);

                        player.spigot().sendMessage(standardMessage);
                    });
                }));

        // Obtain the player's multiplier form instance
        Optional<MultiplierPlayer> searchedMultiplierPlayer = getMultiplierForm(event.getPlayer());

        // A player with no cached record has no individual multipliers, so nothing more applies.
        if (!searchedMultiplierPlayer.isPresent()) {
            return;
        }

        MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();
        Set<IndividualExperienceMultiplier> activeExperienceMultipliers =
                getMultipliersOf(
                        multiplierPlayer.getMultipliers(),
                        MultiplierType.INDIVIDUAL,
                        individualExperienceMultiplier -> individualExperienceMultiplier.getSkillTypeWrapper().is(event.getSkill()) && individualExperienceMultiplier.isStarted()
                );

        // Stops here when none of the player's individual multipliers is started for this skill.
        if (activeExperienceMultipliers.isEmpty()) {
            return;
        }

        // Obtain the current player
        Players.getOffline(mcMMOMultiplier, multiplierPlayer.getUuid(), offlinePlayer -> {
            // Each multiplier scales the value already on the event, so factors compound. For
            // example, 10 raw xp with a global 3.0 gives 30, and then an individual 2.0 gives 60.
            activeExperienceMultipliers.forEach(individualExperienceMultiplier -> {
                // Modify the raw xp from the individual multiplier
                event.setRawXpGained((float) (event.getRawXpGained() * individualExperienceMultiplier.getMultiplier()));

                // Check if the player has opted out of receiving messages
                if (mcMMOMultiplier.getConfig().getStringList("opted-out-users-received-message").contains(player.getUniqueId().toString())) {
                    // Opting out only suppresses the notice; the xp scaling above has already
                    // happened.
                    return;
                }

                player.sendMessage(
                        Texts.color(
                                mcMMOMultiplier.getConfig().getString("multiplier-modified-xp-individual")
                        ).replace("%extra%", Float.toString(original))
                        .replace("%player%", offlinePlayer.getName())
                        .replace("%skill%", Texts.caps(individualExperienceMultiplier.getSkillTypeWrapper()))
                        .replace("%multiplier%", Double.toString(individualExperienceMultiplier.getMultiplier()))
                        .replace("%remaining%", Durations.formatTime(individualExperienceMultiplier.getRemainingDuration().getSeconds()))
                );
            });
        });
    }

    /**
     * Loads the joining player's file unless a record is already cached, and caches it only when
     * it holds at least one multiplier, active or not.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Check if there is an instance currently loaded
        Optional<MultiplierPlayer> searchedMultiplierPlayer = getMultiplierForm(event.getPlayer());

        // A cached record may still exist, for example when the player quit with a started
        // multiplier; it is reused rather than reloaded.
        if (searchedMultiplierPlayer.isPresent()) {
            return;
        }

        // Create a new instance of multiplier form
        MultiplierPlayer multiplierPlayer = new MultiplierPlayer(player);

        // Load the data for the player
        multiplierPlayer.load(parentDirectory);

        // Check if the player has any active or non-active multipliers
        if (multiplierPlayer.getMultipliers().isEmpty()) {
            return;
        }

        players.add(multiplierPlayer);
    }

    /**
     * Saves and uncaches the leaving player, unless one of their multipliers is started. In that
     * case the record stays cached so checkRemoval keeps aging it while the player is offline.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Check if there is an instance currently loaded
        Optional<MultiplierPlayer> searchedMultiplierPlayer = getMultiplierForm(event.getPlayer());

        if (!searchedMultiplierPlayer.isPresent()) {
            return;
        }

        MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();

        // Don't save the player's data if a multiplier is active
        if (multiplierPlayer.getMultipliers().stream().anyMatch(ExperienceMultiplier::isStarted)) {
            return;
        }

        // Save the player's data
        multiplierPlayer.save(parentDirectory);

        // Essentially un-cache the player
        removePlayer(player);
    }

    /**
     * Replaces the cache with one record per .json file in the data directory. Anything cached
     * before the call is dropped.
     */
    public void load() {
        // Obtain the player files per instance
        File[] files = parentDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".json"));

        // listFiles returns null when the directory is missing or cannot be read; the cache is
        // then left unchanged.
        if (files == null) {
            return;
        }

        // Stream the files and deserialize them into instances
        this.players = Arrays.stream(files).map(file -> {
            try (Reader reader = new FileReader(file)) {
                return GsonBridge.get().fromJson(reader, MultiplierPlayer.class);
            } catch (IOException exception) {
                exception.printStackTrace();
                // A single unreadable file aborts the whole load, and the cache keeps its previous
                // contents.
                throw new IllegalStateException("player data file could not be read");
            }
        }).collect(Collectors.toSet());
    }

    /**
     * Selects multipliers by their MultiplierType tag and casts them unchecked to T, so T must
     * match the class that tag maps to. Results go into a Set, so entries that are equal collapse
     * into one.
     */
    public <T extends ExperienceMultiplier> Set<T> getMultipliersOf(List<ExperienceMultiplier> experienceMultipliers, MultiplierType multiplierType) {
        return experienceMultipliers.stream().filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType).map(experienceMultiplier -> (T) experienceMultiplier).collect(Collectors.toSet());
    }

    /**
     * Same selection as above; the predicate runs after the cast, so it can use T's methods.
     */
    public <T extends ExperienceMultiplier> Set<T> getMultipliersOf(List<ExperienceMultiplier> experienceMultipliers, MultiplierType multiplierType, Predicate<T> predicate) {
        return experienceMultipliers.stream().filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType).map(experienceMultiplier -> (T) experienceMultiplier).filter(predicate).collect(Collectors.toSet());
    }

    public Optional<MultiplierPlayer> getMultiplierForm(Player player) {
        return getMultiplierForm(player.getUniqueId());
    }

    /**
     * Returns the first record whose UUID matches, or empty when the player isn't cached.
     */
    public Optional<MultiplierPlayer> getMultiplierForm(UUID uuid) {
        return players.stream().filter(multiplierPlayer -> multiplierPlayer.getUuid().equals(uuid)).findFirst();
    }

    /**
     * Returns the live cache itself, so changes made by callers affect the handler.
     */
    public Set<MultiplierPlayer> getPlayers() { return players; }

    /**
     * Collects the multipliers of every cached player that pass the predicate, flattened into one
     * set.
     */
    public Set<ExperienceMultiplier> getAllOf(Predicate<ExperienceMultiplier> predicate) {
        return players.stream()
                .map(MultiplierPlayer::getMultipliers)
                .flatMap(Collection::stream)
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    public Set<MultiplierPlayer> getPlayersOf(Predicate<MultiplierPlayer> predicate) {
        return players.stream()
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    /**
     * Unlike onJoin, this caches a new record even when it has no multipliers and never reads the
     * player's file.
     */
    public MultiplierPlayer getOrCreate(Player player) {
        Optional<MultiplierPlayer> searchedMultiplierPlayer = getMultiplierForm(player);

        if (!searchedMultiplierPlayer.isPresent()) {
            MultiplierPlayer multiplierPlayer = new MultiplierPlayer(player);

            players.add(multiplierPlayer);

            return multiplierPlayer;
        }

        return searchedMultiplierPlayer.get();
    }

    public void removePlayer(Player player) {
        players.removeIf(multiplierPlayer -> multiplierPlayer.getUuid().equals(player.getUniqueId()));
    }

    /**
     * Multiplies the factors of every started multiplier of the given type and skill across all
     * cached players. For example, 2.0 and 1.5 give 3.0. With no match the result is empty, and
     * callers treat that as 1.
     */
    public OptionalDouble calculateModifier(MultiplierType multiplierType, SkillType skillType) {
        return players.stream()
                .flatMap(multiplierPlayer -> multiplierPlayer.getMultipliers().stream())
                .filter(ExperienceMultiplier::isStarted)
                .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType)
                .filter(experienceMultiplier -> experienceMultiplier.getSkillTypeWrapper().is(skillType))
                .mapToDouble(ExperienceMultiplier::getMultiplier)
                .reduce((left, right) -> left * right);
    }

    /**
     * Runs in two passes. The first ages or drops each multiplier, and the second drops players
     * left with nothing and deletes their files. The null check lets it run after clean has nulled
     * the set.
     */
    public void checkRemoval() {
        // Don't need to process anything if the player instances doesn't exist or is empty
        if (players == null || players.isEmpty()) {
            return;
        }

        players.forEach(multiplierPlayer ->
                multiplierPlayer.getMultipliers().removeIf(experienceMultiplier -> {
                    // A multiplier already flagged as ended is dropped after its owner's open GUI,
                    // if any, is collapsed.
                    if (experienceMultiplier.isEnded()) {
                        experienceMultiplier.getBukkitPlayer().ifPresent(ExperienceMultiplierGuiHolder::collapse);

                        return true;
                    }

                    // Remove the multiplier if the time has run out
                    if (experienceMultiplier.canEnd()) {
                        experienceMultiplier.getBukkitPlayer().ifPresent(ExperienceMultiplierGuiHolder::collapse);

                        experienceMultiplier.end();

                        // Reset tippers
                        multiplierPlayer.getTippers().clear();

                        return true;
                    }

                    // Still running, so only its remaining time is refreshed and it is kept.
                    experienceMultiplier.updateRemainingDuration();

                    return false;
                })
        );

        // Remove the player instances whose multipliers have all ended
        players.removeIf(multiplierPlayer -> {
            // allMatch is true for an empty stream, so a player whose list the first pass emptied
            // is removed here and their file is deleted.
            if (multiplierPlayer.getMultipliers().stream().allMatch(ExperienceMultiplier::isEnded)) {
                multiplierPlayer.remove(parentDirectory);

                return true;
            }

            return false;
        });
    }

    @Override
    public void run() {
        // Each scheduled tick performs the same expiry sweep.
        checkRemoval();
    }

    public void clean() {
        // Expired multipliers are swept first, so they are not written back to disk.
        checkRemoval();

        // Save all the player instances
        getPlayers().forEach(multiplierPlayer -> multiplierPlayer.save(parentDirectory));

        // null all values
        players.clear();
        // After this point the other methods, apart from checkRemoval, dereference the nulled
        // fields directly, so the handler cannot be reused.
        players = null;
        mcMMOMultiplier = null;
        parentDirectory = null;
    }

}
