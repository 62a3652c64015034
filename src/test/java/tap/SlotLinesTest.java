package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/** Variants 14 (5 lines) and 15 (15 lines): the games of ids 3 and 4 of the catalogue, downloaded on the grid and played. */
public class SlotLinesTest {
    @Test
    public void playsFiveAndFifteenLines() throws Exception {
        Harness.serverOptions = new String[] {"bonus=-1"};
        TAP app = GamesGrid.open();
        int balance = app.demoBalance;
        GameCanvas game = Slots.download(app, 3, 14);
        balance = playMaxLines(app, game, 14, 5, balance);

        // Exit (menu row 3) to the grid, then the other game.
        Harness.waitFor("the game's commands", () -> Slots.labels(game).equals("Max lines,Spin,Menu"));
        Harness.pressKey(game, -6);
        Harness.waitFor("the menu commands", () -> Slots.labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.UP);
        Harness.press(game, Canvas.UP);
        Harness.press(game, Canvas.FIRE);
        playMaxLines(app, Slots.download(app, 4, 15), 15, 15, balance);
    }

    /** FIRE stakes every line at the first bet level and spins; the answer pays by the table. */
    static int playMaxLines(TAP app, GameCanvas game, int variant, int lines, int balance) throws Exception {
        assertEquals(variant, app.gameType);
        assertTrue("the skin lays out the reels below the jackpot", Slots.number(game, "boardY") > 0);
        Harness.press(game, Canvas.FIRE);
        Slots.roundOver(game);
        assertEquals(lines, Slots.number(game, "lastLineIndex") + 1);
        assertEquals(lines, Slots.number(game, "stake"));
        Slots.checkBoard(game);
        return Slots.assertBalance(app, balance, lines, Slots.checkLines(game));
    }
}
