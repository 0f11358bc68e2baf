// Stand-in for the Bukkit API class org.bukkit.command.Command (Spigot 1.12.2): a named command
// with its usage text.
package org.bukkit.command;

public abstract class Command {

    private final String name;
    private String usageMessage;

    protected Command(String name, String usageMessage) {
        this.name = name;
        this.usageMessage = usageMessage == null ? "" : usageMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return this.name;
    }

    public String getUsage() {
        return this.usageMessage;
    }
}
