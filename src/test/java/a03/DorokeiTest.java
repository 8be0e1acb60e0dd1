/*
 * Drives the plugin through the console the way a server would, feeding it joins, commands, moves,
 * hits, item uses and ticks. It then checks the lines each player was sent and what show() prints
 * for them. Roles are read back from the role titles players saw rather than fixed in advance.
 * chase() and chaseOfThree() build the shared start of a jail at the origin, zero preparation and
 * the clock run into the chase.
 */
package a03;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import console.Console;
import console.ConsolePlayer;

/**
 * コンソール（stubs/）と同じ道筋でプラグインを動かし、プレイヤーに届いたものと持ち物を確かめる
 */
class DorokeiTest {
    private Console console;

    @BeforeEach
    void load() throws Exception {
        console = new Console();
    }

    private void run(String... lines) {
        for (String line : lines) {
            console.line(line);
        }
    }

    private ConsolePlayer p(String name) {
        return console.player(name);
    }

    private boolean saw(String name, String text) {
        return p(name).seen.stream().anyMatch(line -> line.contains(text));
    }

    /** その役割を告げられたプレイヤー */
    private List<String> role(String role, String... names) {
        List<String> found = new ArrayList<>();
        for (String name : names) {
            if (saw(name, "title: あなたは" + role)) found.add(name);
        }
        return found;
    }

    /** a（原点、牢獄）と b（10ブロック東）で、準備0秒のまま追跡開始まで進める */
    private void chase(String... setup) {
        run("join a", "join b 10 64 0");
        run(setup);
        // In the console scheduler, a 20-tick timer started with no delay first runs on tick 1,
        // then on 21, 41 and 61. So 63 ticks clears a three-step countdown with a small margin.
        run("a /dorokei setjail", "a /dorokei setprep 0", "a /dorokei start", "tick 63");
    }

    /** 警官1人と市民2人（牢獄は原点）で追跡開始まで進め、[警官, 市民, 市民] を返す */
    private List<String> chaseOfThree() {
        chase("join c 20 64 0");
        List<String> names = role("警官", "a", "b", "c");
        names.addAll(role("市民", "a", "b", "c"));
        return names;
    }

    @Test
    void settingsShowInTheNextGameAndBadInputChangesNothing() {
        // Bad input must be refused or brought into range. setcops x prints only the number error,
        // and the bare command and an unknown subcommand both print usage. settime 5 must show as
        // 10 seconds and setprep -5 as 0.
        run("join a", "join b 10 64 0", "join c 20 64 0", "a /dorokei setcops 2", "a /dorokei setcops x",
                "a /dorokei settime 5", "a /dorokei setprep -5", "a /dorokei", "a /dorokei fly",
                "a /dorokei setjail", "a /dorokei start", "tick 62");
        assertTrue(saw("a", "数値を指定してください"));
        assertEquals(2, p("a").seen.stream().filter(l -> l.contains("使い方: /dorokei")).count());
        assertTrue(saw("a", "警官: 2人 / 制限時間: 10秒"));
        assertTrue(saw(role("市民", "a", "b", "c").get(0), "逃走開始！0秒後に警官が動き出します！"));

        run("a /dorokei stop", "a /dorokei setcops 0", "a /dorokei start");
        assertTrue(saw("a", "警官: 1人"));

        List<String> told = new ArrayList<>();
        // A sender that is not a Player, here a lambda collecting messages, must be refused by
        // setjail.
        DorokeiPlugin plugin = new DorokeiPlugin();
        plugin.onEnable();
        plugin.onCommand(told::add, null, "dorokei", new String[] {"setjail"});
        assertTrue(told.get(0).contains("プレイヤーだけが使えます"));
    }

    @Test
    void startIsRefusedWithTooFewPlayersOrNoJail() throws Exception {
        run("join a", "a /dorokei setjail", "a /dorokei start");
        assertTrue(saw("a", "プレイヤーが足りません：警官1 + 市民1人以上"));

        // Calling load() again gives a new console with no players and no jail. The extra 100
        // ticks show that a refused start hands out no roles later.
        load();
        run("join a", "join b", "a /dorokei start", "tick 100");
        assertTrue(saw("a", "牢獄地点が未設定です"));
        assertTrue(role("警官", "a", "b").isEmpty());
    }

    @Test
    void startGivesRolesCountsDownAndHoldsCopsDuringPreparation() {
        run("join a", "join b 10 64 0", "a /dorokei setjail", "a /dorokei setprep 2", "a /dorokei start");
        String cop = role("警官", "a", "b").get(0);
        String civilian = role("市民", "a", "b").get(0);
        assertTrue(p(cop).show().contains("slot 0 (held): STICK 警棒\n  slot 1: FEATHER スプリントブースト\n"
                + "  slot 2: COBWEB ネット投擲\n  helmet: DIAMOND_HELMET"));
        assertTrue(p(civilian).show().contains("slot 0 (held): COMPASS\n  slot 1: GUNPOWDER 煙幕玉\n"
                + "  slot 2: LEATHER_BOOTS ダッシュブーツ"));

        // After 20 ticks, a second start must be refused, so the preparation notice appears once.
        // The 41 more ticks reach tick 61, by which time the titles 3, 2 and 1 have all been
        // shown.
        run("tick 20", "a /dorokei start", "tick 41");
        assertEquals(1, p(civilian).seen.stream().filter(l -> l.contains("ドロケイ開始準備")).count());
        assertTrue(p(civilian).seen.containsAll(List.of("[" + civilian + "] title: 3", "[" + civilian + "] title: 2",
                "[" + civilian + "] title: 1")));
        // One more tick begins the 2-second preparation, so the cop's move must be blocked while
        // blind and slow.
        run("tick 1", "move " + cop + " 5 64 5");
        assertTrue(p(cop).show().contains("effect: BLINDNESS"));
        assertTrue(p(cop).show().contains("effect: SLOWNESS"));
        assertFalse(p(cop).show().contains(" 5.0 64.0 5.0"));

        run("tick 60");
        assertTrue(saw(cop, "[追跡開始！] 市民を捕まえろ！"));
        assertFalse(p(cop).show().contains("BLINDNESS"));
        assertTrue(p(cop).show().contains("effect: SPEED 0"));
    }

    @Test
    void copsBatonJailsACivilianAndCopsWinWhenAllAreJailed() {
        chase("b /dorokei settime 10");
        String cop = role("警官", "a", "b").get(0);
        String civilian = role("市民", "a", "b").get(0);
        // Slot 1 holds the feather, so this hit must not jail. The civilian is first moved 30
        // blocks east, so the later jailing visibly brings them back to the origin.
        run("move " + civilian + " 30 64 0", "hold " + cop + " 1", "hit " + cop + " " + civilian);
        assertFalse(saw(civilian, "牢獄に送られました"));

        run("hold " + cop + " 0", "hit " + cop + " " + civilian);
        assertTrue(saw(civilian, "chat: 牢獄に送られました！"));
        assertTrue(p(civilian).show().startsWith(civilian + " @ world 0.0 64.0 0.0, food 20, glowing"));

        run("tick 20");
        assertTrue(saw(cop, "警官の勝利！全市民が捕まりました！"));
        assertFalse(p(civilian).show().contains("glowing"));
    }

    @Test
    void onlyAFreeCivilianRescuesAndJailedCallForHelp() {
        List<String> r = chaseOfThree();
        String cop = r.get(0);
        // The call for help must not appear within 399 ticks of the capture, but must appear by
        // the 400th.
        run("hit " + cop + " " + r.get(1), "tick 399");
        assertFalse(saw(r.get(2), "が助けを求めています"));
        run("tick 1");
        assertTrue(saw(r.get(2), "[牢獄] " + r.get(1) + " が助けを求めています！"));
        assertTrue(p(r.get(2)).show().contains("逃走中の市民: 1\n    捕まった市民: 1"));

        run("hit " + r.get(2) + " " + r.get(1));
        assertTrue(saw(r.get(1), "仲間に助け出されました！"));
        assertFalse(p(r.get(1)).show().contains("glowing"));

        // r1 is jailed again, and then r2 as well. r2, now jailed, hitting r1 must not rescue, so
        // the rescue message count stays at 1.
        run("hit " + cop + " " + r.get(1), "hit " + cop + " " + r.get(2), "hit " + r.get(2) + " " + r.get(1));
        assertEquals(1, p(r.get(1)).seen.stream().filter(l -> l.contains("仲間に助け出されました")).count());
    }

    @Test
    void aJailedPlayerWhoStraysIsSentBack() {
        List<String> r = chaseOfThree();
        // (2, 2) is about 2.8 blocks from the jail and is allowed. (4, 0) is 4 blocks away and
        // sends the player back to the origin.
        run("hit " + r.get(0) + " " + r.get(1), "move " + r.get(1) + " 2 64 2");
        assertTrue(p(r.get(1)).show().contains("@ world 2.0 64.0 2.0"));
        run("move " + r.get(1) + " 4 64 0");
        assertTrue(p(r.get(1)).show().contains("@ world 0.0 64.0 0.0"));
    }

    @Test
    void aMoveOutOfTheAreaEndsInsideIt() {
        // setarea is typed by b, standing at (10, 64, 0). The clamped results match a square of
        // half-width 20 around that spot: x from -10 to 30 and z from -20 to 20, with y untouched.
        // So 35 70 -50 becomes 30 70 -20.
        chase("b /dorokei setarea 20");
        run("move a 35 70 -50");
        assertTrue(p("a").show().startsWith("a @ world 30.0 70.0 -20.0"));
        assertTrue(saw("a", "ゲームエリア外には出られません！"));
        run("move a -20 64 50");
        assertTrue(p("a").show().startsWith("a @ world -10.0 64.0 20.0"));
        run("move a 25 64 5");
        assertTrue(p("a").show().startsWith("a @ world 25.0 64.0 5.0"));
    }

    @Test
    void civiliansWinAtTimeOutWithSidebarAndBossBarCountingDown() {
        chase("a /dorokei settime 40");
        String civilian = role("市民", "a", "b").get(0);
        assertTrue(p(civilian).show().contains("sidebar: ドロケイ\n    役割: 市民\n    残り時間: 0:40\n"
                + "    逃走中の市民: 1\n    捕まった市民: 0\n  bossbar: ドロケイ 残り時間 0:40 (1.00, YELLOW)"));
        // 200 ticks are 10 of the 40 seconds, which leaves 0:30 and a progress of 30/40 = 0.75.
        run("tick 200");
        assertTrue(p(civilian).show().contains("bossbar: ドロケイ 残り時間 0:30 (0.75, RED)"));

        // 620 more ticks bring the chase to 820 ticks, past the 800 ticks that 40 seconds make.
        run("tick 620");
        assertTrue(saw(civilian, "市民の勝利！時間切れです！"));
        assertFalse(p(civilian).show().contains("sidebar"));
        assertFalse(p(civilian).show().contains("bossbar"));
    }

    @Test
    void copsActionBarPointsToTheNearestFreeCivilian() {
        List<String> r = chaseOfThree();
        String cop = r.get(0);
        // r1 is 10 blocks south (+z) and 6 up. Its straight distance of √136 ≈ 11.7 shows as 11m
        // with ↑6m. r2, 30 blocks west, is farther away.
        run("move " + cop + " 0 64 0", "move " + r.get(1) + " 0 70 10", "move " + r.get(2) + " -30 64 0", "tick 60");
        assertTrue(saw(cop, "actionbar: 最寄りの市民: 南 11m ↑6m"));
        assertTrue(saw(cop, "sound: ENTITY_WARDEN_HEARTBEAT"));

        run("hit " + cop + " " + r.get(1), "tick 60");
        assertTrue(saw(cop, "actionbar: 最寄りの市民: 西 30m →"));

        long bars = p(cop).seen.stream().filter(l -> l.contains("actionbar")).count();
        // Once the last free civilian is in another world, no further actionbar lines may be sent.
        run("move " + r.get(2) + " -30 64 0 lobby", "tick 100");
        assertEquals(bars, p(cop).seen.stream().filter(l -> l.contains("actionbar")).count());
    }

    @Test
    void itemsWorkOnTheirTargetsAndWaitForTheirCooldown() {
        chase("join c 20 64 0", "join d 30 64 0", "a /dorokei setcops 3");
        List<String> cops = role("警官", "a", "b", "c", "d");
        String civilian = role("市民", "a", "b", "c", "d").get(0);
        // Cop 0 stands 3 blocks from the civilian and cop 1 stands 40 away. Cop 2 is 3 away but in
        // the lobby world. So the smoke must blind only cop 0.
        run("move " + cops.get(0) + " 0 64 0", "move " + cops.get(1) + " 40 64 0", "move " + civilian + " 3 64 0");
        run("move " + cops.get(2) + " 3 64 0 lobby");
        // The second use falls within the cooldown, so the last line seen must be the
        // remaining-time message.
        run("hold " + civilian + " 1", "use " + civilian, "use " + civilian);
        assertTrue(p(cops.get(0)).show().contains("effect: BLINDNESS"));
        assertFalse(p(cops.get(1)).show().contains("effect: BLINDNESS"));
        assertFalse(p(cops.get(2)).show().contains("effect: BLINDNESS"));
        assertTrue(p(civilian).show().contains("effect: INVISIBILITY"));
        assertTrue(p(civilian).seen.get(p(civilian).seen.size() - 1).matches(".*クールダウン中: あと (59|60)秒"));

        run("hold " + civilian + " 2", "use " + civilian, "hold " + cops.get(0) + " 1", "use " + cops.get(0));
        assertTrue(p(civilian).show().contains("effect: SPEED 2 (100 ticks left)"));
        assertTrue(p(cops.get(0)).show().contains("effect: SPEED 2 (60 ticks left)"));

        // A net from one cop landing on another must not slow them. A net landing on the civilian
        // gives SLOWNESS 2.
        run("hold " + cops.get(0) + " 2", "use " + cops.get(0), "land " + cops.get(0) + " " + cops.get(1));
        run("hold " + cops.get(1) + " 2", "use " + cops.get(1), "land " + cops.get(1) + " " + civilian);
        assertFalse(p(cops.get(1)).show().contains("SLOWNESS"));
        assertTrue(p(civilian).show().contains("effect: SLOWNESS 2"));
        assertTrue(saw(civilian, "ネットに捕まった！3秒間スロー！"));
    }

    @Test
    void theGameEndsWhenTheLastCopLeavesAndGoesOnOtherwise() {
        List<String> r = chaseOfThree();
        run("quit " + r.get(1));
        assertTrue(saw(r.get(0), "市民が1人ログアウトしました。ゲームを続行します。"));
        run("quit " + r.get(0));
        assertTrue(saw(r.get(2), "市民の勝利！警官不在のためゲーム終了！"));
    }

    @Test
    void stopEndsTheGameAndJoinedPlayersReturnToTheLobby() {
        // c sets the lobby at (20, 64, 0) but never joins, so c must get no role and no return
        // message.
        run("join c 20 64 0", "c /dorokei setlobby");
        chase("a /dorokei join", "b /dorokei join");
        assertTrue(role("警官", "c").isEmpty() && role("市民", "c").isEmpty());

        run("a /dorokei stop");
        assertTrue(saw("b", "ゲームは中止されました"));
        // Just after stop, b is still in place with no glow or effect. The move to the lobby comes
        // within the next 100 ticks.
        assertEquals("b @ world 10.0 64.0 0.0, food 20\n", p("b").show());
        run("tick 100");
        assertTrue(saw("b", "ロビーに戻りました！"));
        assertTrue(p("b").show().startsWith("b @ world 20.0 64.0 0.0"));
        assertFalse(saw("c", "ロビーに戻りました！"));
    }

    @Test
    void foodDoesNotDropDuringAGame() {
        // Outside a game, hunger lowers food from 20 to 19. During a game, food must read 20, so
        // the level is restored and the drop held back.
        run("join a", "hunger a");
        assertTrue(p("a").show().contains("food 19"));
        chase();
        run("hunger a");
        assertTrue(p("a").show().contains("food 20"));
    }
}
