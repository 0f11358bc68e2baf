/*
 * Rebuilds a concrete ExperienceMultiplier from a JSON object, choosing GlobalExperienceMultiplier
 * or IndividualExperienceMultiplier from its "multiplierType" field. It reads the same set of
 * fields for both kinds. The id, owner UUID, factor, duration in milliseconds and skill go to the
 * constructor; the started flag, remaining duration and ended flag are restored afterwards through
 * setters. GsonBridge registers this adapter for the ExperienceMultiplier type, which lets the
 * multiplier lists in player files deserialize as their subclasses.
 */
package me.lorrotix.mcmmomultiplier.gson.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.UUID;

import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.SkillTypeWrapper;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.GlobalExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.IndividualExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;

public class ExperienceMultiplierTypeAdapter implements JsonDeserializer<ExperienceMultiplier> {

    @Override
    public ExperienceMultiplier deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, so
        // non-object input fails before this check.
        if (!jsonElement.getAsJsonObject().has("multiplierType")) {
            throw new IllegalStateException("Unable to find multiplier type");
        }

        String multiplierTypeSearch = jsonElement.getAsJsonObject().get("multiplierType").getAsString();

        if (!MultiplierType.isValid(multiplierTypeSearch)) {
            throw new IllegalStateException("Unable to determine multiplier type");
        }

        // Upper-casing lets a stored value such as "global" resolve to the GLOBAL constant,
        // provided isValid accepted it.
        MultiplierType multiplierType = MultiplierType.valueOf(multiplierTypeSearch.toUpperCase());

        switch (multiplierType) {
            case GLOBAL: {
                // Each field is read by name. A missing field makes get return null and the getter
                // call then throws, while a wrongly formatted owner makes UUID.fromString throw.
                // Durations are stored as milliseconds, so 3600000 becomes one hour.
                GlobalExperienceMultiplier globalExperienceMultiplier = new GlobalExperienceMultiplier(
                        jsonElement.getAsJsonObject().get("id").getAsInt(),
                        UUID.fromString(jsonElement.getAsJsonObject().get("owner").getAsString()),
                        jsonElement.getAsJsonObject().get("multiplier").getAsDouble(),
                        Duration.ofMillis(jsonElement.getAsJsonObject().get("duration").getAsLong()),
                        SkillTypeWrapper.valueOf(jsonElement.getAsJsonObject().get("skillTypeWrapper").getAsString().toUpperCase())
                );

                // Runtime state is set after construction, so a saved multiplier resumes as
                // started, with its remaining time and ended flag intact.
                globalExperienceMultiplier.setStarted(jsonElement.getAsJsonObject().get("started").getAsBoolean());
                globalExperienceMultiplier.setRemainingDuration(Duration.ofMillis(jsonElement.getAsJsonObject().get("remainingDuration").getAsLong()));
                globalExperienceMultiplier.setEnded(jsonElement.getAsJsonObject().get("ended").getAsBoolean());

                return globalExperienceMultiplier;
            }
            // Reads exactly the same fields as the GLOBAL case; only the class that is built
            // differs.
            case INDIVIDUAL: {
                IndividualExperienceMultiplier individualExperienceMultiplier = new IndividualExperienceMultiplier(
                        jsonElement.getAsJsonObject().get("id").getAsInt(),
                        UUID.fromString(jsonElement.getAsJsonObject().get("owner").getAsString()),
                        jsonElement.getAsJsonObject().get("multiplier").getAsDouble(),
                        Duration.ofMillis(jsonElement.getAsJsonObject().get("duration").getAsLong()),
                        SkillTypeWrapper.valueOf(jsonElement.getAsJsonObject().get("skillTypeWrapper").getAsString().toUpperCase())
                );

                individualExperienceMultiplier.setStarted(jsonElement.getAsJsonObject().get("started").getAsBoolean());
                individualExperienceMultiplier.setRemainingDuration(Duration.ofMillis(jsonElement.getAsJsonObject().get("remainingDuration").getAsLong()));
                individualExperienceMultiplier.setEnded(jsonElement.getAsJsonObject().get("ended").getAsBoolean());

                return individualExperienceMultiplier;
            }
        }

        // Reached only for a MultiplierType constant that neither case handles, and the caller
        // then receives null.
        return null;
    }

}
