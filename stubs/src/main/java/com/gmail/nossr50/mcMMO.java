// Stand-in for mcMMO's plugin class com.gmail.nossr50.mcMMO, named "mcMMO". The stand-in server's
// xp line awards XP through it.
package com.gmail.nossr50;

import com.gmail.nossr50.datatypes.skills.SkillType;
import com.gmail.nossr50.events.experience.McMMOPlayerXpGainEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class mcMMO extends JavaPlugin {

    /**
     * Fires the XP gain event and gives what its handlers leave, nothing when one cancels it.
     */
    public float awardRawXp(Player player, SkillType skill, float xp) {
        McMMOPlayerXpGainEvent event = new McMMOPlayerXpGainEvent(player, skill, xp);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled() ? 0 : event.getRawXpGained();
    }
}
