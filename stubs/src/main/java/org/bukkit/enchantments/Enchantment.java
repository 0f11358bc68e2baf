// Stand-in for the Bukkit API class org.bukkit.enchantments.Enchantment (Spigot 1.12.2): the
// enchantment the plugin uses for a glow.
package org.bukkit.enchantments;

public abstract class Enchantment {

    public static final Enchantment DURABILITY = new Enchantment("DURABILITY") {
    };

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
