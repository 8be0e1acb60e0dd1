/* Bukkit API のスタンドイン */
package org.bukkit.scoreboard;

/**
 * Only SIDEBAR of Bukkit's slots.
 */
public enum DisplaySlot {
    SIDEBAR
}
