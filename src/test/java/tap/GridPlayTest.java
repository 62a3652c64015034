/*
 * Fires Play on a built-in icon and checks that the game canvas opens with game type 13 at level
 * 0.
 */
package tap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameCanvas;

public class GridPlayTest {
    @Test
    public void playOnABuiltInIconStartsItsGame() throws Exception {
        final TAP app = GamesGrid.open();
        GamesGrid.fire(app, "32*76*13_2_0", "Play");
        Harness.waitFor("the game", new Harness.Condition() {
            public boolean holds() {
                return app.display.getCurrent() instanceof GameCanvas;
            }
        });
        // Menu id -1 is the second built-in game, slot 121 "13|...".
        assertEquals(13, app.gameType);
        // Built-in games start at level 0, unlike the downloaded game in GridDownloadTest, which
        // starts at level 2.
        assertEquals(0, ((GameCanvas) app.display.getCurrent()).level);
    }
}
