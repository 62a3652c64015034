package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/** Variant 12 (5x3 reels, 9 lines): stake, rounds against the stand-in, auto-play, pay table, exit. */
public class SlotReelsTest {
    @Test
    public void playsRoundsByThePayTable() throws Exception {
        Harness.serverOptions = new String[] {"49=1,2,5", "bonus=-1"};
        TAP app = Harness.start("stubs/config.txt");
        GameCanvas game = Slots.open(app, 12);
        assertEquals(12, app.gameType);
        assertEquals("Max lines,Spin,Menu", Slots.labels(game));

        // Stake: RIGHT raises the bet level, DOWN takes off a line.
        Harness.press(game, Canvas.RIGHT);
        Slots.waitFor(game, "the chip animation", 1);
        Harness.press(game, Canvas.DOWN);
        assertEquals(2 * 8, Slots.number(game, "stake"));

        // Spin (right soft key): the round goes to the stand-in and back.
        int balance = app.demoBalance;
        Harness.pressKey(game, -7);
        Slots.roundOver(game);
        Slots.checkBoard(game);
        balance = Slots.assertBalance(app, balance, 16, Slots.checkLines(game));
        assertEquals("the balance shown", balance, app.balance);

        // Auto-play from the menu: Auto play row, 20 rounds typed, paused once, stopped once a
        // winning and a losing round have been seen.
        Slots.enterAutoPlay(game);
        assertEquals(20, Slots.number(game, "enteredRounds"));
        Harness.press(game, Canvas.FIRE);
        int rounds = 0, wins = 0, losses = 0;
        long round = 0;
        while (wins == 0 || losses == 0) {
            assertTrue("a win and a loss in 19 rounds", rounds < 19);
            round = Slots.answered(game, round);
            rounds++;
            int win = Slots.checkLines(game);
            balance = Slots.assertBalance(app, balance, 16, win);
            if (win > 0) wins++; else losses++;
            assertEquals(20 - rounds, Slots.number(game, "autoRoundsLeft"));
            if (rounds == 1) {
                // Pause (right soft key) holds the rounds after this one; Resume goes on.
                Harness.pressKey(game, -7);
                Harness.waitFor("the pause", () -> game.phase == 1 && Slots.labels(game).equals("Resume,Stop"));
                Thread.sleep(2500);
                assertEquals("no round while paused", 19, Slots.number(game, "autoRoundsLeft"));
                Harness.pressKey(game, -7);
                Harness.waitFor("auto-play again", () -> Slots.labels(game).equals("Pause,Stop"));
            }
        }
        // Stop (left soft key) ends auto-play after the round under way.
        Harness.pressKey(game, -6);
        Harness.waitFor("the game's commands again", () -> Slots.labels(game).equals("Max lines,Spin,Menu"));
        assertTrue(Slots.number(game, "autoRoundsLeft") == 0 && app.demoBalance == balance);
        Slots.checkBoard(game);
        assertEquals("the balance shown", balance, app.balance);

        // The payout table (menu row 0) turns its pages with Next and wraps; Back leaves it.
        Harness.pressKey(game, -6);
        Harness.waitFor("the menu commands", () -> Slots.labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.FIRE);
        Harness.waitFor("the payout table", () -> Slots.labels(game).equals("Next,Back") && Slots.number(game, "payoutPageCount") > 0);
        int pages = Slots.number(game, "payoutPageCount");
        for (int page = 1; page <= pages; page++) {
            Harness.pressKey(game, -7);
            assertEquals(page % pages, Slots.number(game, "payoutPage"));
        }
        Harness.pressKey(game, -6);
        Harness.waitFor("the game's commands", () -> Slots.labels(game).equals("Max lines,Spin,Menu"));

        // Exit (menu row 3) goes back to the games grid.
        Harness.pressKey(game, -6);
        Harness.waitFor("the menu commands", () -> Slots.labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.UP);
        Harness.press(game, Canvas.UP);
        assertEquals(3, Slots.number(game, "menuIndex"));
        Harness.press(game, Canvas.FIRE);
        Harness.waitForScreen(app, 32);
        Harness.waitFor("the grid on the display", () -> app.display.getCurrent() == app.canvas);
    }
}
