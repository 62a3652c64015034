package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.GameCanvas;

/**
 * A member leaves the program in the middle of a bonus round (one of three picks made); at the
 * next start the log-in brings the unfinished game back ('O', TAP.openGame), and the bonus goes on
 * where it was, its total included.
 */
public class ResumeBonusTest {
    TAP app;

    @Test
    public void anUnfinishedBonusComesBackAtTheNextLogIn() throws Exception {
        app = Member.register("bonus=1");
        Member.waitForRow("Games");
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
        app = Member.app = TAP.getInstance();
        Harness.waitForScreen(app, 31);
        Member.waitForRow("Log in");
        Harness.choose(app.canvas, "Log in");
        Harness.waitForScreen(app, 35);
        Harness.press(app.canvas, Canvas.FIRE);
        Member.type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        Member.input(Command.OK);
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitFor("the question to resume the game", new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.currentScreen instanceof GameCanvas && app.display.getCurrent() == app.canvas
                        && TAP.formatString(112, new String[] {app.gameNames[app.selectedGame]}).equals(app.message)
                        && Harness.items(app.canvas).contains(app.message); // built, with its OK
            }
        });
        game = (GameCanvas) app.currentScreen;
        assertEquals(12, app.gameType);
        Harness.press((Canvas) app.display.getCurrent(), Canvas.FIRE); // "Resume Reels?"
        final GameCanvas resumed = game;
        Harness.waitFor("the resumed game", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == resumed;
            }
        });
        assertTrue("the bonus runs again", BonusRound.flag(BonusRound.field(game, "bonus"), "running"));
        // The first release on a new game only clears ignoreFirstRelease; the next one closes the intro.
        Thread.sleep(600); // keys within 500 ms of the game's start are ignored
        Harness.press(game, Canvas.FIRE);
        Harness.press(game, Canvas.FIRE);
        int[] second = BonusRound.pick(app, game);
        assertEquals(1, second[2]);
        assertEquals("the total goes on from the first pick", first[0] + second[0], second[1]);
        int[] last = BonusRound.pick(app, game);
        assertEquals(0, last[2]);
        assertEquals(first[0] + second[0] + last[0], last[1]);
    }
}
