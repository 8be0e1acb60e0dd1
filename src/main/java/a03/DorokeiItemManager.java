/*
 * Builds four game items, tags each with a type string in its persistent data, and turns a
 * right-click use into that type's effect. useItem reads the tag, rejects the use while that
 * player's cooldown for that type is running, runs the effect, and only on success stores the next
 * allowed time. The net item launches a snowball and records it in thrownNets, and onNetHit later
 * consumes that record when the snowball hits a player. cooldowns and thrownNets live only in
 * memory, so the reset methods clear them between rounds.
 */
package a03;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * ドロケイ専用アイテムの管理
 */
public class DorokeiItemManager {
    /**
     * Used to spawn the smoke effects that need a world position, alongside the item key below.
     */
    private final JavaPlugin plugin;
    /**
     * The tag key shared by every create method and getItemType; an item without a value under
     * this key is never treated as a game item.
     */
    private final NamespacedKey itemTypeKey;

    // アイテムタイプ定義
    public static final String ITEM_SMOKE_BOMB = "smoke_bomb";
    /**
     * These strings are written into item data, matched by the switch in useItem and used as
     * cooldown map keys, so changing one stops already-issued items from being recognised.
     */
    public static final String ITEM_DASH_BOOTS = "dash_boots";
    public static final String ITEM_SPRINT_BOOST = "sprint_boost";
    public static final String ITEM_NET_THROW = "net_throw";

    // スキル発動時のクールダウン管理
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    // 投擲中の網管理: 雪玉UUID -> 投げたプレイヤーUUID
    private final Map<UUID, UUID> thrownNets = new HashMap<>();

    /**
     * The key is built once here, so tagging and reading always use the same plugin-namespaced
     * "dorokei_item_type" key.
     */
    public DorokeiItemManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.itemTypeKey = new NamespacedKey(plugin, "dorokei_item_type");
    }

    /**
     * 煙幕玉アイテムを作成
     */
    public ItemStack createSmokeBomb() {
        ItemStack item = new ItemStack(Material.GUNPOWDER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "煙幕玉");
        meta.setLore(Arrays.asList(
                ChatColor.DARK_GRAY + "右クリックで使用",
                ChatColor.YELLOW + "周囲の警官を3秒間盲目にし、",
                ChatColor.YELLOW + "自分は5秒間透明化する",
                ChatColor.RED + "クールダウン: 60秒"));
        // The lore's cooldown line is only text; the cooldown that is enforced is the number
        // passed to setCooldown in useItem.
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_SMOKE_BOMB);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * ダッシュブーツアイテムを作成
     */
    public ItemStack createDashBoots() {
        ItemStack item = new ItemStack(Material.LEATHER_BOOTS);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "ダッシュブーツ");
        meta.setLore(Arrays.asList(
                ChatColor.DARK_GRAY + "右クリックで使用",
                ChatColor.YELLOW + "5秒間移動速度が大幅UP",
                ChatColor.RED + "クールダウン: 45秒"));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_DASH_BOOTS);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * スプリントブーストアイテムを作成
     */
    public ItemStack createSprintBoost() {
        ItemStack item = new ItemStack(Material.FEATHER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "スプリントブースト");
        meta.setLore(Arrays.asList(
                ChatColor.DARK_GRAY + "右クリックで使用",
                ChatColor.YELLOW + "3秒間移動速度が大幅UP",
                ChatColor.RED + "クールダウン: 60秒"));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_SPRINT_BOOST);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * ネット投擲アイテムを作成
     */
    public ItemStack createNetThrow() {
        ItemStack item = new ItemStack(Material.COBWEB);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "ネット投擲");
        meta.setLore(Arrays.asList(
                ChatColor.DARK_GRAY + "右クリックで投げる",
                ChatColor.YELLOW + "当たった市民を3秒間スロー",
                ChatColor.RED + "クールダウン: 45秒"));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_NET_THROW);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * アイテムのタイプを取得
     */
    public String getItemType(ItemStack item) {
        // Returns null for a null stack, a stack without meta, or meta lacking the tag;
        // isDorokeiItem relies on this null to mean "not a game item".
        if (item == null || !item.hasItemMeta())
            return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return null;
        return meta.getPersistentDataContainer().get(itemTypeKey, PersistentDataType.STRING);
    }

    /**
     * ドロケイアイテムかチェック
     */
    public boolean isDorokeiItem(ItemStack item) {
        return getItemType(item) != null;
    }

    /**
     * アイテムを使用
     */
    public boolean useItem(Player player, ItemStack item, DorokeiGame game) {
        String itemType = getItemType(item);
        if (itemType == null)
            return false;

        // クールダウンチェック
        if (isOnCooldown(player, itemType)) {
            // Whole seconds, rounded down by getRemainingCooldown, so 0.8 s left is shown as 0.
            long remaining = getRemainingCooldown(player, itemType);
            player.sendMessage(ChatColor.RED + "クールダウン中: あと " + remaining + "秒");
            return false;
        }

        // A tag value that matches no case leaves this false, so nothing runs and no cooldown is
        // stored.
        boolean success = false;
        switch (itemType) {
            // Cooldown seconds per type: smoke bomb 60, dash boots 45, sprint boost 60, net 45;
            // each is set only after the effect reports success.
            case ITEM_SMOKE_BOMB:
                success = useSmokeBomb(player, game);
                if (success)
                    setCooldown(player, itemType, 60);
                break;
            case ITEM_DASH_BOOTS:
                success = useDashBoots(player);
                if (success)
                    setCooldown(player, itemType, 45);
                break;
            case ITEM_SPRINT_BOOST:
                success = useSprintBoost(player);
                if (success)
                    setCooldown(player, itemType, 60);
                break;
            case ITEM_NET_THROW:
                success = useNetThrow(player);
                if (success)
                    setCooldown(player, itemType, 45);
                break;
        }

        return success;
    }

    /**
     * 煙幕玉使用
     */
    private boolean useSmokeBomb(Player player, DorokeiGame game) {
        Location loc = player.getLocation();

        // エフェクト
        player.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc, 100, 3, 2, 3, 0.1);
        player.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.5f);

        // 周囲の警官を盲目に
        for (Player cop : Bukkit.getOnlinePlayers()) {
            // The same-world check comes before distance, because Location.distance throws when
            // the two locations are in different worlds; the radius is 5 blocks from the user.
            if (game.isCop(cop.getUniqueId()) && cop.getWorld().equals(loc.getWorld())
                    && cop.getLocation().distance(loc) <= 5) {
                // Durations are in ticks at 20 per second, so 60 ticks is 3 seconds; amplifier 0
                // is level I, and the flags are ambient on, particles off, icon on.
                cop.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0, true, false, true));
                cop.sendMessage(ChatColor.GRAY + "煙幕を浴びた！視界が悪い...");
            }
        }

        // 自分を透明化
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0, true, false, true));
        // Invisibility above is 100 ticks, which matches the 5 seconds in this message.
        player.sendMessage(ChatColor.GREEN + "煙幕玉を使用！5秒間透明化！");

        return true;
    }

    /**
     * ダッシュブーツ使用
     */
    private boolean useDashBoots(Player player) {
        // 100 ticks is 5 seconds; amplifier 2 gives Speed III.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 2, true, false, true));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_HORSE_GALLOP, 1.0f, 1.5f);
        player.sendMessage(ChatColor.AQUA + "ダッシュブーツ発動！5秒間高速移動！");
        return true;
    }

    /**
     * スプリントブースト使用
     */
    private boolean useSprintBoost(Player player) {
        // Same Speed III as the dash boots, but 60 ticks, so 3 seconds.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 2, true, false, true));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.5f);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "スプリントブースト発動！3秒間高速移動！");
        return true;
    }

    /**
     * ネット投擲使用
     */
    private boolean useNetThrow(Player player) {
        Snowball snowball = player.launchProjectile(Snowball.class);
        // Replaces the launch velocity with the look direction scaled by 1.5.
        snowball.setVelocity(player.getLocation().getDirection().multiply(1.5));

        // 投げたプレイヤーを記録
        thrownNets.put(snowball.getUniqueId(), player.getUniqueId());

        // The snowball's UUID has already been recorded at this point, so a hit arriving later can
        // be matched to this thrower.
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FISHING_BOBBER_THROW, 1.0f, 0.8f);
        player.sendMessage(ChatColor.WHITE + "ネットを投げた！");
        return true;
    }

    /**
     * ネットが当たった時の処理
     */
    public boolean onNetHit(Snowball snowball, Player target, DorokeiGame game) {
        // Removing rather than reading means each snowball is handled once; a snowball never
        // recorded returns false so the caller can treat it as ordinary.
        UUID throwerUUID = thrownNets.remove(snowball.getUniqueId());
        if (throwerUUID == null)
            return false;

        // 市民以外に当てた場合は無効
        if (!game.isCivilian(target.getUniqueId())) {
            // Hitting a non-civilian still consumes the record and returns true, so the hit counts
            // as handled with no effect.
            return true; // 処理済み
        }

        // スロー効果 (3秒間)
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 2, true, false, true));

        // エフェクト
        target.getWorld().spawnParticle(Particle.BLOCK, target.getLocation(), 30, 0.5, 1, 0.5, 0.1,
                Material.COBWEB.createBlockData());
        // Slowness above is 60 ticks with amplifier 2, which is level III for 3 seconds.
        target.getWorld().playSound(target.getLocation(), Sound.BLOCK_WOOL_PLACE, 1.0f, 0.5f);

        target.sendMessage(ChatColor.RED + "ネットに捕まった！3秒間スロー！");

        // The thrower may have logged off since throwing, in which case only the target is told.
        Player thrower = Bukkit.getPlayer(throwerUUID);
        if (thrower != null) {
            thrower.sendMessage(ChatColor.GREEN + "ネットが " + target.getName() + " にヒット！");
        }

        return true;
    }

    /**
     * ネットが投げられた雪玉かチェック
     */
    public boolean isThrownNet(UUID snowballUUID) {
        // True only between a net throw and its hit or a full reset; entries for snowballs that
        // never hit a player stay until resetAllCooldowns.
        return thrownNets.containsKey(snowballUUID);
    }

    // ==================== クールダウン管理 ====================

    private boolean isOnCooldown(Player player, String itemType) {
        // A player with no map, or no entry for this type, is not on cooldown; otherwise the
        // cooldown runs until the stored time is reached.
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (playerCooldowns == null)
            return false;
        Long nextUse = playerCooldowns.get(itemType);
        if (nextUse == null)
            return false;
        return System.currentTimeMillis() < nextUse;
    }

    private long getRemainingCooldown(Player player, String itemType) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (playerCooldowns == null)
            return 0;
        Long nextUse = playerCooldowns.get(itemType);
        if (nextUse == null)
            return 0;
        // Integer division truncates; for example, with 45 000 ms set and 44 100 ms elapsed, (900)
        // / 1000 gives 0, and Math.max keeps an expired time from going negative.
        long remaining = (nextUse - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    private void setCooldown(Player player, String itemType, int seconds) {
        // Stores the absolute next-use time in ms; 1000L keeps the multiplication in long, so 45
        // seconds becomes now plus 45 000.
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .put(itemType, System.currentTimeMillis() + (seconds * 1000L));
    }

    /**
     * プレイヤーのクールダウンをリセット
     */
    public void resetCooldowns(UUID playerId) {
        // Drops every item cooldown for one player; thrown nets from that player stay recorded.
        cooldowns.remove(playerId);
    }

    /**
     * 全プレイヤーのクールダウンと投擲中のネット管理をリセット
     */
    public void resetAllCooldowns() {
        // Clearing thrownNets too means a snowball still in flight from before the reset no longer
        // slows anyone when it lands.
        cooldowns.clear();
        thrownNets.clear();
    }
}
