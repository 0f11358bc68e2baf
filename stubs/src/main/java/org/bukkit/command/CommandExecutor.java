// Stand-in for the Bukkit API interface org.bukkit.command.CommandExecutor (Spigot 1.12.2).
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
