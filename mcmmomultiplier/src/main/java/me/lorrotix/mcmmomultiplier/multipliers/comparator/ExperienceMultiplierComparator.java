/*
 * Sorts multipliers by remaining duration, longest first, because it compares the second
 * argument's value to the first's.
 */
package me.lorrotix.mcmmomultiplier.multipliers.comparator;

import java.util.Comparator;

import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;

public class ExperienceMultiplierComparator implements Comparator<ExperienceMultiplier> {

    @Override
    public int compare(ExperienceMultiplier o1, ExperienceMultiplier o2) {
        return o2.getRemainingDuration().compareTo(o1.getRemainingDuration());
    }

}
