/*
 * Checks that log-out returns to guest screen 31 and drops the session. It then logs in again to
 * open details pages 41 and 42, and once more to open the games grid on screen 32.
 */
package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Log out, the details pages 41/42 and the games grid from the member menu 56. */
public class MemberPagesTest {
    @Test
    public void logOutDetailsAndGames() throws Exception {
        TAP app = Member.register();
        Harness.choose(app.canvas, "Log out");
        Member.waitForRow("Log in");
        assertEquals(31, app.screenId);
        assertNull("the session with the stand-in is dropped", app.rsaExponent);
        assertFalse(Harness.rows(app.canvas).contains("Log out"));

        // Member.logIn starts from the guest menu's "Log in" row and ends on the member menu.
        Member.logIn();
        Harness.choose(app.canvas, "Details");
        Harness.waitForScreen(app, 41);
        // The row labelled pageLabels[0] opens page 42, which shows gameUrls[0].
        Member.answer(app.pageLabels[0], app.gameUrls[0]);
        assertEquals(42, app.screenId);
        Member.canvasCommand(Command.EXIT);
        Harness.waitForScreen(app, 41);
        // The second EXIT leaves page 41 for a menu with a "Log in" row, which the next logIn
        // waits for.
        Member.canvasCommand(Command.EXIT);

        Member.logIn();
        Harness.choose(app.canvas, "Games");
        Harness.waitForScreen(app, 32);
        assertTrue("the icon grid is shown", app.canvas.iconGridShown);
    }
}
