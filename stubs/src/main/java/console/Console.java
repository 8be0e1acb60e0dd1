/* Bukkit API のスタンドインの実装側（サーバー役） */
package console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * サーバー役のコンソール。クラスパスの plugin.yml から main クラスを作って onEnable を呼び、
 * 打たれた行をプレイヤー、コマンド、イベント、tick に変える。
 */
public class Console {
    private final ConsoleServer server = new ConsoleServer();
    private final JavaPlugin plugin;
    private final List<String> commands = new ArrayList<>();

    public Console() throws ReflectiveOperationException, IOException {
        Bukkit.setServer(server);
        String main = null;
        boolean inCommands = false;
        // plugin.yml is read line by line, not as YAML. Only a top-level main: value and command
        // names indented exactly two spaces under commands: are taken, unlike Bukkit's full YAML
        // loading.
        try (BufferedReader yml = new BufferedReader(new InputStreamReader(
                Console.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
            for (String line : yml.lines().toList()) {
                if (!line.startsWith(" ")) {
                    inCommands = line.startsWith("commands:");
                    main = line.startsWith("main:") ? line.substring(5).trim() : main;
                } else if (inCommands && line.matches("  \\S+:\\s*")) {
                    commands.add(line.trim().replace(":", ""));
                }
            }
        }
        // The main class is built by its no-argument constructor and enabled directly, without
        // Bukkit's plugin loader setting up its name, description or data folder.
        plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                console.line(line);
            } catch (RuntimeException e) {
                System.out.println("? " + line + ": " + e.getMessage());
            }
        }
    }

    /**
     * 1行を実行する: join NAME [X Y Z [WORLD]] / NAME /COMMAND ARGS... / tick [N] / move NAME X Y Z [WORLD] /
     * hold NAME SLOT / use NAME / hit ATTACKER VICTIM / land NAME TARGET / hunger NAME / quit NAME / show NAME
     */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length > 1 && w[1].startsWith("/")) {
            command(player(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
            return;
        }
        switch (w[0] + "/" + w.length) {
            case "/1" -> { }
            case "join/2", "join/5", "join/6" -> server.online.putIfAbsent(w[1], new ConsolePlayer(server, w[1],
                    w.length > 2 ? location(w, 2) : new Location(server.world, 0, 64, 0)));
            case "tick/1", "tick/2" -> server.tick(w.length == 2 ? Integer.parseInt(w[1]) : 1);
            case "move/5", "move/6" -> move(player(w[1]), location(w, 2));
            case "hold/3" -> player(w[1]).inventory.held = Integer.parseInt(w[2]);
            case "use/2" -> server.callEvent(new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_AIR,
                    player(w[1]).inventory.held()));
            case "hit/3" -> server.callEvent(new EntityDamageByEntityEvent(player(w[1]), player(w[2])));
            case "land/3" -> server.callEvent(new ProjectileHitEvent(player(w[1]).lastProjectile, player(w[2])));
            case "hunger/2" -> hunger(player(w[1]));
            case "quit/2" -> {
                server.callEvent(new PlayerQuitEvent(player(w[1])));
                server.online.remove(w[1]);
            }
            case "show/2" -> System.out.print(player(w[1]).show());
            default -> throw new IllegalArgumentException("読めない行です");
        }
    }

    /** オンラインのプレイヤー */
    public ConsolePlayer player(String name) {
        ConsolePlayer p = server.online.get(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " はオンラインではありません");
        }
        return p;
    }

    private Location location(String[] w, int from) {
        return new Location(w.length > from + 3 ? server.world(w[from + 3]) : server.world,
                Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    /** plugin.yml にあるコマンドだけをプラグインの onCommand に渡す */
    private void command(ConsolePlayer sender, String label, String[] args) {
        if (!commands.contains(label)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        plugin.onCommand(sender, new Command(label) { }, label, args);
    }

    /** 取り消されなければ、イベントの to へ動く。イベント中にテレポートされたらそのまま */
    private void move(ConsolePlayer p, Location to) {
        Location from = p.getLocation();
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        server.callEvent(e);
        if (!e.isCancelled() && p.getLocation().distanceSquared(from) == 0) {
            p.moveTo(e.getTo());
        }
    }

    private void hunger(ConsolePlayer p) {
        FoodLevelChangeEvent e = new FoodLevelChangeEvent(p.getFoodLevel() - 1);
        server.callEvent(e);
        if (!e.isCancelled()) {
            p.setFoodLevel(e.getFoodLevel());
        }
    }
}
