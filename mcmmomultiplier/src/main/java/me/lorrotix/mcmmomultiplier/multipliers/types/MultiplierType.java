package me.lorrotix.mcmmomultiplier.multipliers.types;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A global multiplier boosts everybody on the server, an individual one its owner only.
 */
public enum MultiplierType {

    GLOBAL,
    INDIVIDUAL;

    /**
     * Built once from the constants, so a constant added later is accepted by isValid without
     * further change.
     */
    private final static Set<String> VALUES = Arrays.stream(values())
            .map(Enum::name)
            .collect(Collectors.toSet());

    /**
     * Whether the given string is a valid name of a {@link MultiplierType}, ignoring case.
     *
     * @param potentialName potential name.
     * @return true if valid, false if invalid.
     */
    public static boolean isValid(String potentialName) {
        // The stored names are upper-case, so the input is upper-cased before the lookup; a null
        // name throws.
        return VALUES.contains(potentialName.toUpperCase());
    }
}
