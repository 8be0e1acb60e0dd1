/* Bukkit API のスタンドイン */
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** なければ null。別の型で保存されていれば IllegalArgumentException */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
