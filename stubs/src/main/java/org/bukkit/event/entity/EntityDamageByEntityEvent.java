/* Bukkit API のスタンドイン */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent {
    private final Entity damager;
    private final Entity damagee;
    private boolean cancelled;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        this.damager = damager;
        this.damagee = damagee;
    }

    public Entity getEntity() { return damagee; }

    public Entity getDamager() { return damager; }

    /**
     * Stored but never readable here, unlike Bukkit's isCancelled.
     */
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
