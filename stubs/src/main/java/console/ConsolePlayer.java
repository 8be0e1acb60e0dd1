/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/**
 * プレイヤー。プレイヤーに届いたもの（チャット、タイトル、アクションバー、音、パーティクル、テレポート、
 * ポーションエフェクトの増減）を名前つきで1行ずつ標準出力に出し、seen にも残す。
 */
public class ConsolePlayer implements Player {
    /** このプレイヤーに届いた行（色コードなし） */
    public final List<String> seen = new ArrayList<>();
    final ConsoleInventory inventory = new ConsoleInventory();
    private final ConsoleServer server;
    private final String name;
    private final UUID id;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    private Location location;
    private boolean glowing;
    private int food = 20;
    private Scoreboard scoreboard;
    Snowball lastProjectile;

    ConsolePlayer(ConsoleServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.scoreboard = server.getMainScoreboard();
    }

    /** 届いたものを1行出す */
    void tell(String kind, String text) {
        String line = "[" + name + "] " + kind + ": " + text.replaceAll("\u00a7.", "");
        seen.add(line);
        System.out.println(line);
    }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return server.online.get(name) == this; }

    @Override
    public void sendMessage(String message) { tell("chat", message); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        tell("title", title + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent component) {
                tell(position == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", component.toPlainText());
            }
        };
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), server.currentTick + effect.getDuration());
        tell("effect+", effect.getType() + " " + effect.getAmplifier() + " (" + effect.getDuration() + " ticks)");
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            effectEnds.remove(type);
            tell("effect-", type.toString());
        }
    }

    /** 時間の切れたエフェクトを外す */
    void expireEffects() {
        effectEnds.forEach((type, end) -> {
            if (end <= server.currentTick) {
                effects.remove(type);
                tell("effect-", type.toString());
            }
        });
        effectEnds.values().removeIf(end -> end <= server.currentTick);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    /**
     * Does nothing in this stub, so health never changes, unlike Bukkit, which sets the player's
     * health.
     */
    @Override
    public void setHealth(double health) {
    }

    /**
     * Always 20 in this stub, whereas Bukkit reads the player's max-health attribute.
     */
    @Override
    public double getMaxHealth() { return 20; }

    @Override
    public void setFoodLevel(int value) { food = value; }

    /**
     * Ignored in this stub, unlike Bukkit, which sets saturation.
     */
    @Override
    public void setSaturation(float value) {
    }

    /**
     * Ignored here, unlike Bukkit, which sets the experience bar.
     */
    @Override
    public void setExp(float exp) {
    }

    /**
     * Ignored here, unlike Bukkit, which sets the level.
     */
    @Override
    public void setLevel(int level) {
    }

    /**
     * This always moves the player and returns true without firing a teleport event. In Bukkit, a
     * cancelled PlayerTeleportEvent leaves the player in place and returns false.
     */
    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        tell("teleport", location.toString());
        return true;
    }

    /** move で動く（テレポートではない） */
    void moveTo(Location to) { location = to.clone(); }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        tell("sound", sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        particle(particle, at, count, null);
    }

    void particle(Particle particle, Location at, int count, Object data) {
        tell("particle", particle + (data instanceof BlockData b ? "(" + b.getMaterial() + ")" : "") + " x"
                + count + " at " + at);
    }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public void setCompassTarget(Location target) {
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    @Override
    public void setGlowing(boolean flag) { glowing = flag; }

    /**
     * Ignores the requested class and always makes a Snowball that is in no world, so asking for a
     * type a Snowball is not fails in the cast. Bukkit spawns the requested type.
     */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        UUID snowballId = UUID.randomUUID();
        lastProjectile = new Snowball() {
            @Override
            public UUID getUniqueId() {
                return snowballId;
            }

            @Override
            public void setGlowing(boolean flag) {
            }

            @Override
            public void setVelocity(Vector velocity) {
                tell("throws", "Snowball " + velocity);
            }
        };
        return projectile.cast(lastProjectile);
    }

    int getFoodLevel() { return food; }

    /** show の表示: 位置、持ち物、エフェクト、サイドバー、見えているボスバー */
    public String show() {
        StringBuilder s = new StringBuilder(name + " @ " + location.getWorld() + " " + location + ", food " + food
                + (glowing ? ", glowing" : "") + "\n");
        s.append(inventory.show());
        effects.forEach((type, e) -> s.append("  effect: ").append(type).append(" ").append(e.getAmplifier())
                .append(" (").append(effectEnds.get(type) - server.currentTick).append(" ticks left)\n"));
        s.append(((ConsoleScoreboard) scoreboard).show());
        server.bossBars.stream().filter(bar -> bar.players.contains(this)).forEach(bar -> s.append(bar.show()));
        return s.toString().replaceAll("\u00a7.", "");
    }
}
