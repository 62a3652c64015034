package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.GameCanvas;

/**
 * Real money (TAP.realMoney) comes with a game that the server opens again (TAP.openGame: the
 * bonus an earlier session left open). A member leaves game 15 with one pick of its bonus left; at
 * the next log-in that pick pays 1 to 9 cents into the real balance, and a spin of 15 lines at 1
 * is more than it covers: the not-enough-credit notice (slot 144), and no round goes out.
 */
public class SlotNoCreditTest {
    @Test
    public void aStakeAboveTheRealBalanceGivesTheNotice() throws Exception {
        TAP app = Member.register("bonus=1", "121=15|0|Fifteen|Fifteen lines");
        Member.waitForRow("Games");
        Harness.choose(app.canvas, "Games");
        GamesGrid.waitForGrid(app);
        app.selectGame(1);
        GameCanvas game = BonusRound.open(app);
        BonusRound.pick(app, game);
        BonusRound.pick(app, game);

        app.notifyDestroyed();
        final TAP old = app;
        Harness.start("stubs/config.txt", "1_http://127.0.0.1:" + Harness.port + "/");
        Harness.waitFor("the next start", () -> TAP.getInstance() != old);
        final TAP next = Member.app = TAP.getInstance();
        Member.waitForRow("Log in");
        Harness.choose(next.canvas, "Log in");
        Harness.waitForScreen(next, 35);
        Harness.press(next.canvas, Canvas.FIRE);
        Member.type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        Member.input(Command.OK);
        Harness.press(next.canvas, Canvas.FIRE);
        Harness.waitFor("the question to resume the game", () -> next.currentScreen instanceof GameCanvas && next.display.getCurrent() == next.canvas
                && Harness.items(next.canvas).contains(next.message));
        final GameCanvas resumed = (GameCanvas) next.currentScreen;
        Harness.press(next.canvas, Canvas.FIRE);
        Harness.waitFor("the resumed game", () -> next.display.getCurrent() == resumed);
        assertTrue(next.realMoney);
        Harness.press(resumed, Canvas.FIRE);
        Harness.press(resumed, Canvas.FIRE);
        int win = BonusRound.pick(next, resumed)[0];
        Harness.waitFor("the slot game again", () -> resumed.phase == 1 && !resumed.commandList.isEmpty());
        assertEquals("the real balance is the pick's win", win, next.realBalance);
        assertTrue(win < 15);

        Object sender = next.requestSender;
        Harness.press(resumed, Canvas.FIRE);
        Harness.waitFor("the notice", () -> ((Boolean) Slots.get(resumed, "noCreditNotice")).booleanValue());
        assertSame("no round went out", sender, next.requestSender);
        assertEquals(0, Slots.number(resumed, "stake"));
        assertEquals(TAP.stringTable[96], Slots.labels(resumed));
    }
}
