/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** 目的（Objective）ごとに表示名、表示場所、行とスコアを持つスコアボード */
class ConsoleScoreboard implements Scoreboard {
    private final Map<String, ConsoleObjective> objectives = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        ConsoleObjective objective = new ConsoleObjective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(String name) { return objectives.get(name); }

    /** サイドバーの表題と、スコアの大きい順の行 */
    String show() {
        StringBuilder s = new StringBuilder();
        for (ConsoleObjective o : objectives.values()) {
            if (o.slot == DisplaySlot.SIDEBAR) {
                s.append("  sidebar: ").append(o.displayName).append("\n");
                o.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                        .forEach(e -> s.append("    ").append(e.getKey()).append("\n"));
            }
        }
        return s.toString();
    }

    private final class ConsoleObjective implements Objective {
        private final String name;
        private final String displayName;
        private final Map<String, Integer> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        ConsoleObjective(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }

        /**
         * Unregistering again, or using the objective afterwards, passes silently here. Bukkit
         * throws IllegalStateException for an unregistered objective.
         */
        @Override
        public void unregister() {
            objectives.remove(name);
        }
    }
}
