/*
 * Has the test server turn away request type 5 with code -1005, and checks that the error page
 * shows the code and the server's text.
 */
package tap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorReplyTest {
    @Test
    public void anErrorReplyShowsItsCodeAndTextAsSlot174LaysOut() throws Exception {
        // The first option names the request type and the code; the second sets string slot 174.
        Harness.serverOptions = new String[] {"error=5,-1005", "174=Call us*if it goes on."};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains("Offers");
            }
        });
        Harness.choose(app.canvas, "Offers");
        Harness.waitFor("the error page", new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains("Error code: -1005");
            }
        });
        assertEquals(-1005, app.errorCode);
        // The server's text sits at item 1, where RequestSender's 'E' handling puts it by holding
        // it in string slot 24 while the page is built.
        assertEquals("Request type 5 turned away with code -1005.", Harness.items(app.canvas).elementAt(1));
    }
}
