/* Bukkit API のスタンドイン */
package org.bukkit.event.entity;

public class FoodLevelChangeEvent {
    /**
     * Final here; Bukkit's event offers setFoodLevel.
     */
    private final int level;
    private boolean cancelled;

    public FoodLevelChangeEvent(int level) { this.level = level; }

    public int getFoodLevel() { return level; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
