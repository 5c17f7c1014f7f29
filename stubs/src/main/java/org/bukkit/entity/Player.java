// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity {
    private final UUID id = UUID.randomUUID();
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, boolean op, Location location) { super(name, op); this.location = location; }

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return location.clone(); }

    public PlayerInventory getInventory() { return inventory; }

    /** The stand-in's inventory is its state: there is no client to resend it to. */
    public void updateInventory() {}
}
