// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return !meta.isEmpty(); }

    /**
     * Returns the stack's own meta, so edits apply at once; Bukkit returns a copy that only
     * setItemMeta writes back.
     */
    public ItemMeta getItemMeta() { return meta; }

    /** Same type and same meta; the amount is not compared. */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && meta.equals(other.meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta.displayName = meta.displayName;
        copy.meta.lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        copy.meta.customModelData = meta.customModelData;
        return copy;
    }

    /** The form a configuration file stores it in, marked by the key "==". */
    public Map<String, Object> serialize() {
        // Unlike Bukkit, where the configuration writer adds the "==" key and meta is nested under
        // "meta", this map holds both itself.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", "ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.displayName != null) map.put("display-name", meta.displayName);
        if (meta.lore != null) map.put("lore", meta.lore);
        if (meta.customModelData != null) map.put("custom-model-data", meta.customModelData);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), map.get("amount") instanceof Number n ? n.intValue() : 1);
        stack.meta.displayName = (String) map.get("display-name");
        stack.meta.lore = (List<String>) map.get("lore");
        stack.meta.customModelData = (Integer) map.get("custom-model-data");
        return stack;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta.displayName == null ? "" : " '" + meta.displayName + "'")
                + (meta.hasLore() ? " lore " + meta.lore : "") + (meta.customModelData == null ? "" : " model " + meta.customModelData);
    }
}
