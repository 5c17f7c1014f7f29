// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    public Block getBlock() { return new Block(new Location(world, getBlockX(), getBlockY(), getBlockZ())); }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    /**
     * Prints "world(x, y, z)" to two decimals, unlike Bukkit's Location{world=…,x=…} text.
     */
    @Override
    public String toString() { return String.format(Locale.ROOT, "%s(%.2f, %.2f, %.2f)", world.getName(), x, y, z); }
}
