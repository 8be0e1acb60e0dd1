/* Bukkit API のスタンドイン */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** 遅延と間隔はサーバー tick（1秒に20）で数える */
public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
