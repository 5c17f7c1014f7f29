// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() { return mainHand; }

    public void setItemInMainHand(ItemStack stack) { mainHand = stack == null ? new ItemStack(Material.AIR) : stack; }
}
