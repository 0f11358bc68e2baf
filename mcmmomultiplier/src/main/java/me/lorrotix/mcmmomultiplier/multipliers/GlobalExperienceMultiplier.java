/*
 * Announces a server-wide multiplier when it starts and ends. Each hook resolves the owner through
 * Players.getOffline and fills the configured templates with the owner name, multiplier, skill and
 * a formatted time. It then plays the configured sound to every online player, broadcasts the
 * message, and privately messages the owner if they are online. The start hook formats the full
 * duration and the end hook the remaining one.
 */
package me.lorrotix.mcmmomultiplier.multipliers;

import java.time.Duration;
import java.util.UUID;

import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.SkillTypeWrapper;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Durations;
import me.lorrotix.mcmmomultiplier.util.Players;
import me.lorrotix.mcmmomultiplier.util.Sounds;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class GlobalExperienceMultiplier extends ExperienceMultiplier {

  /**
   * Fixes the type to GLOBAL, so isApplicable matches every non-null player once the multiplier
   * has started, whoever owns it.
   */
  public GlobalExperienceMultiplier(
        final int id, final UUID owner, final double multiplier,
        final Duration duration, final SkillTypeWrapper skillTypeWrapper) {
    super(id, owner, multiplier, duration, MultiplierType.GLOBAL, skillTypeWrapper);
  }

  @Override
  public void onStart(final JavaPlugin plugin) {
    // getOwner() is read when start() calls this hook; the callback receives the resolved offline
    // player, whose name fills %player%.
    Players.getOffline( plugin, getOwner(), offlinePlayer -> {

      final String announcement = plugin.getConfig().getString("global-multiplier-announcement")
          .replace("%player%", offlinePlayer.getName())
          .replace("%multiplier%", Double.toString( getMultiplier() ))
          .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
          .replace("%duration%", Durations.formatTime( getDuration().getSeconds() ) );

      // Play sound to online players.
      Bukkit.getOnlinePlayers().forEach(player -> {
        // The sound plays before the empty-message check, so an empty announcement template still
        // plays it; the configured sound name is upper-cased before the Sounds lookup.
        player.playSound( player.getLocation(), Sounds.valueOf(
            plugin.getConfig().getString("global-multiplier-sound-announcement").toUpperCase() ).bukkitSound(), 1, 1);
      });

      // An empty broadcast template ends the hook here, which also skips the owner's private
      // message below.
      if ( announcement.isEmpty() ) return;

      Bukkit.broadcastMessage( Texts.color(announcement) );

      // Player specific announcement.
      final String selfAnnouncement = plugin.getConfig()
              .getString("global-multiplier-announcement-self")
              .replace("%multiplier%", Double.toString( getMultiplier() ))
              .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
              .replace("%duration%", Durations.formatTime( getDuration().getSeconds() ) );

      if ( selfAnnouncement.isEmpty() ) return;
      // isOnline() is checked first because getPlayer() gives no Player for an offline owner.
      if ( offlinePlayer.isOnline() ) {
        offlinePlayer.getPlayer().sendMessage( Texts.color(selfAnnouncement) );
      }
    });
  }

  @Override
  public void onEnd(final JavaPlugin plugin) {
    // end() calls this hook before clean() nulls the owner, so getOwner() still returns the UUID
    // here.
    Players.getOffline( plugin, getOwner(), offlinePlayer -> {

      // Unlike onStart, %duration% uses the remaining duration, which end() only reaches once it
      // is zero or negative.
      final String announcement = plugin.getConfig().getString("global-multiplier-end-announcement")
          .replace("%player%", offlinePlayer.getName())
          .replace("%multiplier%", Double.toString( getMultiplier() ))
          .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
          .replace("%duration%", Durations.formatTime( getRemainingDuration().getSeconds() ) );

      // Play sound to online players.
      Bukkit.getOnlinePlayers().forEach( player -> player.playSound(
          player.getLocation(), Sounds.valueOf(plugin.getConfig()
          .getString("global-multiplier-end-sound").toUpperCase() ).bukkitSound(), 1,1 ) );

      if ( announcement.isEmpty() ) return;

      Bukkit.broadcastMessage( Texts.color(announcement) );

      // Player specific announcement.
      final String selfAnnouncement = plugin.getConfig()
          .getString("global-multiplier-end-announcement-self")
          .replace("%multiplier%", Double.toString( getMultiplier() ))
          .replace("%skill%", Texts.caps(getSkillTypeWrapper()) )
          .replace("%duration%", Durations.formatTime( getRemainingDuration().getSeconds() ) );

      if ( selfAnnouncement.isEmpty() ) return;
      if ( offlinePlayer.isOnline() ) {
        offlinePlayer.getPlayer().sendMessage( Texts.color(selfAnnouncement) );
      }
    });
  }
}
