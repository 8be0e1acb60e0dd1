/* Bukkit API のスタンドイン */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public boolean hasItemMeta() { return meta != null; }

    /** まだメタがなければ新しい空のメタ（setItemMeta で保存される） */
    public ItemMeta getItemMeta() { return meta != null ? meta : new Meta(); }

    /**
     * Keeps the given object itself, and getItemMeta then returns that same object, so later edits
     * change the stack without another setItemMeta. Bukkit copies the meta in both directions.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return type + (meta != null && meta.getDisplayName() != null ? " " + meta.getDisplayName() : "");
    }

    /** 表示名・説明文・NamespacedKey で引くデータを持つメタ */
    private static final class Meta implements ItemMeta, PersistentDataContainer {
        private final Map<NamespacedKey, Object> data = new HashMap<>();
        private String displayName;
        private List<String> lore;

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            data.put(key, value);
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = data.get(key);
            if (value != null && !type.getComplexType().isInstance(value)) {
                throw new IllegalArgumentException(key + " は " + type.getComplexType().getSimpleName() + " ではない");
            }
            return type.getComplexType().cast(value);
        }
    }
}
