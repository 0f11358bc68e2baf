// Stand-in for the Bukkit API interface org.bukkit.command.CommandSender (Spigot 1.12.2).
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
