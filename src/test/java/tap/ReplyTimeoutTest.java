package tap;

import org.junit.Test;

public class ReplyTimeoutTest {
    @Test
    public void aReplyThatNeverComesIsResentThenEndsOnErrorMinus1000() throws Exception {
        // Menu actions (type 5) get no reply in time; two sends at most.
        Harness.serverOptions = new String[] {"hold=5", "193=2"};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains("Offers");
            }
        });
        Harness.choose(app.canvas, "Offers");
        // The resend's own sender counts the second send, after pollTimeout (2.5 s).
        Harness.waitFor("the resend", new Harness.Condition() {
            public boolean holds() {
                return app.requestRetries == 2 && app.errorCode != -1000;
            }
        });
        // The last sender gives up 20 s after it started.
        Thread.sleep(10000);
        Harness.waitFor("error -1000 on the error page", new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.errorCode == -1000 && Harness.items(app.canvas).contains("Error code: -1000");
            }
        });
    }
}
