package tap;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import unnamed.MenuCanvas;

/**
 * Starts the stand-in server and the program in MicroEmulator's Headless host, and drives the
 * program through its own key and command handlers. Each test class runs in a JVM of its own.
 */
public class Harness {
    public static Process server;
    public static int port;
    /** Start options of the stand-in server after its config file (see the top of StandInServer). */
    public static String[] serverOptions = {};

    /** Starts the stand-in server with the given configuration file, then the MIDlet. */
    public static TAP start(String config) throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        return start(config, "1_http://127.0.0.1:" + port + "/");
    }

    public static TAP start(String config, String servers) throws Exception {
        if (config != null && server == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            List<String> command = new ArrayList<String>(Arrays.asList(java, "stubs/StandInServer.java", String.valueOf(port), config));
            command.addAll(Arrays.asList(serverOptions));
            server = new ProcessBuilder(command)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    server.destroy();
                }
            });
            for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
                try {
                    new Socket("127.0.0.1", port).close();
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) fail("the stand-in server did not start");
                }
            }
        }
        File jad = File.createTempFile("tap", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: TAP,,tap.TAP\nMIDlet-Name: TAP\nMIDlet-Vendor: TAP\nMIDlet-Version: 1.0\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\nfn: tap\nServers: " + servers + "\n");
        out.close();
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "tap.TAP", "--propertiesjad", jad.getPath()});
        waitFor("the MIDlet to start", new Condition() {
            public boolean holds() {
                return TAP.getInstance() != null;
            }
        });
        return TAP.getInstance();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(50)) {
            try {
                if (condition.holds()) return;
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    public static void waitForScreen(final TAP app, final int screenId) throws Exception {
        waitFor("screen " + screenId, new Condition() {
            public boolean holds() {
                return app.screenId == screenId;
            }
        });
    }

    /** The rows that the menu canvas shows. */
    public static Vector rows(MenuCanvas canvas) {
        Vector rows = new Vector();
        try {
            for (int i = 0; ; i++) rows.addElement(canvas.getItemText(i));
        } catch (RuntimeException end) {
            return rows;
        }
    }

    /** Every item value the menu canvas holds, titles and texts included. */
    public static Vector items(MenuCanvas canvas) throws Exception {
        java.lang.reflect.Field values = MenuCanvas.class.getDeclaredField("itemValues");
        values.setAccessible(true);
        return (Vector) values.get(canvas);
    }

    /** Presses and releases a key on the canvas, as the host does. */
    public static void press(Canvas canvas, int gameAction) throws Exception {
        pressKey(canvas, canvas.getKeyCode(gameAction));
    }

    public static void pressKey(final Canvas canvas, final int keyCode) throws Exception {
        Thread.sleep(150);
        pressKeyWhen(canvas, keyCode, null);
    }

    /**
     * Presses the key on the event thread once the condition (null: none) holds there. Until then
     * the check goes to the back of the event queue again, so it also runs between a repaint that
     * another thread waits for and that thread's next step.
     */
    public static void pressKeyWhen(final Canvas canvas, final int keyCode, final Condition condition) throws Exception {
        // On the event thread, as the host delivers keys: from another thread, MenuCanvas.handleKey
        // (which holds the canvas) and a paint on the event thread can wait on each other.
        final boolean[] done = {false};
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(TAP.getInstance());
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    if (condition != null && !condition.holds()) {
                        display.callSerially(this);
                        return;
                    }
                    // Through Canvas, so that protected overrides (GameCanvas) are reached too.
                    java.lang.reflect.Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
                    java.lang.reflect.Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
                    pressed.setAccessible(true);
                    released.setAccessible(true);
                    pressed.invoke(canvas, keyCode);
                    released.invoke(canvas, keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done[0] = true;
            }
        });
        waitFor("key " + keyCode, new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Moves the menu's selection to the row with this text and presses FIRE. */
    public static void choose(MenuCanvas canvas, String row) throws Exception {
        int index = rows(canvas).indexOf(row);
        if (index < 0) fail("no row " + row + " in " + rows(canvas));
        while (canvas.selectedItem != index) press(canvas, canvas.selectedItem < index ? Canvas.DOWN : Canvas.UP);
        press(canvas, Canvas.FIRE);
    }

    /** Fires the displayable's command with this label through its listener. */
    public static void command(Displayable screen, CommandListener listener, String label, Vector commands) {
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                listener.commandAction(c, screen);
                return;
            }
        }
        fail("no command " + label);
    }
}
