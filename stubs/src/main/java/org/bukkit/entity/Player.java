/* Bukkit API のスタンドイン */
package org.bukkit.entity;

import java.util.Collection;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends Entity, CommandSender {
    String getName();

    boolean isOnline();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    PlayerInventory getInventory();

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    void setHealth(double health);

    double getMaxHealth();

    void setFoodLevel(int value);

    void setSaturation(float value);

    void setExp(float exp);

    void setLevel(int level);

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    /** このプレイヤーにだけ見えるパーティクル */
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);

    Location getLocation();

    World getWorld();

    void setCompassTarget(Location location);

    void setScoreboard(Scoreboard scoreboard);

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);

    Spigot spigot();

    class Spigot {
        /** ACTION_BAR ならアクションバーに表示する */
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
