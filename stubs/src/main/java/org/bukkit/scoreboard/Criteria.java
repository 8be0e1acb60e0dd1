/* Bukkit API のスタンドイン */
package org.bukkit.scoreboard;

public interface Criteria {
    Criteria DUMMY = new Criteria() { };
}
