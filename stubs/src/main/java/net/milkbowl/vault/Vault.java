// Stand-in for Vault's plugin class net.milkbowl.vault.Vault, named "Vault".
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
