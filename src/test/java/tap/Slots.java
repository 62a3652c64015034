package tap;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import unnamed.GameCanvas;
import unnamed.GameTables;

/** Opens and plays the slot games (GameCanvas) for the slot tests, and reads their state. */
public class Slots {
    /** From the guest main menu: the Games row, then the Play command of variant 12/13's icon. */
    public static GameCanvas open(final TAP app, int variant) throws Exception {
        Harness.waitForScreen(app, 31);
        Harness.waitFor("the Games row", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains("Games");
            }
        });
        Harness.choose(app.canvas, "Games");
        return pick(app, variant);
    }

    /** On the games grid (32): plays this variant's icon (12, 13) and leaves the game's welcome dialog. */
    public static GameCanvas pick(final TAP app, int variant) throws Exception {
        GamesGrid.waitForGrid(app);
        GamesGrid.fire(app, "32*76*" + variant + "_2_0", "Play");
        return started(app);
    }

    /** On the games grid (32): Download and Play; the game runs with its item record's skin (level = item id). */
    public static GameCanvas download(final TAP app, int id, int variant) throws Exception {
        GamesGrid.downloadAndPlay(app, id, variant);
        GameCanvas game = started(app);
        assertEquals(id, game.level);
        return game;
    }

    static GameCanvas started(final TAP app) throws Exception {
        Harness.waitFor("the game canvas", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() instanceof GameCanvas && ((GameCanvas) app.display.getCurrent()).ready;
            }
        });
        GameCanvas game = (GameCanvas) app.display.getCurrent();
        Thread.sleep(600); // keys within 500 ms of the start are ignored
        Harness.press(game, Canvas.FIRE);
        assertEquals("the first key leaves the welcome dialog", Boolean.FALSE, get(game, "introShowing"));
        return game;
    }

    public static Object get(GameCanvas game, String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    public static int number(GameCanvas game, String name) throws Exception {
        return ((Integer) get(game, name)).intValue();
    }

    public static String labels(GameCanvas game) {
        StringBuffer labels = new StringBuffer();
        Vector commands = game.commandList;
        for (int i = 0; i < commands.size(); i++) {
            labels.append(i > 0 ? "," : "").append(((Command) commands.elementAt(i)).getLabel());
        }
        return labels.toString();
    }

    public static void waitFor(final GameCanvas game, String what, final int phase) throws Exception {
        Harness.waitFor(what + " (phase " + phase + ")", new Harness.Condition() {
            public boolean holds() {
                return game.phase == phase;
            }
        });
    }

    /** From the game's menu: the Auto play row, with 20 rounds typed but not yet confirmed. */
    public static void enterAutoPlay(final GameCanvas game) throws Exception {
        Harness.pressKey(game, -6);
        waitFor(game, "the menu", 6);
        Harness.waitFor("the menu commands", () -> labels(game).equals("Close menu,Select"));
        Harness.press(game, Canvas.DOWN);
        Harness.press(game, Canvas.FIRE);
        Harness.waitFor("the rounds entry", () -> labels(game).equals("Spin,Edit") && game.phase == 1);
        Harness.pressKey(game, '2');
        Harness.pressKey(game, '0');
    }

    /** Waits for the answer of a round begun after the round that began at "since"; returns the new round's start. */
    public static long answered(final GameCanvas game, final long since) throws Exception {
        Harness.waitFor("a round's answer", new Harness.Condition() {
            public boolean holds() throws Exception {
                return game.phase == 4 && ((Boolean) get(game, "resultReceived")).booleanValue() && ((Long) get(game, "roundStartTime")).longValue() != since;
            }
        });
        return ((Long) get(game, "roundStartTime")).longValue();
    }

    /** Waits until a single round has been answered and its reels have stopped. */
    public static void roundOver(final GameCanvas game) throws Exception {
        answered(game, 0);
        Harness.waitFor("the reels to stop", new Harness.Condition() {
            public boolean holds() {
                return game.phase != 4;
            }
        });
    }

    /**
     * The client's reading of a 5x3 round against the pay table: each of the played lines pays
     * GameTables.payTable[symbol][n - 1] per line bet for n equal symbols (10 is wild) from the left
     * along GameTables.lineRows5x3; the shown lines, their amounts and columns, and the win must agree.
     * Returns the win.
     */
    public static int checkLines(GameCanvas game) throws Exception {
        int[][] board = (int[][]) get(game, "boardValues");
        int lines = number(game, "lastLineIndex") + 1, lineBet = number(game, "stake") / lines, win = 0, shown = 0;
        int[] paidLines = (int[]) get(game, "winLines");
        String[] amounts = (String[]) get(game, "winTexts");
        int[][] columns = (int[][]) get(game, "winColumns");
        for (int line = 0; line < lines; line++) {
            int symbol = -1, n = 0;
            for (int c = 0; c < 5; c++) {
                int cell = board[c][GameTables.lineRows5x3[line][c]];
                if (symbol < 0 && cell != 10) symbol = cell;
                if (cell != 10 && cell != symbol) break;
                n++;
            }
            if (symbol < 0 || symbol >= GameTables.payTable.length || GameTables.payTable[symbol][n - 1] * lineBet == 0) continue;
            int pay = GameTables.payTable[symbol][n - 1] * lineBet;
            assertEquals("shown line", line, paidLines[shown]);
            assertEquals("amount of line " + line, String.valueOf(pay), amounts[shown]);
            for (int c = 0; c < 5; c++) assertEquals("column " + c + " of line " + line, c < n ? 1 : 0, columns[shown][c]);
            shown++;
            win += pay;
        }
        assertEquals("lines shown", shown, paidLines.length);
        assertEquals("the round's win", win, number(game, "count"));
        return win;
    }

    /** The reels show the answer's board once they have stopped. */
    public static void checkBoard(GameCanvas game) throws Exception {
        int[][] board = (int[][]) get(game, "boardValues"), shown = (int[][]) get(game, "shownSymbols");
        for (int c = 0; c < board.length; c++) {
            for (int row = 0; row < board[c].length; row++) assertEquals("cell " + c + "," + row, board[c][row], shown[c][row]);
        }
    }

    /** The balance after a round: a demo balance short of the stake is topped up from slot 122 first. */
    public static int assertBalance(TAP app, int before, int stake, int win) {
        int expected = (before < stake ? before + Integer.parseInt(TAP.stringTable[122]) : before) - stake + win;
        assertEquals("the balance follows the answer", expected, app.demoBalance);
        return expected;
    }
}
