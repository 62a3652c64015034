/*
 * Opens a game's info page from the grid, goes back, then opens the store through the last grid
 * icon and picks "Cards 2 (free)". The test waits until that game appears installed on grid screen
 * 32 and its record 2 exists.
 */
package tap;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GridStoreTest {
    @Test
    public void infoShowsTheGamesPageAndMoreGamesDownloadsAChoice() throws Exception {
        final TAP app = GamesGrid.open();
        // Info switches to screen 70, and the page's items fill in later, so the test waits for
        // the screen and then for the text.
        GamesGrid.fire(app, "70*lr2", "Info");
        Harness.waitForScreen(app, 70);
        Harness.waitFor("the game's page", new Harness.Condition() {
            public boolean holds() throws Exception {
                return Harness.items(app.canvas).contains("Cards 2");
            }
        });
        // The command labelled stringTable[0] leaves the page for the grid.
        GamesGrid.command(app, TAP.stringTable[0]);
        GamesGrid.waitForGrid(app);
        // The last icon is the store, asked with the free store space.
        GamesGrid.fire(app, "", TAP.stringTable[168].split(",")[3]);
        Harness.waitFor("the store's rows", new Harness.Condition() {
            public boolean holds() {
                return app.screenId == 70 && Harness.rows(app.canvas).contains("2,Cards 2 (free)");
            }
        });
        // Rows on this screen read "id,title"; choosing one downloads game 2.
        Harness.choose(app.canvas, "2,Cards 2 (free)");
        Harness.waitFor("the chosen game installed on the grid", new Harness.Condition() {
            public boolean holds() {
                return app.screenId == 32 && GamesGrid.find(app, "32*77*2") >= 0;
            }
        });
        assertTrue(TAP.findRecord(2) != null);
    }
}
