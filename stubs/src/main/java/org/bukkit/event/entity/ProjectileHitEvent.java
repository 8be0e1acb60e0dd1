/* Bukkit API のスタンドイン */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

/**
 * No hit block, unlike Bukkit's getHitBlock.
 */
public class ProjectileHitEvent {
    private final Projectile projectile;
    private final Entity hitEntity;

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity) {
        this.projectile = projectile;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() { return projectile; }

    public Entity getHitEntity() { return hitEntity; }
}
