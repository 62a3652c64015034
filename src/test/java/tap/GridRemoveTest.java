/*
 * Installs game 2 from the grid, then deletes it twice. The first time, No keeps the stored
 * record. The second time, Yes removes the record and brings the download icon back.
 */
package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GridRemoveTest {
    @Test
    public void removeAsksFirstAndNoKeepsTheGame() throws Exception {
        final TAP app = GamesGrid.open();
        GamesGrid.fire(app, "70*ld2*tap", "Download");
        Harness.waitFor("the game installed", new Harness.Condition() {
            public boolean holds() {
                return GamesGrid.find(app, "32*77*2") >= 0;
            }
        });
        GamesGrid.waitForGrid(app);
        GamesGrid.fire(app, "32*77*2", "Delete");
        // Answering No must leave the record in place, so findRecord(2) still returns it.
        GamesGrid.command(app, "No");
        GamesGrid.waitForGrid(app);
        assertNotNull(TAP.findRecord(2));
        // After No, a remove asks again.
        GamesGrid.fire(app, "32*77*2", "Delete");
        // The second Delete shows the same question, stringTable[173], again.
        assertEquals(TAP.stringTable[173], app.message);
        GamesGrid.command(app, "Yes");
        Harness.waitFor("the game removed from the grid", new Harness.Condition() {
            public boolean holds() {
                // Both icons are checked in one poll, so the wait ends only when the download icon
                // is back and the installed icon is gone.
                return GamesGrid.find(app, "70*ld2*tap") >= 0 && GamesGrid.find(app, "32*77*2") < 0;
            }
        });
        assertNull(TAP.findRecord(2));
    }
}
