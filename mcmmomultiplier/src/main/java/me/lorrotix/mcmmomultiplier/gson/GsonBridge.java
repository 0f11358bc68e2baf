/*
 * Holds the shared Gson instance used to read and write player data. It registers custom handling
 * for Duration, ExperienceMultiplier and UUID, so the abstract multiplier type can be rebuilt as
 * its concrete subclass.
 */
package me.lorrotix.mcmmomultiplier.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Duration;
import java.util.UUID;

import me.lorrotix.mcmmomultiplier.gson.adapters.DurationTypeAdapter;
import me.lorrotix.mcmmomultiplier.gson.adapters.ExperienceMultiplierTypeAdapter;
import me.lorrotix.mcmmomultiplier.gson.adapters.UUIDTypeAdapter;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;

/**
 * A bridge containing Gson instances
 */
public final class GsonBridge {

    // The default instance of Gson
    private static final Gson DEFAULT = new GsonBuilder()
            .registerTypeAdapter(Duration.class, new DurationTypeAdapter())
            .registerTypeAdapter(ExperienceMultiplier.class, new ExperienceMultiplierTypeAdapter())
            .registerTypeAdapter(UUID.class, new UUIDTypeAdapter())
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    /**
     * Obtains the default gson instance.
     * @return The default instance of Gson.
     */
    public static Gson get() {
        // The same instance is returned on every call; Gson instances are thread-safe once built.
        return DEFAULT;
    }

    private GsonBridge() {
        // Throwing blocks instantiation even through reflection.
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }

}
