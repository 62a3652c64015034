/*
 * Starts the program with slot 192 set to a value that lacks its '_' fields, and waits for error
 * -1003 to be both stored and shown on the error page.
 */
package tap;

import org.junit.Test;

public class BadConfigTest {
    @Test
    public void aConfigurationThatStartGameCannotReadEndsOnErrorMinus1003() throws Exception {
        // Slot 192 needs five '_' fields.
        Harness.serverOptions = new String[] {"192=x"};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitFor("error -1003 on the error page", new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.errorCode == -1003 && Harness.items(app.canvas).contains("Error code: -1003");
            }
        });
    }
}
