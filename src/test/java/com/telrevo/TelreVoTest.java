/*
 * Drives the plug-in named in plugin.yml through a StandInServer, whose printed lines go into an
 * in-memory buffer that each test compares as text. Before each test a new server loads and
 * enables the plug-in, and Alice joins at height 100. Tests send /air from the console or from
 * Alice, move her with fall and tp, and advance ticks so the plug-in's timer sees each step.
 * bytes.reset() drops earlier lines, so later asserts judge only new output.
 */
package com.telrevo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class TelreVoTest {
    /**
     * Holds every line the server prints, each as "who | text".
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private StandInServer server;
    private StandInServer.StandInPlayer alice;

    @BeforeEach
    void load() throws Exception {
        server = new StandInServer(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        alice = server.join("Alice", 100);
    }

    private String out() { return bytes.toString(StandardCharsets.UTF_8); }

    private void air(String args) { server.dispatch(server.console, "air " + args); }

    private void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /**
     * The server lowers a player one block a tick and runs timers before moving players, so after
     * ceil(blocks) ticks the last step is still unseen; the first extra tick shows it to the timer
     * and the second shows her standing still. For example, 2.5 blocks gives 5 ticks.
     */
    private void fall(double blocks) { server.fall("Alice", blocks); ticks((int) Math.ceil(blocks) + 2); }

    @Test
    void disableCancelsTheTimer() {
        air("start");
        server.disable();
        bytes.reset();
        fall(10);
        assertEquals("", out());
    }

    @Test
    void usageForNoOrUnknownArgument() {
        // After trimming, the first line has no arguments and the second an unknown one, and both
        // get the usage line.
        air("");
        air("fly");
        assertEquals("console | §7Usage: /air <start|stop|balance|reset|threshold>\n".repeat(2), out());
    }

    @Test
    void startAnnouncesAndRunsOneTimer() {
        air("start");
        air("start");
        assertTrue(out().endsWith("all | §7Goal: §e§l$1,000,000\nAlice | title: §b§l🪂 AIR MONEY / §eFind the highest drop!\nAlice | sound: UI_TOAST_CHALLENGE_COMPLETE\n"), out());
        // One payout of 40³ / 20 = $3.2K after the two starts, the same as after a single start.
        fall(40);
        assertTrue(out().contains("+$3.2K"), out());
    }

    @Test
    void landingPaysCubeOverTwenty() throws Exception {
        air("start");
        fall(40);
        // Mid-fall the bar shows 20 blocks and 20³ / 20 = $400; on landing 40³ / 20 = 64000 / 20 =
        // $3,200, shown as $3.2K.
        assertTrue(out().contains("Alice | action bar: §e$0 §a§8██████████ §b↓20b §e+$400\n"), out());
        assertTrue(out().contains("Alice | title: §a§l+$3.2K / §7from a §e§l40 block §r§7fall!\nAlice | sound: ENTITY_EXPERIENCE_ORB_PICKUP\n"));
        // Going from 60 to 10 by teleport pays nothing: the bar keeps the balance and no title
        // follows.
        server.tp("Alice", 10);
        ticks(2);
        assertTrue(out().endsWith("Alice | action bar: §e$3.2K §a§8██████████\n"));
        server.join("Bob", 200);
        ticks(1);
        assertTrue(out().endsWith("Bob | action bar: §e$0 §a§8██████████\n"), out());
    }

    @Test
    void reachingTheGoalWinsAndEndsTheRound() {
        server.join("Bob", 64);
        // The 3,200 from a 40-block fall passes this goal, and the win line names the goal rather
        // than the balance.
        air("threshold 3000");
        air("start");
        bytes.reset();
        fall(40);
        assertTrue(out().endsWith("all | §7Air Money stopped.\nall | §6§l★ Alice REACHED $3,000 FROM FALLING! ★\n"
            + "Alice | title: §6§l★ YOU WIN! ★ / §e$3,000 from the skies!\nAlice | sound: UI_TOAST_CHALLENGE_COMPLETE\n"), out());
        bytes.reset();
        fall(40);
        assertEquals("", out());
    }

    @Test
    void stopEndsTheRound() {
        air("start");
        air("stop");
        assertFalse(HandlerList.REGISTERED.contains(server.plugin));
        assertTrue(out().endsWith("all | §7Air Money stopped.\n"));
        bytes.reset();
        fall(10);
        assertEquals("", out());
    }

    @Test
    void resetZeroesBalancesAndTheRoundGoesOn() {
        air("start");
        fall(40);
        air("reset");
        server.dispatch(alice, "air balance");
        assertTrue(out().endsWith("all | §7Reset.\nAlice | §eBalance: §a$0\n"), out());
        // From the zeroed balance, a 20-block drop from 60 to 40 pays 20³ / 20 = $400.
        fall(20);
        assertTrue(out().contains("+$400"));
    }

    @Test
    void balanceAnswersThePlayerAlone() {
        air("start");
        fall(40);
        bytes.reset();
        server.dispatch(alice, "air balance");
        air("balance");
        assertEquals("Alice | §eBalance: §a$3,200\n", out());
    }

    @Test
    void thresholdShowsAndSetsTheGoal() {
        air("threshold");
        air("threshold 0");
        air("threshold abc");
        assertEquals("console | §eCurrent threshold: §a$1,000,000\nconsole | §cThreshold must be greater than 0.\nconsole | §cInvalid number: abc\n", out());
        air("start");
        fall(40);
        air("threshold 1000");
        ticks(1);
        assertTrue(out().endsWith("Alice | action bar: §e$3.2K §a██████████§8\n"), out());
        // 3,200 of 5,000 is 64%, which fills 6 of the 10 cells; the next fall adds 3,200 and
        // passes the goal.
        air("threshold 5000");
        ticks(1);
        assertTrue(out().endsWith("console | §aThreshold set to $5,000\nAlice | action bar: §e$3.2K §a██████§8████\n"), out());
        fall(40);
        assertTrue(out().contains("REACHED $5,000"));
    }

    @Test
    void fallsUnderThreeBlocksOrSlowDropsPayNothing() {
        air("start");
        fall(2.5);
        // 80 ticks of 1/16 block lower her 5 blocks, from 97.5 to 92.5, but too slowly to pay.
        for (int i = 1; i <= 80; i++) { alice.y = 97.5 - i / 16.0; ticks(1); }
        assertFalse(out().contains("+$"));
        // 3³ / 20 = 1.35, shown as $1.
        fall(3);
        assertTrue(out().contains("Alice | title: §a§l+$1 / §7from a §e§l3 block"), out());
    }
}
