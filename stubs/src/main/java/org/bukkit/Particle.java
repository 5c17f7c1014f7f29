// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public enum Particle {
    SONIC_BOOM, DUST, FLAME, SOUL_FIRE_FLAME, END_ROD, PORTAL, ENCHANT, HEART, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }

        @Override
        public String toString() { return color + " size " + size; }
    }
}
