// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The console, or a player; an op (and the console) has every permission, anyone else none. */
public class CommandSender {
    private final String name;
    private final boolean op;

    public CommandSender(String name, boolean op) { this.name = name; this.op = op; }

    public String getName() { return name; }

    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }
}
