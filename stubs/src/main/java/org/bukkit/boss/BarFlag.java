/* Bukkit API のスタンドイン */
package org.bukkit.boss;

/**
 * Empty, unlike Bukkit, which has three flags.
 */
public enum BarFlag {
}
