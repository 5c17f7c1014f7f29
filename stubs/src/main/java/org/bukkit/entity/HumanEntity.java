// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class HumanEntity extends CommandSender {
    public HumanEntity(String name, boolean op) { super(name, op); }
}
