package tap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrialStartTest {
    @Test
    public void aTrialStartAsksTheServerInsteadOfShowingTheMenuAndFollowsItsAnswer() throws Exception {
        Harness.serverOptions = new String[] {"194=1"};
        final TAP app = Harness.start("stubs/config.txt");
        // sendReq's answer (the menu pictures) leads to the games grid, straight from the splash.
        Harness.waitForScreen(app, 32);
        assertEquals(1, app.previousScreenId);
    }
}
