/* Bukkit API のスタンドイン */
package org.bukkit.event;

public interface Listener {
}
