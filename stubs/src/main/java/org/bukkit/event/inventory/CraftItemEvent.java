// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent {
    private final HumanEntity who;
    private final Recipe recipe;
    private final CraftingInventory inventory;
    private boolean cancelled;

    public CraftItemEvent(HumanEntity who, Recipe recipe, CraftingInventory inventory) {
        this.who = who; this.recipe = recipe; this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() { return who; }

    public Recipe getRecipe() { return recipe; }

    public CraftingInventory getInventory() { return inventory; }

    public boolean isCancelled() { return cancelled; }

    /**
     * Only stores the flag; unlike Bukkit, nothing here stops the craft.
     */
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
