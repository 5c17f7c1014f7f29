// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    /** Force-loaded chunks as "x,z". */
    public final Set<String> forcedChunks = new TreeSet<>();
    /** The particles spawned since the server's last tick began. */
    public final List<String> particles = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public void setChunkForceLoaded(int x, int z, boolean forced) {
        if (forced ? forcedChunks.add(x + "," + z) : forcedChunks.remove(x + "," + z)) {
            Bukkit.server.print("chunk " + name + " " + x + "," + z + (forced ? " force-loaded" : " released"));
        }
    }

    public Chunk getChunkAt(Location location) {
        return new Chunk(this, location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        Bukkit.server.print("sound " + sound + " " + category + " at " + location);
    }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Item(location.clone(), stack.clone());
        Bukkit.server.items.add(item);
        Bukkit.server.print("drop " + stack + " at " + location);
        return item;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) { return dropItem(location, stack); }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null, false);
    }

    /**
     * Records any data object, where Bukkit throws when the data does not fit the particle, such
     * as DUST without DustOptions; offsets, extra and force are dropped.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data, boolean force) {
        particles.add(particle + " count " + count + " at " + location + (data == null ? "" : " " + data));
    }
}
