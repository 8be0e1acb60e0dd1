/* Bukkit API のスタンドイン */
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    /**
     * Only a few Bukkit materials.
     */
    AIR, DIAMOND_HELMET, STICK, COMPASS, GUNPOWDER, LEATHER_BOOTS, FEATHER, COBWEB;

    public BlockData createBlockData() { return () -> this; }
}
