/* Bukkit API のスタンドイン */
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);

    /** 0.0 から 1.0 まで。範囲外は IllegalArgumentException */
    void setProgress(double progress);

    void setColor(BarColor color);

    void addPlayer(Player player);

    void removeAll();
}
