package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameTables;

/**
 * Variant 1 (three reels) exists only as a download: its item record carries the skin with every
 * picture (GameCanvas.loadSkin). Stake is coin value times multiplier; the stand-in pays a run of
 * equal symbols from the left by GameTables.payTable[symbol][n - 1] times the stake.
 */
public class SlotThreeReelsTest {
    @Test
    public void aDownloadedThreeReelGamePlaysItsRounds() throws Exception {
        Harness.serverOptions = new String[] {"49=1,2,5"};
        final TAP app = GamesGrid.open();
        final GameCanvas game = Slots.download(app, 1, 1);

        // Stake: RIGHT picks the next coin value (2), UP raises the multiplier (x2).
        Harness.press(game, Canvas.RIGHT);
        Harness.press(game, Canvas.UP);
        assertEquals(4, Slots.number(game, "stake"));

        // FIRE spins; rounds go on until one wins, each checked against the answer.
        int balance = app.demoBalance, win = 0;
        for (int round = 0; win == 0; round++) {
            assertTrue("a win in 30 rounds", round < 30);
            Harness.press(game, Canvas.FIRE);
            Slots.roundOver(game);
            int[] reels = (int[]) Slots.get(game, "reelFaces");
            String[] flags = (String[]) Slots.get(game, "winTexts");
            int n = 1;
            while (n < 3 && reels[n] == reels[0]) n++;
            win = GameTables.payTable[reels[0]][n - 1] * 4;
            assertEquals("the round's win", win, Slots.number(game, "count"));
            for (int c = 0; c < 3; c++) assertEquals("reel " + c + " pays", win > 0 && c < n ? "1" : "0", flags[c]);
            assertEquals("a win is shown", win > 0 ? 7 : 1, game.phase);
            balance = Slots.assertBalance(app, balance, 4, win);
            assertEquals("the balance shown", balance, app.balance);
        }
    }
}
