package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ImageMenuItem;

public class GridPicturesTest {
    @Test
    public void theMenuPicturesShowTheGamesAboveFourAndOnlyTheNewOneIsBadged() throws Exception {
        // A trial start asks for the menu pictures (sendReq) and goes on to the grid.
        Harness.serverOptions = new String[] {"194=1"};
        final TAP app = Harness.start("stubs/config.txt");
        Harness.waitFor("the grid with the pictured games", new Harness.Condition() {
            public boolean holds() {
                return app.screenId == 32 && GamesGrid.find(app, "70*ld7*tap") >= 0;
            }
        });
        ImageMenuItem newest = app.menuItems[GamesGrid.find(app, "70*ld8*tap")];
        ImageMenuItem older = app.menuItems[GamesGrid.find(app, "70*ld7*tap")];
        // The stand-in's pictures are 48 x 48; the overlays are the "new" badge and the download badge.
        assertEquals(48, newest.icon.getWidth());
        assertEquals(48, older.icon.getWidth());
        assertNotNull(newest.overlays[0]);
        assertNull(older.overlays[0]);
        assertTrue(older.overlays[1] != null);
        for (int i = 0; i < app.menuItems.length; i++) assertNotNull(app.menuItems[i]);
    }
}
