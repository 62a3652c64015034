package tap;

import static org.junit.Assert.assertEquals;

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
        Slots.enterAutoPlay(game);
        Harness.press(game, Canvas.FIRE);

        // Stop while the game passes from one round to the next (phase 5), with rounds left.
        final int[] balance = {0};
        Harness.pressKeyWhen(game, -6, () -> {
            balance[0] = app.balance;
            return game.phase == 5 && Slots.number(game, "autoRoundsLeft") > 0;
        });
        Thread.sleep(2500);
        assertEquals("no round after Stop", balance[0], app.balance);
        assertEquals(1, game.phase);
        assertEquals(0, Slots.number(game, "autoRoundsLeft"));
        assertEquals("Max lines,Spin,Menu", Slots.labels(game));
    }
}
