/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** タイトル、進み具合、色、見ているプレイヤーを持つボスバー */
class ConsoleBossBar implements BossBar {
    final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;
    private BarColor color;

    ConsoleBossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    @Override
    public void setTitle(String title) { this.title = title; }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public void setColor(BarColor color) { this.color = color; }

    /**
     * A player added twice is listed twice here, unlike Bukkit, which ignores a repeated add.
     */
    @Override
    public void addPlayer(Player player) { players.add(player); }

    @Override
    public void removeAll() { players.clear(); }

    String show() { return String.format("  bossbar: %s (%.2f, %s)%n", title, progress, color); }
}
