/*
 * Gives a capture-and-rescue game its sights and sounds. These are a 3-2-1 countdown title for
 * everyone online, flames and a light column at the jail, a particle and heartbeat that only one
 * cop perceives, bursts on capture and rescue, and glowing while jailed. Only the countdown is
 * scheduled, through the kept plugin. Every other method acts at once on what it is given and
 * keeps no state, so a glow lasts until removeJailEffects is called.
 */
package a03;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 捕獲/救出/追跡エフェクト・カウントダウン・牢獄の演出
 */
public class DorokeiEffectManager {
    private final JavaPlugin plugin;

    public DorokeiEffectManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * 3, 2, 1 を1秒ごとに全員へ表示し、終わったら onFinish を1回実行。そのタスクを返す
     */
    public BukkitRunnable playCountdown(Runnable onFinish) {
        // The task runs at once and then every 20 ticks. Its first three runs show 3, 2 and 1. The
        // fourth run finds 0, cancels the task and runs onFinish once, about 60 ticks after the
        // start.
        BukkitRunnable countdown = new BukkitRunnable() {
            int count = 3;

            @Override
            public void run() {
                if (count == 0) {
                    cancel();
                    onFinish.run();
                    return;
                }
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendTitle(ChatColor.GOLD + "" + count, "", 0, 20, 0);
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                }
                count--;
            }
        };
        countdown.runTaskTimer(plugin, 0L, 20L);
        return countdown;
    }

    /**
     * 牢獄の周りの炎
     */
    public void spawnJailParticles(Location jail) {
        jail.getWorld().spawnParticle(Particle.FLAME, jail.clone().add(0, 0.2, 0), 20, 1.5, 0.1, 1.5, 0.01);
    }

    /**
     * 牢獄の上に立ち上る光の柱
     */
    public void spawnJailBeacon(Location jail) {
        jail.getWorld().spawnParticle(Particle.END_ROD, jail.clone().add(0, 5, 0), 20, 0.1, 2.5, 0.1, 0.0);
    }

    /**
     * 警官から市民の方向へ2ブロック先に、警官にだけ見えるパーティクル
     */
    public void spawnTrackingParticle(Player civilian, Player cop) {
        Location from = cop.getLocation();
        Location to = civilian.getLocation();
        double dist = from.distance(to);
        if (dist == 0) return;
        // The step is capped at 2 blocks. Ten blocks apart gives 0.2, which puts the point 2
        // blocks along and 1 up. Closer than 2 blocks, the point sits on the civilian. Zero
        // distance returns early, which avoids dividing by zero.
        double step = Math.min(2.0, dist) / dist;
        Location at = from.clone().add((to.getX() - from.getX()) * step, 1.0 + (to.getY() - from.getY()) * step,
                (to.getZ() - from.getZ()) * step);
        // Spawned through the Player, not the World, so only the cop's client shows it.
        cop.spawnParticle(Particle.SOUL_FIRE_FLAME, at, 3, 0.1, 0.1, 0.1, 0.0);
    }

    /**
     * 警官にだけ聞こえる心音（近いほど大きい）
     */
    public void playHeartbeatSound(Player cop, Location target) {
        // The sound gets 1/50 quieter per block, with a floor of 0.1. At 10 blocks it is 0.8, and
        // at 45 blocks or more it is 0.1.
        float volume = (float) Math.max(0.1, 1.0 - cop.getLocation().distance(target) / 50.0);
        cop.playSound(cop.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, volume, 1.0f);
    }

    public void playCaptureEffect(Player victim) {
        burst(victim, Particle.ANGRY_VILLAGER, Sound.ENTITY_IRON_GOLEM_ATTACK);
    }

    public void playRescueEffect(Player victim, Player rescuer) {
        burst(victim, Particle.HEART, Sound.ENTITY_PLAYER_LEVELUP);
        burst(rescuer, Particle.HEART, Sound.ENTITY_PLAYER_LEVELUP);
    }

    /**
     * 牢獄にいる間は発光
     */
    public void applyJailEffects(Player p) {
        p.setGlowing(true);
    }

    public void removeJailEffects(Player p) {
        p.setGlowing(false);
    }

    private void burst(Player p, Particle particle, Sound sound) {
        p.getWorld().spawnParticle(particle, p.getLocation().add(0, 1, 0), 15, 0.5, 0.5, 0.5, 0.0);
        p.getWorld().playSound(p.getLocation(), sound, 1.0f, 1.0f);
    }
}
