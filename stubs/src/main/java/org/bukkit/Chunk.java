// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x, z;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public void setForceLoaded(boolean forced) { world.setChunkForceLoaded(x, z, forced); }
}
