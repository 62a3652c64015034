package tap;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;


/** Steps on the games grid (screen 32) for the grid tests. */
public class GamesGrid {
    /** From the program's start: the guest menu's "Games" row, then the grid. */
    public static TAP open() throws Exception {
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 31);
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains(app.mainOptions[3]);
            }
        });
        Harness.choose(app.canvas, app.mainOptions[3]);
        waitForGrid(app);
        return app;
    }

    public static void waitForGrid(final TAP app) throws Exception {
        Harness.waitFor("the games grid", new Harness.Condition() {
            public boolean holds() {
                return app.screenId == 32 && app.canvas.iconGridShown && app.display.getCurrent() == app.canvas;
            }
        });
    }

    /** The index of the icon with this command argument, or -1. */
    public static int find(TAP app, String arg) {
        for (int i = 0; i < app.menuItems.length; i++) {
            for (int j = 0; j < app.menuItems[i].commandArgs.length; j++) {
                if (arg.equals(app.menuItems[i].commandArgs[j])) return i;
            }
        }
        return -1;
    }

    /** Moves the grid's selection onto the icon with this argument and fires its command. */
    public static void fire(TAP app, String arg, String label) throws Exception {
        int index = find(app, arg);
        if (index < 0) fail("no icon with " + arg);
        for (int i = 0; i < 10 && app.canvas.selectedItem != index; i++) {
            Harness.press(app.canvas, app.canvas.selectedItem < index ? Canvas.RIGHT : Canvas.LEFT);
        }
        command(app, label);
    }

    /** Download on the icon of this id, then Play on the installed icon of its type. */
    public static void downloadAndPlay(final TAP app, int id, int type) throws Exception {
        waitForGrid(app);
        fire(app, "70*ld" + id + "*tap", "Download");
        final String play = "32*76*" + type + "_2_" + id;
        Harness.waitFor("the game installed on the grid", () -> find(app, play) >= 0);
        waitForGrid(app);
        fire(app, play, "Play");
    }

    /** Fires a command of the canvas; MenuCanvas ignores commands closer than 50 ms. */
    public static void command(TAP app, String label) throws Exception {
        Thread.sleep(100);
        Harness.command(app.canvas, app.canvas, label, app.canvas.commands);
    }
}
