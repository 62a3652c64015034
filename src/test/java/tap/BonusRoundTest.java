package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/**
 * A slot round that the stand-in turns into a bonus (state 80, start option bonus=1) opens the
 * pick round after the reels stop; three picks (88, 88, 99) pay, and FIRE on the total hands back
 * to the slot game.
 */
public class BonusRoundTest {
    @Test
    public void aBonusRoundPaysItsPicksAndHandsBackToTheSlotGame() throws Exception {
        Harness.serverOptions = new String[] {"bonus=1"};
        final TAP app = GamesGrid.open();
        GamesGrid.fire(app, "32*76*12_2_0", "Play");
        final GameCanvas game = BonusRound.open(app);
        final Object board = BonusRound.field(game, "bonus");
        int balance = app.demoBalance, total = 0;
        for (int left = 2; left >= 0; left--) {
            int[] pick = BonusRound.pick(app, game);
            total += pick[0];
            assertEquals("the running total", total, pick[1]);
            assertEquals("picks left", left, pick[2]);
        }
        Harness.waitFor("the slot game again", new Harness.Condition() {
            public boolean holds() throws Exception {
                return game.phase == 1 && !game.commandList.isEmpty();
            }
        });
        assertFalse(BonusRound.flag(board, "running"));
        assertEquals(balance + total, app.demoBalance);
        // The next round is an ordinary spin request again.
        Harness.press(game, Canvas.FIRE);
        Harness.waitFor("the next round", new Harness.Condition() {
            public boolean holds() throws Exception {
                return game.phase == 15 && BonusRound.flag(board, "triggered");
            }
        });
    }
}
