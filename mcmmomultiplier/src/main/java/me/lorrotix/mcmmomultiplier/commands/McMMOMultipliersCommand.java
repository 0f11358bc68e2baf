/*
 * Handles one plugin command whose first argument selects a subcommand for granting, removing,
 * listing, ending and tipping experience multipliers, plus toggling a quiet list and reloading the
 * config. onCommand first checks the base permission and that the first word is known, then a
 * switch checks each subcommand's own permission and argument layout before it changes any state.
 * Player records come from the plugin's experience handler: give and giveall create them with
 * getOrCreate, while the other subcommands look them up with getMultiplierForm and stop when it is
 * empty. Every reply text is read from the plugin config at call time, so a reload takes effect on
 * the next command.
 */
package me.lorrotix.mcmmomultiplier.commands;

import com.google.common.collect.Sets;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import me.lorrotix.mcmmomultiplier.McMMOMultiplier;
import me.lorrotix.mcmmomultiplier.dependencies.mcmmo.SkillTypeWrapper;
import me.lorrotix.mcmmomultiplier.dependencies.type.DependencyType;
import me.lorrotix.mcmmomultiplier.dependencies.vault.VaultDependency;
import me.lorrotix.mcmmomultiplier.multipliers.ExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.GlobalExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.IndividualExperienceMultiplier;
import me.lorrotix.mcmmomultiplier.multipliers.gui.ActiveExperienceMultipliersGui;
import me.lorrotix.mcmmomultiplier.multipliers.gui.ExperienceMultiplierGuiHolder;
import me.lorrotix.mcmmomultiplier.multipliers.gui.PersonalExperienceMultipliersGui;
import me.lorrotix.mcmmomultiplier.multipliers.players.MultiplierPlayer;
import me.lorrotix.mcmmomultiplier.multipliers.types.MultiplierType;
import me.lorrotix.mcmmomultiplier.permissions.Permissions;
import me.lorrotix.mcmmomultiplier.util.Durations;
import me.lorrotix.mcmmomultiplier.util.Players;
import me.lorrotix.mcmmomultiplier.util.Texts;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Turns off duplicate-code warnings, since the switch cases repeat the same permission, usage and
 * lookup blocks.
 */
@SuppressWarnings("Duplicates")
public class McMMOMultipliersCommand implements CommandExecutor {

    /**
     * Holds every word that the switch below handles, all in lower case because the first argument
     * is lowercased before the lookup. A word missing from this set gets the usage text even if it
     * has a case in the switch.
     */
    private static final Set<String> VALID_ARGUMENTS = Sets.newHashSet("give", "remove", "removeall", "giveall", "check", "view", "applied", "quiet", "tip", "end", "reload");

    /**
     * The plugin instance supplies the config, the experience handler, the dependency map and the
     * multiplier ids that every subcommand uses.
     */
    private final McMMOMultiplier mcMMOMultiplier;

    public McMMOMultipliersCommand(McMMOMultiplier mcMMOMultiplier) {
        this.mcMMOMultiplier = mcMMOMultiplier;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] arguments) {
        // Without the base permission no subcommand runs, not even the usage text; each case then
        // checks its own narrower permission.
        if (!commandSender.hasPermission(Permissions.COMMAND)) {
            commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
            return true;
        }

        // Lowercasing here and in the switch makes the subcommand word case-insensitive, so "GIVE"
        // and "give" behave the same. An empty argument array is caught first, before arguments[0]
        // is read.
        if (arguments.length == 0 || !VALID_ARGUMENTS.contains(arguments[0].toLowerCase())) {
            commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                    .stream()
                    .map(Texts::color)
                    .collect(Collectors.joining("\n"))
            );
            return true;
        }

        switch (arguments[0].toLowerCase()) {
            case "give":
                if (!commandSender.hasPermission(Permissions.GIVE)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is give <player> <type> <skill> <seconds> <amount> <multiplier>. The
                // parse calls below rely on these checks having passed, so seconds and amount are
                // whole numbers above zero and the multiplier is at least 1.
                if (arguments.length != 7 || !MultiplierType.isValid(arguments[2]) || !SkillTypeWrapper.isValid(arguments[3])
                        || !isValidInteger(arguments[4]) || !isValidInteger(arguments[5]) || !isValidDouble(arguments[6])) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                Player targetGive = Bukkit.getPlayer(arguments[1]);
                if (targetGive == null) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-not-online")).replace("%player%", arguments[1]));
                    return true;
                }

                // The record is created before the limit check, so a rejected grant can still
                // leave an empty record behind for the target.
                final MultiplierPlayer multiplierPlayerGive = mcMMOMultiplier.getExperienceHandler().getOrCreate(targetGive);
                int amount = Integer.parseInt(arguments[5]);
                int max = mcMMOMultiplier.getConfig().getInt("max-multipliers");
                // The limit counts the multipliers the player already holds plus the new ones. For
                // example, with 3 held, an amount of 2 and max-multipliers of 4, 3 + 2 = 5 > 4
                // rejects the whole grant instead of granting part of it.
                if (multiplierPlayerGive.getMultipliers().size() + amount > max) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("max-multipliers-exceeded")).replace("%max%", Integer.toString(max)));
                    return true;
                }
                MultiplierType multiplierType = MultiplierType.valueOf(arguments[2].toUpperCase());
                SkillTypeWrapper skillTypeWrapper = SkillTypeWrapper.valueOf(arguments[3].toUpperCase());
                // Seconds were checked to be positive, so the duration is at least one second.
                Duration duration = Duration.ofSeconds(Integer.parseInt(arguments[4]));
                double multiplier = Double.parseDouble(arguments[6]);

                // Both messages are built before the loop below because the loop counts amount
                // down; sent afterwards, %amount% would read -1.
                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-given"))
                        .replace("%player%", targetGive.getName())
                        .replace("%amount%", Integer.toString(amount))
                        .replace("%type%", Texts.caps(multiplierType))
                        .replace("%multiplier%", Double.toString(multiplier))
                        .replace("%duration%", Durations.formatTime(duration.getSeconds()))
                        .replace("%skill%", Texts.caps(skillTypeWrapper))
                );
                targetGive.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-received"))
                        .replace("%amount%", Integer.toString(amount))
                        .replace("%type%", Texts.caps(multiplierType))
                        .replace("%multiplier%", Double.toString(multiplier))
                        .replace("%duration%", Durations.formatTime(duration.getSeconds()))
                        .replace("%skill%", Texts.caps(skillTypeWrapper))
                );
                // The post-decrement runs the body exactly amount times: 2 gives passes at 2 and
                // 1, then stops at 0. Each pass asks for a new id for this player, so the copies
                // do not share an id.
                while (amount-- > 0) {
                    multiplierPlayerGive.addMultiplier((multiplierType == MultiplierType.GLOBAL)
                            ? new GlobalExperienceMultiplier(mcMMOMultiplier.generateMultiplierId(multiplierPlayerGive), targetGive.getUniqueId(), multiplier, duration, skillTypeWrapper)
                            : new IndividualExperienceMultiplier(mcMMOMultiplier.generateMultiplierId(multiplierPlayerGive), targetGive.getUniqueId(), multiplier, duration, skillTypeWrapper)
                    );
                }
                break;
            case "giveall":
                if (!commandSender.hasPermission(Permissions.GIVE_ALL)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is giveall <type> <skill> <seconds> <amount> <multiplier>, the same
                // as give without the player name, so every index is one lower.
                if (arguments.length != 6 || !MultiplierType.isValid(arguments[1])
                        || !SkillTypeWrapper.isValid(arguments[2]) || !isValidInteger(arguments[3])
                        || !isValidInteger(arguments[4]) || !isValidDouble(arguments[5])) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                // With nobody online the loop below would do nothing, so the sender is told and no
                // summary is sent.
                if (Bukkit.getOnlinePlayers().size() == 0) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-one-online")));
                    return true;
                }
                int amountAll = Integer.parseInt(arguments[4]);
                MultiplierType multiplierTypeAll = MultiplierType.valueOf(arguments[1].toUpperCase());
                SkillTypeWrapper skillTypeWrapperAll = SkillTypeWrapper.valueOf(arguments[2].toUpperCase());
                Duration durationAll = Duration.ofSeconds(Integer.parseInt(arguments[3]));
                double multiplierAll = Double.parseDouble(arguments[5]);
                // The summary names "everyone" and is sent once before any per-player check, so it
                // is sent even when some players are skipped for the limit below.
                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-given"))
                        .replace("%player%", "everyone")
                        .replace("%amount%", Integer.toString(amountAll))
                        .replace("%type%", Texts.caps(multiplierTypeAll))
                        .replace("%multiplier%", Double.toString(multiplierAll))
                        .replace("%duration%", Durations.formatTime(durationAll.getSeconds()))
                        .replace("%skill%", Texts.caps(skillTypeWrapperAll))
                );
                // Each online player is checked against max-multipliers separately. The return
                // skips only that player, and the sender gets one exceeded message for each player
                // skipped.
                Bukkit.getOnlinePlayers().forEach(player -> {
                    MultiplierPlayer multiplierPlayerGiveAll = mcMMOMultiplier.getExperienceHandler().getOrCreate(player);

                    int maxAll = mcMMOMultiplier.getConfig().getInt("max-multipliers");
                    if (multiplierPlayerGiveAll.getMultipliers().size() + amountAll > maxAll) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("max-multipliers-exceeded")).replace("%max%", Integer.toString(maxAll)));
                        return;
                    }

                    player.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-received"))
                            .replace("%amount%", Integer.toString(amountAll))
                            .replace("%type%", Texts.caps(multiplierTypeAll))
                            .replace("%multiplier%", Double.toString(multiplierAll))
                            .replace("%duration%", Durations.formatTime(durationAll.getSeconds()))
                            .replace("%skill%", Texts.caps(skillTypeWrapperAll))
                    );
                    // amountAll is captured by the lambda and has to stay unchanged for the next
                    // player, so each player counts down a local copy.
                    int remaining = amountAll;
                    while (remaining-- > 0) {
                        multiplierPlayerGiveAll.addMultiplier((multiplierTypeAll == MultiplierType.GLOBAL)
                                ? new GlobalExperienceMultiplier(mcMMOMultiplier.generateMultiplierId(multiplierPlayerGiveAll), player.getUniqueId(), multiplierAll, durationAll, skillTypeWrapperAll)
                                : new IndividualExperienceMultiplier(mcMMOMultiplier.generateMultiplierId(multiplierPlayerGiveAll), player.getUniqueId(), multiplierAll, durationAll, skillTypeWrapperAll)
                        );
                    }
                });
                break;
            case "remove":
                if (!commandSender.hasPermission(Permissions.REMOVE)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is remove <player> <id>, and the id must be a positive whole number.
                if (arguments.length != 3 || !isValidInteger(arguments[2])) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                Player targetRemove = Bukkit.getPlayer(arguments[1]);
                if (targetRemove == null) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-not-online")).replace("%player%", arguments[1]));
                    return true;
                }

                // getMultiplierForm is empty when the player has no record, which is reported
                // instead of being treated as an empty list.
                Optional<MultiplierPlayer> searchedMultiplierPlayerRemove = mcMMOMultiplier.getExperienceHandler().getMultiplierForm(targetRemove);
                if (!searchedMultiplierPlayerRemove.isPresent()) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multipliers")).replace("%player%", targetRemove.getName()));
                    return true;
                }

                MultiplierPlayer multiplierPlayerRemove = searchedMultiplierPlayerRemove.get();
                int idRemove = Integer.parseInt(arguments[2]);

                // Checking first means a wrong id gets its own message, instead of removeIf
                // silently matching nothing and the success message being sent.
                if (!multiplierPlayerRemove.getMultipliers().stream().anyMatch(experienceMultiplier -> experienceMultiplier.getId() == idRemove)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multiplier-of-id")).replace("%player%", targetRemove.getName()).replace("%id%", Integer.toString(idRemove)));
                    return false;
                }

                // A matching multiplier that has started is ended before it leaves the list; one
                // that never started is simply dropped. Every entry with that id is removed, not
                // only the first.
                multiplierPlayerRemove.getMultipliers().removeIf(experienceMultiplier -> {
                    if (experienceMultiplier.getId() == idRemove) {
                        if (experienceMultiplier.isStarted()) {
                            experienceMultiplier.end();
                        }
                        return true;
                    }
                    return false;
                });
                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-removed-other").replace("%player%", targetRemove.getName())));
                ExperienceMultiplierGuiHolder.collapse(targetRemove);
                // Returning here gives the same result as the break used by the other cases.
                return true;
            case "removeall":
                if (!commandSender.hasPermission(Permissions.REMOVE_ALL)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is removeall <player>.
                if (arguments.length != 2) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                Player targetRemoveAll = Bukkit.getPlayer(arguments[1]);
                if (targetRemoveAll == null) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-not-online")).replace("%player%", arguments[1]));
                    return true;
                }

                Optional<MultiplierPlayer> searchedMultiplierPlayerRemoveAll = mcMMOMultiplier.getExperienceHandler().getMultiplierForm(targetRemoveAll);
                if (!searchedMultiplierPlayerRemoveAll.isPresent()) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multipliers")).replace("%player%", targetRemoveAll.getName()));
                    return true;
                }

                MultiplierPlayer multiplierPlayerRemoveAll = searchedMultiplierPlayerRemoveAll.get();
                // Each multiplier is only flagged with setEnded(true). The list is left as it is
                // in this method, and end() is not called here.
                multiplierPlayerRemoveAll.getMultipliers().forEach(experienceMultiplier -> experienceMultiplier.setEnded(true));

                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-removed-all").replace("%player%", targetRemoveAll.getName())));
                ExperienceMultiplierGuiHolder.collapse(targetRemoveAll);
                break;
            case "check":
                if (!commandSender.hasPermission(Permissions.CHECK)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is check <player>, and the reply goes to the sender, not the target.
                if (arguments.length != 2) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                Player targetCheck = Bukkit.getPlayer(arguments[1]);
                if (targetCheck == null) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-not-online")).replace("%player%", arguments[1]));
                    return true;
                }

                Optional<MultiplierPlayer> searchedMultiplierPlayerCheck = mcMMOMultiplier.getExperienceHandler().getMultiplierForm(targetCheck);
                if (!searchedMultiplierPlayerCheck.isPresent()) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multipliers")).replace("%player%", targetCheck.getName()));
                    return true;
                }

                MultiplierPlayer multiplierPlayerCheck = searchedMultiplierPlayerCheck.get();
                // Builds one line per multiplier. The colour letter is "a" when the multiplier has
                // started and "c" otherwise. For example, id 3 with multiplier 2.0 reads "(#3)
                // <skill> [2.0x] for <remaining time>." with the remaining seconds passed through
                // Durations.formatTime.
                String multipliers = multiplierPlayerCheck.getMultipliers()
                        .stream()
                        .map(experienceMultiplier -> (
                                "&" + (experienceMultiplier.isStarted() ? "a" : "c") + "(#" + experienceMultiplier.getId() + ") &f" + Texts.caps(experienceMultiplier.getSkillTypeWrapper().name()) + " &a["
                                + experienceMultiplier.getMultiplier() + "x] &7for &f"
                                + Durations.formatTime(experienceMultiplier.getRemainingDuration().getSeconds()) + "&7.")
                        )
                        .map(Texts::color)
                        .collect(Collectors.joining("\n"));
                // Every configured line is coloured first and the placeholders are filled in
                // after, so the multiplier lines, which are already coloured, are inserted as they
                // are.
                List<String> message = mcMMOMultiplier.getConfig().getStringList("multiplier-check").stream()
                        .map(Texts::color)
                        .map(s -> s.replace("%multipliers%", multipliers).replace("%player%", targetCheck.getName()))
                        .collect(Collectors.toList());

                commandSender.sendMessage(String.join("\n", message));
                break;
            case "view":
                // The player test comes before the permission test, so the console gets the
                // must-be-player message, not a permission message. The cast below relies on it.
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-must-be-player")));
                    return true;
                }
                if (!commandSender.hasPermission(Permissions.VIEW)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                Optional<MultiplierPlayer> searchedMultiplierPlayerView = mcMMOMultiplier.getExperienceHandler().getMultiplierForm((Player) commandSender);
                if (!searchedMultiplierPlayerView.isPresent()) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-has-none")));
                    return true;
                }

                // Opens the menu on the sender's own record; no other player's record can be
                // viewed here.
                new PersonalExperienceMultipliersGui(mcMMOMultiplier, searchedMultiplierPlayerView.get()).open();
                break;

            case "applied":
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-must-be-player")));
                    return true;
                }
                if (!commandSender.hasPermission(Permissions.APPLIED)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }

                // Gathers every multiplier for which isApplicable(sender) holds. With none, the
                // menu is not opened.
                if (mcMMOMultiplier.getExperienceHandler().getAllOf(experienceMultiplier -> experienceMultiplier.isApplicable((Player) commandSender)).size() == 0) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-none-active")));
                    return true;
                }
                new ActiveExperienceMultipliersGui(mcMMOMultiplier, mcMMOMultiplier.getExperienceHandler(), (Player) commandSender).open();
                break;

            case "quiet":
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-must-be-player")));
                    return true;
                }
                if (!commandSender.hasPermission(Permissions.QUIET)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }

                // Toggles the sender's UUID string in the opted-out list: it is added when absent
                // and removed when present. The reply then picks its key from the new state, so
                // adding the UUID sends the enable message.
                List<String> optedOutUsers = mcMMOMultiplier.getConfig().getStringList("opted-out-users-received-message");
                if (!optedOutUsers.contains(((Player) commandSender).getUniqueId().toString())) {
                    optedOutUsers.add(((Player) commandSender).getUniqueId().toString());
                } else {
                    optedOutUsers.remove(((Player) commandSender).getUniqueId().toString());
                }

                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString(optedOutUsers.contains(((Player) commandSender).getUniqueId().toString()) ? "multiplier-quiet-enable-success" : "multiplier-quiet-disable-success")));
                // The edited list is written back into the config, saved to disk and reloaded, so
                // the change lasts past a restart.
                mcMMOMultiplier.getConfig().set("opted-out-users-received-message", optedOutUsers);
                mcMMOMultiplier.saveConfig();
                mcMMOMultiplier.reloadConfig();
                break;
            case "tip":
                // Tipping is refused before the sender type or permission is checked when the
                // Vault dependency is unavailable or tipping-enabled is false.
                if (!(mcMMOMultiplier.getDependencies().get(DependencyType.VAULT).isAvailable()) || !mcMMOMultiplier.getConfig().getBoolean("tipping-enabled")) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipping-not-enabled")));
                    return true;
                }
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-must-be-player")));
                    return true;
                }
                if (!commandSender.hasPermission(Permissions.TIP)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is tip <player>. The target may be offline, since the name is
                // resolved as an offline player.
                if (arguments.length != 2) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }
                // The remaining checks and the money transfer run inside the callback that
                // receives the looked-up player, so the replies come from there and not from
                // onCommand.
                Players.getOffline(mcMMOMultiplier, arguments[1], offlinePlayer -> {
                    // Matching by UUID stops a player from tipping themselves under any spelling
                    // of their name.
                    if (offlinePlayer.getUniqueId().equals(((Player) commandSender).getUniqueId())) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipping-cannot-tip-self")));
                        return;
                    }
                    if (!offlinePlayer.hasPlayedBefore()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-never-played")));
                        return;
                    }

                    Optional<MultiplierPlayer> searchedMultiplierPlayerTip = mcMMOMultiplier.getExperienceHandler().getMultiplierForm(offlinePlayer.getUniqueId());
                    if (!searchedMultiplierPlayerTip.isPresent()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipping-has-no-multiplier")).replace("%player%", offlinePlayer.getName()));
                        return;
                    }

                    MultiplierPlayer multiplierPlayerTip = searchedMultiplierPlayerTip.get();
                    // A tip is only allowed while the target has at least one GLOBAL multiplier
                    // that has started; individual ones and ones not yet started do not count.
                    if (!multiplierPlayerTip.getMultipliers().stream().anyMatch(experienceMultiplier -> experienceMultiplier.getMultiplierType() == MultiplierType.GLOBAL && experienceMultiplier.isStarted())) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipping-has-no-multiplier")).replace("%player%", offlinePlayer.getName()));
                        return;
                    }

                    double tipAmount = mcMMOMultiplier.getConfig().getDouble("tipping-amount");
                    VaultDependency vaultDependency = (VaultDependency) mcMMOMultiplier.getDependencies().get(DependencyType.VAULT);
                    Player sender = (Player) commandSender;
                    // The balance check comes before the check for a repeated tip, so a player
                    // without enough money gets the money message even if they already tipped.
                    if (!vaultDependency.getEconomy().has(sender, tipAmount)) {
                        sender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipper-not-enough-money"))
                                .replace("%owner%", offlinePlayer.getName())
                                .replace("%amount%", Double.toString(tipAmount))
                        );
                        return;
                    }
                    // Tippers are tracked per record, so each player can tip a given owner once
                    // for as long as the UUID stays in that set.
                    if (multiplierPlayerTip.getTippers().contains(sender.getUniqueId())) {
                        sender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipper-already-tipped")).replace("%owner%", offlinePlayer.getName()));
                        return;
                    }
                    // The sender is charged first and the owner is paid after, both with the same
                    // tipAmount from config.
                    vaultDependency.getEconomy().withdrawPlayer(sender, tipAmount);
                    sender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tipped-successful")).replace("%owner%", offlinePlayer.getName()).replace("%amount%", Double.toString(tipAmount)));
                    vaultDependency.getEconomy().depositPlayer(offlinePlayer, tipAmount);

                    // Each configured console command gets %tipper%, %owner% and %amount% filled
                    // in and is run as the console after the transfer.
                    mcMMOMultiplier.getConfig().getStringList("tipped-successful-commands").stream()
                            .map(s -> s.replace("%tipper%", sender.getName()).replace("%owner%", offlinePlayer.getName()).replace("%amount%", Double.toString(tipAmount)))
                            .forEach(s -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s));

                    // The tipper is recorded only after the transfer and the commands, so a tip
                    // that fails an earlier check leaves the set unchanged.
                    multiplierPlayerTip.getTippers().add(sender.getUniqueId());
                    // Only an online owner gets a message; getPlayer is used only after isOnline
                    // is confirmed.
                    if (offlinePlayer.isOnline()) {
                        offlinePlayer.getPlayer().sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("tip-received"))
                                .replace("%tipper%", sender.getName())
                                .replace("%amount%", Double.toString(tipAmount)));
                    }
                });

                break;
            case "end":
                if (!commandSender.hasPermission(Permissions.END)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // The layout is end <player> <id>. Unlike remove, the target can be offline, but
                // the id must belong to a multiplier that is running.
                if (arguments.length != 3 || !isValidInteger(arguments[2])) {
                    commandSender.sendMessage(mcMMOMultiplier.getConfig().getStringList("command-usage")
                            .stream()
                            .map(Texts::color)
                            .collect(Collectors.joining("\n"))
                    );
                    return true;
                }

                Players.getOffline(mcMMOMultiplier, arguments[1], offlinePlayer -> {
                    if (!offlinePlayer.hasPlayedBefore()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-never-played")).replace("%player%", arguments[1]));
                        return;
                    }
                    Optional<MultiplierPlayer> searchedMultiplierPlayerEnd = mcMMOMultiplier.getExperienceHandler().getMultiplierForm(offlinePlayer.getUniqueId());
                    if (!searchedMultiplierPlayerEnd.isPresent()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multipliers")).replace("%player%", offlinePlayer.getName()));
                        return;
                    }

                    MultiplierPlayer multiplierPlayerEnd = searchedMultiplierPlayerEnd.get();
                    // Parsing is done inside the callback but is safe, because isValidInteger
                    // already accepted this string before the lookup.
                    int idEnd = Integer.parseInt(arguments[2]);

                    // findFirst takes the first multiplier with the id, so only that one is ended
                    // even if more share it.
                    Optional<ExperienceMultiplier> searchedMultiplier = multiplierPlayerEnd.getMultipliers().stream().filter(experienceMultiplier -> experienceMultiplier.getId() == idEnd).findFirst();
                    if (!searchedMultiplier.isPresent()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("player-has-no-multiplier-of-id"))
                                .replace("%player%", offlinePlayer.getName())
                                .replace("%id%", Integer.toString(idEnd)));
                        return;
                    }

                    ExperienceMultiplier experienceMultiplier = searchedMultiplier.get();
                    // A multiplier that has not started cannot be ended here; the remove
                    // subcommand is the one that drops those.
                    if (!experienceMultiplier.isStarted()) {
                        commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-not-running").replace("%player%", offlinePlayer.getName())));
                        return;
                    }

                    // The multiplier is taken off the player's list before end() runs on it.
                    multiplierPlayerEnd.removeMultiplier(experienceMultiplier);
                    experienceMultiplier.end();
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("multiplier-ended").replace("%player%", offlinePlayer.getName())));
                    // collapse needs an online Player, so for an offline target the work stops
                    // after the reply.
                    if (!offlinePlayer.isOnline()) return;
                    ExperienceMultiplierGuiHolder.collapse(offlinePlayer.getPlayer());
                });
                break;
            case "reload":
                if (!commandSender.hasPermission(Permissions.RELOAD)) {
                    commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-no-permission")));
                    return true;
                }
                // Open menus are collapsed before the reload so none stays open with old config
                // text. The reloaded config is then saved back to disk.
                ExperienceMultiplierGuiHolder.collapseAll();
                mcMMOMultiplier.reloadConfig();
                mcMMOMultiplier.saveConfig();
                commandSender.sendMessage(Texts.color(mcMMOMultiplier.getConfig().getString("command-reload-successful")));
                break;
        }

        // Every case that ends in break reaches this line after it was handled, so true keeps
        // Bukkit from adding the command's usage text from plugin.yml.
        return true;
    }

    /**
     * Accepts only whole numbers above zero. Zero, negatives, decimals and values beyond int range
     * are rejected, because parseInt throws on the last two; for example, "0" and "2.5" both give
     * false.
     */
    private boolean isValidInteger(String input) {
        try {
            return Integer.parseInt(input) > 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Accepts values of at least 1, so "1" and "1.5" pass while "0.5" fails; text that does not
     * parse is rejected through the caught exception.
     */
    private boolean isValidDouble(String input) {
        try {
            return Double.parseDouble(input) >= 1;
        } catch (NumberFormatException exception) {
            return false;
        }
    }
}
