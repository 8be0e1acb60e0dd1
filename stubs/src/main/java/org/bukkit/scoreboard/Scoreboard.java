/* Bukkit API のスタンドイン */
package org.bukkit.scoreboard;

public interface Scoreboard {
    /** 同じ名前がすでにあれば IllegalArgumentException */
    Objective registerNewObjective(String name, Criteria criteria, String displayName);

    /** なければ null */
    Objective getObjective(String name);
}
