/* Bukkit API のスタンドイン */
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Snowball extends Projectile {
    void setVelocity(Vector velocity);
}
