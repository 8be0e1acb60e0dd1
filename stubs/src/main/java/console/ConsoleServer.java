/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * オンラインのプレイヤー、リスナー、タスク、ボスバー、スコアボードを持ち、tick を進める。
 */
public class ConsoleServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    private final Map<String, ConsoleWorld> worlds = new HashMap<>();
    final ConsoleWorld world = world("world");
    final Map<String, ConsolePlayer> online = new LinkedHashMap<>();
    final List<ConsoleBossBar> bossBars = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Scoreboard mainScoreboard = new ConsoleScoreboard();
    long currentTick = 0;

    /** その名前のワールド（なければ作る） */
    ConsoleWorld world(String name) { return worlds.computeIfAbsent(name, n -> new ConsoleWorld(this, n)); }

    @Override
    public ConsolePlayer getPlayer(UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<ConsolePlayer> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override
    public int broadcastMessage(String message) {
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        return online.size();
    }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public ScoreboardManager getScoreboardManager() { return this; }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        ConsoleBossBar bar = new ConsoleBossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public Scoreboard getMainScoreboard() { return mainScoreboard; }

    @Override
    public Scoreboard getNewScoreboard() { return new ConsoleScoreboard(); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    /** 引数がこのイベントを受け取れる @EventHandler メソッドすべてにイベントを渡す */
    void callEvent(Object event) {
        // Handlers run in registration order and reflection order, with no EventPriority sorting
        // or ignoreCancelled check. A failing handler aborts the call, wrapped in
        // IllegalStateException. Bukkit instead sorts handlers by priority, logs a handler's
        // exception and carries on.
        for (Listener listener : listeners) {
            for (Method m : listener.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(m.getName() + " が失敗しました", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 makes a task run once here. In Bukkit, runTaskTimer with period 0 repeats
        // every tick.
        Task t = new Task(task, currentTick + Math.max(0, delay), period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** n tick 進める。各 tick で切れたポーションエフェクトを外し、時刻の来たタスクを実行する */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            getOnlinePlayers().forEach(ConsolePlayer::expireEffects);
            for (Task t : List.copyOf(tasks)) {
                if (!t.cancelled && t.nextRun <= currentTick) {
                    t.nextRun = t.period > 0 ? currentTick + t.period : Long.MAX_VALUE;
                    t.cancelled = t.period <= 0;
                    t.task.run();
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable task;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable task, long nextRun, long period) {
            this.task = task;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
