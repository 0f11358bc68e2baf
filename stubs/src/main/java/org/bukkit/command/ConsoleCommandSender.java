// Stand-in for the Bukkit API interface org.bukkit.command.ConsoleCommandSender (Spigot 1.12.2).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
