/*
 * Keeps in-memory multiplier records for players, backed by one JSON file per player in the data
 * folder. On each mcMMO XP gain it first scales raw XP by the product of all started global
 * multipliers for that skill, messaging the gaining player about each owner's matching global
 * multiplier. It then multiplies in the gaining player's own started individual multipliers. Join
 * loads a record from disk, quit saves it unless a multiplier is still running, and
 * run/checkRemoval prunes finished multipliers and deletes records left with none. clean must come
 * last, since it nulls the player set.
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
     * Lookups scan this set linearly by UUID; load replaces it wholesale and clean sets it to
     * null.
     */
    private Set<MultiplierPlayer> players = new HashSet<>();
    private McMMOMultiplier mcMMOMultiplier;
    private File parentDirectory;

    public ExperienceHandler(McMMOMultiplier mcMMOMultiplier) {

        this.mcMMOMultiplier = mcMMOMultiplier;
        // Player JSON files live in a data subfolder of the plugin folder, created here if
        // missing.
        this.parentDirectory = new File(mcMMOMultiplier.getDataFolder() + File.separator + "data");

        if (this.parentDirectory.exists()) return;

        this.parentDirectory.mkdirs();
    }

    @EventHandler
    public void onExperienceGain(McMMOPlayerXpGainEvent event) {

        Player player = event.getPlayer();

        // Creative-mode players gain no boost, and an empty set means no multiplier can apply.
        if (player.getGameMode() == GameMode.CREATIVE || this.players.isEmpty()) return;

        // Kept unscaled so messages report the XP before any multiplier.
        float original = event.getRawXpGained();

        // Falls back to 1 when no global multiplier is active, leaving XP unchanged; with two
        // started mining globals of 2.0 and 1.5 the factor is 3.0, so 10 XP becomes 30.
        double extra = this.calculateModifier(MultiplierType.GLOBAL, event.getSkill()).orElse(1);

        event.setRawXpGained((float) (original * extra));

        // This filter keeps owners holding any global multiplier; the set built below narrows that
        // to started ones for this skill, so some owners produce no message.
        this.players
                .stream()
                .filter(multiplierPlayer -> multiplierPlayer
                        .getMultipliers()
                        .stream()
                        .anyMatch(GlobalExperienceMultiplier.class::isInstance)
                )
                .forEach(multiplierPlayer -> {
                    Players.getOffline(mcMMOMultiplier, multiplierPlayer.getUuid(), offlinePlayer -> {

                        Set<GlobalExperienceMultiplier> globalExperienceMultipliers =
                                getMultipliersOf(multiplierPlayer.getMultipliers(),
                                        MultiplierType.GLOBAL,
                                        globalExperienceMultiplier -> globalExperienceMultiplier.getSkillTypeWrapper().is(event.getSkill()) && globalExperienceMultiplier.isStarted());

                        globalExperienceMultipliers.forEach(globalExperienceMultiplier -> {

                            // Opting out only suppresses the message; the XP change has already
                            // been applied.
                            if (mcMMOMultiplier.getConfig()
                                    .getStringList("opted-out-users-received-message")
                                    .contains(player.getUniqueId().toString()))
                                return;

                            // %extra% is replaced before coloring and the other placeholders after
                            // it; %extra% gets the pre-multiplier XP.
                            String message = Texts.color(
                                    mcMMOMultiplier.getConfig()
                                            .getString("multiplier-modified-xp")
                                            .replace("%extra%", Float.toString(original))
                            ).replace("%player%", offlinePlayer.getName()).replace("%skill%", Texts.caps(globalExperienceMultiplier.getSkillTypeWrapper())).replace("%multiplier%", Double.toString(globalExperienceMultiplier.getMultiplier())).replace("%remaining%", Durations.formatTime(globalExperienceMultiplier.getRemainingDuration().getSeconds()));

                            // A clickable message needs a Spigot server, the config option on, and
                            // the %tip-message% placeholder in the template; otherwise plain text
                            // is sent with that placeholder removed.
                            if (mcMMOMultiplier.isSpigot()
                                    && mcMMOMultiplier
                                    .getConfig()
                                    .getBoolean("multiplier-notification-click-to-tip")
                                    && message.contains("%tip-message%")) {
                                TextComponent standardMessage = new TextComponent(message.replace("%tip-message%", "") + " ");
                                TextComponent tipMessage = new TextComponent(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-modified-xp-click-tip-message")));
                                tipMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{new TextComponent(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-modified-xp-click-tip-message-hover")).replace("%owner%", offlinePlayer.getName()).replace("%amount%", Double.toString(mcMMOMultiplier.getConfig().getDouble("tipping-amount"))))}));
                                // Clicking runs the tip command naming the multiplier's owner.
                                tipMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mcmmomultiplier tip " + offlinePlayer.getName()));

                                standardMessage.addExtra(tipMessage);

                                player.spigot().sendMessage(standardMessage);
                                return;
                            }

                            player.sendMessage(message.replace("%tip-message%", ""));
                        });
                    });

                });


        // Individual multipliers are applied after the globals, on the already-scaled XP.
        Optional<MultiplierPlayer> searchedMultiplierPlayer = this.getMultiplierForm(event.getPlayer());
        if (!searchedMultiplierPlayer.isPresent()) return;

        MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();

        Set<IndividualExperienceMultiplier> activeExperienceMultipliers =
                getMultipliersOf(multiplierPlayer.getMultipliers(),
                        MultiplierType.INDIVIDUAL,
                        individualExperienceMultiplier -> individualExperienceMultiplier.getSkillTypeWrapper().is(event.getSkill()) && individualExperienceMultiplier.isStarted());

        // Nothing to apply or announce when the player has no started individual multiplier for
        // this skill.
        if (activeExperienceMultipliers.isEmpty()) return;

        Players.getOffline(mcMMOMultiplier, multiplierPlayer.getUuid(), offlinePlayer -> {

            activeExperienceMultipliers.forEach(individualExperienceMultiplier -> {

                // Each multiplier scales the current value, so they stack with the global result:
                // 10 XP, global 2.0, then individual 1.5 gives 30.
                event.setRawXpGained((float) (event.getRawXpGained() * individualExperienceMultiplier.getMultiplier()));

                // As with globals, opting out skips only the message; the multiplication above has
                // already run.
                if (mcMMOMultiplier.getConfig()
                        .getStringList("opted-out-users-received-message")
                        .contains(player.getUniqueId().toString()))
                    return;

                player.sendMessage(Texts.color(
                                mcMMOMultiplier.getConfig()
                                        .getString("multiplier-modified-xp-individual"))
                        .replace("%extra%", Float.toString(original))
                        .replace("%player%", offlinePlayer.getName())
                        .replace("%skill%", Texts.caps(individualExperienceMultiplier.getSkillTypeWrapper()))
                        .replace("%multiplier%", Double.toString(individualExperienceMultiplier.getMultiplier()))
                        .replace("%remaining%", Durations.formatTime(individualExperienceMultiplier.getRemainingDuration().getSeconds()))
                );
            });
        });

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();

        Optional<MultiplierPlayer> searchedMultiplierPlayer = this.getMultiplierForm(event.getPlayer());

        // A record already tracked, loaded at startup or kept after a quit with a running
        // multiplier, is not reloaded, which prevents duplicates.
        if (searchedMultiplierPlayer.isPresent()) return;

        MultiplierPlayer multiplierPlayer = new MultiplierPlayer(player);
        multiplierPlayer.load(this.parentDirectory);

        // Players with nothing stored stay untracked; getOrCreate adds a record when one is first
        // needed.
        if (multiplierPlayer.getMultipliers().isEmpty()) return;

        this.players.add(multiplierPlayer);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {

        Player player = event.getPlayer();

        Optional<MultiplierPlayer> searchedMultiplierPlayer = this.getMultiplierForm(event.getPlayer());
        if (!searchedMultiplierPlayer.isPresent()) return;

        MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();

        // A player with a started multiplier stays in memory so checkRemoval keeps updating its
        // timer; that record is saved later by clean.
        if (multiplierPlayer.getMultipliers().stream().anyMatch(ExperienceMultiplier::isStarted)) return;

        multiplierPlayer.save(this.parentDirectory);

        this.removePlayer(player);
    }

    public void load() {

        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // current set untouched.
        File[] files = this.parentDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".json"));

        if (files == null)
            return;

        // A single unreadable file aborts the whole load with IllegalStateException.
        this.players = Arrays.stream(files)
                .map(file -> {
                    try (Reader reader = new FileReader(file)) {
                        return GsonBridge.get().fromJson(reader, MultiplierPlayer.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("player data file could not be read");
                    }
                }).collect(Collectors.toSet());
    }

    /**
     * The cast is unchecked: the caller must pick a T matching the type, or a ClassCastException
     * appears where elements are used.
     */
    public <T extends ExperienceMultiplier> Set<T> getMultipliersOf(List<ExperienceMultiplier> experienceMultipliers, MultiplierType multiplierType) {
        return experienceMultipliers
                .stream()
                .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType)
                .map(experienceMultiplier -> (T) experienceMultiplier)
                .collect(Collectors.toSet());
    }

    /**
     * The predicate runs after the cast, so it can call subtype methods on T.
     */
    public <T extends ExperienceMultiplier> Set<T> getMultipliersOf(List<ExperienceMultiplier> experienceMultipliers, MultiplierType multiplierType, Predicate<T> predicate) {
        return experienceMultipliers
                .stream()
                .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType)
                .map(experienceMultiplier -> (T) experienceMultiplier)
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    public Optional<MultiplierPlayer> getMultiplierForm(Player player) {
        return this.getMultiplierForm(player.getUniqueId());
    }

    /**
     * Empty when no tracked record has this UUID; only the first match is returned.
     */
    public Optional<MultiplierPlayer> getMultiplierForm(UUID uuid) {
        return this.players
                .stream()
                .filter(multiplierPlayer -> multiplierPlayer.getUuid().equals(uuid))
                .findFirst();
    }

    /**
     * Flattens the multipliers of every tracked player before filtering.
     */
    public Set<ExperienceMultiplier> getAllOf(Predicate<ExperienceMultiplier> predicate) {
        return this.players
                .stream()
                .map(MultiplierPlayer::getMultipliers)
                .flatMap(Collection::stream)
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    public Set<MultiplierPlayer> getPlayersOf(Predicate<MultiplierPlayer> predicate) {
        return this.players
                .stream()
                .filter(predicate)
                .collect(Collectors.toSet());
    }

    /**
     * A new record is added empty, without reading any file from disk.
     */
    public MultiplierPlayer getOrCreate(Player player) {

        Optional<MultiplierPlayer> searchedMultiplierPlayer = this.getMultiplierForm(player);

        if (!searchedMultiplierPlayer.isPresent()) {
            MultiplierPlayer multiplierPlayer = new MultiplierPlayer(player);
            this.players.add(multiplierPlayer);
            return multiplierPlayer;
        }

        return searchedMultiplierPlayer.get();
    }

    public void removePlayer(Player player) {
        this.players.removeIf(multiplierPlayer -> multiplierPlayer.getUuid().equals(player.getUniqueId()));
    }

    /**
     * Multiplies every started multiplier of the given type and skill across all players; the
     * result is empty rather than 1 when none match.
     */
    public OptionalDouble calculateModifier(MultiplierType multiplierType, SkillType skillType) {
        return this.players
                .stream()
                .flatMap(multiplierPlayer -> multiplierPlayer.getMultipliers().stream())
                .filter(ExperienceMultiplier::isStarted)
                .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == multiplierType)
                .filter(experienceMultiplier -> experienceMultiplier.getSkillTypeWrapper().is(skillType))
                .mapToDouble(ExperienceMultiplier::getMultiplier)
                .reduce((a, b) -> a * b);
    }

    /**
     * Guards against being called after clean has nulled the set.
     */
    public void checkRemoval() {

        if (this.players == null || this.players.isEmpty()) return;

        this.players.forEach(multiplierPlayer -> {

            // Each multiplier falls into one of three cases: already ended is dropped, ready to
            // end is ended and dropped with the owner's tippers cleared, and anything else has its
            // remaining time refreshed and is kept.
            multiplierPlayer.getMultipliers().removeIf(experienceMultiplier -> {

                if (experienceMultiplier.isEnded()) {
                    // Open GUIs are closed so they do not show a multiplier that has just been
                    // removed.
                    experienceMultiplier.getBukkitPlayer().ifPresent(ExperienceMultiplierGuiHolder::collapse);
                    return true;
                }

                if (experienceMultiplier.canEnd()) {
                    experienceMultiplier.getBukkitPlayer().ifPresent(ExperienceMultiplierGuiHolder::collapse);
                    experienceMultiplier.end();
                    multiplierPlayer.getTippers().clear();
                    return true;
                }

                experienceMultiplier.updateRemainingDuration();

                return false;
            });


        });

        // allMatch is true on an empty list, so a player whose multipliers were all removed above
        // has the stored file removed as well.
        this.players.removeIf(multiplierPlayer -> {
            if (multiplierPlayer.getMultipliers().stream().allMatch(ExperienceMultiplier::isEnded)) {
                multiplierPlayer.remove(this.parentDirectory);
                return true;
            }

            return false;
        });
    }

    @Override
    public void run() {

        // Running this runnable on a repeating schedule turns checkRemoval into a periodic expiry
        // sweep.
        this.checkRemoval();
    }

    public void clean() {

        // Pruning first means the saved files hold only multipliers still in effect.
        this.checkRemoval();
        this.getPlayers().forEach(multiplierPlayer -> multiplierPlayer.save(this.parentDirectory));
        this.players.clear();
        // After this, only checkRemoval tolerates the null set; other methods that use players
        // would throw.
        this.players = null;
        this.mcMMOMultiplier = null;
        this.parentDirectory = null;
    }

    public Set<MultiplierPlayer> getPlayers() {
        return players;
    }
}
