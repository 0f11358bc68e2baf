// Stand-in for mcMMO's event com.gmail.nossr50.events.experience.McMMOPlayerXpGainEvent (classic
// mcMMO): a player is about to gain raw XP in a skill.
package com.gmail.nossr50.events.experience;

import com.gmail.nossr50.datatypes.skills.SkillType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Has no getHandlers or getHandlerList, which Bukkit requires of every event; this stub's Event
 * asks for neither.
 */
public class McMMOPlayerXpGainEvent extends PlayerEvent implements Cancellable {

    private final SkillType skill;
    private float xpGained;
    private boolean cancelled;

    public McMMOPlayerXpGainEvent(Player player, SkillType skill, float xpGained) {
        super(player);
        this.skill = skill;
        this.xpGained = xpGained;
    }

    public SkillType getSkill() {
        return this.skill;
    }

    public float getRawXpGained() {
        return this.xpGained;
    }

    public void setRawXpGained(float xpGained) {
        this.xpGained = xpGained;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
