/*
 * Registers with server options for nickname names and extra menu rows. It then checks that each
 * member-menu row and account-menu row reaches the server and shows its answer. Finally it runs a
 * deposit that the server refuses.
 */
package tap;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The rows of the member menu 56 and the account menu 48 that the stand-in answers. */
public class MemberRowsTest {
    @Test
    public void rowsReachTheStandInAndShowItsAnswer() throws Exception {
        // Several names in slot 186 give 56 its Nickname row; slot 125 "-" hides form 36.
        TAP app = Member.register("186=red,blue", "187=Red,Blue", "151=News,Bonus,Prizes", "153=1,2,b", "154=2,9,z");
        // Each pair is a row label and the answer text the server sends for it.
        String[][] rows = {{"Redeem", "Request 11"}, {"Offers", "Menu action p"}, {"Messages", "Menu action m"}, {"Bonus", "Menu action b"}};
        for (int i = 0; i < rows.length; i++) {
            // Each pass chooses the row, waits for the answer, leaves with EXIT and waits for "Log
            // out" before the next row.
            Member.answer(rows[i][0], rows[i][1]);
            Member.canvasCommand(Command.EXIT);
            Member.waitForRow("Log out");
        }
        // Here the Nickname row leads to account menu 48, which the test recognises by its
        // "Withdraw" row.
        Harness.choose(app.canvas, "Nickname");
        Member.waitForRow("Withdraw");
        assertEquals(48, app.screenId);
        Member.answer("Prizes", "Menu action z");
        Member.canvasCommand(Command.EXIT);
        Member.waitForRow("Log out");
        Harness.choose(app.canvas, "Account");
        Member.answer("Balance", "10000 cents");
        Member.canvasCommand(Command.EXIT);
        Member.waitForRow("Log out");
        Harness.choose(app.canvas, "Account");
        Member.waitForRow("Deposit");
        Harness.choose(app.canvas, "Deposit");
        Harness.waitForScreen(app, 62);
        // Keys 2 and 5 enter the amount 25 on deposit form 62.
        Member.fill(0, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        // the amount, stored as "25.00", opens again as it was stored
        Member.select(0);
        // With no keys, type only waits for the input screen to be shown.
        Member.type();
        assertEquals("25.00", app.inputScreen.text.toString());
        Member.input(Command.OK);
        // The test waits until the form canvas is current again before choosing OK.
        Harness.waitFor("the form", () -> app.display.getCurrent() == app.canvas);
        Member.answer("OK", "A deposit was refused: no payment was made.");
        // The refused deposit ends on screen 40.
        assertEquals(40, app.screenId);
    }
}
