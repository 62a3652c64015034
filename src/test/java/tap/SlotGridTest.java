package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameTables;

/** Variant 13 (3x3 cells, 8 lines): a round reveals its cells one at a time and pays by the table. */
public class SlotGridTest {
    @Test
    public void revealsTheAnswerCellByCell() throws Exception {
        Harness.serverOptions = new String[] {"bonus=-1"};
        TAP app = Harness.start("stubs/config.txt");
        GameCanvas game = Slots.open(app, 13);
        assertEquals(13, app.gameType);
        int balance = app.demoBalance;

        // FIRE plays all 8 lines at the first bet level.
        Harness.press(game, Canvas.FIRE);
        Slots.answered(game, 0);
        assertEquals(8, Slots.number(game, "stake"));
        Vector revealed = new Vector();
        while (game.phase == 4) {
            Integer cells = (Integer) Slots.get(game, "revealedCount");
            if (!revealed.contains(cells)) revealed.addElement(cells);
            Thread.sleep(40);
        }
        for (int i = 1; i < 9; i++) assertTrue("cell " + i + " of 9 shown on its own: " + revealed, revealed.contains(new Integer(i)));

        // The pay rules: three, two or one equal symbols from the start of a line (GameTables
        // lineColumns3x3/lineRows3x3 give its columns/rows) pay payTable[symbol][n - 1] per line bet; three or
        // more of symbol 9 anywhere pay their number times the stake.
        int[][] board = (int[][]) Slots.get(game, "boardValues");
        int[] paidLines = (int[]) Slots.get(game, "winLines");
        String[] amounts = (String[]) Slots.get(game, "winTexts");
        boolean[] flagged = (boolean[]) Slots.get(game, "bonusCells");
        int win = 0, shown = 0, scatters = 0;
        for (int line = 0; line < 8; line++) {
            int symbol = board[GameTables.lineColumns3x3[line][0]][GameTables.lineRows3x3[line][0]], n = 0;
            while (n < 3 && board[GameTables.lineColumns3x3[line][n]][GameTables.lineRows3x3[line][n]] == symbol) n++;
            if (symbol >= 9 || GameTables.payTable[symbol][n - 1] == 0) continue;
            assertEquals(line, paidLines[shown]);
            assertEquals(String.valueOf(GameTables.payTable[symbol][n - 1]), amounts[shown++]);
            win += GameTables.payTable[symbol][n - 1];
        }
        assertEquals("lines shown", shown, paidLines.length);
        for (int cell = 0; cell < 9; cell++) scatters += board[cell % 3][cell / 3] == 9 ? 1 : 0;
        int bonus = scatters >= 3 ? scatters * 8 : 0;
        assertEquals(bonus, Slots.number(game, "bonusValue"));
        for (int cell = 0; cell < 9; cell++) assertEquals(bonus > 0 && board[cell % 3][cell / 3] == 9, flagged[cell]);
        assertEquals("the round's win", win + bonus, Slots.number(game, "count"));
        Slots.assertBalance(app, balance, 8, win + bonus);
        assertEquals(win + bonus > 0 ? 7 : 1, game.phase);
    }
}
