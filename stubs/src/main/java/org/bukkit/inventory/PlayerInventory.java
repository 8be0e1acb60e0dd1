/* Bukkit API のスタンドイン */
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    void clear();

    void setHelmet(ItemStack helmet);

    /** 入りきらなかったアイテムを返す */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** 空なら AIR */
    ItemStack getItemInMainHand();
}
