/*
 * Downloads a game from the games grid and waits until its download icon "70*ld2*tap" is replaced
 * by the installed icon "32*77*2", named "Cards 2". It then plays that game and checks that the
 * game canvas starts at level 2 with bet-chip frame widths taken from the stored record.
 */
package tap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.GameCanvas;

public class GridDownloadTest {
    @Test
    public void aDownloadedGameShowsAsInstalledAndPlaysWithItsSkin() throws Exception {
        final TAP app = GamesGrid.open();
        GamesGrid.fire(app, "70*ld2*tap", "Download");
        // Harness.waitFor polls every 50 ms for up to 20 s and treats a RuntimeException in the
        // check as not yet true.
        Harness.waitFor("the game installed on the grid", new Harness.Condition() {
            public boolean holds() {
                return GamesGrid.find(app, "32*77*2") >= 0;
            }
        });
        // The test expects -1 from find once the download icon is gone.
        assertEquals(-1, GamesGrid.find(app, "70*ld2*tap"));
        assertEquals("Cards 2", app.itemNames[0]);
        GamesGrid.waitForGrid(app);
        GamesGrid.fire(app, "32*76*13_2_2", "Play");
        Harness.waitFor("the game", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() instanceof GameCanvas;
            }
        });
        GameCanvas game = (GameCanvas) app.display.getCurrent();
        assertEquals(2, game.level);
        // Only the skin of the record sets these for a downloaded game.
        Field betChipFrameWidths = GameCanvas.class.getDeclaredField("betChipFrameWidths");
        betChipFrameWidths.setAccessible(true);
        assertArrayEquals(new int[] {37, 16, 5, 16}, (int[]) betChipFrameWidths.get(game));
    }
}
