/*
 * Downloads a game onto the games grid, spins it into a bonus, and checks that the skin's mode 3
 * grid of six boxes takes three picks. Each pick is one RIGHT to move the selection and one FIRE
 * to open a box. The win is then checked against the board's fields, the balance and the painted
 * screen, and FIRE dismisses it. After the last pick the slot game must come back with the whole
 * total credited.
 */
package tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import unnamed.GameCanvas;

/**
 * A downloaded 5x3 game whose skin picks bonus mode 3 (PuzzleBoard.paintGrid): a grid of boxes at
 * the skin's positions, where RIGHT steps to the next box not yet opened, FIRE opens one (a pick,
 * type 88) and the opened box keeps its win.
 */
public class BonusGridTest {
    @Test
    public void aSkinnedBonusRoundOpensThreeBoxesOfItsGrid() throws Exception {
        Harness.serverOptions = new String[] {"bonus=1"};
        final TAP app = GamesGrid.open();
        // Game id 3 is fetched with the grid's Download icon, then played with the Play icon of
        // type 14.
        GamesGrid.downloadAndPlay(app, 3, 14);
        final GameCanvas game = BonusRound.open(app);
        final Object board = BonusRound.field(game, "bonus");
        assertEquals("the skin's mode", 3, BonusRound.number(board, "mode"));
        assertEquals("the skin's boxes", 6, BonusRound.number(board, "count"));

        // start is the demo balance before any pick, and total sums the wins for the final check.
        int start = app.demoBalance, total = 0;
        int[] opened = {1, 2, 3}; // RIGHT from the first closed box skips the opened ones
        for (int pick = 0; pick < 3; pick++) {
            // The board is idle and can take a pick only when it runs, has no step to skip, awaits
            // no reply, shows no result, and the game is in phase 12.
            Harness.waitFor("the board to take a pick", () -> BonusRound.flag(board, "running") && !BonusRound.flag(board, "skipNext")
                    && !BonusRound.flag(game, "waiting") && !BonusRound.flag(board, "hasResult") && game.phase == 12);
            Harness.press(game, Canvas.RIGHT);
            // The selection starts at box 0, so one RIGHT lands on box 1 on the first pick, then
            // on 2 and 3 once the earlier boxes are filled.
            int box = BonusRound.number(board, "selected");
            assertEquals("the box chosen", opened[pick], box);
            // The balance is read just before FIRE so that only this pick's credit is compared.
            int balance = app.demoBalance;
            Harness.press(game, Canvas.FIRE);
            Harness.waitFor("the box's win", () -> BonusRound.flag(board, "hasResult") && !BonusRound.flag(game, "waiting"));
            int win = BonusRound.number(board, "lastScore");
            total += win;
            assertTrue("a pick pays", win > 0);
            // The opened box keeps its win in scores and is marked in filled, so it stays open for
            // later picks.
            assertEquals("the box keeps its win", win, ((int[]) BonusRound.field(board, "scores"))[box]);
            assertTrue(((boolean[]) BonusRound.field(board, "filled"))[box]);
            assertEquals("the win is credited", balance + win, app.demoBalance);
            assertEquals("the running total", total, BonusRound.number(board, "coinsEarned"));
            // Over the three picks, picksLeft counts down 2, 1, 0.
            assertEquals("picks left", 2 - pick, BonusRound.number(board, "picksLeft"));
            assertEquals("the selection goes back to the first closed box", 0, BonusRound.number(board, "selected"));
            // The win must be drawn on this box's position from slotPositions, not only stored.
            assertTrue("the opened box shows its win", digitsDrawnAt(game, ((int[][]) BonusRound.field(board, "slotPositions"))[box]));
            // Dismisses the result so that the next pick, or the return to the slot game, can
            // start.
            Harness.press(game, Canvas.FIRE);
        }
        // Phase 1 with commands back on the canvas marks the slot game again.
        Harness.waitFor("the slot game again", () -> game.phase == 1 && !game.commandList.isEmpty());
        assertFalse(BonusRound.flag(board, "running"));
        assertEquals(start + total, app.demoBalance);
    }

    /** Paints the game as the display does and tells whether digits were drawn on the box at xy. */
    static boolean digitsDrawnAt(GameCanvas game, int[] xy) throws Exception {
        // Image 11 of the game is taken as the digits, and draws are matched to it by identity.
        final Image digits = ((Image[]) BonusRound.field(game, "images"))[11];
        final boolean[] drawn = {false};
        BufferedImage screen = new BufferedImage(game.getWidth(), game.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D awt = screen.createGraphics();
        awt.setClip(0, 0, screen.getWidth(), screen.getHeight());
        // Watches each drawImage call while still painting through the emulator's graphics.
        Graphics g = new J2SEDisplayGraphics(awt, null) {
            public void drawImage(Image image, int x, int y, int anchor) {
                // A draw counts when the clip's top equals the box's y and its left is within 40
                // pixels of the box's x. The clip is checked, not the draw's x and y.
                if (image == digits && getClipY() == xy[1] && Math.abs(getClipX() - xy[0]) < 40) drawn[0] = true;
                super.drawImage(image, x, y, anchor);
            }
        };
        // paint is protected, so it is called by reflection with the watching graphics.
        Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(game, g);
        return drawn[0];
    }
}
