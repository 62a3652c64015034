/*
 * Starts the program with a server option 192 whose value carries the prompt text, waits for
 * screen 67 to show that prompt, answers No, and expects screen 31 with the Register row.
 */
package tap;

import org.junit.Test;

public class OptionalUpdateTest {
    @Test
    public void noOnAnOptionalUpdateGoesOnToTheMainMenu() throws Exception {
        Harness.serverOptions = new String[] {"192=xn_An update is ready._{host}/tap.jad_x_x"};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitForScreen(app, 67);
        Harness.waitFor("the prompt", new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains("An update is ready.");
            }
        });
        Harness.command(app.canvas, app.canvas, "No", app.canvas.commands);
        // Screen 31 is where the main menu's rows are read, so reaching it after No shows the
        // prompt let the program go on.
        Harness.waitForScreen(app, 31);
        Harness.waitFor("the main menu's rows", new Harness.Condition() {
            public boolean holds() {
                return Harness.rows(app.canvas).contains("Register");
            }
        });
    }
}
