/*
 * Configures a mandatory update prompt on the server and records every text the emulator host
 * reports. It waits for the prompt's text and presses OK. It then checks that the host was given
 * the update URL and that the MIDlet ends.
 */
package tap;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class UpdatePromptTest {
    @Test
    public void aMandatoryUpdateOpensItsUrlThroughTheHostAndEndsTheMidlet() throws Exception {
        final Vector messages = new Vector();
        // Collects the text of each host message so that the URL can be searched for later.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                messages.addElement(text);
            }
        });
        Harness.serverOptions = new String[] {"192=xm_A new version is needed._{host}/tap.jad_x_x"};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 66);
        Harness.waitFor("the prompt", new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains("A new version is needed.");
            }
        });
        Harness.command(app.canvas, app.canvas, "OK", app.canvas.commands);
        Harness.waitFor("the host to be asked for the URL", new Harness.Condition() {
            public boolean holds() {
                // The vector's toString joins all recorded texts, so the URL may appear in any of
                // them after a colon and space.
                return messages.toString().indexOf(": http://127.0.0.1:" + Harness.port + "/tap.jad") >= 0;
            }
        });
        // The MIDlet base class's private flag is read by reflection and polled until it turns
        // true.
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Harness.waitFor("the MIDlet to end", new Harness.Condition() {
            public boolean holds() throws Exception {
                return destroyed.getBoolean(app);
            }
        });
    }
}
