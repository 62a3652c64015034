/*
 * Registers "jam" with server options that enable the nickname, contact-details and share-code
 * forms. It fills each form through Member.fill and checks the saved values the server echoes
 * back.
 */
package tap;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The account forms 36, 45 and 44: the stand-in stores what they send and answers. */
public class MemberFormsTest {
    @Test
    public void accountFormsAreSentAndAnswered() throws Exception {
        // Member.register passes these options to the server after its config file.
        TAP app = Member.register("125=1", "126=1", "129=1", "186=red,blue", "187=Red,Blue");
        Harness.choose(app.canvas, "Nickname");
        Harness.waitForScreen(app, 36);
        Member.waitForRow("Save");
        // Row 0 gets keys 4 and 2, which the answer below shows as nickname "42".
        Member.fill(0, Canvas.KEY_NUM4, Canvas.KEY_NUM2);
        Member.select(2); // the second name of slot 186
        Member.answer("Save", "Saved for jam: nickname 42, name blue.");
        // After Save, the answer is shown on screen 37.
        assertEquals(37, app.screenId);
        // The EXIT soft key returns to the member menu, which is recognised by its "Log out" row.
        Member.canvasCommand(Command.EXIT);
        Member.waitForRow("Log out");

        Harness.choose(app.canvas, "Account");
        Member.answer("Contact details", "OK");
        // Rows 0 and 1 take e-mail "55" and phone "123", which the answer echoes in that order.
        Member.fill(0, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        Member.fill(1, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
        Member.answer("OK", "Saved for jam: e-mail 55, phone 123.");
        Member.canvasCommand(Command.EXIT);
        Member.waitForRow("Log out");

        Harness.choose(app.canvas, "Account");
        Member.answer("Share code", "OK");
        // Keys 7 and 7 give share code "77".
        Member.fill(0, Canvas.KEY_NUM7, Canvas.KEY_NUM7);
        Member.answer("OK", "Saved for jam: share code 77.");
    }
}
