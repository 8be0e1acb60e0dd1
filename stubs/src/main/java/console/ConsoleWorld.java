/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;

/**
 * 名前を持つワールド。パーティクルは同じワールドの32ブロック以内、音は 16×音量 ブロック以内のプレイヤーに届く。
 */
class ConsoleWorld implements World {
    private final ConsoleServer server;
    private final String name;

    ConsoleWorld(ConsoleServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        for (ConsolePlayer p : server.getOnlinePlayers()) {
            if (p.getWorld() == this && p.getLocation().distance(location) <= 32) {
                // Offsets and extra are dropped here, whereas Bukkit uses them to scatter the
                // particles and set their speed.
                p.particle(particle, location, count, data);
            }
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (ConsolePlayer p : server.getOnlinePlayers()) {
            if (p.getWorld() == this && p.getLocation().distance(location) <= 16 * Math.max(1, volume)) {
                p.playSound(location, sound, volume, pitch);
            }
        }
    }

    @Override
    public String toString() { return name; }
}
