package tap;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameCanvas;

/** Demo credit topped up from slot 122 when short of the stake; a server message with its commands. */
public class SlotCreditTest {
    @Test
    public void refillsDemoCreditAndFollowsAServerMessage() throws Exception {
        Harness.serverOptions = new String[] {"49=20", "122=100", "message=2", "bonus=-1"};
        TAP app = Harness.start("stubs/config.txt");
        GameCanvas game = Slots.open(app, 12);
        assertEquals(100, app.demoBalance);

        // 9 lines at 20 is a stake of 180: the demo balance of 100 is topped up by 100 first.
        Harness.press(game, Canvas.FIRE);
        Slots.roundOver(game);
        int balance = Slots.assertBalance(app, 100, 180, Slots.checkLines(game));
        assertEquals(20 + Slots.number(game, "count"), balance);

        // The second round's answer carries a message with two commands; Play on goes back to the game.
        balance = messageRound(app, game, balance);
        assertEquals("Round 2 is played.", app.gameMessage);
        Harness.pressKey(game, -6);
        assertEquals("", app.gameMessage);
        Harness.waitFor("the game's commands", () -> Slots.labels(game).equals("Max lines,Spin,Menu"));

        // The fourth one's: Games follows the message's link (screen 32, the games grid).
        Harness.pressKey(game, -7);
        Slots.roundOver(game);
        balance = Slots.assertBalance(app, balance, 180, Slots.checkLines(game));
        messageRound(app, game, balance);
        assertEquals("Round 4 is played.", app.gameMessage);
        Harness.pressKey(game, -7);
        Harness.waitForScreen(app, 32);
        Harness.waitFor("the grid on the display", () -> app.display.getCurrent() == app.canvas);
    }

    static int messageRound(TAP app, GameCanvas game, int balance) throws Exception {
        Harness.waitFor("the game's commands", () -> Slots.labels(game).equals("Max lines,Spin,Menu") || game.phase == 7);
        Harness.pressKey(game, -7);
        Slots.roundOver(game);
        balance = Slots.assertBalance(app, balance, 180, Slots.checkLines(game));
        Harness.waitFor("the message's commands", () -> Slots.labels(game).equals("Games,Play on") && game.phase == 1);
        return balance;
    }
}
