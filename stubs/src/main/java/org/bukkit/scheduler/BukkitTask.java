/* Bukkit API のスタンドイン */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
