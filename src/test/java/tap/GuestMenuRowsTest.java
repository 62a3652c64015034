package tap;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The rows of the guest main menu (31) other than log-in and registration: each reaches the
 * stand-in or its own page and comes back to 31; Exit ends the MIDlet.
 */
public class GuestMenuRowsTest {
    TAP app;

    @Test
    public void eachRowShowsItsScreenAndComesBack() throws Exception {
        // A server-defined row: title 0 of slot 151 at row position 2, key 'n'.
        Harness.serverOptions = new String[] {"151=News", "152=0,2,n"};
        app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 31);
        waitForMenu();

        Harness.choose(app.canvas, "News");
        waitForText("Menu action n");
        back();
        Harness.choose(app.canvas, "Offers");
        waitForText("Menu action p");
        back();
        Harness.choose(app.canvas, "Messages");
        waitForText("Menu action m");
        back();

        Harness.choose(app.canvas, "Support");
        Harness.press(app.canvas, Canvas.FIRE);
        Harness.waitFor("the PIN editor", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() == app.inputScreen && app.inputScreen.aspectPercent != -1;
            }
        });
        Harness.pressKey(app.inputScreen, Canvas.KEY_NUM4);
        Harness.pressKey(app.inputScreen, Canvas.KEY_NUM2);
        Harness.command(app.inputScreen, app.inputScreen, TAP.stringTable[9], app.inputScreen.commands);
        Harness.press(app.canvas, Canvas.FIRE);
        waitForText("42");
        back();

        Harness.choose(app.canvas, "Call us");
        waitForText(TAP.stringTable[69]);
        Thread.sleep(100);
        Harness.command(app.canvas, app.canvas, TAP.stringTable[2], app.canvas.commands);
        waitForText("Request 7");
        back();

        Harness.choose(app.canvas, "About");
        waitForText("TAP, version 1.0");
        back();

        Harness.choose(app.canvas, "Exit");
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Harness.waitFor("the MIDlet to end", new Harness.Condition() {
            public boolean holds() throws Exception {
                return destroyed.getBoolean(app);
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

    /** Back on the page shown returns to the main menu. */
    void back() throws Exception {
        Thread.sleep(100); // MenuCanvas ignores commands closer than 50 ms; the stand-in may answer faster
        Harness.command(app.canvas, app.canvas, TAP.stringTable[0], app.canvas.commands);
        Harness.waitForScreen(app, 31);
        waitForMenu();
    }

    void waitForMenu() throws Exception {
        Harness.waitFor("the main menu", new Harness.Condition() {
            public boolean holds() {
                // the server row comes last, in a packet of its own
                return Harness.rows(app.canvas).contains("News");
            }
        });
    }
}
