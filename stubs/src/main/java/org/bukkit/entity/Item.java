// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item entity. */
public class Item {
    private final ItemStack stack;
    private Location location;
    private boolean gravity = true, invulnerable, unlimitedLifetime, glowing, removed;
    private int pickupDelay = 10;

    public Item(Location location, ItemStack stack) { this.location = location; this.stack = stack; }

    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public void setPickupDelay(int ticks) { pickupDelay = ticks; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void setUnlimitedLifetime(boolean unlimited) { unlimitedLifetime = unlimited; }

    public void setGlowing(boolean glowing) { this.glowing = glowing; }

    /**
     * Only stores a copy of the target; unlike Bukkit, where teleport returns whether it
     * succeeded, this returns nothing and moves nothing in a world.
     */
    public void teleport(Location to) { location = to.clone(); }

    public void remove() { removed = true; }

    public boolean isDead() { return removed; }

    public boolean isValid() { return !removed; }

    @Override
    public String toString() {
        return stack + " at " + location + " gravity=" + gravity + " pickupDelay=" + pickupDelay + " invulnerable="
                + invulnerable + " unlimitedLifetime=" + unlimitedLifetime + " glowing=" + glowing + " removed=" + removed;
    }
}
