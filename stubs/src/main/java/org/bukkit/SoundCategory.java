// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit;

public enum SoundCategory { MASTER, PLAYERS, BLOCKS, AMBIENT, HOSTILE }
