// Stand-in for mcMMO's enum com.gmail.nossr50.datatypes.skills.SkillType (classic mcMMO): its
// skills, each with its display name.
package com.gmail.nossr50.datatypes.skills;

import org.apache.commons.lang.WordUtils;

public enum SkillType {
    ACROBATICS, ALCHEMY, ARCHERY, AXES, EXCAVATION, FISHING, HERBALISM, MINING, REPAIR, SALVAGE,
    SMELTING, SWORDS, TAMING, UNARMED, WOODCUTTING;

    public String getName() {
        return WordUtils.capitalizeFully(this.name());
    }
}
