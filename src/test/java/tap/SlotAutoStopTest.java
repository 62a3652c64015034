package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/** Auto-play of variant 13: Stop (left soft key) pressed between two rounds ends it with no further round. */
public class SlotAutoStopTest {
    @Test
    public void stopBetweenRoundsPlaysNoMoreRounds() throws Exception {
        Harness.serverOptions = new String[] {"bonus=-1"};
        TAP app = Harness.start("stubs/config.txt");
        GameCanvas game = Slots.open(app, 13);

        // Menu row 1, Auto play: 20 rounds.
        Harness.pressKey(game, -6);
        Harness.waitFor("the menu commands", () -> Slots.labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.DOWN);
        Harness.press(game, Canvas.FIRE);
        Harness.waitFor("the rounds entry", () -> Slots.labels(game).equals("Spin,Edit") && game.betStep == 1);
        Harness.pressKey(game, '2');
        Harness.pressKey(game, '0');
        Harness.press(game, Canvas.FIRE);

        // Stop while the game passes from a lost round to the next one (phase 5).
        boolean stopped = false;
        while (!stopped) {
            assertTrue("a pause between rounds", Slots.number(game, "activeBet") > 0);
            Slots.waitFor(game, "the next round", 5);
            stopped = Harness.pressKeyIf(game, -6, () -> game.betStep == 5);
        }
        int balance = app.activeTimeout;
        Thread.sleep(2500);
        assertEquals("no round after Stop", balance, app.activeTimeout);
        assertEquals(1, game.betStep);
        assertEquals(0, Slots.number(game, "activeBet"));
        assertEquals("Max lines,Spin,Menu", Slots.labels(game));
    }
}
