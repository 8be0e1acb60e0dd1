/*
 * Gives each tracked player a private sidebar scoreboard, keyed by UUID in boards.
 * createScoreboard starts one that shows only the role, and updateScoreboard redraws it with the
 * time left and the counts of escaped and caught civilians. removeScoreboard or removeAll stop
 * tracking players and switch them back to the main scoreboard. Every redraw goes through
 * setLines.
 */
package a03;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Scoreboard統計情報（サイドバー: 役割・残り時間・逃走中/捕獲済みの市民）
 */
public class DorokeiScoreboardManager {
    private static final String OBJECTIVE = "dorokei";

    // サイドバーを出しているプレイヤーごとのScoreboard
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public DorokeiScoreboardManager(DorokeiGame game) {
    }

    /**
     * 役割だけのサイドバーを表示
     */
    public void createScoreboard(Player p, String role) {
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        // A second call for the same player replaces the stored board.
        boards.put(p.getUniqueId(), board);
        setLines(board, ChatColor.YELLOW + "役割: " + ChatColor.WHITE + role);
        p.setScoreboard(board);
    }

    /**
     * サイドバーを更新（サイドバーを出していないプレイヤーは対象外）
     */
    public void updateScoreboard(Player p, String role, int timeLeft, int totalCivilians, int jailedCount) {
        Scoreboard board = boards.get(p.getUniqueId());
        // Players without a board from createScoreboard are skipped, so updates never give them a
        // sidebar.
        if (board == null) return;
        setLines(board,
                ChatColor.YELLOW + "役割: " + ChatColor.WHITE + role,
                ChatColor.YELLOW + "残り時間: " + ChatColor.WHITE + String.format("%d:%02d", timeLeft / 60, timeLeft % 60),
                ChatColor.GREEN + "逃走中の市民: " + ChatColor.WHITE + (totalCivilians - jailedCount),
                ChatColor.RED + "捕まった市民: " + ChatColor.WHITE + jailedCount);
    }

    /**
     * サーバーのメインScoreboardに戻す
     */
    public void removeScoreboard(Player p) {
        boards.remove(p.getUniqueId());
        p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * サイドバーを出した全プレイヤーをメインScoreboardに戻す
     */
    public void removeAll() {
        for (UUID id : boards.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            }
        }
        boards.clear();
    }

    /**
     * 古い行を残さないよう、Objectiveを作り直して上から順に行を並べる
     */
    private void setLines(Scoreboard board, String... lines) {
        Objective old = board.getObjective(OBJECTIVE);
        // The old objective must go first, because registering a second one under the same name
        // fails.
        if (old != null) old.unregister();
        Objective obj = board.registerNewObjective(OBJECTIVE, Criteria.DUMMY, ChatColor.GOLD + "" + ChatColor.BOLD + "ドロケイ");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        for (int i = 0; i < lines.length; i++) {
            // Scores count down from the number of lines, so four lines get 4, 3, 2, 1. The
            // sidebar sorts by score, highest first, so the given order is kept.
            obj.getScore(lines[i]).setScore(lines.length - i);
        }
    }
}
