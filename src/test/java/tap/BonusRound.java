package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import unnamed.GameCanvas;

/** Steps of the bonus pick round (PuzzleBoard, mode 0) for the bonus tests. */
public class BonusRound {
    /** A field of the game or its bonus board, read through reflection (they are protected). */
    public static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    public static int number(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    public static boolean flag(Object o, String name) throws Exception {
        return ((Boolean) field(o, name)).booleanValue();
    }

    /** Waits for the slot game, spins, and goes into the bonus that the round opens (state 80). */
    public static GameCanvas open(final TAP app) throws Exception {
        Harness.waitFor("the slot game", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() instanceof GameCanvas && ((GameCanvas) app.display.getCurrent()).ready;
            }
        });
        final GameCanvas game = (GameCanvas) app.display.getCurrent();
        final Object board = field(game, "bonus");
        Harness.press(game, Canvas.FIRE); // the welcome dialog
        Thread.sleep(500); // the game takes one key per 500 ms
        Harness.press(game, Canvas.FIRE);
        // The reels stop, the lines flash, and the Close command leads into the bonus.
        Harness.waitFor("the bonus notice", new Harness.Condition() {
            public boolean holds() throws Exception {
                return game.phase == 15 && flag(board, "triggered");
            }
        });
        Harness.command(game, game, TAP.stringTable[166], game.commandList);
        assertTrue("the board runs", flag(board, "running"));
        Harness.press(game, Canvas.FIRE); // the intro dialog
        return game;
    }

    /** Waits until the board takes a pick: idle phase 3 or 4, no reply awaited, no result shown. */
    public static void waitForPick(final GameCanvas game) throws Exception {
        final Object board = field(game, "bonus");
        Harness.waitFor("the bonus board to take a pick", new Harness.Condition() {
            public boolean holds() throws Exception {
                return flag(board, "running") && !flag(board, "skipNext") && !flag(game, "waiting") && !flag(board, "hasResult")
                        && (number(board, "phase") == 3 || number(board, "phase") == 4) && game.phase >= 11;
            }
        });
    }

    /**
     * Picks the selected tree and waits for its result dialog; returns {win, total so far, picks
     * left} as the board holds them, after checking that the balance took the win.
     */
    public static int[] pick(final TAP app, final GameCanvas game) throws Exception {
        final Object board = field(game, "bonus");
        waitForPick(game);
        int balance = app.realMoney ? app.realBalance : app.demoBalance;
        Harness.press(game, Canvas.FIRE);
        Harness.waitFor("the pick's result", new Harness.Condition() {
            public boolean holds() throws Exception {
                return flag(board, "hasResult") && !flag(game, "waiting");
            }
        });
        int[] result = {number(board, "lastScore"), number(board, "coinsEarned"), number(board, "picksLeft")};
        assertTrue("a pick pays", result[0] > 0);
        assertEquals("the win is credited", balance + result[0], app.realMoney ? app.realBalance : app.demoBalance);
        Harness.press(game, Canvas.FIRE);
        return result;
    }
}
