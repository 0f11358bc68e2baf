/*
 * Answers PlaceholderAPI requests under the mcmmomultiplier identifier by reading multiplier state
 * from the plugin's experience handler. PlaceholderAPIDependency builds it and calls register once
 * PlaceholderAPI is found, and register only goes ahead while mcMMO is loaded. Global placeholders
 * scan every tracked player's multipliers, while individual ones look only at the requesting
 * player's own.
 */
package me.lorrotix.mcmmomultiplier.dependencies.placeholderapi;

import java.util.Optional;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.IndividualExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * McMMOMultiplier's placeholder api expansion.
 */
public class McMMOMultiplierExpansion extends PlaceholderExpansion {

    /**
     * Main plugin, used only to reach the experience handler at request time, so answers reflect
     * the current multiplier state.
     */
    private final McMMOMultiplier mcMMOMultiplier;

    public McMMOMultiplierExpansion(McMMOMultiplier mcMMOMultiplier) {
        this.mcMMOMultiplier = mcMMOMultiplier;
    }

    @Override
    public String getIdentifier() {
        // Prefix of every placeholder this expansion serves, so the switch below answers names
        // like mcmmomultiplier_global_current_multiplier.
        return "mcmmomultiplier";
    }

    @Override
    public String getPlugin() {
        // Plugin name that canRegister looks up; the expansion is refused when no plugin called
        // mcMMO is loaded.
        return "mcMMO";
    }

    @Override
    public String getAuthor() {
        return "exampledev";
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public boolean canRegister() {
        return Bukkit.getPluginManager().getPlugin(getPlugin()) != null;
    }

    @Override
    public boolean register() {
        // Short-circuits: the hook is only handed to PlaceholderAPI when canRegister is true, and
        // the result reports whether both steps succeeded.
        return canRegister() && PlaceholderAPI.registerPlaceholderHook(getIdentifier(), this);
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // Requests without a player get an empty string, even for the global placeholders that
        // would not need one.
        if (player == null) return "";

        // Lower-casing makes the identifiers case-insensitive.
        switch (identifier.toLowerCase()) {
            case "global_current_multiplier":
                // Returns the multiplier value of the first started GLOBAL multiplier met while
                // walking all players, or an empty string when none is running.
                return this.mcMMOMultiplier.getExperienceHandler().getPlayers().stream()
                        .flatMap(multiplierPlayer -> multiplierPlayer.getMultipliers().stream())
                        .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == MultiplierType.GLOBAL)
                        .filter(ExperienceMultiplier::isStarted)
                        .map(ExperienceMultiplier::getMultiplier)
                        .map(Object::toString)
                        .findFirst().orElse("");

            // Same search as above but yields the skill name, for example WOODCUTTING becomes
            // woodcutting and then Woodcutting.
            case "global_current_multiplier_skill":
                return this.mcMMOMultiplier.getExperienceHandler().getPlayers().stream()
                        .flatMap(multiplierPlayer -> multiplierPlayer.getMultipliers().stream())
                        .filter(experienceMultiplier -> experienceMultiplier.getMultiplierType() == MultiplierType.GLOBAL)
                        .filter(ExperienceMultiplier::isStarted)
                        .map(ExperienceMultiplier::getSkillTypeWrapper)
                        .map(Enum::name)
                        .map(String::toLowerCase)
                        .map(WordUtils::capitalizeFully)
                        .findFirst().orElse("");

            case "individual_current_multiplier": {
                // Players without an entry in the experience handler have no multipliers, so they
                // get an empty string.
                Optional<MultiplierPlayer> searchedMultiplierPlayer = this.mcMMOMultiplier.getExperienceHandler().getMultiplierForm(player);
                if (!searchedMultiplierPlayer.isPresent()) return "";

                MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();
                Set<IndividualExperienceMultiplier> individualExperienceMultipliers = this.mcMMOMultiplier.getExperienceHandler()
                        .getMultipliersOf(multiplierPlayer.getMultipliers(), MultiplierType.INDIVIDUAL, ExperienceMultiplier::isStarted);

                if (individualExperienceMultipliers.isEmpty()) return "";
                // Only the first started individual multiplier the set yields is shown, for
                // example 2.0 from Double.toString.
                return individualExperienceMultipliers.stream().findFirst().map(individualExperienceMultiplier ->
                        Double.toString(individualExperienceMultiplier.getMultiplier())).orElse("");
            }

            case "individual_current_multiplier_skill": {
                Optional<MultiplierPlayer> searchedMultiplierPlayer = this.mcMMOMultiplier.getExperienceHandler().getMultiplierForm(player);
                if (!searchedMultiplierPlayer.isPresent()) return "";

                MultiplierPlayer multiplierPlayer = searchedMultiplierPlayer.get();
                Set<IndividualExperienceMultiplier> individualExperienceMultipliers = this.mcMMOMultiplier.getExperienceHandler()
                        .getMultipliersOf(multiplierPlayer.getMultipliers(), MultiplierType.INDIVIDUAL, ExperienceMultiplier::isStarted);

                if (individualExperienceMultipliers.isEmpty()) return "";
                return individualExperienceMultipliers.stream().findFirst().map(individualExperienceMultiplier -> {
                    return Texts.caps(individualExperienceMultiplier.getSkillTypeWrapper());
                }).orElse("");
            }

            default:
                // Null, unlike the empty string used for missing data, tells PlaceholderAPI the
                // identifier is not one this expansion knows.
                return null;
        }
    }
}
