package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * Most methods only read fields and draw. The exceptions are drawCounter, which writes
 * currentLabel and drawForeground, and drawLevelNumber, which writes the arrow positions.
 * drawResultTable writes cursorLimit, and drawColumns writes cellX.
 */
public class GameCanvas
extends Canvas
implements Runnable, CommandListener
{
    protected int seedA = 661247;
    protected int seedB = 2293538;
    protected int frameCounter = 0;
    protected int borderColor = 11493405;
    protected int accentColor = 1376256;
    protected int fillColor = -16740126;
    protected int shadowColor = -1006632960;
    /**
     * Shares GameData.palette's array, so changing an element here also changes it there.
     */
    protected int[] palette = GameData.palette;
    public int screenWidth;
    public int selectedIndex = -1;
    public int screenHeight;
    protected Image[] images = new Image[26];
    private byte[] cellStates = new byte[] {1,1,1};
    protected Image highlightImage;
    protected int[] payoutValues;
    public byte columnCount;
    public byte rowCount = 3;
    protected int[] cellWidths;
    protected int gameState2 = 9;
    protected int bottomMargin = 0;
    public byte betStep = 1;
    protected int fontSize;
    protected int creditBalance;
    protected int cursor2 = 0;
    protected int animTick2 = 0;
    protected int animIndex = 0;
    protected int cellFlash = 0;
    protected int flashStep = 0;
    protected int currentLabel;
    protected boolean animated;
    protected boolean hasBonusLevels;
    protected boolean flashing;
    protected boolean highlightEnabled;
    protected boolean showAnimation = true;
    protected boolean flipped;
    protected int cellWidth2;
    protected int cellHeight;
    protected int cellGap;
    protected int boardOffsetX;
    protected int columnSpacing;
    protected int rowSpacing;
    protected int centerX;
    protected int baseY;
    protected int labelWidth2;
    protected int labelHeight;
    protected int arrowY;
    protected int animStep2 = 0;
    protected int bonusValue = 0;
    protected int boardX;
    protected int boardY2;
    protected int barHeight = 1;
    protected int menuIndex = 0;
    protected int barThreshold = 0;
    protected int barStep;
    protected int barX;
    protected int commandCount = 0;
    protected int minLevel = 1;
    protected int animTick = 0;
    protected int cellX;
    protected int bannerY;
    protected int cursor = 0;
    protected int cursorLimit = 0;
    public int cellWidth3;
    public int headerRows;
    protected boolean[] bitGrid;
    protected boolean drawForeground = true;
    protected int[][] payoutTable;
    protected int[][] numbers;
    protected int[][] boardValues;
    protected int[][] answers;
    protected int[][] cellValues2;
    protected int[][] cellTimers;
    protected int[][] cellOffsets;
    protected int[] baseX;
    protected int[] baseY3;
    protected int[] columnWidths;
    protected int[] payoutTable2;
    protected String[] cellValues;
    protected boolean hasLeftArrow;
    protected boolean hasRightArrow;
    protected TAP account;
    protected String statusMessage;
    protected String[] labels2;
    protected int enteredBet = 2;

    public void drawGrid(Graphics g) {
        switch (gameState2) {
            case 1: {
                // Reads cellValues[0] to [2] whatever columnCount is, so cellValues needs at least
                // three entries.
                if (cellValues[0].equals("1") || cellValues[1].equals("1") || cellValues[2].equals("1")) {
                    // seedA shows for the first 4 of every 16 ticks and seedB for the other 12.
                    // cellFlash 18 gives 18 % 16 / 4 = 0, so seedA.
                    if (cellFlash % 16 / 4 == 0) {
                        g.setColor(seedA);
                    } else {
                        g.setColor(seedB);
                    }
                    for (int i = 0; i < columnCount; ++i) {
                        if (!cellValues[i].equals("1")) continue;
                        // Two rectangles one pixel apart make a 2-pixel outline.
                        g.drawRect(boardX + i * columnSpacing + cellGap, boardY2 + rowSpacing, cellWidth2 - 1, cellHeight - 1);
                        g.drawRect(boardX + i * columnSpacing + cellGap + 1, boardY2 + rowSpacing + 1, cellWidth2 - 3, cellHeight - 3);
                    }
                }
                break;
            }
            case 12: 
            case 14: 
            case 15: {
                // These states step columns by columnSpacing + cellGap, unlike state 1.
                int i = columnSpacing + cellGap;
                if (payoutTable2.length > 0 && cellOffsets.length > 0) {
                    if (cellFlash % 16 / 4 == 0) {
                        g.setColor(seedA);
                    } else {
                        g.setColor(seedB);
                    }
                    for (int j = 0; j < columnCount; ++j) {
                        if (cellOffsets[animIndex][j] != 1) continue;
                        if (showAnimation) {
                            int row = GameData.patterns[payoutTable2[animIndex]][j];
                            if (boardValues[j][row] == 10 && images[5] != null) {
                                Painter.drawFrame(g, images[5], boardX + boardOffsetX + j * i, boardY2 + GameData.patterns[payoutTable2[animIndex]][j] * rowSpacing, flashStep, 0, cellWidth2, cellHeight, true);
                            }
                        }
                        g.drawRect(boardX + boardOffsetX + j * i, boardY2 + GameData.patterns[payoutTable2[animIndex]][j] * rowSpacing, cellHeight - 1, cellWidth2 + 2 * cellGap - 1);
                        g.drawRect(boardX + 1 + boardOffsetX + j * i, boardY2 + 1 + GameData.patterns[payoutTable2[animIndex]][j] * rowSpacing, cellHeight - 3, cellWidth2 + 2 * cellGap - 3);
                    }
                    // cellValues[animIndex] must parse as an integer. This case has no catch, so a
                    // NumberFormatException leaves paint.
                    this.drawSegment(g, payoutTable2[animIndex], 4, true, true, Integer.parseInt(cellValues[animIndex]));
                }
                break;
            }
            case 13: {
                // Failures in this state, including a non-numeric cellValues entry, are swallowed
                // and only skip the rest of the highlight.
                try {
                    if (cellFlash % 16 / 4 == 0) {
                        g.setColor(seedA);
                    } else {
                        g.setColor(seedB);
                    }
                    // With no lines, only the final box is drawn, and only once animStep2 is
                    // positive.
                    if (payoutTable2 == null) {
                        if (animStep2 > 0) {
                            this.drawMessageBox(g);
                        }
                        break;
                    }
                    // animIndex equal to the line count means every line has been shown, so the
                    // box with the total follows.
                    if (animStep2 > 0 && animIndex == payoutTable2.length) {
                        this.drawMessageBox(g);
                        break;
                    }
                    if (animIndex < payoutTable2.length) {
                        int i = 0;
                        // A line is drawn only if its index is below fontSize.
                        while (i < fontSize) {
                            if (i == payoutTable2[animIndex]) {
                                for (int j = 0; j < columnCount; ++j) {
                                    g.drawRect(baseX[GameData.directions[payoutTable2[animIndex]][j]], baseY3[GameData.steps[payoutTable2[animIndex]][j]], cellHeight, cellWidth2);
                                    g.drawRect(baseX[GameData.directions[payoutTable2[animIndex]][j]] + 1, baseY3[GameData.steps[payoutTable2[animIndex]][j]] + 1, cellHeight - 2, cellWidth2 - 2);
                                }
                            }
                            ++i;
                        }
                        this.drawSegment(g, payoutTable2[animIndex], 4, true, true, Integer.parseInt(cellValues[animIndex]));
                    }
                }
                catch (Exception e1) {
                    // empty catch block
                }
                break;
            }
        }
    }

    /**
     * Outlines the cells flagged in bitGrid, then draws bonusValue in a bordered box. bitGrid is
     * read row by row, index = row * columnCount + column, so it needs rowCount * columnCount
     * entries.
     */
    private void drawMessageBox(Graphics g) {
        int i = 0;
        for (int j = 0; j < rowCount; ++j) {
            for (int k = 0; k < columnCount; ++k) {
                if (bitGrid[i]) {
                    if (showAnimation && boardValues[j][k] == 9) {
                        Painter.drawFrame(g, images[5], baseX[k], baseY3[j], flashStep, 0, cellWidth2, cellHeight, true);
                    }
                    g.drawRect(baseX[k], baseY3[j], cellHeight, cellWidth2);
                    g.drawRect(baseX[k] + 1, baseY3[j] + 1, cellHeight - 2, cellWidth2 - 2);
                }
                ++i;
            }
        }
        Image image = images[11];
        int[] colors = null;
        if (this.flashing && this.hasBonusLevels) {
            image = this.highlightImage;
            colors = this.payoutValues;
        }
        // first call only measures the width of the value
        int textWidth = this.account.renderer.drawNumber(g, this.bonusValue, 4, 0, 0, true, true, false, image, null, 0, false, 0, colors, 20, false, true);
        // Centres the text between payoutTable[0][0] and payoutTable[0][1]: for 10 and 70 with
        // textWidth 20 this gives 10 + 30 - 10 = 30. numbers[0] does the same vertically.
        int width = this.payoutTable[0][0] + (this.payoutTable[0][1] - this.payoutTable[0][0]) / 2 - textWidth / 2;
        // The height comes from images[11] even when highlightImage is drawn.
        int height = this.numbers[0][0] + (this.numbers[0][1] - this.numbers[0][0]) / 2 - this.images[11].getHeight() / 2;
        g.setColor(this.fillColor);
        // The box extends 2 px past the text on every side.
        g.fillRect(width - 2, height - 2, textWidth + 4, this.images[11].getHeight() + 4);
        g.setColor(this.borderColor);
        g.drawRect(width - 2, height - 2, textWidth + 4, this.images[11].getHeight() + 4);
        this.account.renderer.drawNumber(g, this.bonusValue, 4, width, height, false, true, false, image, null, 0, false, 0, colors, 20, false, true);
    }

    public void drawProgressBar(Graphics g, int foreground, int background) {
        int padding = 0;
        int oldColor = g.getColor();
        int freeHeight = 0;
        int height = 0;
        height = this.getHeight();
        if (this.barHeight >= this.barThreshold) {
            // Spreads the space left after commandCount - minLevel labels over the gaps. With
            // barHeight 60, font height 10, commandCount 5 and minLevel 1, padding is (60 - 40) /
            // 5 = 4 and barStep is 14. commandCount + 1 must differ from minLevel, or this divides
            // by zero.
            padding = (this.barHeight - Painter.fontImage.getHeight() * (this.commandCount - this.minLevel)) / (this.commandCount + 1 - this.minLevel);
            this.barStep = Painter.fontImage.getHeight() + padding;
            if (this.animated) {
                Painter.drawBackground(g, 0, 0, this.screenWidth, this.screenHeight, true, Painter.pixels);
            }
        }
        this.barX = 2;
        freeHeight = this.screenHeight - this.barHeight;
        int inset = 1;
        // Fill first, then a 1 px foreground border, then a black border 2 px out.
        g.setColor(background);
        g.fillRect(2 * inset, height - this.barHeight - this.bottomMargin, this.barHeight, this.barHeight);
        g.setColor(foreground);
        g.drawRect(inset, height - this.barHeight - this.bottomMargin - inset, this.barHeight + 1, this.barHeight + 1);
        g.setColor(-16777216);
        g.drawRect(0, height - this.barHeight - this.bottomMargin - 2 * inset, this.barHeight + 3, this.barHeight + 3);
        if (this.barHeight >= this.barThreshold) {
            int top = height - this.barHeight - this.bottomMargin;
            g.setColor(foreground);
            g.fillRect(this.barX - 1, top + padding / 2 + this.menuIndex * this.barStep, this.barHeight + 1, this.barStep);
            int count = 0;
            // One label index is left out: 2 when mirrored, otherwise 3. offsetY advances only for
            // drawn labels, so no gap appears. This is why the padding counts one label fewer than
            // the loop runs.
            int skipIndex = this.account.mirrored ? 2 : 3;
            int offsetY = -this.barStep;
            for (int i = 0; i < this.commandCount + 1 - this.minLevel; ++i) {
                if (i == skipIndex) continue;
                offsetY += this.barStep;
                Painter.drawString(g, this.labels2[i], this.barX + 4, top + padding + offsetY, false, Painter.fontImage, 1, null, 20);
            }
        }
        // Restores the caller's colour.
        g.setColor(oldColor);
    }

    public void drawCounter(Graphics g) {
        int height = this.images[6].getHeight();
        int offset = 0;
        int style = 1;
        // creditBalance is used as an index into account.levelValues.
        this.currentLabel = this.account.levelValues[this.creditBalance];
        boolean enabled = true;
        int textWidth = this.account.renderer.drawNumber(g, this.currentLabel, 5, 0, 0, true, enabled, false, this.images[23], this.images[9], 0, false, style, null, 20, false, true);
        // With betStep 9 the frame's source x is the sum of the earlier cellWidths, since the
        // strip holds frames of different widths. Widths 20, 24, 30 with cursor2 2 give offset 44.
        if (this.betStep == 9) {
            for (int i = 0; i < this.cursor2; ++i) {
                offset += this.cellWidths[i];
            }
            Painter.drawFrame(g, this.images[6], this.centerX - this.cellWidths[this.cursor2] / 2, this.baseY - height / 2, offset, 0, this.cellWidths[this.cursor2], height, false);
            // The first call with drawForeground set only clears the flag. The number appears from
            // the next call onward, and only on frame 0.
            if (this.cursor2 == 0 && !this.drawForeground) {
                this.account.renderer.drawNumber(g, this.currentLabel, 5, this.centerX - textWidth / 2, this.baseY - this.images[23].getHeight() / 2, false, enabled, false, this.images[23], this.images[9], 0, false, style, null, 20, false, true);
            } else if (this.drawForeground) {
                this.drawForeground = false;
            }
        } else {
            Painter.drawFrame(g, this.images[6], this.centerX - this.cellWidths[this.cursor2] / 2, this.baseY - height / 2, 0, 0, this.cellWidths[this.cursor2], height, false);
            this.account.renderer.drawNumber(g, this.currentLabel, 5, this.centerX - textWidth / 2, this.baseY - this.images[23].getHeight() / 2, false, enabled, false, this.images[23], this.images[9], 0, false, style, null, 20, false, true);
        }
    }

    public void drawLevelNumber(Graphics g) {
        int arrowWidth = this.images[21].getWidth();
        int arrowHeight = this.images[19].getHeight();
        // Measures a fixed value, so the arrow positions don't shift as the bet changes.
        int digitsWidth = this.account.renderer.drawNumber(g, 44, 4, 0, 0, true, false, false, this.images[11], this.images[9], 0, false, 0, null, 20, false, true);
        // Pads to two digits: 5 becomes "05", 12 stays "12".
        String text = this.enteredBet > 9 ? String.valueOf(this.enteredBet) : "0" + String.valueOf(this.enteredBet);
        int textWidth = this.account.renderer.drawText(g, text, 3, 4, 0, 0, true, -1, 20, this.images[7], null, this.images[11], null, this.account.textAlign, 1);
        int top = Painter.drawHeader(g, TAP.strings[105], 1, 1, 1, -1, -1, this.screenWidth, this.screenHeight, this.images[19].getHeight() + 4, this.highlightEnabled, false, this.palette, this.accentColor, this.animated, Painter.pixels, null);
        int oldColor = g.getColor();
        int textX = this.screenWidth / 2 - (textWidth + 1) / 2;
        int textY = top + arrowHeight / 2 - this.images[11].getHeight() / 2;
        this.account.renderer.drawText(g, text, 3, 4, textX, textY, false, -1, 20, this.images[7], null, this.images[11], null, this.account.textAlign, 1);
        // labelWidth2 receives the left arrow's x and labelHeight the right arrow's x. Both stay
        // in the fields after drawing.
        this.labelWidth2 = this.screenWidth / 2 - digitsWidth - 1 - arrowWidth;
        this.labelHeight = this.screenWidth / 2 + digitsWidth + 1;
        this.arrowY = top + 1;
        Painter.drawFrame(g, this.images[21], this.labelHeight, this.arrowY, 0, 0, arrowWidth, this.images[21].getHeight() / 2, true);
        Painter.drawFrame(g, this.images[21], this.labelWidth2, this.arrowY, 0, 1, arrowWidth, this.images[21].getHeight() / 2, true);
        if (this.hasLeftArrow) {
            Painter.drawFrame(g, this.images[19], this.labelHeight, this.arrowY, 1, 0, arrowWidth, this.images[19].getHeight(), true);
        }
        if (this.hasRightArrow) {
            Painter.drawFrame(g, this.images[19], this.labelWidth2, this.arrowY, 0, 0, arrowWidth, arrowHeight, true);
        }
        // Restores the caller's colour.
        g.setColor(oldColor);
    }

    /**
     * Columns left of animTick have stopped and draw their cellTimers frames; the rest roll.
     * animTick2 passes through three phases split at bannerY/3 and 2*bannerY/3. With bannerY 30,
     * the phases are up to 10, 11 to 19, and 20 onward. Subtracting the phase start restarts the
     * offset at 0 in each phase.
     */
    public void drawColumns(Graphics g) {
        int firstStep = this.bannerY / 3;
        int secondStep = this.bannerY / 3 * 2;
        // Any exception, such as a short array, ends drawing for this frame without notice and
        // leaves the remaining columns undrawn.
        try {
            int i = 0;
            while (i < this.animTick) {
                int row = 0;
                while (row < this.rowCount) {
                    this.cellX = this.boardX + this.boardOffsetX + i * this.columnSpacing;
                    // Stopped rows sit cellHeight + 2 apart, not rowSpacing apart.
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.cellHeight * row + row * 2, this.cellTimers[i][row], 0, this.cellWidth2, this.cellHeight, true);
                    ++row;
                }
                ++i;
            }
            for (i = this.animTick; i < this.columnCount; ++i) {
                this.cellX = this.boardX + this.boardOffsetX + i * this.columnSpacing;
                // Each phase moves the column down one cell while a new symbol slides in from the
                // top: first answers[i][2], then answers[i][1], then answers[i][0]. After the last
                // phase the column reads answers[i][0], [1], [2] from top to bottom. Both
                // cellValues2[i] and answers[i] need at least three entries.
                if (this.animTick2 <= firstStep) {
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight, true);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2, this.cellValues2[i][1], 0, this.cellWidth2, this.cellHeight, true);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][2] * this.cellWidth2, this.cellHeight - this.animTick2 + 2, this.cellWidth2, this.animTick2, false);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2, this.cellValues2[i][2], 0, this.cellWidth2, this.cellHeight - this.animTick2, true);
                    continue;
                }
                if (this.animTick2 > firstStep && this.animTick2 < secondStep) {
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2 - firstStep, this.answers[i][2], 0, this.cellWidth2, this.cellHeight, true);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2 - firstStep, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight, true);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][1] * this.cellWidth2, this.cellHeight - this.animTick2 + firstStep + 2, this.cellWidth2, this.animTick2, false);
                    Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2 - firstStep, this.cellValues2[i][1], 0, this.cellWidth2, this.cellHeight - this.animTick2 + firstStep, true);
                    continue;
                }
                if (this.animTick2 < secondStep) continue;
                Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2 - secondStep, this.answers[i][1], 0, this.cellWidth2, this.cellHeight, true);
                Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2 - secondStep, this.answers[i][2], 0, this.cellWidth2, this.cellHeight, true);
                Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][0] * this.cellWidth2, this.cellHeight - this.animTick2 + secondStep + 2, this.cellWidth2, this.animTick2, false);
                Painter.drawFrame(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2 - secondStep, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight - this.animTick2 + secondStep, true);
            }
        }
        catch (Exception e1) {
            // empty catch block
        }
    }

    protected void drawResultTable(Graphics g) {
        int oldColor = g.getColor();
        int entryCount = this.cellWidth3 - this.headerRows;
        int cellMax = 0;
        for (int i = 0; i < entryCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                cellMax = Math.max(cellMax, this.account.renderer.drawNumber(g, GameData.weights[i][j], 4, 0, 0, true, false, false, this.images[11], null, 0, false, 0, null, 20, false, true));
            }
        }
        cellMax = Math.max(cellMax, this.cellWidth2);
        // palette.length counts as border thickness on each side, since drawPanel draws the panel
        // with this palette.
        int tableWidth = 2 * this.palette.length + cellMax + 3 + this.columnWidths[0] + this.columnWidths[this.columnWidths.length - 1] + 2;
        int tableHeight = 2 * this.palette.length + this.cellHeight + 2 + 5 * (this.images[18].getHeight() + 3);
        int columns = 0;
        int spare = 0;
        int sourceX = this.columnWidths[0];
        g.setColor(this.palette[0]);
        // The start width already counts one column, so this loop stops one column past the screen
        // edge and innerWidth takes that column back. With a start of 100, a step of 23 and a
        // screen of 176, the loop leaves columns 4, tableWidth 192 and innerWidth 169.
        while (tableWidth < this.screenWidth) {
            ++columns;
            tableWidth += cellMax + 3;
        }
        int innerWidth = tableWidth - (cellMax + 3);
        // cursorLimit is cached while it is non-zero and is recomputed only after something sets
        // it back to 0. The value is ceil(entryCount / columns) table pages plus headerRows text
        // pages: 10 entries in 4 columns with 2 header rows gives 3 + 2 = 5. If columns is 0, the
        // modulo throws ArithmeticException, and nothing here catches it.
        if (this.cursorLimit == 0) {
            if (entryCount % columns == 0) {
                this.cursorLimit = entryCount / columns + this.headerRows;
            } else {
                this.cursorLimit = entryCount / columns + 1 + this.headerRows;
            }
        }
        int[] rowCenters = new int[this.columnWidths.length - 1];
        int[] columnCenters = new int[columns];
        Vector vector = new Vector();
        int left = this.screenWidth / 2 - innerWidth / 2;
        int top = 97 + this.images[15].getHeight() + 2;
        g.drawImage(this.images[15], this.screenWidth / 2 - this.images[15].getWidth() / 2, 97, 20);
        // Pages past the table pages show text instead. entry counts from 0 at the first text
        // page: cursorLimit 5, headerRows 2 and cursor 3 give entry 0 and strings[109].
        if (this.cursor + this.headerRows >= this.cursorLimit) {
            int boxX = left;
            int textWidth = innerWidth - 2 * this.palette.length - 4;
            int entry = this.headerRows - (this.cursorLimit - this.cursor);
            Painter.wrapText(g, TAP.strings[109 + entry], vector, textWidth, 1, null, null);
            int boxHeight = tableHeight;
            int minHeight = 2 * this.palette.length + 4 + this.cellHeight + vector.size() * (Painter.fontImage.getHeight() + 1);
            if (boxHeight < minHeight) {
                boxHeight = minHeight;
            }
            Painter.drawPanel(g, boxX, top, innerWidth, boxHeight, this.palette, true, true, this.accentColor);
            // A text page's icon comes after the entryCount table icons in the same strip.
            Painter.drawFrame(g, this.images[1], this.screenWidth / 2 - cellMax / 2, top + this.palette.length + 1, entry + entryCount, 0, this.cellWidth2, this.cellHeight, true);
            int lineY = top + this.palette.length + 2 + this.cellHeight;
            if (vector.size() > 0) {
                for (int i = 0; i < vector.size(); ++i) {
                    Painter.drawString(g, vector.elementAt(i).toString(), boxX + this.palette.length + 1, lineY, false, Painter.fontImage, 1, null, 20);
                    lineY += Painter.fontImage.getHeight() + 1;
                }
            }
        } else {
            Painter.drawPanel(g, left, top, innerWidth, tableHeight, this.palette, true, true, this.accentColor);
            int lineX = left + this.palette.length + this.columnWidths[0] + this.columnWidths[this.columnWidths.length / 2] + 2;
            int rowY = top + this.palette.length + this.cellHeight + 2;
            int col = 0;
            while (col < columns) {
                columnCenters[col] = lineX;
                g.drawLine(lineX, top, lineX, top + tableHeight);
                lineX += 2;
                // Column col on page cursor shows entry col + columns * cursor; cells past
                // entryCount stay empty on the last page.
                if (col + columns * this.cursor < entryCount) {
                    Painter.drawFrame(g, this.images[1], lineX + cellMax / 2 - this.cellWidth2 / 2, top + this.palette.length + 1, col + columns * this.cursor, 0, this.cellWidth2, this.cellHeight, true);
                }
                lineX += cellMax;
                columnCenters[col] = columnCenters[col] + (++lineX - columnCenters[col]) / 2;
                ++col;
            }
            int labelX = left + this.palette.length + 1;
            int row = 1;
            while (row < this.columnWidths.length) {
                rowCenters[row - 1] = rowY;
                g.drawLine(left, rowY, left + innerWidth - 1, rowY);
                rowY += 2;
                // Every row label starts with the same first columnWidths[0] pixels of images[18],
                // followed by that row's own slice. sourceX walks along the strip, so row order
                // must match the order in the strip.
                Painter.drawFrame(g, this.images[18], labelX, rowY, 0, 0, this.columnWidths[0], this.images[18].getHeight(), false);
                Painter.drawFrame(g, this.images[18], labelX + this.columnWidths[0], rowY, sourceX, 0, this.columnWidths[row], this.images[18].getHeight(), false);
                sourceX += this.columnWidths[row];
                rowY += this.images[18].getHeight();
                rowY++;
                rowCenters[row - 1] += (rowY - rowCenters[row - 1]) / 2;
                ++row;
            }
            int column = 0;
            while (column < columns) {
                int line = 1;
                while (line < this.columnWidths.length) {
                    if (column + columns * this.cursor < entryCount) {
                        int textWidth = this.account.renderer.drawNumber(g, GameData.weights[column + columns * this.cursor][line - 1], 4, columnCenters[column], rowCenters[line - 1], true, false, false, this.images[11], null, 0, false, 0, null, 20, false, true);
                        this.account.renderer.drawNumber(g, GameData.weights[column + columns * this.cursor][line - 1], 4, columnCenters[column] - textWidth / 2, rowCenters[line - 1] - this.images[11].getHeight() / 2, false, false, false, this.images[11], null, 0, false, 0, null, 20, false, true);
                    }
                    ++line;
                }
                ++column;
            }
        }
        g.setColor(oldColor);
    }

    /**
     * amount is in hundredths: 1234 gives "12.34" and 5 gives "0.05". With showAmount set,
     * statusMessage is prepended; a null statusMessage appends "null".
     */
    public String formatDecimal(int amount, boolean showAmount) {
        StringBuffer stringBuffer = new StringBuffer();
        int whole = amount / 100;
        int hundredths = amount % 10;
        int tenths = amount / 10 % 10;
        if (showAmount) {
            stringBuffer.append(this.statusMessage);
        }
        stringBuffer.append(whole + "." + tenths + "" + hundredths);
        return stringBuffer.toString();
    }

    /**
     * Empty rather than null: states 12, 14 and 15 read payoutTable2.length, so null would throw
     * there. An empty array makes them draw nothing.
     */
    public void resetLevelRows() {
        try {
            this.payoutTable2 = new int[0];
        }
        catch (Exception exception) {
            // empty catch block
        }
    }
}
