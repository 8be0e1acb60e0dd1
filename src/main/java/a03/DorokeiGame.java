/*
 * Runs one round of a cops-and-civilians tag game on a Bukkit server and listens for the events
 * that drive it. startGame picks the players, shuffles them into the cop and civilian sets and
 * plays a countdown. The countdown leads to a preparation phase in which cops are held still, then
 * to endPreparationPhase. That starts a one-second game loop for win checks, boss bar, scoreboards
 * and compasses, plus a per-tick effect loop for particles, heartbeat sounds and action bars. The
 * cops, civilians and jailed sets and the running and isPreparationPhase flags are shared by both
 * loops and by every event handler, and each handler does nothing while running is false. endGame
 * cancels both loops, restores players, removes the displays and clears the sets, so another round
 * can be started.
 */
package a03;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * ドロケイゲーム本体
 * 
 * - 捕獲/救出/追跡エフェクト
 * - BossBar残り時間表示
 * - Scoreboard統計情報
 * - Action Bar（方向・Y座標・色分け）
 * - アイテム（ネット投擲・煙玉・ダッシュブーツ）
 */
public class DorokeiGame implements Listener {
    /**
     * Used to schedule every task and to build the namespaced key for the baton tag.
     */
    private final JavaPlugin plugin;
    /**
     * Key of the byte tag set to 1 on the cop's stick; onDamageByEntity only accepts a stick
     * carrying that tag, so a plain stick cannot capture anyone.
     */
    private final NamespacedKey batonKey;
    private final Map<UUID, Integer> helpMessageTimer = new HashMap<>();
    
    // エフェクト・UI管理
    private DorokeiScoreboardManager scoreboardManager;
    /**
     * Created anew in startGameLoop for each round, so it stays null until the first chase starts;
     * endGame checks for null before removing it.
     */
    private DorokeiBossBarManager bossBarManager;
    private DorokeiEffectManager effectManager;
    private DorokeiItemManager itemManager;

    /**
     * Number of cops taken from the front of the shuffled player list; a round needs at least
     * copCount + 1 players.
     */
    private int copCount = 1;
    private int gameTimeSeconds = 300;
    /**
     * Must be set before startGame, which refuses to start without it; sendToJail, the jail leash
     * and the jail particles all read it.
     */
    private Location jailLocation = null;
    /**
     * Distance in blocks a jailed player may move from jailLocation before being teleported back;
     * compared as a square, so no square root is taken.
     */
    private final double jailRadius = 3.0;
    
    /**
     * Null means no area limit: onPlayerMove skips clamping and isPlayerInArea returns true.
     */
    private DorokeiGameArea gameArea = null;
    private String lobbyId = null;
    /**
     * Players registered by addParticipant; when empty, startGame uses every online player
     * instead. Cleared when a round ends.
     */
    private final Set<UUID> participants = new HashSet<>();
    
    /**
     * Seconds civilians get to run before cops may move; multiplied by 20 to give tick durations
     * for the cop potion effects.
     */
    private int escapePreparationTime = 30;
    /**
     * True only from startPreparationPhase until endPreparationPhase or endGame; while set,
     * onPlayerMove cancels cop movement.
     */
    private boolean isPreparationPhase = false;
    
    /**
     * Run once per round by endGame: after the lobby teleport when a return location is set,
     * otherwise at once.
     */
    private Runnable onGameEndCallback = null;
    private Location returnLobbyLocation = null;

    private final Set<UUID> cops = new HashSet<>();
    private final Set<UUID> civilians = new HashSet<>();
    private final Set<UUID> jailed = new HashSet<>();

    /**
     * Turned on when the preparation phase begins, not in startGame, so the handlers and loops
     * stay idle during the opening countdown.
     */
    private boolean running = false;
    /**
     * Holds the countdown task from startGame and later the main loop; being non-null also makes a
     * second startGame call return early.
     */
    private BukkitRunnable gameTask = null;
    private BukkitRunnable effectTask = null;  // エフェクト更新タスク

    /**
     * The scoreboard, effect and item managers are built once and reused across rounds; the boss
     * bar manager is not, because it is sized to the round length.
     */
    public DorokeiGame(JavaPlugin plugin) {
        this.plugin = plugin;
        this.batonKey = new NamespacedKey(plugin, "dorokei_baton");
        this.scoreboardManager = new DorokeiScoreboardManager(this);
        this.effectManager = new DorokeiEffectManager(plugin);
        this.itemManager = new DorokeiItemManager(plugin);
    }

    /**
     * Values below 1 are raised to 1, so a round always has at least one cop.
     */
    public void setCops(int count) { 
        if (count < 1) count = 1;
        this.copCount = count; 
    }
    
    /**
     * Clamped to at least 10 seconds; the value sets the main loop's countdown and the length of
     * the cop speed effect.
     */
    public void setTime(int seconds) { 
        if (seconds < 10) seconds = 10;
        this.gameTimeSeconds = seconds; 
    }
    
    /**
     * A null location is ignored and the previous jail is kept; the location is cloned so later
     * changes to the caller's object do not move the jail.
     */
    public void setJail(Location loc) { 
        if (loc != null) this.jailLocation = loc.clone(); 
    }
    
    /**
     * Negative values become 0; with 0 the preparation timer runs once, shows a title of 0 and
     * ends the phase on that first run.
     */
    public void setEscapePreparationTime(int seconds) {
        if (seconds < 0) seconds = 0;
        this.escapePreparationTime = seconds;
    }

    /**
     * Preconditions are checked in order: no round or countdown in progress, enough online
     * players, a jail set. Any failure returns before a set or player is touched.
     */
    public void startGame() {
        if (running || gameTask != null) { 
            plugin.getLogger().info("[Dorokei] すでにゲームが進行中です。"); 
            return; 
        }

        List<Player> players;
        // Offline or unknown participants are dropped, which can leave too few players for the
        // size check below.
        if (!participants.isEmpty()) {
            players = new ArrayList<>();
            for (UUID id : participants) {
                Player p = Bukkit.getPlayer(id);
                if (p != null && p.isOnline()) {
                    players.add(p);
                }
            }
        } else {
            players = new ArrayList<>(Bukkit.getOnlinePlayers());
        }
        
        // Example: with copCount 2, at least 3 players are needed; with only 2 the shortage
        // message is broadcast and nothing starts.
        if (players.size() < copCount + 1) {
            Bukkit.broadcastMessage(ChatColor.RED + "プレイヤーが足りません：警官" + copCount + " + 市民1人以上");
            return;
        }

        if (jailLocation == null) {
            Bukkit.broadcastMessage(ChatColor.RED + "牢獄地点が未設定です。/dorokei setjail で設定してください");
            return;
        }

        // Sets from a previous round are emptied before reassignment so no stale ids carry over.
        cops.clear();
        civilians.clear();
        jailed.clear();
        helpMessageTimer.clear();

        // After the shuffle, the first copCount players become cops and the rest civilians, so
        // roles are random each round; each player is cleaned up first, emptying inventory and
        // effects before the role items are given.
        Collections.shuffle(players, new Random());
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            cleanupPlayer(p);
            if (i < copCount) {
                assignCop(p);
            } else {
                assignCivilian(p);
            }
        }

        // After these messages the countdown task is stored in gameTask, which blocks repeated
        // starts; its callback opens the preparation phase, where running first becomes true.
        Bukkit.broadcastMessage(ChatColor.AQUA + "==== ドロケイ開始準備 ====");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "警官: " + copCount + "人 / 制限時間: " + gameTimeSeconds + "秒");

        // カウントダウン演出
        gameTask = effectManager.playCountdown(() -> startPreparationPhase());
    }
    
    /**
     * 準備フェーズ開始
     */
    private void startPreparationPhase() {
        // Setting running here activates the event handlers; isPreparationPhase makes onPlayerMove
        // cancel cop movement in addition to the slowness effect.
        isPreparationPhase = true;
        running = true;

        Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "逃走開始！");
        
        // 市民: 逃走開始の通知
        for (UUID id : civilians) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                p.sendMessage(ChatColor.AQUA + "逃走開始！" + ChatColor.YELLOW + escapePreparationTime + "秒後に警官が動き出します！");
            }
        }

        // 警官: 動けない＋盲目（準備中）
        for (UUID id : cops) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                // Durations are in ticks: 30 seconds times 20 gives 600. Blindness plus slowness
                // at amplifier 10 keep cops from seeing or moving while civilians spread out, and
                // both effects are shown without particles or icon.
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, escapePreparationTime * 20, 1, false, false, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, escapePreparationTime * 20, 10, false, false, false));
                p.sendMessage(ChatColor.RED + "[準備中] " + ChatColor.YELLOW + "市民が逃走中... 残り" + escapePreparationTime + "秒");
            }
        }
        
        // A one-element array, so the anonymous task can change the counter it shares with this
        // method.
        int[] timeLeft = { escapePreparationTime };
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stops itself when endGame has run in the meantime, so endPreparationPhase is
                // never called for a finished round.
                if (!running || !isPreparationPhase) { 
                    cancel(); 
                    return; 
                }
                
                // Warnings go out as chat at 20, 10 and 5 seconds and as titles at 3, 2, 1 and 0.
                // Example with 30 seconds: the runs for 30 to 21 are silent, 20 warns, and the run
                // that shows 0 also drops the counter to -1 and ends the phase, about 30 seconds
                // after the start.
                if (timeLeft[0] == 20 || timeLeft[0] == 10 || timeLeft[0] == 5 || timeLeft[0] <= 3) {
                    for (UUID id : civilians) {
                        Player p = Bukkit.getPlayer(id);
                        if (p != null && p.isOnline()) {
                            if (timeLeft[0] == 5) {
                                p.sendMessage(ChatColor.YELLOW + "[警告] 残り" + timeLeft[0] + "秒...");
                            } else if (timeLeft[0] <= 3) {
                                // Title演出
                                p.sendTitle(ChatColor.RED + "" + timeLeft[0], "", 0, 20, 5);
                            } else {
                                p.sendMessage(ChatColor.YELLOW + "[警告] 残り" + timeLeft[0] + "秒...");
                            }
                        }
                    }
                    for (UUID id : cops) {
                        Player p = Bukkit.getPlayer(id);
                        if (p != null && p.isOnline()) {
                            if (timeLeft[0] <= 3) {
                                p.sendTitle(ChatColor.GREEN + "" + timeLeft[0], "", 0, 20, 5);
                            } else {
                                p.sendMessage(ChatColor.RED + "[準備中] " + ChatColor.YELLOW + "残り" + timeLeft[0] + "秒...");
                            }
                        }
                    }
                }
                
                timeLeft[0]--;
                
                // The test is below zero rather than at zero, so the run that shows 0 still
                // happens before the phase ends.
                if (timeLeft[0] < 0) {
                    cancel();
                    endPreparationPhase();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
    
    /**
     * 準備フェーズ終了 → 本番開始
     */
    private void endPreparationPhase() {
        // The flag is cleared first, so onPlayerMove stops freezing cops before their effects are
        // removed.
        isPreparationPhase = false;

        // 警官の効果解除
        for (UUID id : cops) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                p.removePotionEffect(PotionEffectType.BLINDNESS);
                p.removePotionEffect(PotionEffectType.SLOWNESS);
                // Speed is granted again for the full round length, counted from the start of the
                // chase.
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * gameTimeSeconds, 0, true, false, false));
                p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "[追跡開始！] " + ChatColor.YELLOW + "市民を捕まえろ！");
                
                // Title演出
                p.sendTitle(ChatColor.RED + "追跡開始！", "", 5, 40, 10);
            }
        }
        
        // 市民にも通知
        for (UUID id : civilians) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[追跡開始！] " + ChatColor.YELLOW + "警官が動き出しました！逃げろ！");
                p.sendTitle(ChatColor.RED + "警官が動き出した！", "", 5, 40, 10);
            }
        }

        Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "警官の追跡開始！");

        // Both loops start only now, so timing, win checks and tracking cover just the chase.
        startGameLoop();
        startEffectLoop();  // エフェクト更新タスク開始
    }

    /**
     * ゲームループ起動（メイン）
     */
    private void startGameLoop() {
        // Counts whole seconds; the task runs every 20 ticks starting at once, so with 300 seconds
        // it updates on 300 runs and ends the game on the next run, when the counter reaches 0.
        final int[] timeLeft = { gameTimeSeconds };
        
        // BossBar作成
        bossBarManager = new DorokeiBossBarManager(gameTimeSeconds);
        // Every online player, not only the participants, is added to the boss bar.
        bossBarManager.createBossBar();
        for (Player p : Bukkit.getOnlinePlayers()) {
            bossBarManager.addPlayer(p);
        }

        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Only returns; endGame cancels this task itself.
                if (!running) {
                    return;
                }

                // 勝利判定
                if (!civilians.isEmpty() && jailed.containsAll(uuidsFromPlayers(civiliansPlayers()))) {
                    // Only online civilians are compared with the jailed set, and the non-empty
                    // check keeps a round with no civilians from counting as a cop win here.
                    // Checked before the timeout, so a full capture on the last second still goes
                    // to the cops.
                    endGame(ChatColor.GOLD + "警官の勝利！全市民が捕まりました！");
                    return;
                }

                // 時間切れ
                if (timeLeft[0] <= 0) {
                    endGame(ChatColor.GREEN + "市民の勝利！時間切れです！");
                    return;
                }
                
                // BossBar更新
                bossBarManager.updateBossBar(timeLeft[0]);
                
                // Scoreboard更新（全プレイヤー）
                updateAllScoreboards(timeLeft[0]);
                
                // Compass更新（動的間隔：残り時間が少ないほど頻繁に）
                if (timeLeft[0] > 60 && timeLeft[0] % 5 == 0) {
                    // Compass refreshes grow more frequent as time runs out. Example: at 120
                    // seconds left it refreshes (120 % 5 == 0), between 31 and 60 only on even
                    // seconds, and at 30 or less every second, with a bell for every online
                    // player.
                    updateCompasses();
                } else if (timeLeft[0] > 30 && timeLeft[0] % 2 == 0) {
                    updateCompasses();
                } else if (timeLeft[0] <= 30) {
                    updateCompasses();
                    
                    // 残り30秒以内: 音で通知
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.5f, 1.0f);
                    }
                }

                timeLeft[0]--;
            }
        };

        gameTask.runTaskTimer(plugin, 0L, 20L); // 1秒ごと
    }
    
    /**
     * エフェクト更新ループ（牢獄パーティクル・追跡パーティクル・Action Bar）
     */
    private void startEffectLoop() {
        // Runs every tick with its own counter; each effect uses a modulus of that counter to pick
        // its interval, so tick 0 fires all of them together.
        effectTask = new BukkitRunnable() {
            int tick = 0;

            @Override
            public void run() {
                // Only returns; endGame cancels this task.
                if (!running) {
                    return;
                }
                
                // 牢獄パーティクル（10tick = 0.5秒ごと）
                if (tick % 10 == 0) {
                    effectManager.spawnJailParticles(jailLocation);
                    effectManager.spawnJailBeacon(jailLocation);
                }
                
                // 助けを求め通知（20秒ごと）
                if (tick % 400 == 0) {
                    // Every 400 ticks (20 seconds), each free civilian gets one line per online
                    // jailed player, so with two jailed players a free civilian receives two
                    // lines.
                    for (UUID jailedId : jailed) {
                        Player jp = Bukkit.getPlayer(jailedId);
                        if (jp != null && jp.isOnline()) {
                            for (UUID civId : civilians) {
                                if (jailed.contains(civId)) continue;
                                Player cp = Bukkit.getPlayer(civId);
                                if (cp != null && cp.isOnline()) {
                                    cp.sendMessage(ChatColor.RED + "[牢獄] " + ChatColor.GRAY + jp.getName() + " が助けを求めています！");
                                }
                            }
                        }
                    }
                }
                
                // 追跡パーティクル（1秒ごと）
                if (tick % 20 == 0) {
                    // Every online cop gets a particle toward each free civilian in the same
                    // world; players in other worlds are skipped, since locations in different
                    // worlds cannot be compared by distance.
                    for (UUID copId : cops) {
                        Player cop = Bukkit.getPlayer(copId);
                        if (cop == null || !cop.isOnline()) continue;
                        
                        for (UUID civId : civilians) {
                            if (jailed.contains(civId)) continue;
                            
                            Player civ = Bukkit.getPlayer(civId);
                            if (civ != null && civ.isOnline() && civ.getWorld().equals(cop.getWorld())) {
                                effectManager.spawnTrackingParticle(civ, cop);
                            }
                        }
                    }
                
                    // 心音（3秒ごと）
                    if (tick % 60 == 0) {
                        // Nested inside the 20-tick check, so it fires when the tick is a multiple
                        // of 60, every 3 seconds.
                        for (UUID copId : cops) {
                            Player cop = Bukkit.getPlayer(copId);
                            if (cop == null || !cop.isOnline()) continue;
                            
                            Player nearest = findNearestCivilian(cop);
                            if (nearest != null) {
                                effectManager.playHeartbeatSound(cop, nearest.getLocation());
                                
                                // Action Bar更新（方向表示）
                                String direction = getDirection(cop, nearest);
                                // Distance is cut to whole blocks before the colour is chosen:
                                // 14.9 becomes 14 and shows red, 15 to 29 yellow, 30 and above
                                // blue.
                                int distance = (int) cop.getLocation().distance(nearest.getLocation());
                                String yInfo = getYCoordinateInfo(cop, nearest);
                                
                                ChatColor distColor = distance < 15 ? ChatColor.RED : 
                                                     distance < 30 ? ChatColor.YELLOW : ChatColor.BLUE;
                                
                                sendActionBar(cop, distColor + "最寄りの市民: " + direction + " " + distance + "m " + yInfo);
                            }
                        }
                    }
                }

                tick++;
            }
        };
        
        effectTask.runTaskTimer(plugin, 0L, 1L);  // 毎tick
    }
    
    /**
     * ゲーム終了
     */
    public void endGame(String message) {
        // Returns at once unless running is true, so a second call, or one made during the opening
        // countdown, does nothing.
        if (!running) return;
        
        running = false;
        isPreparationPhase = false;
        
        // Both tasks are cancelled and set to null so a later startGame passes its in-progress
        // check.
        if (gameTask != null) {
            gameTask.cancel();
            gameTask = null;
        }
        
        if (effectTask != null) {
            effectTask.cancel();
            effectTask = null;
        }

        Bukkit.broadcastMessage(ChatColor.AQUA + "==== ドロケイ終了 ====");
        if (message != null && !message.isEmpty()) {
            Bukkit.broadcastMessage(message);
        }

        // クリーンアップ
        Set<UUID> allPlayers = new HashSet<>();
        // Role ids are copied into a new set because the role sets are cleared below while the
        // delayed lobby teleport still needs them.
        allPlayers.addAll(cops);
        allPlayers.addAll(civilians);
        
        // Only online role holders are cleaned up.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (allPlayers.contains(p.getUniqueId())) {
                cleanupPlayer(p);
            }
        }
        
        // Scoreboard・BossBar削除
        scoreboardManager.removeAll();
        if (bossBarManager != null) {
            bossBarManager.removeBossBar();
        }

        // ロビー返却（5秒後）
        if (returnLobbyLocation != null) {
            Bukkit.broadcastMessage(ChatColor.YELLOW + "5秒後にロビーに戻ります...");
            // Runs 100 ticks (5 seconds) later; the callback runs after the teleports inside the
            // same task.
            new BukkitRunnable() {
                @Override
                public void run() {
                    for (UUID id : allPlayers) {
                        Player p = Bukkit.getPlayer(id);
                        if (p != null && p.isOnline()) {
                            p.teleport(returnLobbyLocation);
                            p.sendMessage(ChatColor.GREEN + "ロビーに戻りました！");
                        }
                    }
                    if (onGameEndCallback != null) {
                        onGameEndCallback.run();
                    }
                }
            }.runTaskLater(plugin, 100L);
        } else {
            if (onGameEndCallback != null) {
                onGameEndCallback.run();
            }
        }

        // Clearing happens after scheduling; the scheduled task reads only the copied set, so it
        // is unaffected.
        cops.clear();
        civilians.clear();
        jailed.clear();
        helpMessageTimer.clear();
        // The next round must register participants again or falls back to all online players.
        participants.clear();
        
        // アイテムクールダウンリセット
        itemManager.resetAllCooldowns();
    }
    
    // === ヘルパーメソッド ===
    
    private void assignCop(Player p) {
        // The id is added before items are given; the inventory is cleared again and the baton
        // gets the byte tag that onDamageByEntity checks.
        cops.add(p.getUniqueId());
        p.sendTitle(ChatColor.RED + "あなたは警官！", "", 5, 40, 5);

        p.getInventory().clear();
        p.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));

        ItemStack baton = new ItemStack(Material.STICK);
        ItemMeta meta = baton.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "警棒");
        meta.getPersistentDataContainer().set(batonKey, PersistentDataType.BYTE, (byte) 1);
        baton.setItemMeta(meta);
        p.getInventory().addItem(baton);
        
        // アイテム付与
        p.getInventory().addItem(itemManager.createSprintBoost());
        p.getInventory().addItem(itemManager.createNetThrow());

        // Speed for the whole round length in ticks; endPreparationPhase grants it again when the
        // chase starts.
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * gameTimeSeconds, 0, true, false, false));
        
        // Scoreboard表示
        scoreboardManager.createScoreboard(p, "警官");
    }

    /**
     * Civilians get a compass, which updateCompasses points at the nearest cop, plus their two
     * items.
     */
    private void assignCivilian(Player p) {
        civilians.add(p.getUniqueId());
        p.sendTitle(ChatColor.GREEN + "あなたは市民！", "", 5, 40, 5);

        p.getInventory().clear();
        
        // コンパス
        p.getInventory().addItem(new ItemStack(Material.COMPASS));
        
        // アイテム付与
        p.getInventory().addItem(itemManager.createSmokeBomb());
        p.getInventory().addItem(itemManager.createDashBoots());
        
        // Scoreboard表示
        scoreboardManager.createScoreboard(p, "市民");
    }

    /**
     * Used both before role assignment and at the end of a round: empties the inventory, removes
     * every active potion effect, refills health and food, zeroes experience, then drops the
     * scoreboard and jail effects.
     */
    private void cleanupPlayer(Player p) {
        p.getInventory().clear();
        for (PotionEffect e : p.getActivePotionEffects()) {
            p.removePotionEffect(e.getType());
        }
        p.setHealth(p.getMaxHealth());
        p.setFoodLevel(20);
        p.setSaturation(20);
        p.setExp(0);
        p.setLevel(0);
        
        // Scoreboard削除
        scoreboardManager.removeScoreboard(p);
        
        // エフェクト削除
        effectManager.removeJailEffects(p);
    }

    /**
     * プレイヤー退出処理
     */
    public void removePlayer(UUID playerId) {
        // Cleans up the player if online, then removes the id from every set, including
        // participants, whether or not a round is running.
        Player player = Bukkit.getPlayer(playerId);
        if (player != null && player.isOnline()) {
            cleanupPlayer(player);
        }

        // The role is read before removal so the broadcast below can name it.
        boolean wasCop = cops.contains(playerId);
        boolean wasCivilian = civilians.contains(playerId);

        cops.remove(playerId);
        civilians.remove(playerId);
        jailed.remove(playerId);
        participants.remove(playerId);
        helpMessageTimer.remove(playerId);

        if (!running) {
            return;
        }

        // Cases run from most to least severe: both sides empty, no cops, no civilians; otherwise
        // the round goes on with a notice.
        if (cops.isEmpty() && civilians.isEmpty()) {
            endGame(ChatColor.YELLOW + "全員がログアウトしたためゲーム終了");
        } else if (cops.isEmpty()) {
            Bukkit.broadcastMessage(ChatColor.YELLOW + "警官が全員ログアウトしました！");
            endGame(ChatColor.GREEN + "市民の勝利！警官不在のためゲーム終了！");
        } else if (civilians.isEmpty()) {
            Bukkit.broadcastMessage(ChatColor.YELLOW + "市民が全員ログアウトしました！");
            endGame(ChatColor.GOLD + "警官の勝利！市民不在のためゲーム終了！");
        } else {
            String role = wasCop ? "警官" : (wasCivilian ? "市民" : "プレイヤー");
            Bukkit.broadcastMessage(ChatColor.YELLOW + role + "が1人ログアウトしました。ゲームを続行します。");
        }
    }

    /**
     * Only online civilians are returned, so the capture win check ignores offline ones.
     */
    private Set<Player> civiliansPlayers() {
        Set<Player> set = new HashSet<>();
        for (UUID id : civilians) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline())
                set.add(p);
        }
        return set;
    }

    private Set<UUID> uuidsFromPlayers(Set<Player> players) {
        Set<UUID> s = new HashSet<>();
        for (Player p : players)
            s.add(p.getUniqueId());
        return s;
    }

    // === イベント処理 ===
    
    @EventHandler
    public void onDamageByEntity(EntityDamageByEntityEvent e) {
        // Handles melee hits between two players only; for projectile hits the damager is the
        // projectile, not a player, so they are ignored here.
        if (!running) return;
        if (!(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player))
            return;

        Player victim = (Player) e.getEntity();
        Player attacker = (Player) e.getDamager();

        // 警官 → 市民捕獲
        if (cops.contains(attacker.getUniqueId()) && civilians.contains(victim.getUniqueId())) {
            // A cop captures only while holding the stick with the baton tag set to 1 in the main
            // hand; the event is then cancelled so the hit deals no damage.
            ItemStack hand = attacker.getInventory().getItemInMainHand();
            if (hand == null || hand.getType() != Material.STICK)
                return;
            ItemMeta meta = hand.getItemMeta();
            if (meta == null)
                return;
            Byte tag = meta.getPersistentDataContainer().get(batonKey, PersistentDataType.BYTE);
            if (tag == null || tag != 1)
                return;

            e.setCancelled(true);
            sendToJail(victim);
            Bukkit.broadcastMessage(ChatColor.RED + victim.getName() + " は牢獄に送られました！");
            
            // 捕獲エフェクト
            effectManager.playCaptureEffect(victim);
            return;
        }

        // 市民 → 市民救出
        if (civilians.contains(attacker.getUniqueId())) {
            // A free civilian frees a jailed civilian by hitting them; any hit matching neither
            // case is left to the server's normal damage rules.
            if (jailed.contains(attacker.getUniqueId()))
                return;
            if (!civilians.contains(victim.getUniqueId()) || !jailed.contains(victim.getUniqueId()))
                return;

            e.setCancelled(true);
            // Removing the id ends the jail leash in onPlayerMove; the player is not teleported
            // and walks out of the jail.
            jailed.remove(victim.getUniqueId());

            victim.sendMessage(ChatColor.GREEN + "仲間に助け出されました！");
            attacker.sendMessage(ChatColor.AQUA + victim.getName() + " を助け出しました！");
            Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + victim.getName() + " が救出された！");
            
            // 救出エフェクト
            effectManager.playRescueEffect(victim, attacker);
            effectManager.removeJailEffects(victim);
        }
    }

    @EventHandler
    public void onFoodChange(FoodLevelChangeEvent e) {
        // Hunger is frozen for everyone while running, not only for participants.
        if (running)
            e.setCancelled(true);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        if (!running)
            return;
        Player p = e.getPlayer();

        // Players without a role are not restricted.
        if (!hasPlayer(p.getUniqueId())) {
            return;
        }

        // Only position is compared, so cops may still turn their heads during preparation.
        if (isPreparationPhase && cops.contains(p.getUniqueId())) {
            if (e.getFrom().getX() != e.getTo().getX() || 
                e.getFrom().getY() != e.getTo().getY() || 
                e.getFrom().getZ() != e.getTo().getZ()) {
                e.setCancelled(true);
                return;
            }
        }

        if (jailed.contains(p.getUniqueId())) {
            if (jailLocation != null && e.getTo() != null) {
                // Squared distance against the squared radius: with radius 3 the limit is 9, so a
                // step reaching 3.2 blocks (10.24) sends the player back.
                if (e.getTo().distanceSquared(jailLocation) > jailRadius * jailRadius) {
                    p.teleport(jailLocation);
                }
            }
            return;
        }

        // ゲームエリア外への移動を制限
        if (gameArea != null && e.getTo() != null && !gameArea.isInArea(e.getTo())) {
            // Jailed players return above, so the area clamp applies only to free players; the
            // destination is replaced with the area's adjusted point rather than cancelling the
            // move.
            e.setTo(gameArea.getAdjustedLocation(e.getTo()));
            p.sendMessage(ChatColor.RED + "ゲームエリア外には出られません！");
        }
    }

    /**
     * Marks the player jailed before teleporting and applies the jail effects afterwards; does
     * nothing if no jail is set.
     */
    private void sendToJail(Player p) {
        if (jailLocation == null)
            return;
        jailed.add(p.getUniqueId());
        p.teleport(jailLocation);
        p.sendMessage(ChatColor.RED + "牢獄に送られました！");

        // 演出
        p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.2f);
        
        // 牢獄エフェクト適用
        effectManager.applyJailEffects(p);
    }

    /**
     * Cops point at the nearest free civilian and civilians at the nearest cop, both within the
     * same world; other players, and those with no target, keep their current compass target.
     */
    private void updateCompasses() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Set<Player> targets = new HashSet<>();
            if (cops.contains(p.getUniqueId())) {
                for (UUID id : civilians) {
                    if (jailed.contains(id))
                        continue;
                    Player t = Bukkit.getPlayer(id);
                    if (t != null && t.isOnline() && t.getWorld().equals(p.getWorld()))
                        targets.add(t);
                }
            } else if (civilians.contains(p.getUniqueId())) {
                for (UUID id : cops) {
                    Player t = Bukkit.getPlayer(id);
                    if (t != null && t.isOnline() && t.getWorld().equals(p.getWorld()))
                        targets.add(t);
                }
            } else {
                continue;
            }
            if (targets.isEmpty())
                continue;

            // The first target seeds the search; the loop then keeps the smallest squared
            // distance, which orders targets the same way as real distance.
            Player nearest = targets.iterator().next();
            double minDist = p.getLocation().distanceSquared(nearest.getLocation());
            for (Player t : targets) {
                double d = p.getLocation().distanceSquared(t.getLocation());
                if (d < minDist) {
                    minDist = d;
                    nearest = t;
                }
            }
            p.setCompassTarget(nearest.getLocation());
        }
    }
    
    /**
     * 全プレイヤーのScoreboard更新
     */
    private void updateAllScoreboards(int timeLeft) {
        // Counts are taken once per call and include offline civilians and jailed ids still held
        // in the sets.
        int totalCivilians = civilians.size();
        int jailedCount = jailed.size();
        
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Any online player not in the cop set is shown the civilian role.
            String role = cops.contains(p.getUniqueId()) ? "警官" : "市民";
            scoreboardManager.updateScoreboard(p, role, timeLeft, totalCivilians, jailedCount);
        }
    }
    
    /**
     * 最も近い市民を見つける
     */
    private Player findNearestCivilian(Player cop) {
        // Stays null when no free civilian is online in the cop's world; the caller then skips the
        // heartbeat and action bar.
        Player nearest = null;
        double minDist = Double.MAX_VALUE;
        
        for (UUID civId : civilians) {
            if (jailed.contains(civId)) continue;
            
            Player civ = Bukkit.getPlayer(civId);
            if (civ != null && civ.isOnline() && civ.getWorld().equals(cop.getWorld())) {
                double dist = cop.getLocation().distanceSquared(civ.getLocation());
                if (dist < minDist) {
                    minDist = dist;
                    nearest = civ;
                }
            }
        }
        
        return nearest;
    }
    
    /**
     * 方向を文字列に変換
     */
    private String getDirection(Player from, Player to) {
        // atan2 of the Z and X differences gives 0 degrees toward +X and 90 toward +Z, which
        // Minecraft treats as east and south. Example: a target 10 blocks toward +Z gives
        // atan2(10, 0) = 90 degrees, inside 67.5 to 112.5, so south is returned.
        double angle = Math.atan2(to.getLocation().getZ() - from.getLocation().getZ(),
                                 to.getLocation().getX() - from.getLocation().getX());
        
        angle = Math.toDegrees(angle);
        // atan2 yields -180 to 180; adding 360 and taking the remainder maps -90 to 270, which
        // lands in the north sector. Each of the eight sectors spans 45 degrees centred on its
        // direction.
        angle = (angle + 360) % 360;  // 0-360の範囲に正規化
        
        // 8方向
        if (angle < 22.5 || angle >= 337.5) return "東";
        if (angle < 67.5) return "南東";
        if (angle < 112.5) return "南";
        if (angle < 157.5) return "南西";
        if (angle < 202.5) return "西";
        if (angle < 247.5) return "北西";
        if (angle < 292.5) return "北";
        return "北東";
    }
    
    /**
     * Y座標の差分を文字列で取得
     */
    private String getYCoordinateInfo(Player from, Player to) {
        // The difference is rounded before the 3-block threshold: 2.6 rounds to 3 and shows up 3m,
        // 2.4 rounds to 2 and shows level, and -2.5 rounds to -2, also level.
        double yDiff = to.getLocation().getY() - from.getLocation().getY();
        int yDiffInt = (int) Math.round(yDiff);
        
        if (yDiffInt >= 3) {
            return ChatColor.YELLOW + "↑" + yDiffInt + "m";  // 上
        } else if (yDiffInt <= -3) {
            return ChatColor.AQUA + "↓" + Math.abs(yDiffInt) + "m";  // 下
        } else {
            return ChatColor.GREEN + "→";  // 同じ高さ
        }
    }
    
    /**
     * Action Bar送信
     */
    private void sendActionBar(Player p, String message) {
        // Sent through the Spigot API so the text appears above the hotbar instead of in chat.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
    }

    public boolean isRunning() {
        return running;
    }
    
    public void setGameArea(DorokeiGameArea area) {
        this.gameArea = area;
    }
    
    public DorokeiGameArea getGameArea() {
        return gameArea;
    }
    
    public void setLobbyId(String lobbyId) {
        this.lobbyId = lobbyId;
    }
    
    public String getLobbyId() {
        return lobbyId;
    }
    
    public void setOnGameEndCallback(Runnable callback) {
        this.onGameEndCallback = callback;
    }
    
    public void setReturnLobbyLocation(Location location) {
        this.returnLobbyLocation = location;
    }
    
    /**
     * Takes effect only when read by startGame; the set is cleared when a round ends.
     */
    public void addParticipant(Player player) {
        participants.add(player.getUniqueId());
    }
    
    /**
     * True only for players holding a role this round; registered participants without a role
     * return false.
     */
    public boolean hasPlayer(UUID playerId) {
        return cops.contains(playerId) || civilians.contains(playerId);
    }
    
    public boolean isCop(UUID playerId) {
        return cops.contains(playerId);
    }
    
    public boolean isCivilian(UUID playerId) {
        return civilians.contains(playerId);
    }
    
    public boolean isPlayerInArea(Player player) {
        if (gameArea == null) {
            return true;
        }
        return gameArea.isInArea(player.getLocation());
    }

    /**
     * Returns a new set, so callers can change it without affecting the role sets.
     */
    public Set<UUID> getAllPlayerIds() {
        Set<UUID> all = new HashSet<>();
        all.addAll(cops);
        all.addAll(civilians);
        return all;
    }
    
    // === アイテム処理 ===
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        // Only right clicks by role holders carrying an item reach the item manager; the event is
        // cancelled only when useItem reports true.
        if (!running) return;
        
        // 右クリックのみ処理
        if (e.getAction() != Action.RIGHT_CLICK_AIR && 
            e.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        Player player = e.getPlayer();
        if (!hasPlayer(player.getUniqueId())) return;
        
        ItemStack item = e.getItem();
        if (item == null) return;
        
        // ドロケイアイテムチェック
        if (itemManager.isDorokeiItem(item)) {
            if (itemManager.useItem(player, item, this)) {
                e.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        // Only snowballs the item manager recorded as thrown nets count, and only hits on players
        // are passed on; misses and hits on other entities are ignored here.
        if (!running) return;
        
        if (e.getEntity() instanceof Snowball) {
            Snowball snowball = (Snowball) e.getEntity();
            
            // ドロケイネットかチェック
            if (!itemManager.isThrownNet(snowball.getUniqueId())) {
                return;
            }
            
            // プレイヤーに命中
            if (e.getHitEntity() instanceof Player) {
                Player target = (Player) e.getHitEntity();
                itemManager.onNetHit(snowball, target, this);
            }
        }
    }
}
