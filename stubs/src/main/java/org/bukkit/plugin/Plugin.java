/* Bukkit API のスタンドイン */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    void onEnable();

    Logger getLogger();
}
