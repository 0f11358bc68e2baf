package me.lorrotix.mcmmomultiplier.multipliers;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.SkillTypeWrapper;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.util.Durations;
import me.lorrotix.mcmmomultiplier.util.HiddenStringUtils;
import me.lorrotix.mcmmomultiplier.util.ItemStacks;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

@Getter @Setter
public abstract class ExperienceMultiplier {

  private int id;
  private UUID owner;

  private double multiplier;
  private Duration duration;
  private Duration remainingDuration;
  private SkillTypeWrapper skillTypeWrapper;
  private MultiplierType multiplierType;

  private boolean started;
  private boolean ended;

  public ExperienceMultiplier(
      final int id, final UUID owner, final double multiplier, final Duration duration,
      final MultiplierType multiplierType, final SkillTypeWrapper skillTypeWrapper) {

    this.id = id;
    this.owner = owner;
    this.multiplier = multiplier;
    this.duration = duration;
    // Copied from duration so counting down never touches the configured total; a null duration
    // throws here.
    this.remainingDuration = Duration.ofMillis(duration.toMillis());
    this.multiplierType = multiplierType;
    this.skillTypeWrapper = skillTypeWrapper;
  }

  /**
   * Starts the multiplier.
   */
  public void start() {
    this.started = true;
    onStart( JavaPlugin.getPlugin(McMMOMultiplier.class) );
  }

  /**
   * Ends the multiplier.
   */
  public void end() {
    // Ending is refused until remaining time is zero or below, so an early end() call does nothing
    // and onEnd never fires.
    if ( !canEnd() ) return;
    this.ended = true;
    onEnd( JavaPlugin.getPlugin(McMMOMultiplier.class) );
    // Runs after onEnd because the end announcements look up the owner; clearing it first would
    // hand them a null owner.
    clean();
  }

  /**
   * Returns if the multiplier can end.
   * @return can end.
   */
  public boolean canEnd() {
    // Compares against Duration.ZERO by reference, so a zero built elsewhere may not match; after
    // counting down one second at a time from whole seconds, isNegative() still catches it one
    // tick later.
    return remainingDuration != null &&
        ( getRemainingDuration().isNegative() || getRemainingDuration() == Duration.ZERO );
  }

  /**
   * Gets the remaining duration.
   * @return remaining duration.
   */
  public Duration getRemainingDuration() {
    // Before start() the full duration is reported, so placeholders show the total rather than a
    // countdown.
    return !started ? duration : remainingDuration;
  }

  /**
   * Updates the remaining duration.
   */
  public void updateRemainingDuration() {
    // Only a started multiplier loses time; each call removes exactly one second, so callers must
    // invoke it once per second. Example: 90s needs 90 calls to reach zero.
    if ( !started ) return;
    this.remainingDuration = remainingDuration.minusSeconds(1);
  }

  /**
   * Determines whether the given player is applicable for this multiplier.
   * @param player player.
   * @return is applicable.
   */
  public boolean isApplicable(final Player player) {
    // GLOBAL applies to everyone once started; INDIVIDUAL only to the owner. A cleaned multiplier
    // has a null owner, so an individual one no longer matches anyone.
    return player != null && started &&
        (multiplierType == MultiplierType.GLOBAL ||
            multiplierType == MultiplierType.INDIVIDUAL && player.getUniqueId().equals(owner));
  }

  /**
   * Event that is fired on multiplier start.
   */
  public abstract void onStart(final JavaPlugin plugin);

  /**
   * Event that is fired on multiplier end.
   */
  public abstract void onEnd(final JavaPlugin plugin);

  /**
   * Converts the multiplier to an ItemStack.
   * @param plugin plugin instance.
   * @param global global multiplier.
   * @return configured as itemstack.
   */
  public ItemStack asItemStack(final JavaPlugin plugin, final boolean global) {

    // Insert other values into name and lore..
    final String key = global ? "multiplier-all" : "multiplier";
    // The id is appended in hidden form to the display name so the item can be mapped back to its
    // multiplier.
    final ItemStack itemStack = ItemStacks.as( plugin.getConfig().getString(key + "-inventory-icon") )
        .name( parsePlaceholders( plugin.getConfig().getString(key + "-inventory-icon-name") ) +
            " " + HiddenStringUtils.encodeString( Integer.toString(id) ) )
        .lore( plugin.getConfig().getStringList(key + "-inventory-icon-lore").stream()
            .map( this::parsePlaceholders )
            .collect( Collectors.toList() ) )
        .mapMeta(itemMeta -> itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS) )
        .build();

    // Glow item if active.
    if ( plugin.getConfig()
          .getBoolean(key + "-inventory-icon-glow-if-active") && started) {
      // A harmless enchantment gives the glow; HIDE_ENCHANTS above keeps it off the lore.
      itemStack.addUnsafeEnchantment(Enchantment.DURABILITY, 1 );
    }

    return itemStack;
  }

  /**
   * Parses any available placeholders.
   * @param input input.
   * @return parsed text.
   */
  private String parsePlaceholders(final String input) {
    // Every placeholder is replaced even if absent; a null owner or an owner with no name breaks
    // these lookups.
    return input
        .replace("%owner%", Bukkit.getOfflinePlayer(owner).getName())
        .replace("%multiplier%", Double.toString( multiplier ))
        .replace("%remaining%", Durations.formatTime(getRemainingDuration().getSeconds()) )
        .replace("%type%", this instanceof GlobalExperienceMultiplier ? "Global" : "Individual" )
        .replace("%active%", Boolean.toString(started) )
        .replace("%skill%", Texts.caps(skillTypeWrapper));
  }

  /**
   * Gets an owner player.
   * @return online player instance.
   */
  public Optional<Player> getBukkitPlayer() {
    return Optional.ofNullable( Bukkit.getPlayer(owner) );
  }

  /**
   * Cleans multiplier fields.
   */
  public void clean() {
    this.owner = null;
  }

  @Override
  public boolean equals(final Object o) {
    if ( this == o ) return true;
    if ( !(o instanceof ExperienceMultiplier) ) return false;
    final ExperienceMultiplier that = (ExperienceMultiplier) o;
    // Identity is the id alone, so two multipliers with the same id collapse in sets and maps
    // regardless of other fields.
    return id == that.id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
}
