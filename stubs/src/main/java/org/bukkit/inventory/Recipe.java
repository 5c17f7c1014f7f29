// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.inventory;

public class Recipe {
    private final ItemStack result;

    public Recipe(ItemStack result) { this.result = result; }

    public ItemStack getResult() { return result.clone(); }
}
