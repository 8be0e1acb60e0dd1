/* Bukkit API のスタンドイン */
package org.bukkit;

public enum Particle {
    LARGE_SMOKE, BLOCK, FLAME, END_ROD, SOUL_FIRE_FLAME, ANGRY_VILLAGER, HEART
}
