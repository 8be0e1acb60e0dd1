/* Bukkit API のスタンドイン */
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();

    void setGlowing(boolean flag);
}
