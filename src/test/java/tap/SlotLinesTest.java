package tap;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/** Variants 14 (5 lines) and 15 (15 lines), named by the built-in rows of the configuration. */
public class SlotLinesTest {
    @Test
    public void playsFiveAndFifteenLines() throws Exception {
        Harness.serverOptions = new String[] {"120=14|0|Five|Five lines", "121=15|0|Fifteen|Fifteen lines", "bonus=-1"};
        TAP app = Harness.start("stubs/config.txt");
        int balance = app.timeout;
        GameCanvas game = Slots.open(app, 0);
        balance = playMaxLines(app, game, 14, 5, balance);

        // Exit (menu row 3) to the grid, then the other game.
        Harness.waitFor("the game's commands", () -> Slots.labels(game).equals("Max lines,Spin,Menu"));
        Harness.pressKey(game, -6);
        Harness.waitFor("the menu commands", () -> Slots.labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.UP);
        Harness.press(game, Canvas.UP);
        Harness.press(game, Canvas.FIRE);
        playMaxLines(app, Slots.select(app, 1), 15, 15, balance);
    }

    /** FIRE stakes every line at the first bet level and spins; the answer pays by the table. */
    static int playMaxLines(TAP app, GameCanvas game, int variant, int lines, int balance) throws Exception {
        assertEquals(variant, app.requestCode);
        Harness.press(game, Canvas.FIRE);
        Slots.roundOver(game);
        assertEquals(lines, Slots.number(game, "lastSymbolIndex") + 1);
        assertEquals(lines, Slots.number(game, "labelWidth"));
        Slots.checkBoard(game);
        return Slots.assertBalance(app, balance, lines, Slots.checkLines(game));
    }
}
