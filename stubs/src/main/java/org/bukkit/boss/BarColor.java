/* Bukkit API のスタンドイン */
package org.bukkit.boss;

/**
 * Only three of Bukkit's seven bar colors.
 */
public enum BarColor {
    GREEN, YELLOW, RED
}
