package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.TextInputScreen;

/**
 * A member leaves the program in the middle of a bonus round (one of three picks made); at the
 * next start the log-in brings the unfinished game back ('O', TAP.openGame), and the bonus goes on
 * where it was, its total included.
 */
public class ResumeBonusTest {
    TAP app;

    @Test
    public void anUnfinishedBonusComesBackAtTheNextLogIn() throws Exception {
        Harness.serverOptions = new String[] {"bonus=1"};
        app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 31);
        waitForRow("Register");
        Harness.choose(app.canvas, "Register");
        Harness.waitFor("the registration form", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.inputScreen && app.inputScreen.entries.size() == 6;
            }
        });
        // name "jam", phone, password "wptj" twice, "j@m.pt", a date
        int[][] entries = {{5, 2, 6}, {5, 5, 5, 1, 2, 3}, {9, 7, 8, 5}, {9, 7, 8, 5}, {5, 1, 1, 1, 6, 1, 1, 7, 8}, {0, 1, 0, 1, 1, 9, 9, 0}};
        for (int i = 0; i < entries.length; i++) {
            for (int j = 0; j < entries[i].length; j++) {
                Harness.pressKey(app.inputScreen, Canvas.KEY_NUM0 + entries[i][j]);
            }
            input(Command.OK);
        }
        Harness.press(app.inputScreen, Canvas.DOWN);
        input(Command.OK);
        Harness.waitForScreen(app, 75);
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitForScreen(app, 56);
        waitForRow("Games");
        Harness.choose(app.canvas, "Games");
        GamesGrid.waitForGrid(app);
        GamesGrid.fire(app, "32*76*12_2_0", "Play");
        GameCanvas game = BonusRound.open(app);
        int[] first = BonusRound.pick(app, game);
        assertEquals(2, first[2]);

        // The program ends with the bonus open, and starts again.
        app.notifyDestroyed();
        final TAP old = app;
        Harness.start("stubs/config.txt", "1_http://127.0.0.1:" + Harness.port + "/");
        Harness.waitFor("the program's next start", new Harness.Condition() {
            public boolean holds() {
                return TAP.getInstance() != old;
            }
        });
        app = TAP.getInstance();
        Harness.waitForScreen(app, 31);
        waitForRow("Log in");
        Harness.choose(app.canvas, "Log in");
        Harness.waitForScreen(app, 35);
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitFor("the password field", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.inputScreen;
            }
        });
        for (int key : new int[] {9, 7, 8, 5}) Harness.pressKey(app.inputScreen, Canvas.KEY_NUM0 + key);
        input(Command.OK);
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitFor("the question to resume the game", new Harness.Condition() {
            public boolean holds() {
                return app.currentScreen instanceof GameCanvas && app.display.getCurrent() == app.canvas
                        && TAP.formatString(112, new String[] {app.gameNames[app.selectedGame]}).equals(app.message);
            }
        });
        game = (GameCanvas) app.currentScreen;
        assertEquals(12, app.requestCode);
        Harness.press((Canvas) app.display.getCurrent(), Canvas.FIRE); // "Resume Reels?"
        final GameCanvas resumed = game;
        Harness.waitFor("the resumed game", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == resumed;
            }
        });
        assertTrue("the bonus runs again", BonusRound.flag(BonusRound.field(game, "bonus"), "dirty"));
        // The first release on a new game only clears hasPayouts; the next one closes the intro.
        Harness.press(game, Canvas.FIRE);
        Harness.press(game, Canvas.FIRE);
        int[] second = BonusRound.pick(app, game);
        assertEquals(1, second[2]);
        assertEquals("the total goes on from the first pick", first[0] + second[0], second[1]);
        int[] last = BonusRound.pick(app, game);
        assertEquals(0, last[2]);
        assertEquals(first[0] + second[0] + last[0], last[1]);
    }

    /** Fires the input screen's soft key of this type. */
    void input(final int type) throws Exception {
        final TextInputScreen in = app.inputScreen;
        Harness.waitFor("a command of type " + type, new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == in && command(in, type) != null;
            }
        });
        Thread.sleep(150);
        in.commandAction(command(in, type), in);
    }

    static Command command(TextInputScreen in, int type) {
        for (int i = 0; i < in.commands.size(); i++) {
            if (((Command) in.commands.elementAt(i)).getCommandType() == type) return (Command) in.commands.elementAt(i);
        }
        return null;
    }

    void waitForRow(final String row) throws Exception {
        Harness.waitFor("row " + row, new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.rows(app.canvas).contains(row);
            }
        });
    }
}
