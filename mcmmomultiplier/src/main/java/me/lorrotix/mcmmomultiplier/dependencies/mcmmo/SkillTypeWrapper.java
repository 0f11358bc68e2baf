package me.lorrotix.mcmmomultiplier.dependencies.mcmmo;

import com.gmail.nossr50.datatypes.skills.SkillType;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Skilltype wrapper.
 */
public enum SkillTypeWrapper {

    // Wrapper enums.
    ACROBATICS(SkillType.ACROBATICS),
    ALCHEMY(SkillType.ALCHEMY),
    ARCHERY(SkillType.ARCHERY),
    AXES(SkillType.AXES),
    EXCAVATION(SkillType.EXCAVATION),
    FISHING(SkillType.FISHING),
    HERBALISM(SkillType.HERBALISM),
    MINING(SkillType.MINING),
    REPAIR(SkillType.REPAIR),
    SALVAGE(SkillType.SALVAGE),
    SMELTING(SkillType.SMELTING),
    SWORDS(SkillType.SWORDS),
    TAMING(SkillType.TAMING),
    UNARMED(SkillType.UNARMED),
    WOODCUTTING(SkillType.WOODCUTTING),
    /**
     * ALL holds every SkillType, so is() matches any skill.
     */
    ALL(SkillType.values());

    /**
     * Built from the constant names, including ALL. Static fields are set after all constants
     * exist, so values() is complete here.
     */
    private final static Set<String> VALUES = Arrays.stream(values())
            .map(Enum::name)
            .collect(Collectors.toSet());

    private SkillType[] skillTypes;

    /**
     * Verifies if the given {@link SkillType} is in this {@link SkillTypeWrapper}.
     *
     * @param skillType {@link SkillType} to verify.
     * @return true if exists, false if doesn't exist.
     */
    public boolean is(SkillType skillType) {
        // Compares by skill name rather than by identity.
        return Arrays.stream(this.skillTypes)
                .anyMatch(candidate -> candidate.getName().equals(skillType.getName()));
    }

    /**
     * Whether the given string is a valid name of a {@link SkillTypeWrapper}.
     *
     * @param potentialName potential name.
     * @return true if valid, false if invalid.
     */
    public static boolean isValid(String potentialName) {
        // Matching ignores case, e.g. "mining" matches MINING. A null name throws.
        return VALUES.contains(potentialName.toUpperCase());
    }

    SkillTypeWrapper(SkillType... skillTypes) {
        this.skillTypes = skillTypes;
    }
}
