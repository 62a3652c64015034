package tap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import unnamed.TextInputScreen;

/** Steps of the member-menu tests: register or log in from screen 31 up to the member menu 56. */
public class Member {
    static TAP app;

    /** Starts the program and registers "jam" (password "wptj") through the stand-in's form. */
    static TAP register(String... serverOptions) throws Exception {
        Harness.serverOptions = serverOptions;
        app = Harness.start("stubs/config.txt");
        waitForRow("Register");
        Harness.choose(app.canvas, "Register");
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM6);
        input(Command.OK);
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
        input(Command.OK);
        for (int i = 0; i < 2; i++) {
            type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
            input(Command.OK);
        }
        type(Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM6, Canvas.KEY_NUM1, Canvas.KEY_NUM1,
                Canvas.KEY_NUM7, Canvas.KEY_NUM8);
        input(Command.OK);
        type(Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM9,
                Canvas.KEY_NUM0);
        input(Command.OK);
        Harness.press(app.inputScreen, Canvas.DOWN);
        input(Command.OK);
        toMemberMenu();
        return app;
    }

    /** Logs in again from screen 31 with the registered password. */
    static void logIn() throws Exception {
        waitForRow("Log in");
        Harness.choose(app.canvas, "Log in");
        Harness.waitForScreen(app, 35);
        Harness.press(app.canvas, Canvas.FIRE);
        type(Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        input(Command.OK);
        Harness.press(app.canvas, Canvas.FIRE);
        toMemberMenu();
    }

    /** OK on the stand-in's "registered" screen 75 leads to the member menu. */
    static void toMemberMenu() throws Exception {
        Harness.waitForScreen(app, 75);
        Harness.press(app.canvas, Canvas.FIRE);
        waitForRow("Log out");
    }

    /** Types on the text input screen, once it is shown. */
    static void type(int... keys) throws Exception {
        Harness.waitFor("the text input", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.inputScreen;
            }
        });
        for (int i = 0; i < keys.length; i++) Harness.pressKey(app.inputScreen, keys[i]);
    }

    /** Moves the menu's selection to this row and presses FIRE. */
    static void select(int row) throws Exception {
        while (app.canvas.selectedItem != row) Harness.press(app.canvas, app.canvas.selectedItem < row ? Canvas.DOWN : Canvas.UP);
        Harness.press(app.canvas, Canvas.FIRE);
    }

    /** Opens the field of this row on the input screen, types the keys and confirms them. */
    static void fill(int row, int... keys) throws Exception {
        select(row);
        type(keys);
        input(Command.OK);
        Harness.waitFor("the form", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.canvas;
            }
        });
    }

    /** Fires the input screen's soft key of this type. */
    static void input(final int type) throws Exception {
        final TextInputScreen in = app.inputScreen;
        Harness.waitFor("a command of type " + type, new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == in && command(in.commands, type) != null;
            }
        });
        Thread.sleep(150);
        in.commandAction(command(in.commands, type), in);
    }

    /** Fires the menu canvas's soft key of this type. */
    static void canvasCommand(int type) throws Exception {
        Thread.sleep(150);
        app.canvas.commandAction(command(app.canvas.commands, type), app.canvas);
    }

    static Command command(java.util.Vector commands, int type) {
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getCommandType() == type) return (Command) commands.elementAt(i);
        }
        return null;
    }

    static void waitForRow(final String row) throws Exception {
        Harness.waitFor("row " + row, new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains(row);
            }
        });
    }

    static void waitForText(final String text) throws Exception {
        Harness.waitFor(text, new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains(text);
            }
        });
    }

    /** Chooses a row and waits for the stand-in's answer with this text. */
    static void answer(String row, String text) throws Exception {
        waitForRow(row);
        Harness.choose(app.canvas, row);
        waitForText(text);
    }
}
