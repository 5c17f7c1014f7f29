// Stand-in for the Bukkit API, which no reachable registry serves: only what PoggersRituals calls.
package org.bukkit.inventory;

import java.util.List;
import java.util.Objects;

/** Display name, lore and custom model data; null where unset. */
public class ItemMeta {
    String displayName;
    List<String> lore;
    Integer customModelData;

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    public boolean hasCustomModelData() { return customModelData != null; }

    boolean isEmpty() { return !hasDisplayName() && !hasLore() && !hasCustomModelData(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && Objects.equals(customModelData, m.customModelData);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData); }
}
