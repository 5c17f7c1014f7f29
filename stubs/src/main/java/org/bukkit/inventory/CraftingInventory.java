// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.inventory;

/** A 3x3 crafting grid and its result slot. */
public class CraftingInventory {
    private ItemStack[] matrix = new ItemStack[9];
    private ItemStack result;

    public ItemStack[] getMatrix() { return matrix; }

    public void setMatrix(ItemStack[] matrix) { this.matrix = matrix; }

    public ItemStack getResult() { return result; }

    public void setResult(ItemStack result) { this.result = result; }
}
