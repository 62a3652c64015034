/*
 * Runs four pick-and-reveal boards on a host canvas; mode 0 to 3 selects which one enterState sets
 * up and which branches keyPressed, tick and resetState follow. keyPressed moves the selection. On
 * FIRE it sends a game request through a new RequestSender, sets host.waiting and moves host.phase
 * on. tick is called repeatedly with host.phase: it animates in phase 11, idles in 12, and in 13
 * waits until pendingScore is above zero and host.isLongTimeUp() holds before revealing it. paint,
 * paintRow, paintLines and paintGrid each read the fields of one mode and all draw the same result
 * dialog while hasResult is set. The class only ever clears pendingScore, so the score is set from
 * outside; a later FIRE dismisses the dialog and, with gameOver set, ends the round and hands
 * control back to the host.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * The constructor sets nothing but host, so the mode's arrays, images and widths must be filled in
 * from outside before enterState runs.
 */
public class PuzzleBoard {

    /**
     * Selects which case enterState, keyPressed, tick and resetState run; only the values 0 to 3
     * have cases of their own.
     */
    public int mode;

    /**
     * Per-mode sprites. In mode 0 images[1] is the strip of frames cut by layoutFrames and
     * images[2] the slot marker; in mode 3 images[0] is a strip of cellFrameCount equal cells; in
     * modes 1 and 2 images[0] and images[1] are strips cut by the width arrays below.
     */
    protected Image[] images;

	/**
	 * Per-item x within the row strip and heights above the screen bottom, read by paintRow to
	 * place the circle's start on the selected item.
	 */
	protected int[] offsetsX;
	protected int[] heights;
    /**
     * Widths of the items in images[1] for paintRow, which reads them as consecutive pieces of the
     * strip from left to right.
     */
    protected int[] itemWidths;
    /**
     * Widths of the animation frames in images[0]; tick mode 1 adds each width to animOffset as it
     * steps through them.
     */
    protected int[] frameWidths;

    /**
     * Per-slot x used in mode 0 for frames drawn at the slot's left side and for centring the
     * score banner.
     */
    protected int[] startX;

    /**
     * Per-slot x: the right edge of each slot marker in paint, and the x of the frames drawn at
     * the slot.
     */
    protected int[] targetX;

    /**
     * Per-slot rest y of the marker; also the y where the rise of currentY stops and where the
     * banner settles.
     */
    protected int[] targetY;

    // Frame widths of the strip in images[1]; layoutFrames() turns them into offsets.
    protected int[] sizes;

	/**
	 * Set by resetState and cleared when a FIRE on the dialog ends a game-over round.
	 */
	protected boolean running;
	/**
	 * While set, every paint method draws the result dialog and FIRE dismisses it instead of
	 * starting a pick.
	 */
	protected boolean hasResult;
	protected boolean triggered;
	/**
	 * When set, the dialog shows TAP.stringTable[103] with coinsEarned, and the next FIRE on the
	 * dialog ends the round; paintGrid also draws the unpicked selected cell with frame 0.
	 */
	protected boolean gameOver;
	/**
	 * Set by resetState so that the next keyPressed call is swallowed.
	 */
	protected boolean skipNext;
    
	/**
	 * Jitter added to item or cell positions. Mode 1 sets a fixed pair per selected item; mode 3
	 * uses a random 1 to 3 px while waiting and 0 after FIRE.
	 */
	protected int shakeY=0;
	protected int shakeX=0;
	
	/**
	 * Centre {x, y} of each pick cell in mode 3. When null, enterState builds a gridSize by
	 * gridSize layout and keeps it, so later calls reuse that layout.
	 */
	protected int[][] slotPositions;

    /**
     * Mode 3 wait style: true steps host.bonusFrame through minIndex..maxIndex, false keeps frame
     * 0 and shakes the cell.
     */
    protected boolean cycleFrames;
    /**
     * Mode 3: on each waiting tick, replaces delay with randomMin plus 0..randomRange-1.
     */
    protected boolean randomDelayEnabled;

	/**
	 * Colours and full size of the circle that fillCircle draws for paintRow; later steps use half
	 * and a third of diameter.
	 */
	protected int fillColor;
	protected int outlineColor;
	protected int diameter;

    String title;
    /**
     * Dialog pieces: labels[0] goes before the score, labels[1] before picksLeft, and labels[3] or
     * labels[2] after it, depending on whether picksLeft is 1.
     */
    String[] labels;
    /**
     * Source x and width of each frame in images[1], filled by layoutFrames from sizes; paint
     * picks one pair per phase.
     */
    protected int frame0X;
    protected int frame1X;
    protected int frame2X;
    protected int frame3X;
    /**
     * restFrameX and restFrameWidth take the same entry of sizes as frame1.
     */
    protected int restFrameX;
    protected int frame4X;
    protected int frame5X;
    protected int frame6X;
    protected int frame7X;
    protected int frame8X;
    protected int frame0Width;
    protected int frame1Width;
    protected int frame2Width;
    protected int frame3Width;
    protected int restFrameWidth;
    protected int frame4Width;
    protected int frame5Width;
    protected int frame6Width;
    protected int frame7Width;
    protected int frame8Width;

	/**
	 * Set by LEFT or RIGHT in mode 0 and consumed by the next paint in phase 0, which picks the
	 * moving frame and the follow-up phase.
	 */
	protected boolean moveLeftPending;
	protected boolean moveRightPending;

	/**
	 * Milliseconds that tick sleeps on each call. enterState, keyPressed and tick set it per mode,
	 * and every paint call resets it to 200.
	 */
	protected int delay;
	/**
	 * Score shown in the dialog; copied from pendingScore when a result is revealed and cleared
	 * when the dialog is dismissed.
	 */
	protected int lastScore;
	/**
	 * Shown in the game-over dialog and zeroed when FIRE ends the round.
	 */
	protected int coinsEarned;

    /**
     * Position of the revealed number: the selected cell in mode 3, the hang point in mode 2, the
     * last animation centre in mode 1; tick moves it in modes 1 and 2.
     */
    protected int drawX;
    protected int drawY;
    /**
     * Outcome of the pending pick. This class only clears it; tick treats a value above zero,
     * together with host.isLongTimeUp(), as the signal to reveal.
     */
    protected int pendingScore=0;
    /**
     * Slot selected when enterState starts a board, and when resetState restarts mode 2.
     */
    protected int initialIndex=0;
    /**
     * Index of the current slot, item, line or cell; every move keeps it within 0..count-1.
     */
    protected int selected=0;


    /**
     * Mode 3 delay between frames while cycleFrames is on.
     */
    protected int frameDelay;
    /**
     * Width of one cell frame of images[0] in mode 3, computed by enterState.
     */
    protected int cellWidth;
    protected int cellFrameCount;
    /**
     * Inclusive bounds for cycling host.bonusFrame in mode 3; with 0 and 1 the frame alternates 0,
     * 1, 0, 1.
     */
    protected int minIndex=0;
    protected int maxIndex=1;
    /**
     * Base and span of the random delay; the defaults give 100 to 299 ms.
     */
    protected int randomMin=100;
    protected int randomRange=200;

    /**
     * Side of the default grid: 3 gives 9 cells, and UP or DOWN moves 3 indices.
     */
    protected int gridSize=3;

	/**
	 * Mode 0 y values: baseY is where the strip rests with its bottom on the screen edge, currentY
	 * where it is drawn, movingY the selected marker's y, bannerY the score banner's y, and stepY
	 * the step for falling and climbing.
	 */
	protected int baseY;
	protected int currentY;
	protected int movingY;
	protected int bannerY;
	protected int stepY;
    /**
     * Pixels the strip climbs or sinks per tick in mode 0, set when FIRE starts a pick.
     */
    protected int stepSpeed=0;
	/**
	 * Wiggle of the selected marker while mode 0 waits for the result; tick toggles it between
	 * (-2, 2) and (0, 0).
	 */
	protected int offsetX = 0;
	protected int offsetY = 0;
	/**
	 * Mode 0 sub-state read by paint: 3 and 4 are idle, 0 to 2 the move between slots, 5 to 8 the
	 * rise, and 9 to 13 waiting, falling and showing the result.
	 */
	protected int phase = 0;
	/**
	 * stepY is the distance from movingY to the bottom divided by stepDivisor; stepSpeed is the
	 * rise distance divided by three times speedDivisor.
	 */
	protected int stepDivisor = 10;
	protected int speedDivisor = 5;
	protected int shuffleIndex = 0;
	protected int[] shuffleTable = new int[] {
		1, 3, 1, 2, 3,
		4, 1, 4, 1, 2
	};

	/**
	 * Mode 2: extra drop of the selected line's item. It grows by slideStep up to slideMax while
	 * host.phase is 11; lineOffsetY is added to every line's length.
	 */
	protected int slideOffset = 0;
	protected int slideMax;
	protected int lineOffsetY;
	protected int slideStep;
	/**
	 * Colour of the hanging lines; paintLines restores the previous colour at the end.
	 */
	protected int lineColor;

    /**
     * Number of overlay frames that host.bonusFrame cycles over in mode 2; enterState sets it from
     * overlayFrameWidths.
     */
    protected int overlayFrameCount;
    /**
     * Mode 2 arrays: widths of the item and overlay frames, tops and x centres of the lines, and
     * the cumulative source offsets that enterState derives from the widths.
     */
    protected int[] cellWidths;
    protected int[] overlayFrameWidths;
    protected int[] lineTops;
    protected int[] lineXs;
    protected int[] spriteOffsetsX;
    protected int[] overlayFrameOffsets;

	/**
	 * Mode 1 animation: animOffset is the source x of frame animIndex in images[0], cycleCount
	 * counts completed cycles, and animStep is the circle step 1..4.
	 */
	protected int animOffset = 0;
	protected int animIndex = 0;
	protected int cycleCount = 0;
	protected int picksLeft = 0;
	protected int animStep = 0;
	/**
	 * Centre of the mode 1 animation, moved to a random point near the anchor after each cycle.
	 */
	protected int animCenterX;
	protected int animCenterY;
	/**
	 * Where the circle lands in mode 1, chosen at random on the first lead-in step.
	 */
	protected int anchorX;
	protected int anchorY;
	/**
	 * Gap between items in the row, and also the extra left shift: the row starts 2 * padding left
	 * of centre.
	 */
	protected int padding = 5;
	/**
	 * Set after a full animation cycle in mode 1; only then can the score start falling.
	 */
	protected boolean dropReady;
	/**
	 * Set by FIRE in mode 1 and cleared by the next paintRow, so the shaken item shows for a
	 * single frame.
	 */
	protected boolean hitFlag;

    /**
     * Per-cell pick marks and revealed scores in mode 3, each count long. Both are set to null
     * when a game-over round ends, so enterState or resetState must rebuild them.
     */
    protected boolean[] filled;
    /**
     * True when the cells form the default square grid; enables UP and DOWN.
     */
    protected boolean gridMode;
    /**
     * Number of slots in use: 4 in mode 0, 5 in modes 1 and 2, and the cell count in mode 3.
     */
    protected int count=0;
    protected int[] scores;


    protected final Random random = new Random();	
	public GameCanvas host;
    
       
    /**
     * Stores the host only; enterState, and the fields it reads, must be set up before any paint
     * or tick.
     */
    public PuzzleBoard(GameCanvas host) {
        try {
            this.host = host;

        } catch (Exception e) {
        }
    }
    
    /**
     * Sets up the current mode before play. Any exception, such as a null array or image, is
     * swallowed and leaves the board partly set up. preservePreviousResults is read only in mode
     * 3.
     */
    public void enterState(boolean preservePreviousResults) {
        try {
            switch (mode) {
            
                case 0: 
				// Puts the bottom of images[1] on the screen edge; a 320 px screen and an 80 px
				// strip give baseY 240.
				baseY = host.screenHeight - images[1].getHeight();
				currentY = baseY;
                selected = initialIndex;
				// Phase 3 is an idle phase that LEFT, RIGHT and FIRE accept.
				phase = 3;
				count = 4;
				movingY = targetY[initialIndex];
                break;

                case 1: 
                selected = initialIndex;
				count = 5;
                break;

                case 2:
                {
                    delay = 50;
                    count = cellWidths.length;
                    selected = initialIndex;
                    overlayFrameCount = overlayFrameWidths.length;
                    count = 5;

                    // The first entry of each offset array stays 0 from new int[]; widths {20, 30,
                    // 25} give offsets {0, 20, 50}.
                    spriteOffsetsX = new int[cellWidths.length];
                    overlayFrameOffsets = new int[overlayFrameWidths.length];

                    // Cumulative offsets of each frame in the sprite strips.
                    int sumX = 0;
                    for (int k = 0, j = 1; j < cellWidths.length; ++j, ++k) {
                        sumX += cellWidths[k];
                        spriteOffsetsX[j] = sumX;
                    }

                    int sumY = 0;
                    for (int k = 0, j = 1; j < overlayFrameWidths.length; ++j, ++k) {
                        sumY += overlayFrameWidths[k];
                        overlayFrameOffsets[j] = sumY;
                    }
                    break;
                }

                case 3:
                {
                    delay = 100;
        			selected = initialIndex;
                    // cellFrameCount must not be zero. It is the frame count of the strip, so a 300 px
                    // strip with cellFrameCount 5 gives 60 px cells.
                    cellWidth = images[0].getWidth() / cellFrameCount;

                    // With preservePreviousResults, cells with a revealed score stay filled and
                    // only picks that scored 0 are reopened; count and the arrays are kept as they
                    // are.
                    if (preservePreviousResults) {
                        for (int i = 0; i < count; ++i) {
                            if (filled[i]) {
                                if (scores[i] == 0) {
                                    // Reset the cell, if it had no result before.
                                    filled[i] = false;
                                }
                            }
                        }
                    } else if (slotPositions == null) {
                        // First layout: a gridSize by gridSize grid of empty cells.
                        count = gridSize * gridSize;
                        filled = new boolean[count];
                        scores = new int[count];
                        for (int i = 0; i < gridSize * gridSize; ++i) {
                            filled[i] = false;
                        }
                        gridMode = true;
                    } else {
                        // Reused or supplied layout: fresh, empty arrays sized to slotPositions,
                        // with gridMode left as it was.
                        count = slotPositions.length;
                        filled = new boolean[slotPositions.length];
                        scores = new int[slotPositions.length];
                    }

                    if (slotPositions == null) {
                        // Divides the screen below a 50 px top band into gridSize + 1 columns and
                        // rows and puts cells on the inner lines. Example: 240x320 with gridSize 3
                        // gives cellW 60 and cellH 67, so x is 60, 120, 180 and y is 117, 184,
                        // 251.
                        int cellW = host.screenWidth / (gridSize + 1);
                        int cellH = (host.screenHeight - 50) / (gridSize + 1);
                        slotPositions = new int[gridSize * gridSize][2];
                        for (int i = 0; i < gridSize; ++i) {
                            for (int j = 0; j < gridSize; ++j) {
                                // Row-major index: row i, column j.
                                int idx = j + i * gridSize;
                                slotPositions[idx][0] = cellW * (j + 1);
                                slotPositions[idx][1] = 50 + cellH * (i + 1);
                            }
                        }
                    }
                    break;
                }

            }
        } catch (Exception e) {
        }
    }
    
	/**
	 * Draws mode 0: the backdrop, the slot markers, then the strip frame chosen by phase. It also
	 * moves phase 0 to 1 or 2, and phases 1 and 2 to 3 and 4, so a move between slots lasts two
	 * paints.
	 */
	public void paint(Graphics g) {
		// Every paint resets the tick sleep to 200 ms, replacing values set in keyPressed and
		// tick.
		delay = 200;
		// All strip frames share the strip's full height.
		int frameHeight = images[1].getHeight();
		
        if (images[0] != null) {
            // Centres the image horizontally with its bottom at the y given.
            g.drawImage(images[0], host.screenWidth / 2, host.images[0].getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }

		// count markers are drawn, each anchored at its right edge.
		for (int i = 0; i < count; i++) {
			// Only the selected slot gets the wiggle offsets and the moving y.
			g.drawImage(
				images[2],
                (targetX[i] + (i == selected ? offsetX : 0)),
				i == selected ? (movingY + offsetY) : targetY[i],
				Graphics.TOP | Graphics.RIGHT);
		}

		switch (phase) {
		case 0:
			// A left move draws frame 4 anchored left at the new slot's targetX; a right move
			// draws frame 6 anchored right at its startX. With neither flag set, phase 0 draws
			// nothing of the strip.
			if (moveLeftPending) {
				moveLeftPending = false;
				phase = 1;
                MenuCanvas.drawImageAligned(g, images[1],
                targetX[selected],
					baseY,
					frame4X, 0, frame4Width, frameHeight, false,
					Graphics.TOP | Graphics.LEFT);
			} else if (moveRightPending) {
				moveRightPending = false;
				phase = 2;
                MenuCanvas.drawImageAligned(g, images[1], startX[selected], baseY, frame6X,
					            0, frame6Width, frameHeight, false,
					            Graphics.TOP | Graphics.RIGHT);
			}
			break;
		case 1:
			phase = 3;
            MenuCanvas.drawImageAligned(g, images[1], targetX[selected], baseY, frame5X,
				0, frame5Width, frameHeight, false,
                Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			phase = 4;
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], baseY, restFrameX,
				0, restFrameWidth, frameHeight, false,
                Graphics.TOP | Graphics.HCENTER);
			break;
		case 3:
            MenuCanvas.drawImageAligned(g, images[1], targetX[selected], baseY, frame5X,
				0, frame5Width, frameHeight, false,
                Graphics.TOP | Graphics.HCENTER);
			break;
		case 4:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], baseY, restFrameX,
				0, restFrameWidth, frameHeight, false,
                Graphics.TOP | Graphics.HCENTER);
			break;
		// Phases 5 to 11 draw at currentY, which tick moves during the rise.
		case 5:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame0X, 0, frame0Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 6:
            MenuCanvas.drawImageAligned(g, images[1],
                startX[selected], currentY, frame1X,
					0, frame1Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 7:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
                frame2X, 0, frame2Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 8:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame3X, 0, frame3Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 9:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame7X, 0, frame7Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 10:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame8X, 0, frame8Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 11:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame3X, 0, frame3Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
			break;
		case 12:
                MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame3X, 0, frame3Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);
                // The first call's return value is used as the field's width, and the banner is
                // then centred between startX and targetX. Example: startX 40, targetX 100 and
                // width 30 give xCenter 55.
                int drawnWidth = host.app.canvas.drawNumberField(g, pendingScore, 5, targetX[selected],
					bannerY, true, true, false, host.images[23],
					null, 0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true);
                int oldColor = g.getColor();
				int xCenter = startX[selected] + (targetX[selected] - startX[selected]) / 2 - drawnWidth / 2;
                g.setColor(host.frameColors[host.frameColors.length-1]);
				// The box is padded 2 px on every side. It is filled with the last frameColors colour
				// and outlined with the first.
				g.fillRect(xCenter - 2, bannerY - 2, drawnWidth + 4, host.images[23].getHeight() + 4);
                g.setColor(host.frameColors[0]);
				g.drawRect(xCenter - 2, bannerY - 2, drawnWidth + 4, host.images[23].getHeight() + 4);
				host.app.canvas.drawNumberField(g, pendingScore, 5, xCenter, bannerY,
					false, true, false, host.images[23],
					null, 0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true);
				g.setColor(oldColor);
			break;
		case 13:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame0X, 0, frame0Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);

			// With gameOver the dialog shows the coins earned. Otherwise picksLeft 1 picks
			// labels[3] and any other value picks labels[2].
			if (hasResult) {
                if (gameOver) {
                    MenuCanvas.drawDialog(g, TAP.stringTable[29+74]+" "+ host.formatDecimal(coinsEarned, true),
                            1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				} else if (picksLeft == 1) {
					MenuCanvas.drawDialog(g,
                            labels[0] + " "
                                       + host.formatDecimal(lastScore, true)
                                       + '_' + labels[1] + " "
                                       + picksLeft + " "
                                       + labels[3],
                                           1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				} else {
					MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                    + host.formatDecimal(lastScore, true)
                                    + '_' + labels[1] + " "
                                    + picksLeft + " "
                                    + labels[2],
                                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				}
			}
			break;
        case 14:
            MenuCanvas.drawImageAligned(g, images[1], startX[selected], currentY,
					frame0X, 0, frame0Width, frameHeight, false,
                    Graphics.TOP | Graphics.HCENTER);

			if (hasResult) {
                if (gameOver) {
                    MenuCanvas.drawDialog(g, TAP.stringTable[29+74]+" "+ host.formatDecimal(coinsEarned, true),
                            1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				} else if (picksLeft == 1) {
					MenuCanvas.drawDialog(g,
                            labels[0] + " "
                                       + host.formatDecimal(lastScore, true)
                                       + '_' + labels[1] + " "
                                       + picksLeft + " "
                                       + labels[3],
                                           1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				} else {
					MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                    + host.formatDecimal(lastScore, true)
                                    + '_' + labels[1] + " "
                                    + picksLeft + " "
                                    + labels[2],
                                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                            host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                            MenuCanvas.backgroundPixels, null);
				}
			}
			break;
		}
	}

    /**
     * Draws mode 3: each cell's frame from images[0], its score once revealed, and the result
     * dialog. drawX and drawY follow the selected cell.
     */
    public void paintGrid(Graphics g) {
        for (int i = 0; i < count; ++i) {

            // The selected cell shows its revealed score on frame 2, a waiting pick on the shaken
            // frame 1 + host.bonusFrame, or, if unpicked, frame 1 (0 when gameOver) under the
            // optional marker images[1]. These calls pass small frame numbers with the flag true,
            // where paint passes pixel offsets with false.
            if (i == selected) {
                drawX = slotPositions[i][0];
                drawY = slotPositions[i][1];
                if (filled[i]) {
                    // A picked cell keeps shaking through frames 1+bonusFrame until its score is
                    // above zero and host.isLongTimeUp() holds.
                    if (scores[i] > 0 && host.isLongTimeUp()) {
                        MenuCanvas.drawImageAligned(g, images[0],
                        slotPositions[i][0],
                        slotPositions[i][1], 2, 0,
                                    cellWidth, images[0].getHeight(), true, Graphics.HCENTER | Graphics.VCENTER);
                        // The first call's returned width is halved so the second call centres the
                        // number on the cell; a 24 px number at x 120 starts at 108.
                        int halfWidth = host.app.canvas.drawNumberField(g, scores[i], 4, drawX,
					        drawY,
					        true, true, false, host.images[11], host.images[9],
					        0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true) / 2;
                        host.app.canvas.drawNumberField(g, scores[i], 4, drawX - halfWidth,
					        drawY,
					        false, true, false, host.images[11], host.images[9],
					        0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true);
                    } else {
                        MenuCanvas.drawImageAligned(g, images[0],
                            slotPositions[i][0] + shakeX,
                            slotPositions[i][1] + shakeY,
                            1 + host.bonusFrame, 0, cellWidth,
                            images[0].getHeight(), true, Graphics.HCENTER | Graphics.VCENTER);
                    }


                } else {
                    MenuCanvas.drawImageAligned(g, images[0], slotPositions[i][0],
                        slotPositions[i][1], gameOver ? 0 : 1, 0, cellWidth, images[0].getHeight(), true, Graphics.HCENTER | Graphics.VCENTER);
                    if (images[1] != null) {
                        g.drawImage(images[1], slotPositions[i][0],
						slotPositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            } else {
                // Other cells show frame 2 with their score only when it is above zero; picks
                // still waiting or scoring 0 fall back to frame 0.
                if (filled[i] && i != selected && (scores[i] > 0)) {
                    MenuCanvas.drawImageAligned(g, images[0], slotPositions[i][0], slotPositions[i][1], 2, 0, cellWidth, images[0].getHeight(), true, Graphics.HCENTER | Graphics.VCENTER);
                    int halfWidth = host.app.canvas.drawNumberField(g, scores[i], 4, slotPositions[i][0],
					    slotPositions[i][1],
					    true, true, false, host.images[11], host.images[9],
					    0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true) / 2;
                    host.app.canvas.drawNumberField(g, scores[i], 4, slotPositions[i][0] - halfWidth,
					    slotPositions[i][1],
					    false, true, false, host.images[11], host.images[9],
					    0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
                } else {
                    MenuCanvas.drawImageAligned(g, images[0], slotPositions[i][0], slotPositions[i][1], 0, 0, cellWidth, images[0].getHeight(), true, Graphics.HCENTER | Graphics.VCENTER);
                }

            }


        }
        if (hasResult) {
            if (gameOver) {
                MenuCanvas.drawDialog(g, TAP.stringTable[29+74]+" "+ host.formatDecimal(coinsEarned, true),
                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            } else if (picksLeft == 1) {
                MenuCanvas.drawDialog(g,
                    labels[0] + " "
                                    + host.formatDecimal(lastScore, true)
                                    + '_' + labels[1] + " "
                                    + picksLeft + " "
                                    + labels[3],
                                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                    host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                    MenuCanvas.backgroundPixels, null);
            } else {
                MenuCanvas.drawDialog(g,
                    labels[0] + " "
                                    + host.formatDecimal(lastScore, true)
                                    + '_' + labels[1] + " "
                                    + picksLeft + " "
                                    + labels[2],
                                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                    host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                    MenuCanvas.backgroundPixels, null);
            }
        }
    }

    
    /**
     * Draws mode 1: the animation or the falling score, the row of items along the screen bottom,
     * the circle that flies to the anchor, then the result dialog.
     */
    public void paintRow(Graphics g) {
		int itemHeight = images[1].getHeight();
		// Row start: centred on the width of images[1], then moved left by 2 * padding. A 240 px
		// screen, 200 px strip and padding 5 give 10.
		int itemX = host.screenWidth / 2 - images[1].getWidth() / 2 - 2 * padding;
		int srcX = 0; int srcY = 0;
        // While host.phase is 13 and the score is not yet due, the current frame of images[0] is
        // drawn centred on animCenter. The number is drawn instead only when a score exists,
        // dropReady is set and host.isLongTimeUp() holds.
        if (animIndex < frameWidths.length && host.phase == 13 && !(pendingScore != 0 && host.isLongTimeUp())) {
            MenuCanvas.drawImageClipped(g, images[0], animCenterX -
				frameWidths[animIndex] / 2,
				animCenterY - images[0].getHeight() / 2,
				animOffset, 0, frameWidths[animIndex], images[0].getHeight(), false);
        } else
        if (host.phase == 13 && (lastScore > 0 || pendingScore > 0) && dropReady && host.isLongTimeUp()) {
            int halfWidth = host.app.canvas.drawNumberField(g, pendingScore, 5,
					        drawX,
						            drawY, true,
					        true, false, host.images[23], host.images[9],
					        0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true) / 2;
            host.app.canvas.drawNumberField(g, pendingScore, 5, drawX - halfWidth,
					        drawY, false,
					        true, false, host.images[23], host.images[9],
					        0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true);
        }

		// Items are laid left to right, each starting padding px after the previous one.
		for (int j = 0; j < itemWidths.length; j++) {
			if (j == selected) {

				// A hit draws the selected item once with both offsets; non-selected items get
				// shakeY only.
				if(hitFlag)  {
                    MenuCanvas.drawImageClipped(g,
                    images[1],
                    itemX + shakeX,
                    host.screenHeight
                        - itemHeight
                                        + shakeY,
                    srcX,
                    srcY,
                    itemWidths[j],
                    itemHeight, false);

                    hitFlag = false;
                }else
                {
                    MenuCanvas.drawImageClipped(g, images[1],
							itemX,
							host.screenHeight - itemHeight,
							srcX, srcY, itemWidths[j], itemHeight,
							false);
                }

			} else {
				MenuCanvas.drawImageClipped(g, images[1],
					            itemX,
					    host.screenHeight - itemHeight
					            + shakeY,
					    srcX, srcY, itemWidths[j], itemHeight, false);
			}

            itemX += itemWidths[j];
            itemX += padding;
            // srcX walks the source strip in step with the items, so item j uses its own frame.
            srcX += itemWidths[j];
		}

		final int radius = diameter / 2;
		// The circle shows only in host.phase 11 while animStep is 1 to 4. Its first centre sits
		// over offsetsX[selected] within the centred strip, radius px higher than
		// heights[selected] above the screen bottom.
		if (host.phase == 11 && animStep > 0) {
			int centerX = (host.screenWidth / 2 - images[1].getWidth() / 2)
				+ offsetsX[selected];
			int centerY = host.screenHeight - heights[selected]
				- radius;
			int midX = 0;
			int midY = 0;
			// Halfway point between the item and the anchor, rounded toward the larger coordinate:
			// item x 100 and anchor 41 give 71, and so do item x 41 and anchor 100.
			if (centerX - anchorX > 0) {
				midX = centerX - (centerX - anchorX) / 2;
			} else {
				midX = anchorX - (anchorX - centerX) / 2;
			}

			if (centerY - anchorY > 0) {
				midY = centerY - (centerY - anchorY) / 2;
			} else {
				midY = anchorY - (anchorY - centerY) / 2;
			}
			// The circle travels over four phase-11 ticks. Step 1 draws full size on the item,
			// step 2 half size at the midpoint, step 3 a third size 5 px beside and above the
			// anchor on the item's side, and step 4 a third size on the anchor.
			switch (animStep) {
			case 1:
				fillCircle(g, centerX, centerY, diameter);
				break;
			case 2:
				fillCircle(g, midX, midY, diameter / 2);
				break;
			case 3:
				if (selected == 3) {
					fillCircle(g, anchorX, anchorY - 5, diameter / 3);
				} else {
					if (centerX - anchorX > 0) {
						fillCircle(g, anchorX + 5, anchorY - 5,
							diameter / 3);
					} else {
						fillCircle(g, anchorX - 5, anchorY - 5,
							diameter / 3);
					}
				}
				break;
			case 4:
				fillCircle(g, anchorX, anchorY, diameter / 3);
				break;
			}
		}

/** Dialogs. */
        if (hasResult) {
            if (gameOver) {
                MenuCanvas.drawDialog(g, TAP.stringTable[29+74]+" "+ host.formatDecimal(coinsEarned, true),
                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            } else if (picksLeft == 1) {
                MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                + host.formatDecimal(lastScore, true)
                                + '_' + labels[1] + " "
                                + picksLeft + " "
                                + labels[3],
                                    1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            } else {
                MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                + host.formatDecimal(lastScore, true)
                                + '_' + labels[1] + " "
                                + picksLeft + " "
                                + labels[2],
                                    1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            }
        }
    }


    /**
     * Draws mode 2: each item hangs from two lines that run from lineTops, half its width to
     * either side, down to its hang point; the selected item hangs lower by slideOffset. lineTops
     * 20, lineOffsetY 30 and slideOffset 15 put the selected item at 65 and the others at 50.
     */
    public void paintLines(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(lineColor);
        for (int i = 0; i < count; ++i) {
            int hangY = lineTops[i] + (i == selected ? slideOffset : 0) +
                lineOffsetY;
            g.drawLine(lineXs[i] - cellWidths[i] / 2,
				       lineTops[i], 
                   lineXs[i], 
				       hangY);
            g.drawLine(lineXs[i] + cellWidths[i] / 2, 
				       lineTops[i], 
				       lineXs[i], 
				       hangY);
            // Item i is cut from images[0] at spriteOffsetsX[i], so enterState must have run for
            // mode 2 first.
            MenuCanvas.drawImageClipped(g, images[0],
				lineXs[i] - cellWidths[i] / 2, hangY,
				spriteOffsetsX[i], 0,
				cellWidths[i],
				images[0].getHeight(), false);
			// The overlay shows only until host.isLongTimeUp() holds; after that the number below
			// replaces it.
			if (host.phase == 13 && i == selected && 
				!host.isLongTimeUp()) {
                // The overlay frame is taken from images[1] at overlayFrameOffsets[bonusFrame].
                MenuCanvas.drawImageClipped(g, images[1],
					lineXs[i] - overlayFrameWidths[host.bonusFrame] / 2, 
                    hangY - images[1].getHeight(),
					overlayFrameOffsets[host.bonusFrame], 
                    0, overlayFrameWidths[host.bonusFrame],
					images[1].getHeight(), false);
			}
		}
		// The rising number is centred on drawX using the width that the first call returns.
		if (host.phase == 13 && (lastScore > 0 || pendingScore > 0)
			&& host.isLongTimeUp()) {
            int halfWidth = host.app.canvas.drawNumberField(g, pendingScore, 4, drawX,
					        drawY,
					        true, true, false, host.images[11], host.images[9],
					        0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true) / 2;
            host.app.canvas.drawNumberField(g, pendingScore, 4, drawX - halfWidth,
					        drawY,
					        false, true, false, host.images[11],
					        host.images[9], 0, false, 1, null, Graphics.TOP | Graphics.LEFT, false, true);
		}
        if (hasResult) {
            if (gameOver) {
                MenuCanvas.drawDialog(g, TAP.stringTable[29+74]+" "+ host.formatDecimal(coinsEarned, true),
                        1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            } else if (picksLeft == 1) {
                MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                + host.formatDecimal(lastScore, true)
                                + '_' + labels[1] + " "
                                + picksLeft + " "
                                + labels[3],
                                    1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            } else {
                MenuCanvas.drawDialog(g,
                        labels[0] + " "
                                + host.formatDecimal(lastScore, true)
                                + '_' + labels[1] + " "
                                + picksLeft + " "
                                + labels[2],
                                    1, 1, 1, -1, -1, host.screenWidth, host.screenHeight, 0,
                        host.dialogInnerFromLast, true, host.frameColors, host.dialogFillColor, host.shadeBackground,
                        MenuCanvas.backgroundPixels, null);
            }
        }
        g.setColor(oldColor);
    }

    /**
     * Fills with fillColor, then outlines with outlineColor, in a box whose corner is diameter/2
     * up and left of (x, y). x 100 and diameter 20 fill 22 px starting at 90. The Graphics colour
     * is left as outlineColor.
     */
    public void fillCircle(Graphics g, int x, int y, int diameter) {
        g.setColor(fillColor);
        g.fillArc(x - diameter / 2, y - diameter / 2, 
			    diameter + 2, diameter + 2,
			    0, 360);
        g.setColor(outlineColor);
        g.drawArc(x - diameter / 2, y - diameter / 2, 
				    diameter + 1, diameter + 1, 
				    0, 360);
    }

	/**
	 * Handles one game action. Nothing happens while host.waiting is set, so after FIRE sends a
	 * request all keys are ignored until tick clears it. The label keys lets inner cases leave the
	 * outer switch.
	 */
	public void keyPressed(int gameAction) {
		if (skipNext) {
			// Swallow the first key press after resetState().
			skipNext = false;
		} else if (!host.waiting && !skipNext) {
			keys: switch (gameAction) {
			case Canvas.UP:
				switch (mode) {
				case 3:
					// Moves up one row only if the result stays inside the grid; filled cells are
					// not skipped.
					if (gridMode && selected - gridSize >= 0) {
						selected -= gridSize;
					}
					break;
				}
				break;
			case Canvas.LEFT:
				switch (mode) {
				case 0:
					// Mode 0 moves only from idle phases 3 and 4; phase 0 and the pending flag
					// make the next paint play the move.
					if (selected > 0
						&& (phase == 4 || phase == 3)) {
						moveLeftPending = true;
						phase = 0;
						selected--;
						movingY = targetY[selected];
					}
					break;
				case 1:
					if (host.phase == 12) {
						if (selected > 0) {
							selected--;
						}
                        // Fixed jitter per item position, from -7 px at the left end to 7 px at
                        // the right; resetState uses the same table.
                        switch (selected) {
                        case 0:
                            shakeX = -7;
							shakeY = 7;
                            break;
                        case 1:
                            shakeX = -5;
							shakeY = 7;
                            break;
                        case 2:
                            shakeX = 0;
							shakeY = 7;
                            break;
                        case 3:
                            shakeX = 5;
							shakeY = 7;
                            break;
                        case 4:
                            shakeX = 7;
							shakeY = 7;
                        }

						host.refresh();
					}
					break;
				case 2:
					// Changing the line restarts its slide. phase 11 lets tick lower it to
					// slideMax and then return to 12.
					if (selected > 0 && host.phase == 12) {
						--selected;
						slideOffset = 0;
						host.phase = 11;
					}
					break;
				case 3:
                {
					// Step to the nearest free cell on the left.
					if (selected > 0 && !filled[selected - 1]) {
						selected--;
					} else if (selected > 0) {
                        int candidate = selected;
                        // Scans left past filled cells and stops at index 0; if that cell is
                        // filled too, the selection stays. With cell 0 free, cells 1 and 2 filled
                        // and selection 3, it lands on 0.
                        for (--candidate; filled[candidate] && candidate > 0; --candidate) {
                        }
                        if (!filled[candidate]) {
                            selected = candidate;
                        }
                    }
					break;
                }
				}
				break;
			case Canvas.RIGHT:
				switch (mode) {
				// Modes without a case leave through break keys. Mode 0, and mode 1 outside
				// host.phase 12, use a plain break and reach the mode 0 move below.
				default:
					break keys;
				case 0:
					break;
				case 1:
					if (host.phase == 12) {
						if (selected < count - 1) {
							selected++;
						}
                        switch (selected) {
                        case 0:
                            shakeX = -7;
							shakeY = 7;
                            break;
                        case 1:
                            shakeX = -5;
							shakeY = 7;
                            break;
                        case 2:
                            shakeX = 0;
							shakeY = 7;
                            break;
                        case 3:
                            shakeX = 5;
							shakeY = 7;
                            break;
                        case 4:
                            shakeX = 7;
							shakeY = 7;
                        }
						host.refresh();
						break keys;
					}
					break;
				case 2:
					if (selected < count - 1 && host.phase == 12) {
						selected++;
						slideOffset = 0;
						host.phase = 11;
					}
					break keys;
				case 3:
                    // Step to the nearest free cell on the right.
					if (selected < count - 1 && !filled[selected + 1]) {
						selected++;
					} else if (selected < count - 1) {
                        int candidate = selected;
                        // Scans right past filled cells up to the last index; if that cell is
                        // filled too, the selection stays.
                        for (++candidate; filled[candidate] && candidate < count - 1; ++candidate) {
                        }
                        if (!filled[candidate]) {
                            selected = candidate;
                        }
                    }
					break keys;
				}
				if (selected < count - 1 && (phase == 4 || phase == 3)) {
					moveRightPending = true;
					phase = 0;
					selected++;
					movingY = targetY[selected];
				}
				break;
			case Canvas.DOWN:
				switch (mode) {
				case 3:
					// Moves down a row only while the target index is below count.
					if (gridMode && selected + gridSize < count) {
						selected += gridSize;
					}
					break;
				}
				break;
				
            case Canvas.FIRE:
				// With a dialog showing, FIRE dismisses it: each mode returns to where it accepts
				// a new pick, and the scores are cleared.
				if (hasResult) { 
					switch (mode) {
					case 0:
						if (phase == 13) {
							movingY = targetY[selected];
							currentY = baseY;
							phase = 4;
							host.phase = 11;
							lastScore = 0;
						}
						break;
					case 1:
						host.phase = 12;
						dropReady = false;
						pendingScore = 0;
						break;
					case 2:
						host.phase = 12;
						break;
					case 3:
						host.phase = 12;
						lastScore = 0;
						break;
					}

                    // Ends the round. It clears the grid arrays and the coins, then hands the next
                    // phase to the host.
                    if (gameOver) {
                        filled = null;
                        scores = null;
                        coinsEarned = 0;
                        pendingScore = 0;
                        gameOver = false;
                        running = false;

                        host.finishRound();

                        // The stake is the chosen bet level times the number of lines; bet 5 with
                        // lastLineIndex 2 gives 15.
                        host.stake = host.app.betLevels[host.lineBetIndex]
                                * (host.lastLineIndex + 1);

                        // Phase 1 stays unless there is no game message and auto rounds are left;
                        // then the host moves to phase 5 with pause and stop commands and a 2000
                        // ms delay. In the remaining case the play commands are added.
                        host.phase = 1;

                        if (host.app.gameMessage.length() > 0) {
                            host.phase = 1;
                        } else if (host.autoRoundsLeft > 0) {
                            host.addCommand(host.pauseCommand);
                            host.addCommand(host.stopCommand);
                            host.phase = 5;
                            host.autoPlayDelay = 2000;
                        } else {
                            host.addPlayCommands();
                        }

                        if (mode == 0 && phase == 13) {
                            movingY = targetY[selected];
                            currentY = baseY;
                            phase = 4;
                        }
                    } else {

                        switch (mode) {
                        case 0:
                            if (phase == 13) {
                                movingY = targetY[selected];
                                currentY = baseY;
                                phase = 4;
                                host.phase = 11;
                                lastScore = 0;
                            }
                            break;
                        case 1:
                            host.phase = 12;
                            dropReady = false;
                            pendingScore = 0;
                            break;
                        case 2:
                            host.phase = 12;
                            break;
                        case 3:
                            host.phase = 12;
                            break;
                        }


                    }

                    // Cleared in every case, so the dialog is not drawn again.
                    lastScore = 0;
					hasResult = false;
					
				} else { 
					
					// Without a dialog, FIRE starts a pick: each mode checks that it is idle,
					// starts its animation and sends the game request with the pick as a 1-based
					// string.
					switch (mode) {
					case 0:
						if (phase != 3 && phase != 4) {
							break;
						}
						
						// Pauses the calling thread for 100 ms before the rise starts.
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
						phase = 5;
						delay = 300;
						// Rise speed: the climb is split into about 3 * speedDivisor steps. baseY
						// 250, targetY 100 and speedDivisor 5 give 10 px per tick.
						stepSpeed = Math.abs(baseY 
							- targetY[selected]) / (3 * speedDivisor);
						movingY = targetY[selected];
						// Fall step for the marker and the banner: the distance to the canvas
						// bottom over stepDivisor, e.g. (320 - 100) / 10 = 22.
						stepY = (host.getHeight() - movingY) / stepDivisor;
						host.phase = 11;
						// From here keys are ignored until tick mode 0 reaches phase 13.
						host.waiting = true;
						host.roundStartTime = System.currentTimeMillis();
						host.app.requestSender = new RequestSender();
						// Request fields are (byte) 88, the bet level, (byte) 1, the pick number,
						// host.level and host.autoRoundsLeft; every mode sends the same shape.
						host.app.requestSender.sendGameRequest(
                                (byte) 88,
							host.app.betLevels[host.lineBetIndex],
							(byte)1,
							String.valueOf(selected + 1),
							host.level,
							host.autoRoundsLeft);
						break;
					case 1:
						if (host.phase == 12) {
							host.waiting = true;
							// Makes the next paintRow draw the selected item shaken once;
							// host.phase 11 then runs the circle steps.
							hitFlag = true;
							host.phase = 11;
							delay = 100;
							host.roundStartTime = System.currentTimeMillis();
							host.app.requestSender = new RequestSender();
							host.app.requestSender.sendGameRequest(
                                (byte) 88,
									host.app.betLevels[host.lineBetIndex],
									(byte)1,
									String.valueOf(selected + 1),
									host.level,
									host.autoRoundsLeft);
						}
						break;
					case 2:
						if (host.phase == 12) {
							delay = 250;
							// The number starts at the hang point of the chosen line, including
							// its slide.
							drawY = lineTops[selected]
								+ slideOffset
								+ lineOffsetY;
							drawX = lineXs[selected];
							host.waiting = true;
							// Mode 2 skips the lead-in and waits directly in host.phase 13.
							host.phase = 13;
							host.roundStartTime = System.currentTimeMillis();

							host.app.requestSender = new RequestSender();
							host.app.requestSender.sendGameRequest(
                                (byte) 88,
									host.app.betLevels[host.lineBetIndex],
									(byte)1,
									String.valueOf(selected + 1),
									host.level,
									host.autoRoundsLeft);
						}
						break;
					case 3:
						// The cell is marked before the reply, so LEFT and RIGHT skip it and FIRE
						// leaves it where UP or DOWN lands on it. enterState(true) frees it again if
						// its score stays 0.
						if (filled[selected]) {
							break;
						}
						filled[selected] = true;
						shakeX = 0;
						shakeY = 0;
						host.autoPlayDelay = 50;
						host.phase = 13;
						host.roundStartTime = System.currentTimeMillis();
						host.app.requestSender = new RequestSender();
						host.app.requestSender.sendGameRequest(
                                (byte) 88,
								host.app.betLevels[host.lineBetIndex],
								(byte)1,
								String.valueOf(selected + 1),
								host.level,
								host.autoRoundsLeft);
						host.waiting = true;
						break;
					}
				}
				// Repaints after every FIRE, whether or not it changed anything.
				host.refresh();
                break;
			}
		}
	}
    
    public int randomOffset(int center, int randomLimit) {
        int[] signs = new int[]{-1,1};
        // The % result lies strictly between -randomLimit and randomLimit, so Math.abs keeps it in
        // 0..randomLimit-1. A random sign is then applied. Example: center 120 with limit 20
        // yields 101..139. randomLimit must not be zero.
        return center + Math.abs(random.nextInt() % randomLimit) * signs[Math.abs(random.nextInt() % 2)];
    }
   
    /**
     * Turns the frame widths into offsets. Example: {30,40,25} gives frame0X 0, frame1X 30 and frame2X
     * 70. Entries past index 8 are skipped but still added to the sum.
     */
    protected void layoutFrames() {
        int sum = 0;
        for (int i = 0; i < sizes.length; ++i) {
            switch (i) {
            case 0:
                frame0X = sum;
				frame0Width = sizes[i];
                break;

            case 1:
                frame1X = sum;
				// Entry 1 feeds both frame1 and the rest frame, so phases 2, 4 and 6 in paint show
				// the same source piece.
				restFrameX = sum;
                frame1Width = sizes[i];
                restFrameWidth = sizes[i];
                break;
            case 2:
                frame2X = sum;
				frame2Width = sizes[i];
                break;
            case 3:
                frame3X = sum;
				frame3Width = sizes[i];
                break;
            case 4:
                frame4X = sum;
				frame4Width = sizes[i];
                break;
            case 5:
                frame5X = sum;
				frame5Width = sizes[i];
                break;
            case 6:
                frame6X = sum;
				frame6Width = sizes[i];
                break;
            case 7:
                frame7X = sum;
				frame7Width = sizes[i];
                break;
            case 8:
                frame8X = sum;
				frame8Width = sizes[i];
                break;
            default:
                ;
            }

            sum += sizes[i];
        }
    }

	/**
	 * Advances one step per call, chosen by host.phase: 11 runs the lead-in animation, 12 idles,
	 * and 13 waits for and then reveals the result. Every branch ends in Thread.sleep(delay), so
	 * delay sets the pace of the calling loop.
	 */
	public void tick(int betStep) {
		// betStep is compared with the host phase values 11, 12 and 13; any other value does
		// nothing, not even sleep.
		switch (betStep) {
		case 11:
			switch (mode) {
			case 0:
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}

				// The rise cycles phases 5 to 6 to 8 to 5 and climbs stepSpeed pixels per tick.
				// paint shows a different frame for each of these phases. As soon as the next step
				// would reach or pass targetY, currentY snaps to the target, phase becomes 9 and
				// host.phase becomes 13.
				switch (phase) {
                    case 5:
						// Example: currentY 250, target 100 and stepSpeed 10: the strip climbs 14
						// times to 110, then the next tick snaps it to 100 and starts waiting.
						if (currentY - stepSpeed > targetY[selected]) {
							phase = 6;
							currentY -= stepSpeed;
						} else {
                            phase = 9;
							host.phase = 13;
							currentY = targetY[selected];
						}
						break;
					case 6:
						if (currentY - stepSpeed > targetY[selected]) {
							shuffleIndex += ++shuffleIndex % shuffleTable.length;
							
							phase = 8;
							currentY -= stepSpeed;
						} else {
                            phase = 9;
							host.phase = 13;
							currentY = targetY[selected];
						}
						break;
					case 7:
						if (currentY - stepSpeed > targetY[selected]) {
							shuffleIndex += ++shuffleIndex % shuffleTable.length;
							phase = 5;
							currentY -= stepSpeed;
						} else {
                            phase = 9;
							host.phase = 13;
							currentY = targetY[selected];
						}
						break;
					case 8:
						if (currentY - stepSpeed > targetY[selected]) {
							shuffleIndex += ++shuffleIndex % shuffleTable.length;
							
							phase = 5;
							currentY -= stepSpeed;
						} else {
                            phase = 9;
							host.phase = 13;
							currentY = targetY[selected];
						}
						break;
				}
				break;
			case 1:
				// On the first step the anchor is chosen: item 2 aims at the screen middle, items
				// above 2 at a third of the width, and items below 2 at two thirds, each within
				// ±19 px. A 240 px width and item 0 give 141 to 179.
				if (animStep == 0) {
					if (selected == 2) {
						anchorX = randomOffset(host.screenWidth / 2, 20);
					} else if (selected > 2) {
						anchorX = randomOffset(host.screenWidth / 3, 20);
					} else if (selected < 2) {
						anchorX = randomOffset(host.screenWidth / 3 * 2,
							20);
					}
					anchorY = randomOffset(host.screenHeight / 2, 20);
					animCenterX = anchorX;
					animCenterY = anchorY;
				}
				// animStep goes from 1 to 4 over four ticks; the fifth tick moves host.phase to 13
				// and resets animStep to 0, which also hides the circle.
				if (animStep < 4) {
					animStep++;
				} else {
					host.phase = 13;
					dropReady = false;
					animStep = 0;
				}
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			case 2:
				// Example: slideMax 30 and slideStep 7 give 7, 14, 21, 28 and 35, and the next
				// tick clamps to 30 and returns to host.phase 12.
				if (slideOffset < slideMax) {
					slideOffset += slideStep;
				} else {
					slideOffset = slideMax;
					host.phase = 12;
				}
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			// Mode 3 has no lead-in animation; it only sleeps.
			case 3:
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			}
			break;
		case 12:
			switch (mode) {
			default:
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			}
			break;
		case 13:
			switch (mode) {
			case 0:
				switch (phase) {
				// Phases 9 and 10 alternate the wiggle each tick while the result is pending; once
				// it is due, the marker starts falling in phase 11.
				case 9:
					if (pendingScore > 0 && host.isLongTimeUp()) {
						offsetX = 0;
						offsetY = 0;
						movingY += stepY;
						phase = 11;
					} else {
						offsetX = -2;
						offsetY = 2;
						phase = 10;
					}
					
					break;
				case 10:
					if (pendingScore > 0 && host.isLongTimeUp()) {
						offsetX = 0;
						offsetY = 0;
						movingY += stepY;
						phase = 11;
					} else {
						offsetX = 0;
						offsetY = 0;
						phase = 9;
					}
					
					break;
				case 11:
					// The marker falls by stepY until it passes the screen bottom; the banner then
					// starts from there and climbs back up to the slot.
					if (movingY < host.screenHeight) {
						movingY += stepY;
					} else {
						bannerY = movingY;
						phase = 12;
					}
					break;
				case 12:
					// An overshoot is clamped to targetY, then the dialog shows with the score.
					if (bannerY > targetY[selected]) {
						bannerY -= stepY;
					} else {
						bannerY = targetY[selected];
						
						phase = 13;
						hasResult = true;
						lastScore = pendingScore;	
					}
					break;
				case 13:
					// Input is released here. currentY then slides back down to baseY. Only after
					// FIRE has cleared hasResult does the board return to idle phase 4 with
					// host.phase 11.
					host.waiting = false;
					if (currentY < baseY) {
						currentY += stepSpeed;
					} else if (!hasResult) {
						movingY = targetY[selected];
						currentY = baseY;

						phase = 4;
						host.phase = 11;
						pendingScore = 0;
						lastScore = 0;
					}
					break;
				}
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			case 1:
				// The animation keeps cycling unless a score is due, host.isLongTimeUp() holds and
				// a full cycle has finished; with both scores at 0 this branch is always taken.
				if (!(pendingScore > 0 || lastScore > 0)
					|| !host.isLongTimeUp() || !dropReady) {
					// Each tick advances one frame, moving animOffset to that frame's source x.
					// After the last frame the cycle resets and the animation jumps to a random
					// point within ±19 px of the anchor.
					if (animIndex < frameWidths.length) {
						animOffset += frameWidths[animIndex];
						animIndex++;
					} else if (animIndex >= frameWidths.length) {
						dropReady = true;
						animIndex = 0;
						animOffset = 0;
						cycleCount++;
						drawX = animCenterX;
						drawY = animCenterY;
						animCenterX = randomOffset(anchorX, 20);
						animCenterY = randomOffset(anchorY, 20);
					}

				} else {
					// The score falls 10 px per tick from the animation's last centre until it
					// leaves the bottom; then the dialog takes over and input is released.
					if (drawY < host.screenHeight) {
						drawY += 10;
					} else {
						if (pendingScore > 0) {
							lastScore = pendingScore;
						}
						cycleCount = 0;
						pendingScore = 0;
						host.waiting = false;
						hasResult = true;
					}
				}

				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}

				break;
			case 2:
				// Once due, the number rises 10 px per tick from the hang point until it is one
				// images[11] height above the top; the dialog then shows with host.phase back at
				// 12.
				if ((pendingScore > 0 || lastScore > 0) && host.isLongTimeUp()) {
					delay = 100;
					if (drawY > -host.images[11].getHeight()) {
						drawY -= 10;
					} else {
						if (pendingScore > 0) {
							lastScore = pendingScore;
						}
						cycleCount = 0;
						pendingScore = 0;
						host.waiting = false;
						hasResult = true;
						host.phase = 12;
					}
				} else {
					// While waiting, the overlay frame index cycles through 0..overlayFrameCount-1.
					// paintLines draws this overlay.
					host.bonusFrame++;
					if (host.bonusFrame >= overlayFrameCount) {
						host.bonusFrame = 0;
					}
				}
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			case 3:
				if (pendingScore > 0 && host.isLongTimeUp()) {
					// Stores the revealed score in the picked cell. Selection then jumps to the
					// first unfilled cell counting from index 0, or to the last cell if all are
					// filled.
					scores[selected] = pendingScore;
					lastScore = pendingScore;
					pendingScore = 0;
					delay = 100;
					host.phase = 12;
					host.waiting = false;
					  selected = 0;
                    while(selected < count - 1 && filled[selected])++selected;
					if (gameOver) {
					}
					hasResult = true;
				} else if (cycleFrames) {
					delay = frameDelay;
					// With cycleFrames, the frame index cycles minIndex..maxIndex and wraps back to
					// minIndex.
					if (host.bonusFrame < maxIndex) {
						host.bonusFrame++;
					} else {
						host.bonusFrame = minIndex;
					}
					// randomMin 100 and randomRange 200 give a pause of 100 to 299 ms.
					if (randomDelayEnabled) {
						delay = randomMin
							+ Math.abs(random.nextInt() % randomRange);
					}
				} else {
					host.bonusFrame = 0;
					// random.nextInt() % 2 is -1, 0 or 1, so each offset is 1, 2 or 3 px.
					shakeX = 2 - (random.nextInt() % 2);
					shakeY = 2 - (random.nextInt() % 2);
                    
					if (randomDelayEnabled) {
						delay = randomMin
							+ Math.abs(random.nextInt() % randomRange);
					}
				}
				
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
				}
				break;
			}
			break;
		}
	}
    
    /**
     * Prepares a new round for the current mode: it marks the board running and swallows the next
     * key. Mode 3 discards all picks and scores, mode 2 restarts the slide of the initial line by
     * entering host.phase 11, and mode 0 has no case here.
     */
    protected void resetState() {
        triggered = false;
        running = true;
        skipNext = true;

        switch (mode) {
        case 1:
            switch (selected) {
            case 0:
                shakeX = -7;
                shakeY = 7;
                break;
            case 1:
                shakeX = -5;
                shakeY = 7;
                break;
            case 2:
                shakeX = 0;
                shakeY = 7;
                break;
            case 3:
                shakeX = 5;
                shakeY = 7;
                break;
            case 4:
                shakeX = 7;
                shakeY = 7;
                break;
            }
            break;
        case 2:
            host.bonusFrame = 0;
            slideOffset = 0;
            selected = initialIndex;
            host.phase = 11;
            
            break;
        case 3:
        {
            if (slotPositions == null) {
                // With no layout the arrays are sized for the default grid, but slotPositions
                // stays null until enterState builds it.
                count = gridSize * gridSize;
                filled = new boolean[count];
                scores = new int[count];
                for (int i = 0; i < gridSize * gridSize; ++i) {
                    filled[i] = false;
                }
                gridMode = true;
            } else {
                count = slotPositions.length;
                filled = new boolean[slotPositions.length];
                scores = new int[slotPositions.length];
            }
            break;
        }
        }
    }


}
