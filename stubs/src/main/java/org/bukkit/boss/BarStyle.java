/* Bukkit API のスタンドイン */
package org.bukkit.boss;

/**
 * Only SOLID of Bukkit's five styles.
 */
public enum BarStyle {
    SOLID
}
