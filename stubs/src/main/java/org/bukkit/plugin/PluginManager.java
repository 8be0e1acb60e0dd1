/* Bukkit API のスタンドイン */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** listener の @EventHandler メソッドにイベントを渡すよう登録する */
    void registerEvents(Listener listener, Plugin plugin);
}
