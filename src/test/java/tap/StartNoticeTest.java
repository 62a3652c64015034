/*
 * Starts the app with three extra server configuration lines and waits for screen 52 to show the
 * configured text. It then fires the OK command and checks that screen 31 follows with the main
 * menu's rows.
 */
package tap;

import org.junit.Test;

public class StartNoticeTest {
    @Test
    public void theNoticeOfSlot181ComesFirstAndOkGoesOnToTheMainMenu() throws Exception {
        Harness.serverOptions = new String[] {"181=1", "182=Notice", "183=Read this first."};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 52);
        // Reaching screen 52 does not show that its items are there, so the items are polled until
        // the configured text appears.
        Harness.waitFor("the notice", new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains("Read this first.");
            }
        });
        // Fires the canvas's command labelled OK.
        Harness.command(app.canvas, app.canvas, "OK", app.canvas.commands);
        Harness.waitForScreen(app, 31);
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains("Register");
            }
        });
    }
}
