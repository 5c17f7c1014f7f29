// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public enum Material {
    AIR, STONE, STICK, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, NETHER_STAR, DIAMOND_SWORD, DIAMOND_BLOCK,
    TOTEM_OF_UNDYING, ENCHANTED_GOLDEN_APPLE, BEACON
}
