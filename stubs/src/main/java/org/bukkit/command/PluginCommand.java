// Stand-in for the Bukkit API class org.bukkit.command.PluginCommand (Spigot 1.12.2): a command of
// a plugin's plugin.yml, run by its executor. As in Bukkit, a false result sends the usage.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usageMessage, Plugin owner) {
        super(name, usageMessage);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws here for a disabled plugin; this returns false instead.
        if (!this.owningPlugin.isEnabled() || this.executor == null) {
            return false;
        }
        boolean success = this.executor.onCommand(sender, this, commandLabel, args);
        if (!success && !this.getUsage().isEmpty()) {
            for (String line : this.getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return this.owningPlugin;
    }
}
