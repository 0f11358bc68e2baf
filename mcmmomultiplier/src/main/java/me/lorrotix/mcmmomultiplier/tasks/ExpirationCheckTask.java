/*
 * Schedules the experience handler as a repeating task of the plugin, first after one second and
 * then once a second, and cancels it through clean.
 */
package me.lorrotix.mcmmomultiplier.tasks;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.handlers.ExperienceHandler;

/**
 * Runs the experience handler once a second, so each started multiplier loses a second.
 */
public class ExpirationCheckTask {

    /**
     * A server at full speed runs 20 ticks a second, so a lagging server stretches each period.
     */
    private static final long TICKS_PER_SECOND = 20;

    private final McMMOMultiplier mcMMOMultiplier;
    private final ExperienceHandler experienceHandler;

    public ExpirationCheckTask(McMMOMultiplier mcMMOMultiplier, ExperienceHandler experienceHandler) {
        this.mcMMOMultiplier = mcMMOMultiplier;
        this.experienceHandler = experienceHandler;
    }

    public void start() {
        // The delay and the period are both given in ticks.
        this.experienceHandler.runTaskTimer(this.mcMMOMultiplier, TICKS_PER_SECOND, TICKS_PER_SECOND);
    }

    public void clean() {
        this.experienceHandler.cancel();
    }
}
