package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.TextInputScreen;

/**
 * Registration through the stand-in's form on the TextInputScreen, then log-out and log-in on
 * screen 35 with an empty, a wrong and the right password.
 */
public class GuestRegisterLogInTest {
    TAP app;
    TextInputScreen in;

    @Test
    public void registersThenLogsInWithThePassword() throws Exception {
        app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 31);
        waitForRow("Register");
        in = app.inputScreen;
        // A field edit left with Exit must not leave the next form in edit mode.
        Harness.choose(app.canvas, "Support");
        Harness.press(app.canvas, Canvas.FIRE);
        input(Command.EXIT);
        Harness.command(app.canvas, app.canvas, "Back", app.canvas.commands);
        waitForRow("Register");

        Harness.choose(app.canvas, "Register");
        Harness.waitFor("the registration form", new Harness.Condition() {
            public boolean holds() {
                // started: its first entry offers Next
                return app.display.getCurrent() == in && in.entries.size() == 6 && TAP.stringTable[1].equals(command(Command.OK).getLabel());
            }
        });
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM6); // name "jam"
        input(Command.OK);
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
        input(Command.OK);
        // "wptg", Delete, then key 8 within the second: it cycles the masked 't' to 'u'; three
        // Deletes leave nothing of the secret behind
        type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM4);
        input(Command.EXIT);
        type(Canvas.KEY_NUM8);
        for (int i = 0; i < 3; i++) input(Command.EXIT);
        assertEquals("", in.text.toString() + in.maskedText);
        type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5); // password "wptj"
        input(Command.OK);
        type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5); // and its repeat
        input(Command.OK);
        // "j@m.pt": '@' and '.' are the third and second tap of key 1
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM6, Canvas.KEY_NUM1, Canvas.KEY_NUM1,
                Canvas.KEY_NUM7, Canvas.KEY_NUM8);
        input(Command.OK);
        type(Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM9,
                Canvas.KEY_NUM0);
        input(Command.OK);
        Harness.press(in, Canvas.DOWN);
        input(Command.OK);
        waitForText("Welcome, jam. Log in with your password from now on.");
        assertEquals(75, app.screenId);
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitForScreen(app, 56);

        Harness.choose(app.canvas, "Log out");
        waitForRow("Log in");
        assertFalse(Harness.rows(app.canvas).contains("Register"));
        Harness.choose(app.canvas, "Log in");
        Harness.waitForScreen(app, 35);
        Harness.press(app.canvas, Canvas.DOWN);
        Harness.press(app.canvas, Canvas.FIRE);
        waitForText(TAP.stringTable[65] + " required");
        Harness.press(app.canvas, Canvas.FIRE);
        waitForText(TAP.stringTable[150]);
        assertEquals(35, app.screenId);

        logIn(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8);
        waitForText("Wrong password.");
        assertEquals(40, app.screenId);
        Harness.command(app.canvas, app.canvas, "Back", app.canvas.commands);
        Harness.waitForScreen(app, 31);
        waitForRow("Log in");
        Harness.choose(app.canvas, "Log in");
        Harness.waitForScreen(app, 35);
        logIn(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        waitForText("Welcome back, jam.");
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitForScreen(app, 56);
    }

    /** Opens the password field of screen 35, types, and submits with the log-in row. */
    void logIn(int... keys) throws Exception {
        Harness.press(app.canvas, Canvas.FIRE);
        type(keys);
        input(Command.OK);
        Harness.press(app.canvas, Canvas.FIRE);
    }

    void type(int... keys) throws Exception {
        Harness.waitFor("the text input", new Harness.Condition() {
            public boolean holds() {
                // and painted: the first paint of an entry loads it afresh
                return app.display.getCurrent() == in && in.aspectPercent != -1;
            }
        });
        for (int i = 0; i < keys.length; i++) Harness.pressKey(in, keys[i]);
    }

    /** Fires the input screen's soft key of this type (OK: next or done; EXIT: exit while empty). */
    void input(final int type) throws Exception {
        Harness.waitFor("a command of type " + type, new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == in && command(type) != null;
            }
        });
        Thread.sleep(150);
        in.commandAction(command(type), in);
    }

    Command command(int type) {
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

    void waitForText(final String text) throws Exception {
        Harness.waitFor(text, new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains(text);
            }
        });
    }
}
