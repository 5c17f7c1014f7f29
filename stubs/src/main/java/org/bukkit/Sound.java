// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public enum Sound {
    ENTITY_WARDEN_EMERGE, ENTITY_ENDER_DRAGON_GROWL, BLOCK_GLASS_BREAK, BLOCK_ANVIL_LAND, ENTITY_WITHER_DEATH,
    ENTITY_LIGHTNING_BOLT_THUNDER, ENTITY_PLAYER_LEVELUP
}
