/*
 * Drives one boss bar that shows the time left in a round of fixed length. createBossBar must run
 * first, because the other methods all use the bar it builds. Each update rewrites the m:ss title,
 * the share of time left and the color.
 */
package a03;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * BossBar残り時間表示
 */
public class DorokeiBossBarManager {
    private final int totalSeconds;
    private BossBar bossBar;

    public DorokeiBossBarManager(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void createBossBar() {
        bossBar = Bukkit.createBossBar(title(totalSeconds), BarColor.GREEN, BarStyle.SOLID);
    }

    public void addPlayer(Player p) {
        bossBar.addPlayer(p);
    }

    /**
     * 残り時間・進み具合を更新し、残り60秒で黄、30秒で赤にする
     */
    public void updateBossBar(int timeLeft) {
        bossBar.setTitle(title(timeLeft));
        // For example, 45 of 180 seconds gives 0.25. The clamp keeps values outside 0 to 1, such
        // as a negative time, from reaching setProgress, which rejects them.
        bossBar.setProgress(Math.max(0.0, Math.min(1.0, (double) timeLeft / totalSeconds)));
        bossBar.setColor(timeLeft <= 30 ? BarColor.RED : timeLeft <= 60 ? BarColor.YELLOW : BarColor.GREEN);
    }

    public void removeBossBar() {
        bossBar.removeAll();
    }

    private String title(int seconds) {
        return ChatColor.AQUA + "ドロケイ 残り時間 " + ChatColor.WHITE + String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
