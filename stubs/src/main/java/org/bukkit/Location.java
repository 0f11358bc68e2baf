// Stand-in for the Bukkit API class org.bukkit.Location (Spigot 1.12.2): a point in a world, by
// the world's name.
package org.bukkit;

/**
 * Bukkit's Location holds a World, not a world name.
 */
public class Location {

    private final String world;
    private final double x;
    private final double y;
    private final double z;

    public Location(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return this.world + " " + this.x + "," + this.y + "," + this.z;
    }
}
