/*
 * Starts the app with the default configuration and checks that it reaches screen 31 with a
 * session key set. String table entry 78 must hold the ten menu labels, and the canvas's rows must
 * match them in order.
 */
package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void registersThroughTheCipherAndReachesTheMainMenu() throws Exception {
        TAP app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 31);
        assertNotNull("the session key was exchanged", app.sessionKey);
        assertEquals("Log in,Register,Support,Games,Details,Offers,About,Messages,Call us,Exit", TAP.stringTable[78]);
        // The Register row is polled for first, so the full comparison below runs only once the
        // rows have been filled in.
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(TAP.getInstance().canvas).contains("Register");
            }
        });
        // Splitting entry 78 at commas gives the ten labels, so the rows must be exactly these, in
        // this order.
        assertEquals(Arrays.asList(TAP.stringTable[78].split(",")), Harness.rows(app.canvas));
    }
}
