/*
 * Notifies only the owner of a personal multiplier when it starts and ends. Each hook looks up the
 * owner among online players, plays the configured sound and, if the template is non-empty, sends
 * the filled message. An owner who is offline gets neither the sound nor the message.
 */
package me.lorrotix.mcmmomultiplier.multipliers;

import java.time.Duration;
import java.util.UUID;

import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.SkillTypeWrapper;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Durations;
import me.lorrotix.mcmmomultiplier.util.Sounds;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.plugin.java.JavaPlugin;

public class IndividualExperienceMultiplier extends ExperienceMultiplier {

  /**
   * Fixes the type to INDIVIDUAL, so isApplicable matches only the owner's player once the
   * multiplier has started.
   */
  public IndividualExperienceMultiplier(final int id, final UUID owner,
        final double multiplier, final Duration duration, final SkillTypeWrapper skillTypeWrapper) {
    super(id, owner, multiplier, duration, MultiplierType.INDIVIDUAL, skillTypeWrapper);
  }

  @Override
  public void onStart(final JavaPlugin plugin) {

    getBukkitPlayer().ifPresent(player -> {

      final String selfAnnouncement = plugin.getConfig().getString("individual-multiplier-announcement")
          .replace("%multiplier%", Double.toString( getMultiplier() ))
          .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
          .replace("%duration%", Durations.formatTime( getDuration().getSeconds() ) );

      // The sound plays even when the message template is empty, since that check comes after it.
      player.playSound( player.getLocation(), Sounds.valueOf( plugin.getConfig()
          .getString("individual-multiplier-sound-announcement").toUpperCase() ).bukkitSound(),1, 1);

      if ( selfAnnouncement.isEmpty() ) return;
      player.sendMessage( Texts.color(selfAnnouncement) );
    });
  }

  @Override
  public void onEnd(final JavaPlugin plugin) {

    // This runs before clean() nulls the owner in end(), so the online lookup still has the UUID.
    getBukkitPlayer().ifPresent(player -> {

      // Here %duration% is the remaining duration, which is zero or negative by the time end()
      // calls this hook.
      final String selfAnnouncement = plugin.getConfig()
          .getString("individual-multiplier-end-announcement")
          .replace("%multiplier%", Double.toString( getMultiplier() ))
          .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
          .replace("%duration%", Durations.formatTime( getRemainingDuration().getSeconds() ) );

      player.playSound( player.getLocation(), Sounds.valueOf( plugin.getConfig()
          .getString("individual-multiplier-end-sound").toUpperCase() ).bukkitSound(), 1, 1);

      if ( selfAnnouncement.isEmpty() ) return;
      player.sendMessage( Texts.color(selfAnnouncement) );
    });
  }
}
