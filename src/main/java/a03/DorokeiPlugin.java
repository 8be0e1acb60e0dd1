/*
 * Connects the tag game to the server: onEnable builds the one DorokeiGame and registers both it
 * and this plugin as listeners. After that, the quit handler and the /dorokei handler both work on
 * that game. The command handler maps its first argument to a setting, a join, a start or a stop,
 * and reads an integer from the second argument where a setting needs one.
 */
package a03;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ドロケイプラグイン本体
 * 
 * - ゲームの作成とイベント登録
 * - /dorokei コマンド
 * - プレイヤー退出
 */
public class DorokeiPlugin extends JavaPlugin implements Listener {
    /**
     * These subcommands read the sender's location or join the sender. A console sender is turned
     * away before the switch, because player stays null for it.
     */
    private static final Set<String> PLAYER_ONLY = Set.of("setjail", "setarea", "setlobby", "join");

    private DorokeiGame game;

    @Override
    public void onEnable() {
        // Both handlers below use this field, so they depend on onEnable having run.
        game = new DorokeiGame(this);
        Bukkit.getPluginManager().registerEvents(game, this);
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // Only players the game knows are removed, so a bystander who quits leaves the game alone.
        if (game.hasPlayer(id)) {
            game.removePlayer(id);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands match without regard to case. No argument gives an empty string, which falls
        // through to the usage message.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (PLAYER_ONLY.contains(sub) && !(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "このコマンドはプレイヤーだけが使えます");
            return true;
        }
        // This is null for a console. Every case that dereferences it is in PLAYER_ONLY, while
        // setcops, settime, setprep, start and stop work from a console.
        Player player = sender instanceof Player ? (Player) sender : null;
        try {
            switch (sub) {
                case "setjail":
                    game.setJail(player.getLocation());
                    sender.sendMessage(ChatColor.GREEN + "牢獄地点を設定しました: " + coords(player.getLocation()));
                    break;
                case "setcops":
                    int cops = number(args);
                    game.setCops(cops);
                    sender.sendMessage(ChatColor.GREEN + "警官の人数を設定しました: " + cops + "人（最低1人）");
                    break;
                case "settime":
                    int seconds = number(args);
                    game.setTime(seconds);
                    sender.sendMessage(ChatColor.GREEN + "制限時間を設定しました: " + seconds + "秒（最低10秒）");
                    break;
                case "setprep":
                    int prep = number(args);
                    game.setEscapePreparationTime(prep);
                    sender.sendMessage(ChatColor.GREEN + "準備時間を設定しました: " + prep + "秒（最低0秒）");
                    break;
                case "setarea":
                    int radius = number(args);
                    // The area is centered on the sender's position at this moment.
                    // DorokeiGameArea copies it, so the sender moving later does not shift the
                    // area.
                    game.setGameArea(new DorokeiGameArea(player.getLocation(), radius));
                    sender.sendMessage(ChatColor.GREEN + "ゲームエリアを設定しました: 中心 " + coords(player.getLocation())
                            + " / 半径" + radius + "ブロック");
                    break;
                case "setlobby":
                    game.setReturnLobbyLocation(player.getLocation());
                    sender.sendMessage(ChatColor.GREEN + "ロビー地点を設定しました: " + coords(player.getLocation()));
                    break;
                case "join":
                    game.addParticipant(player);
                    sender.sendMessage(ChatColor.GREEN + "次のゲームに参加します");
                    break;
                case "start":
                    game.startGame();
                    break;
                case "stop":
                    game.endGame(ChatColor.YELLOW + "ゲームは中止されました");
                    break;
                default:
                    sender.sendMessage(ChatColor.RED
                            + "使い方: /dorokei <setjail|setcops N|settime 秒|setprep 秒|setarea 半径|setlobby|join|start|stop>");
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "数値を指定してください: /dorokei " + sub + " <数値>");
        }
        // This always returns true, so the server never adds the command's own usage text; the
        // usage message above takes that role.
        return true;
    }

    private int number(String[] args) {
        // For example, [settime, 300] gives 300, while [settime] parses an empty string and throws
        // NumberFormatException for onCommand to catch.
        return Integer.parseInt(args.length > 1 ? args[1] : "");
    }

    private String coords(Location loc) {
        return String.format("%.1f, %.1f, %.1f", loc.getX(), loc.getY(), loc.getZ());
    }
}
