/*
 * Runs one slot-style game screen on a MIDP Canvas. The constructor loads images, either bundled
 * resources named after gameType or a stored skin read by loadSkin, then sizes the board with
 * layoutScreen and layoutSegments and starts a thread whose run loop advances the animation chosen
 * by phase. Key handlers and commandAction change phase, stake and the command list. loadGameState
 * parses server replies into boardValues, count and the win lines and sets resultReceived, which
 * together with roundStartTime decides through isRevealTimeUp when spinning reels stop. paint
 * reads this shared state on every frame; the game thread and the event thread share these fields
 * without locking, with phase, waiting and resultReceived acting as the hand-off signals between
 * them.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import tap.TAP;

/**
 * Common canvas for the slot games; the game type picks the images, the reel layout and the tables used.
 *
 * It paints the game full-screen from the state held in its fields. gameType picks which screen
 * paint draws.
 *
 * It draws the chip stack and routes key presses, key releases and
 * soft-key commands according to gameType, phase and the menuKeysOnly, autoPlayPrompt and waiting
 * flags.
 *
 * Its run loop drives every animation on its own thread. phase picks the step of the loop and
 * gameType picks the game variant (1, 12, 13, 14 or 15). Every phase ends with continue, so a
 * phase repeats until something changes it.
 *
 * It picks per-column cell values, lays out one polyline per segment index and draws
 * those lines, their labels and side markers. Behaviour branches on gameType: 1, 12, 14 and 15
 * share the column-value path, and 13 uses a square columnCount by columnCount grid.
 *
 * Most methods only read fields and draw. The exceptions are drawBetChip, which writes
 * betChipValue and betChipFirstFrame, and drawAutoPlayPrompt, which writes the arrow positions.
 * drawPayoutTable writes payoutPageCount, and drawSpinningReels writes columnX.
 *
 * It loads a skin from a byte blob and draws number fields with the loaded images.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Outline colour for winning cells in drawWinHighlight, including the cell outlines drawn by
     * drawBonusCells; loadSkin overwrites it from the stream.
     */
    protected int winOutlineColor = 661247;
    /**
     * Second outline colour. run sets colorFlashTick to k % 8, so in practice the two outline
     * colours alternate every four flash frames; loadSkin overwrites this one too.
     */
    protected int winOutlineAltColor = 2293538;
    /**
     * Background colour passed to drawMenuPanel while phase 6 shows the menu; replaced by
     * loadSkin.
     */
    protected int menuFillColor = 0;
    /**
     * Foreground of drawMenuPanel (frame and highlighted row) and border of the bonus total box in
     * drawBonusCells; replaced by loadSkin.
     */
    protected int borderColor = 11493405;
    /**
     * Inner fill passed to MenuCanvas.drawBorder and drawDialog for the board frame, the bet and
     * line boxes, the dialogs and the payout pages.
     */
    protected int dialogFillColor = 1376256;
    /**
     * Fill behind line labels in drawSegment and behind the bonus total. With built-in resources
     * the constructor replaces it with the last boxFrameColors entry; the skin tail in loadSkin
     * may set it as well.
     */
    protected int labelFillColor = -16740126;
    protected int shadowColor = -1006632960;
    /**
     * Colour rings passed to MenuCanvas.drawBorder for the board and dialog frames. Its length
     * also serves as the frame thickness in pixels in layoutScreen and paint, so a longer or
     * shorter array moves boardY, boardX and the line strips.
     */
    protected int[] frameColors = GameTables.palette;
    /**
     * Ring colours for the bet and line-count boxes. hasBoxFrame is true only when this is
     * non-null and non-empty, and its length is the thickness of those boxes' frames.
     */
    protected int[] boxFrameColors;
    /**
     * One colour per line, indexed by segment number in drawSegment, so it needs at least
     * lineCount entries; loadSkin replaces the whole array with the list stored in the stream.
     */
    protected int[] lineColors = {-1005939712, -1006567425, -989914369, -993022208, -989921280, -996736863, -1006624257,
            -992052196, -1000268544, -1006204706, -994791937, -1004938703, -1005419627, -989861778, -1000316832};
    /**
     * Sleep in milliseconds between animation steps in run: 100 for gameType 1 and 13, 25 for the
     * five-reel games, set in layoutScreen.
     */
    public int tickRate;
    // canvas width
    public int screenWidth;
    /**
     * Aspect key width*100/height of the last layout. paint lays the screen out again whenever it
     * changes, and -1 forces the first layout; a 240 by 320 canvas gives 75.
     */
    public int layoutAspect = -1;
    // canvas height
    public int screenHeight;
    /**
     * For each column, 64 symbol indices in which each symbol repeats as often as its weight in
     * GameTables, so a uniform pick of slot 0 to 63 yields a weighted symbol. Built by
     * buildSymbolPool.
     */
    protected int[][] symbolPool;
    /**
     * Added to balanceY, jackpotY and headerY at the moment those are computed, so a change only
     * takes effect if made before layout.
     */
    public int yOffset = 0;
    /**
     * Slot-indexed images. For the line and grid games each index keeps one role across the
     * constructor, loadSkin and paint (1 the symbol strip, 7 and 13 the soft-key fonts, 11 the
     * small digits, 22 the chip), so slots must not be renumbered. In gameType 1 several slots
     * take other roles, such as 6 as the background and 7 as the reel faces.
     */
    protected Image[] images = new Image[26];
    /**
     * The first five images, copied in layoutScreen for gameType 1; entry n is drawn only while
     * buttonPressed[n] is set.
     */
    protected Image[] buttonImages = new Image[5];
    /**
     * Position of the gameType 1 win marker in quarters of the screen width. The phase 7 loop
     * bounces it 2, 3, 2, 1, 2, 3 and so on.
     */
    private int winMarkerColumn = 1;
    /**
     * Direction of that bounce; true counts up.
     */
    private boolean winMarkerForward = true;
    /**
     * gameType 1 only, read from the skin. It selects the blink-and-stop reel animation in run
     * instead of random faces, and makes paint draw the blinking faces from images[8].
     */
    private boolean blinkingReels;
    /**
     * Five gameType 1 button states. keyPressed sets 0 for DOWN, 1 for UP, 2 for FIRE, 3 for the
     * -7 soft key and 4 for the -6 soft key; keyReleased acts on and clears them, and paint draws
     * the pressed image for each flag that is set.
     */
    private boolean[] buttonPressed = new boolean[5];
    /**
     * This and the following gameType 1 positions, up to reelGap, are set only by loadSkin's
     * gameType 1 block; with a built-in level they stay 0.
     */
    private int winMarkerY;
    private int reelY;
    private int valueRowY;
    private int buttonRowY;
    private int upDownButtonOffset;
    private int buttonStripY;
    private int payoutImageY;
    private int sideMargin;
    private int stakeX;
    private int balanceValueX;
    private int winX;
    private int reelGap;
    /**
     * x centres of the selectable gameType 1 bet chips, one per bet level that fits at the
     * currency image's width. Built in layoutScreen once screenWidth is known.
     */
    private int[] betSlotXs;
    /**
     * Resting face of each gameType 1 reel. It starts as 1, 2, 3 and is replaced by loadBoard with
     * the server's result.
     */
    private int[] reelFaces;
    /**
     * Left x of the three gameType 1 reels, centred on the screen by layoutScreen.
     */
    private int[] reelXs;
    private int[] buttonXs;
    /**
     * gameType 1 multiplier, kept between 1 and 5 by keyPressed; stake is betMultiplier times
     * app.betLevels[betIndex].
     */
    public int betMultiplier = 1;
    /**
     * Selected gameType 1 bet level. It is also the index of the chip highlighted among betSlotXs.
     */
    public int betIndex = 0;
    /**
     * Face drawn for each gameType 1 reel while waiting. run sets an entry to -1 when that reel
     * stops, and paint then draws reelFaces for it.
     */
    private byte[] spinFaces = {1, 1, 1};
    /**
     * Game 13 payout-grid texts split from the string table in layoutScreen. payoutLabels and
     * bonusLabels hold six entries read at index - 3; symbolLabels holds nine, read by page slot.
     */
    protected String[] payoutLabels;
    protected String[] bonusLabels;
    protected String[] symbolLabels;
    /**
     * Digits image for the bet and line boxes: a borrowed game's digitsSmall.png when
     * chipStyleDigits is set, otherwise images[11].
     */
    protected Image smallDigitsImage;
    /**
     * Currency glyph drawn with smallDigitsImage.
     */
    protected Image currencyImage;
    /**
     * Glyph advances for smallDigitsImage; they must match the image in use, or the numbers are
     * spaced wrongly.
     */
    protected int[] smallDigitWidths;
    /**
     * Reel or grid columns: 3 for gameType 1 and 13, 5 for 12, 14 and 15. The constructor sizes
     * its arrays from it, so layoutScreen must set it before those allocations.
     */
    public byte columnCount;
    /**
     * Rows per column, 3 for every game type. Code such as randomizeValues and shuffleBoard writes
     * exactly three rows.
     */
    public byte rowCount = 3;
    /**
     * Widths of the frames in the bet-chip strip images[6], which may differ from frame to frame;
     * a frame's source x is the sum of the widths before it.
     */
    protected int[] betChipFrameWidths;
    /**
     * Source for reel rolling, board shuffling and the order in which cells are revealed.
     */
    protected final Random random = new Random();
    /**
     * Record number of a stored skin; 0 means built-in resources. loadSkin overwrites it with the
     * byte stored in the skin.
     */
    public int level;
    /**
     * Game variant. The default is replaced by the constructor argument and again by the value
     * stored in a skin; this class has code paths only for 1, 12, 13, 14 and 15.
     */
    protected int gameType = 9;
    /**
     * Game number whose digitsSmall.png and curr.png are loaded when chipStyleDigits is set; 12
     * and 13 also select the matching advance table.
     */
    protected int chipStyle;
    /**
     * Height of the soft-key bar plus 2. The menu panel is drawn this far above the bottom of the
     * screen.
     */
    protected int bottomMargin = 0;
    /**
     * The run loop and paint work only while this is true. startLevel clears it, which ends the
     * game thread at its next loop check.
     */
    protected boolean active = true;
    /**
     * Step of the run loop: 1 idle, 4 reels running, 5 pause between automatic rounds, 6 menu
     * panel, 7 win display, 9 bet chip flip, 11 to 13 driven by bonus.tick, 14 cell-by-cell reveal
     * of the game 13 payout grid, 15 a repeating dialog. paint also reads it to choose overlays.
     */
    public byte phase = 1;
    /**
     * Pay lines for the game: 5, 9 or 15 for the reel games and 8 for game 13, set in
     * layoutScreen.
     */
    protected int lineCount;
    /**
     * Index of the highest active line, from 0 to lineCount-1; lastLineIndex + 1 lines are bet and
     * drawn.
     */
    protected int lastLineIndex = 0;
    /**
     * Index into app.betLevels of the per-line bet. LEFT and RIGHT keep app.betLevelIndex equal to
     * it.
     */
    protected int lineBetIndex;
    /**
     * Current frame of the bet-chip strip; phase 9 animates it and then resets it to 0.
     */
    protected int betChipFrame = 0;
    /**
     * Pixel offset within the current scroll sweep. run advances it by 2*scrollStep up to
     * scrollDistance, then resets it to 2*scrollStep.
     */
    protected int reelScroll = 0;
    /**
     * Which entry of winLines phase 7 is flashing; drawWinHighlight reads it, and for game 13 a
     * value equal to winLines.length selects the bonus box.
     */
    protected int winIndex = 0;
    /**
     * Runs 0 to 7 during phase 7 and picks the outline colour.
     */
    protected int colorFlashTick = 0;
    /**
     * Runs 0 to 15 during phase 7; below 8 the total-win image is shown in place of the count.
     */
    protected int totalFlashTick = 0;
    /**
     * Frame index into images[5] for animated winning symbols, cycling through
     * symbolAnimFrameCount + 1 values.
     */
    protected int symbolAnimFrame = 0;
    protected int spinCount = 0;
    /**
     * Value printed on the bet chip. drawBetChip rewrites it from app.betLevels[lineBetIndex] on
     * every frame it draws.
     */
    protected int betChipValue;
    /**
     * From the skin. It is passed to drawDialog, and drawMenuPanel uses it to shade the screen
     * behind the fully open menu with MenuCanvas.backgroundPixels.
     */
    protected boolean shadeBackground;
    /**
     * Set to start closing the menu; phase 6 shrinks the panel while it is set and clears it when
     * closed. While set, it also blocks key presses and suppresses the prompt and payout drawing.
     */
    protected boolean menuClosing;
    /**
     * Direction of the phase 9 chip animation: set by LEFT, cleared by RIGHT.
     */
    protected boolean betChipReverse;
    /**
     * When phase 6 finishes closing, the play commands replace the menu commands if this is set.
     */
    protected boolean restorePlayCommands;
    /**
     * Set once the first painted frame has split the menu labels and sized the menu panel.
     */
    protected boolean initialized;
    /**
     * Whether the bet and line boxes get a boxFrameColors frame. The constructor derives it from
     * the table; loadSkin reads it from the stream.
     */
    protected boolean hasBoxFrame;
    /**
     * When set, the bet and line numbers use the digit images of the game named by chipStyle
     * instead of images[11] and images[9].
     */
    protected boolean chipStyleDigits;
    /**
     * Set by reset so that the next key release is dropped.
     */
    protected boolean ignoreNextRelease;
    protected boolean dialogInnerFromLast;
    /**
     * The intro dialog is drawn until the first counted key release; while it shows, keys only
     * dismiss it.
     */
    protected boolean introShowing = true;
    /**
     * Whether winning symbols animate from images[5]; a skin with no data for slot 5 clears it.
     */
    protected boolean showAnimation = true;
    /**
     * Hides the bet chip stack; read from the skin tail.
     */
    protected boolean hideChipStack;
    /**
     * Vertical chip stack layout: chips grow upward from chipStackY, and up and down arrow images
     * are loaded and drawn. Read from the skin tail.
     */
    protected boolean flipped;
    /**
     * Half the scroll advance per frame in phase 4.
     */
    protected int scrollStep = 4;
    /**
     * Sleep in milliseconds for phases 5 and 15. It is 0 until a path into automatic play sets it
     * to 2000.
     */
    protected int autoPlayDelay;
    /**
     * Size of one symbol frame: the width is the strip width divided by symbolCount, the height is
     * the strip height.
     */
    protected int symbolWidth;
    protected int symbolHeight;
    protected int iconFrame;
    /**
     * Padding on each side of a reel cell; read from the skin for game 15 only, otherwise 0.
     */
    protected int cellGap;
    /**
     * Width of one game 13 line label in images[12]: the strip width divided by lineCount.
     */
    protected int lineMarkerWidth;
    /**
     * Extra x shift added wherever the reel board is drawn.
     */
    protected int boardOffsetX;
    /**
     * Distance between reel columns, symbolWidth + 1.
     */
    protected int columnSpacing;
    /**
     * Distance between rows, symbolHeight + 2.
     */
    protected int rowSpacing;
    /**
     * Width of one line strip beside the reels; for game 15 it is half of images[12].
     */
    protected int lineStripWidth;
    /**
     * Height of one line's band in the line strip.
     */
    protected int lineBandHeight;
    /**
     * Height of images[12], also the board height used for the frame and for placing the chip.
     */
    protected int lineStripHeight;
    /**
     * Left x of the reel frame, the right end of the left line strip.
     */
    protected int frameLeft;
    /**
     * Right x of the reel frame, equal to rightStripX.
     */
    protected int frameRight;
    /**
     * Integer.MIN_VALUE means no skin set it; layoutBetControls then picks the default.
     */
    protected int chipStackX = Integer.MIN_VALUE;
    protected int chipStackY = Integer.MIN_VALUE;
    /**
     * Centre of the bet chip.
     */
    protected int betChipX;
    protected int betChipY;
    /**
     * Added to betChipY: 30 for games 12, 14 and 15 with built-in resources, 0 for game 13, or
     * taken from the skin.
     */
    protected int betChipOffsetY = 0;
    /**
     * Left x of the arrow images beside the bet chip. drawAutoPlayPrompt moves both arrows to the
     * prompt's arrow positions, and they stay there.
     */
    protected int leftArrowX;
    protected int rightArrowX;
    /**
     * Top of the bet and line-count numbers, centred on betChipY.
     */
    protected int betY;
    protected int animY;
    protected int bonusFrame;
    protected int animDelayJ;
    protected int jackpotDigitCount = 0;
    /**
     * Top of the arrow images, centred on betChipY and later moved by drawAutoPlayPrompt.
     */
    protected int arrowY;
    /**
     * Cells uncovered so far in a game 13 reveal.
     */
    protected int revealedCount = 0;
    /**
     * Measured jackpot width, used to centre the jackpot row.
     */
    protected int jackpotWidth = 0;
    /**
     * From the game 13 result: a positive bonusFlag adds a final flash round that shows bonusValue
     * over the bonusCells.
     */
    protected int bonusFlag = 0;
    protected int bonusValue = 0;
    /**
     * Left x of the left line strip; with rightStripX, boardX and boardY it is computed in
     * layoutScreen.
     */
    protected int leftStripX;
    protected int boardX;
    protected int boardY;
    protected int rightStripX;
    /**
     * Position of the balance row; balanceX is recentred on every frame.
     */
    protected int balanceX;
    protected int balanceY;
    /**
     * Integer.MIN_VALUE means unset; paint then places the bet box once, from the first measured
     * width.
     */
    protected int betX = Integer.MIN_VALUE;
    /**
     * Left x of the line-count box; layoutBetControls uses 212 when it is unset.
     */
    protected int lineX = Integer.MIN_VALUE;
    /**
     * Jackpot label position; jackpotY also anchors boardY.
     */
    protected int jackpotX;
    protected int jackpotY;
    /**
     * Current side of the square menu panel. Phase 6 grows it from 1 until it reaches
     * menuFullHeight, then shrinks it back to 1.
     */
    protected int menuHeight = 1;
    /**
     * Change in menuHeight per 50 ms frame, computed once in paint.
     */
    protected int menuSlideStep = 0;
    /**
     * Highlighted menu row, used by selectCommand.
     */
    protected int menuIndex = 0;
    /**
     * Side the menu panel must reach: the larger of the widest label plus 16 and the stacked label
     * height.
     */
    protected int menuFullHeight = 0;
    /**
     * Height of one menu row: the font height plus the even spacing.
     */
    protected int menuRowHeight;
    protected int buttonY;
    protected int menuX;
    /**
     * Number of menu labels, taken from the first character of TAP.stringTable[97].
     */
    protected int menuLabelCount = 0;
    /**
     * Entries left out of the row count when the menu rows are spaced.
     */
    protected int skippedMenuEntries = 1;
    /**
     * Frames in images[5], at symbolWidth each.
     */
    protected int symbolAnimFrameCount;
    /**
     * Columns already stopped in the current five-reel spin.
     */
    protected int stoppedColumns = 0;
    /**
     * Scratch x of the column being drawn.
     */
    protected int columnX;
    protected int highlightLine = 0;
    /**
     * Pixels covered by one scroll sweep, 3 * rowSpacing + 4.
     */
    protected int scrollDistance;
    protected int lineBlinkIndex = 0;
    protected int lineBlinkTimer = 0;
    /**
     * Current page of the payout view.
     */
    protected int payoutPage = 0;
    /**
     * Page count of the payout view; drawPayoutTable computes it whenever it is 0.
     */
    protected int payoutPageCount = 0;
    /**
     * Current wager, in the same units as app.balance; beginRound deducts it.
     */
    protected int stake;
    /**
     * Stake echoed in field 3 of a server reply.
     */
    protected int serverStake;
    /**
     * Stake of the last round sent, compared with the balance in resetBet.
     */
    protected int lastStake;
    /**
     * Win amount from field 4 of the reply; a positive value leads to phase 7 and is drawn as the
     * total.
     */
    protected int count;
    /**
     * Smallest bet, app.betLevels[0].
     */
    protected int minStake;
    /**
     * Frames in the symbol strip images[1].
     */
    public int symbolCount;
    /**
     * Symbols at the end of the strip that are left out of the payout table columns and shown on
     * text pages instead.
     */
    public int specialSymbols;
    /**
     * Frames in the game 13 cover strip images[20]; 0 means covers are random symbols overlaid
     * with images[20].
     */
    public int coverFrameCount;
    /**
     * Game 13 reveal state per cell, index row * columnCount + column. It must be replaced with a
     * fresh array before each reveal pass.
     */
    protected boolean[] revealed;
    /**
     * Game 13 cells flagged by the mask in loadWinLines, indexed the same way.
     */
    protected boolean[] bonusCells;
    /**
     * Whether paint draws the active lines; cleared while the reels spin.
     */
    protected boolean showLines = true;
    /**
     * Set when a phase 9 animation starts. The first drawBetChip call only clears it, which holds
     * the reverse animation on its first frame for one step.
     */
    protected boolean betChipFirstFrame = true;
    /**
     * Points of each line's polyline, [line][point], built by layoutSegments.
     */
    protected int[][] linePointsX;
    protected int[][] linePointsY;
    /**
     * Final symbols from the server, [column][row] for the reel games; game 13 code reads its
     * arrays as [row][col].
     */
    protected int[][] boardValues;
    /**
     * Symbols scrolling in, or for game 13 the revealed answers.
     */
    protected int[][] nextSymbols;
    /**
     * Symbols resting on the reels, drawn outside phase 4.
     */
    protected int[][] shownSymbols;
    /**
     * Symbols of the columns already stopped in the current spin.
     */
    protected int[][] stoppedSymbols;
    /**
     * Random cover frames for unrevealed game 13 cells, rerolled on every tick.
     */
    protected int[][] coverFaces;
    /**
     * For each winning line, one 0 or 1 per column saying which cells belong to the win.
     */
    protected int[][] winColumns;
    /**
     * Points used per line by drawSegment: copied from GameTables.linePointCounts, or 2 for game
     * 13.
     */
    protected int[] pointCounts;
    /**
     * Label y per line, half a band above its first point.
     */
    protected int[] lineLabelY;
    /**
     * Game 13 cell x per column; cellYs holds the y per row.
     */
    protected int[] cellXs;
    protected int[] cellYs;
    /**
     * Game 13 line label positions. Entry 0 is the left column, and the last markerYs entry is the
     * row above the grid.
     */
    protected int[] markerXs;
    protected int[] markerYs;
    /**
     * Widths of the slices of images[18]. Entry 0 is a prefix drawn before every payout row label,
     * and the remaining entries follow in strip order.
     */
    protected int[] labelFontWidths;
    /**
     * Line numbers of the current win, shown one per flash round.
     */
    protected int[] winLines;
    /**
     * Jackpot growth per second, jackpotRate[0] / jackpotRate[1].
     */
    protected int[] jackpotRate;
    /**
     * Marker slot for each line in the line strip; the marker for line i sits order[i] bands below
     * boardY.
     */
    protected int[] order = {4, 2, 6, 0, 8, 1, 7, 3, 5};
    /**
     * Texts of the current result: per-reel "1" flags for gameType 1, per-line win amounts
     * otherwise.
     */
    protected String[] winTexts;
    /**
     * Whether a currency glyph is drawn beside amounts.
     */
    protected boolean showCurrency;
    /**
     * Set while the arrow key is held; paint draws the pressed arrow images from upKeyHeld and
     * downKeyHeld.
     */
    protected boolean leftKeyHeld;
    protected boolean rightKeyHeld;
    protected boolean upKeyHeld;
    protected boolean downKeyHeld;
    protected boolean spinning;
    /**
     * The auto-play round entry dialog is open, and keys edit enteredRounds.
     */
    protected boolean autoPlayPrompt;
    /**
     * The payout view is open.
     */
    protected boolean payoutShown;
    /**
     * Stop requested during automatic play; the next check point ends automatic play through
     * resetGame.
     */
    protected boolean autoPlayStopRequested;
    /**
     * Pause requested during automatic play; phase 5 returns to phase 1 when it sees this.
     */
    protected boolean autoPlayPaused;
    /**
     * A server message dialog is showing with its own commands.
     */
    protected boolean messageShown;
    /**
     * Set in phase 4 once the reveal time has passed; from then on each sweep stops one column.
     */
    protected boolean isReelStopping;
    /**
     * A round, a menu animation or an automatic wait is in progress; most key input is kept away
     * from play while it is set.
     */
    protected boolean waiting;
    /**
     * The out-of-credit notice is showing; its close command resets the game.
     */
    protected boolean noCreditNotice;
    /**
     * Set by loadGameState once a full reply has parsed; isRevealTimeUp waits for it.
     */
    protected boolean resultReceived;
    /**
     * Keys go straight to the soft-key menu instead of being treated as game actions.
     */
    protected boolean menuKeysOnly = true;
    /**
     * Makes closeMessage end automatic play instead of offering resume and stop.
     */
    protected boolean stopAfterRound;
    /**
     * Drops the first key release after construction.
     */
    protected boolean ignoreFirstRelease = true;
    /**
     * Y of the up arrow image in flipped layout, from the skin; downArrowY is its counterpart.
     */
    private int upArrowY;
    private int downArrowY;
    /**
     * Application singleton holding the balance, bet levels, string table and the other canvas.
     */
    protected TAP app;
    /**
     * State code from field 6 of the last reply; 99 makes a later key press call resetBet.
     */
    protected byte serverState;
    /**
     * Commands drawn by menu.paint as the soft-key bar. addCommand and removeCommand keep them
     * here instead of in the platform's list.
     */
    public Vector commandList;
    protected String currencySymbol;
    /**
     * Field 7 of the last reply.
     */
    protected String lastResultCode;
    /**
     * Menu labels, split from TAP.stringTable[97] on the first frame.
     */
    protected String[] menuLabels;
    protected int[][] softKeyBounds = new int[3][2];
    /**
     * Soft-key bar and command dispatcher used by this canvas.
     */
    protected SoftKeyMenu menu;
    /**
     * Y of each menu row, set when the panel finishes opening.
     */
    protected int[] menuEntryYs;
    /**
     * commandAction compares commands by identity, so these instances are reused throughout rather
     * than rebuilt.
     */
    protected Command maxLinesCommand = new Command(TAP.stringTable[88], Command.OK, 1);
    protected Command menuCommand = new Command(TAP.stringTable[89], Command.OK, 1);
    protected Command spinCommand = new Command(TAP.stringTable[87], Command.OK, 1);
    protected Command pauseCommand = new Command(TAP.stringTable[90], Command.OK, 1);
    protected Command stopCommand = new Command(TAP.stringTable[91], Command.OK, 1);
    protected Command stoppingCommand = new Command(TAP.stringTable[92], Command.OK, 1);
    protected Command quitCommand = new Command(TAP.stringTable[0], Command.EXIT, 3);
    protected Command resumeCommand = new Command(TAP.stringTable[93], Command.OK, 1);
    protected Command selectCommand = new Command(TAP.stringTable[94], Command.OK, 1);
    protected Command closeMenuCommand = new Command(TAP.stringTable[95], Command.OK, 1);
    protected Command payoutBackCommand = new Command(TAP.stringTable[83], Command.OK, 1);
    protected Command payoutNextCommand = new Command(TAP.stringTable[82], Command.OK, 1);
    protected Command cancelPromptCommand = new Command(TAP.stringTable[10], Command.OK, 1);
    protected Command closeCommand = new Command(TAP.stringTable[96], Command.OK, 1);
    /**
     * Used only by gameType 1, with fixed labels instead of string table entries.
     */
    protected Command payoutCommand = new Command("payout table", Command.OK, 1);
    protected Command exitCommand = new Command("exit", Command.OK, 1);
    RecordStore recordStore = null;
    /**
     * Time the round was sent; the reveal waits are measured from it.
     */
    protected long roundStartTime;
    /**
     * Time of the last cell reveal. It spaces reveals 500 ms apart in phase 4 and 200 ms apart in
     * phase 14.
     */
    protected long lastRevealTime;
    /**
     * Rounds typed into the auto-play prompt, kept between 2 and 99.
     */
    protected int enteredRounds = 2;
    /**
     * Automatic rounds still to play; beginRound decrements it.
     */
    protected int autoRoundsLeft = 0;
    /**
     * Delay in milliseconds between win-flash frames: 125 in manual play, 75 once automatic play
     * starts.
     */
    protected int winFlashDelay;
    /**
     * Top of the total-win row.
     */
    protected int headerY;
    /**
     * Set once the game thread has started; key handling waits for it.
     */
    public boolean ready;
    /**
     * Time of the last action that should block keys for 500 ms.
     */
    protected long lastActionTime;
    /**
     * Bonus round state and drawing; loadSkin may replace it with a new board.
     */
    protected PuzzleBoard bonus;
    private Thread gameThread;
    /**
     * Screen height less two zero margins.
     */
    protected int availableHeight;
    /**
     * Set when a key press opened a message, so that the key's release is swallowed.
     */
    private boolean ignoreKeyUp;

    /**
     * Builds the screen for gameType and level. Level 0 loads resources named after gameType; any
     * other level reads a stored skin through loadSkin, and if that fails the canvas leaves for
     * screen 32. Arrays sized by columnCount, rowCount and lineCount are allocated only after
     * layoutScreen has set those counts. The game thread starts last, once commands are in place.
     * Failures inside are swallowed, so a partly built canvas can result.
     */
    public GameCanvas(int gameType, int level) {
        try {
            // The canvas switches to full screen before reading the height, so screenHeight covers the whole
            // screen.
            setFullScreenMode(true);
            screenHeight = getHeight();
            availableHeight = screenHeight - 0 - 0;
            // The bonus board is created first because the image setup and layoutScreen write into
            // it.
            bonus = new PuzzleBoard(this);
            lastActionTime = System.currentTimeMillis();
            app = TAP.getInstance();
            // serverState starts at 1; only a reply with state 99 later makes a key press call
            // resetBet.
            serverState = 1;
            ignoreFirstRelease = true;
            yOffset += 0;
            // A currency index past the symbol table gives an empty symbol and turns the currency
            // glyph off.
            if (app.currencyIndex >= app.canvas.currencySymbols.length) {
                currencySymbol = "";
                showCurrency = false;
            } else {
                currencySymbol = String.valueOf(app.canvas.currencySymbols[app.currencyIndex]);
                showCurrency = true;
            }
            // The per-line bet starts from the app-wide bet level index, so the chosen bet carries
            // over between games.
            lineBetIndex = app.betLevelIndex;
            this.gameType = gameType;
            this.level = level;
            // Manual-play flash delay in milliseconds; commandAction lowers it to 75 for automatic
            // play.
            winFlashDelay = 125;
            // Only the first character is parsed, so the menu can have at most nine entries; paint
            // later splits the remaining labels from the same string.
            menuLabelCount = Integer.parseInt(TAP.stringTable[97].substring(0, 1));
            menuLabels = new String[menuLabelCount];
            try {
                // button positions per game type
                switch (this.gameType) {
                    case 12:
                    case 14:
                    case 15:
                        {
                            // Moves the bet chip 30 px further down for the five-reel games;
                            // layoutBetControls adds this to betChipY.
                            betChipOffsetY = 30;
                            leftArrowX = 89;
                            rightArrowX = 139;
                            jackpotRate = new int[2];
                            // TAP.stringTable[175] must hold two numbers separated by an underscore.
                            String[] limits = RequestSender.split(TAP.stringTable[175], '_', 2);
                            // A non-numeric part throws, and the enclosing catch then skips the
                            // rest of the image setup.
                            jackpotRate[0] = Integer.parseInt(limits[0]);
                            jackpotRate[1] = Integer.parseInt(limits[1]);
                            break;
                        }
                    // Game 13 keeps the chip at its default height and sets its own arrow
                    // positions.
                    case 13:
                        betChipOffsetY = 0;
                        leftArrowX = 90;
                        rightArrowX = 137;
                        break;
                    default:
                        break;
                }
                // Level 0 uses images bundled with the application; a stored skin replaces all of
                // this through loadSkin.
                if (this.level == 0) {
                    // Built-in resources always use the horizontal chip stack.
                    flipped = false;
                    // gameType 1 loads nothing here; its images come only from a skin.
                    if (this.gameType != 1) {
                        // Resource names are "/" + gameType + suffix, so game 12 reads
                        // "/12background.png".
                        images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("background.png").toString());
                        images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("icons.png")
                                .toString());
                        showAnimation = true;
                        images[4] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("balance.png")
                                .toString());
                        // The chip strip is shared by every game type.
                        images[6] = Image.createImage("/chip.png");
                        images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("arrowLeft.png").toString());
                        images[3] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("arrowRight.png").toString());
                        if (showAnimation) {
                            images[5] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("iconanimation.png").toString());
                        }
                        images[7] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("commandsFonts.png").toString());
                        images[9] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("curr.png")
                                .toString());
                        // For game 13 the big currency image is loaded from the same name pattern
                        // as the other types.
                        if (this.gameType == 13) {}
                        images[8] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("currBig.png")
                                .toString());
                        images[10] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("digits.png")
                                .toString());
                        images[17] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("totalWin.png").toString());
                        images[15] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("payoutTable.png").toString());
                        images[11] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("digitsSmall.png").toString());
                        images[13] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("commandsHighlightedFonts.png").toString());
                        images[12] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("lines.png")
                                .toString());
                        // The button strips are shared files, not per game.
                        images[19] = Image.createImage("/slot_btns_pressed.png");
                        images[21] = Image.createImage("/slot_btns.png");
                        images[20] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("darkicon.png").toString());
                        images[18] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("digitswithx.png").toString());
                        // These width tables live on the app canvas and are shared with it, so
                        // setting them here affects all drawing done through drawNumberField.
                        app.canvas.tallWidths = MenuCanvas.defaultTallWidths;
                        betChipFrameWidths = GameTables.chipFrameWidths;
                        try {
                            images[16] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("reelsBottomFrame.png").toString());
                        } catch (Exception ex) {
                            // fall back to the frame of a related game
                            switch (this.gameType) {
                                case 12:
                                case 14:
                                case 15:
                                    images[16] = Image.createImage("/13reelsBottomFrame.png");
                                    break;
                                case 13:
                                    images[16] = Image.createImage("/12reelsBottomFrame.png");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Second pass over the type: symbol counts, frame colours, digit tables and
                    // the bonus assets.
                    switch (this.gameType) {
                        case 12:
                        case 14:
                        case 15:
                            // The five-reel symbol strip holds 13 frames, so symbolWidth is a
                            // thirteenth of images[1].
                            symbolCount = 13;
                            if (flipped) {
                                upArrowY = 0;
                                downArrowY = 0;
                            }
                            boxFrameColors = GameTables.highlights;
                            // A null or empty table leaves labelFillColor at its default; otherwise the
                            // last entry becomes the fill colour.
                            hasBoxFrame = boxFrameColors != null && boxFrameColors.length > 0;
                            if (hasBoxFrame) {
                                labelFillColor = boxFrameColors[boxFrameColors.length - 1];
                            }
                            // Game 13's digit images are the ones named by chipStyle if
                            // chipStyleDigits is set for these games.
                            chipStyle = 13;
                            // Glyph width tables for the shared canvas must match the fonts of
                            // this game.
                            app.canvas.capitalWidths = MenuCanvas.capitalWidths12;
                            app.canvas.digitWidths = MenuCanvas.digitWidths12;
                            app.canvas.smallDigitWidths = MenuCanvas.smallDigitWidths12;
                            images[14] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("jackpot.png").toString());
                            if (chipStyleDigits) {
                                smallDigitsImage = Image.createImage(new StringBuffer().append("/").append(chipStyle)
                                        .append("digitsSmall.png").toString());
                                currencyImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("curr.png")
                                        .toString());
                            }
                            // Jackpot row at 93 px; layoutScreen hangs boardY below it.
                            jackpotY = 93 + yOffset;
                            labelFontWidths = GameTables.digitWidths5x3;
                            // loadChipImages reads flipped, which is already decided at this
                            // point.
                            loadChipImages();
                            // bonus round resources
                            bonus.mode = 0;
                            // The bottom background is optional and its failure is ignored; the
                            // other two bonus images are required, and a failure there skips the
                            // remaining setup through the enclosing catch.
                            bonus.images = new Image[3];
                            try {
                                bonus.images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                        .append("bonusRoundBottomBg.png").toString());
                            } catch (Exception ex) {}
                            bonus.images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("monkeys.png").toString());
                            bonus.images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("coconut.png").toString());
                            // Four labels for the bonus board, split on underscores.
                            bonus.labels = RequestSender.split(TAP.stringTable[104], '_', 4);
                            bonus.startX = GameTables.bonusStartX;
                            bonus.targetX = GameTables.bonusTargetX;
                            bonus.targetY = GameTables.bonusTargetY;
                            bonus.sizes = GameTables.bonusFrameWidths;
                            // layoutFrames runs after startX, targets and sizes are assigned,
                            // since it works from them.
                            bonus.layoutFrames();
                            break;
                        case 13:
                            // Game 13 has an 11-frame strip; layoutScreen later sets
                            // specialSymbols to 2.
                            symbolCount = 11;
                            specialSymbols = 1;
                            coverFrameCount = 0;
                            if (flipped) {
                                upArrowY = 0;
                                downArrowY = 0;
                            }
                            // Game 13 frames its bet boxes with the border table instead of the
                            // highlight table.
                            boxFrameColors = GameTables.borders;
                            hasBoxFrame = boxFrameColors != null && boxFrameColors.length > 0;
                            if (hasBoxFrame) {
                                labelFillColor = boxFrameColors[boxFrameColors.length - 1];
                            }
                            // Game 13 draws its bet numbers with game 12's digit images.
                            chipStyleDigits = true;
                            chipStyle = 12;
                            labelFontWidths = GameTables.digitWidths3x3;
                            app.canvas.capitalWidths = MenuCanvas.capitalWidths13;
                            app.canvas.digitWidths = MenuCanvas.digitWidths13;
                            app.canvas.smallDigitWidths = MenuCanvas.smallDigitWidths13;
                            // Loads game 13's coin and chip-digit images, falling back to game
                            // 12's.
                            loadChipImages();
                            break;
                        default:
                            break;
                    }
                } else {
                    try {
                        // TAP.findRecord returns the stored skin bytes for this level.
                        loadSkin(TAP.findRecord(level));
                    } catch (Exception ex) {
                        // A save that can't be restored goes to screen 32 and back to the
                        // current menu screen without starting the game.
                        startLevel(32);
                        // Redisplays the current menu screen; the constructor returns without
                        // starting a thread, so ready stays false.
                        app.showScreen(app.screenId);
                        return;
                    }
                }
                // Game 13 draws small digits and currency with game 12's images, so smallDigitWidths
                // must be the advance table that matches those images: game 12's own symbol table
                // is smallDigitWidths12, and game 13's is smallDigitWidths13.
                if (chipStyleDigits) {
                    // Loads the borrowed images for chipStyle even when they were loaded a few
                    // lines above.
                    smallDigitsImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("digitsSmall.png")
                            .toString());
                    currencyImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("curr.png").toString());
                    switch (chipStyle) {
                        case 12:
                            smallDigitWidths = MenuCanvas.smallDigitWidths12;
                            break;
                        case 13:
                            smallDigitWidths = MenuCanvas.smallDigitWidths13;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without borrowed digits, the game's own small digit and currency images are
                    // used, with the shared width table.
                    currencyImage = images[9];
                    smallDigitsImage = images[11];
                    smallDigitWidths = app.canvas.smallDigitWidths;
                }
                // The soft-key menu gets this canvas both as its owner and as its command
                // listener.
                menu = new SoftKeyMenu(TAP.getInstance(), TAP.getInstance().canvas, this, this, true);
                // commandList must exist before layoutScreen and addPlayCommands call addCommand.
                commandList = new Vector<>();
                if (this.gameType != 1) {
                    // The soft-key bar is one font row plus 2 px high.
                    bottomMargin = images[7].getHeight() + 2;
                    // Vertically centres the small digits on the balance label when the label is
                    // taller. A 20 px label with 10 px digits gives 1 + 10 - 5 = 6.
                    balanceY = 1 + (images[4].getHeight() > images[11].getHeight()
                            ? images[4].getHeight() / 2 - images[11].getHeight() / 2 : 0) + yOffset;
                } else {
                    // gameType 1 sizes its soft-key bar from the shared menu font.
                    bottomMargin = MenuCanvas.menuFontImage.getHeight() + 2;
                }
            } catch (Exception ex) {}
            // stake is still 0 here.
            lastStake = stake;
            try {
                // With screenWidth still 0, the gameType 1 reel and bet-slot positions are
                // skipped; paint redoes the layout once the width is known.
                layoutScreen(false);
                if (this.gameType != 1) {
                    switch (this.gameType) {
                        case 12:
                        case 14:
                        case 15:
                            // All four symbol arrays share the [column][row] shape that
                            // randomizeValues and drawSpinningReels index.
                            boardValues = new int[columnCount][rowCount];
                            nextSymbols = new int[columnCount][rowCount];
                            shownSymbols = new int[columnCount][rowCount];
                            stoppedSymbols = new int[columnCount][rowCount];
                            pointCounts = new int[lineCount];
                            // Copies the per-line point counts for the lines this game uses.
                            for (int i = 0; i < lineCount; i++) {
                                // GameTables.linePointCounts needs at least lineCount entries, which is
                                // 15 for game 15.
                                pointCounts[i] = GameTables.linePointCounts[i];
                            }
                            break;
                        case 13:
                            boardValues = new int[columnCount][rowCount];
                            nextSymbols = new int[columnCount][rowCount];
                            // Game 13 uses cover frames and flat reveal arrays of columnCount *
                            // rowCount cells.
                            coverFaces = new int[columnCount][rowCount];
                            revealed = new boolean[columnCount * rowCount];
                            bonusCells = new boolean[columnCount * rowCount];
                            pointCounts = new int[lineCount];
                            for (int i = 0; i < lineCount; i++) {
                                // In game 13 every line has two points.
                                pointCounts[i] = 2;
                            }
                            // Unset arrow heights from the skin are treated as 0.
                            if (upArrowY == Integer.MIN_VALUE) {
                                upArrowY = 0;
                            }
                            if (downArrowY == Integer.MIN_VALUE) {
                                downArrowY = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // layoutSegments needs frameLeft, boardY and the marker arrays that
                    // layoutScreen has just set.
                    layoutSegments();
                    // Recomputes the glyph offsets from the width tables chosen above.
                    app.canvas.buildOffsets();
                    // The pool must exist before the random draws below.
                    symbolPool = buildSymbolPool();
                    // For the reel games this fills nextSymbols; for game 13 it fills the hidden
                    // symbols.
                    randomizeValues(false, 0);
                    // For the reel games this copies nextSymbols into shownSymbols and draws new
                    // ones; for game 13 it rolls the cover faces.
                    randomizeValues(true, 0);
                    // Puts an initial board into boardValues.
                    shuffleBoard();
                }
            } catch (Exception ex) {}
            // This overrides the lastStake set above. app.betLevels must not be empty; a failure here
            // skips to the outer catch, so no game thread starts.
            lastStake = minStake = app.betLevels[0];
            addPlayCommands();
            // The game thread runs the phase loop in run until active is cleared.
            gameThread = new Thread(this);
            gameThread.start();
            // Key handlers act only once this is set.
            ready = true;
            // The displayed balance starts from the real or demo account, depending on the mode.
            app.balance = app.realMoney ? app.realBalance : app.demoBalance;
            // Brings this canvas to the front of the display.
            app.display.setCurrent(this);
            app.canvas.threadRunning = false;
        } catch (Exception ex) {}
        // Also cleared when the body threw; only the early return after a failed skin load skips
        // it.
        app.canvas.threadRunning = false;
    }

    /**
     * Sets the layout, tick rate and line count for the game type; relayout is passed through to
     * layoutBetControls.
     */
    private void layoutScreen(boolean relayout) {
        try {
            switch (gameType) {
                // gameType 1 registers its own three commands; addCommand skips duplicates on
                // later layouts.
                case 1:
                    tickRate = 100;
                    addCommand(spinCommand);
                    addCommand(payoutCommand);
                    addCommand(exitCommand);
                    columnCount = 3;
                    // For gameType 1 the reel faces sit in images[7], one frame per symbol.
                    symbolWidth = images[7].getWidth() / symbolCount;
                    symbolHeight = images[7].getHeight();
                    // The first five image slots are also kept in buttonImages.
                    for (int i = 0; i < buttonImages.length; i++) {
                        buttonImages[i] = images[i];
                    }
                    // screenWidth is 0 until paint has measured the canvas, so this part only runs
                    // on a relayout from paint.
                    if (this.screenWidth > 0) {
                        // narrow the bet slots until each one is at least as wide as the currency image
                        int spacing = (this.screenWidth - 2 * sideMargin) / (app.betLevels.length + 1);
                        int skipped;
                        // Example: width 240, sideMargin 10 and five bet levels give 220 / 6 = 36;
                        // with a 40 px currency image one level is skipped, giving 220 / 5 = 44,
                        // so four slots are laid out.
                        for (skipped = 0; spacing < images[9].getWidth() && app.betLevels.length + 1 - skipped > 0; skipped++, spacing = (this.screenWidth - 2 * sideMargin)
                                / (app.betLevels.length + 1 - skipped)) {}
                        betSlotXs = new int[app.betLevels.length - skipped];
                        for (int index = 0; index < betSlotXs.length; index++) {
                            // Slots are spaced evenly from the left margin, the first one spacing
                            // in.
                            betSlotXs[index] = sideMargin + (index + 1) * spacing;
                        }
                        reelXs = new int[3];
                        // Placeholder faces until loadBoard supplies the result.
                        reelFaces = new int[]{1, 2, 3};
                        // Three reels are centred on the canvas, each symbolWidth + reelGap from the
                        // next. Example: width 240, symbolWidth 40 and no gap give 60, 100 and 140.
                        reelXs[0] = this.screenWidth / 2 - symbolWidth - reelGap - symbolWidth / 2;
                        reelXs[1] = this.screenWidth / 2 - symbolWidth / 2;
                        reelXs[2] = this.screenWidth / 2 + reelGap + symbolWidth / 2;
                    }
                    break;
                case 12:
                case 14:
                case 15:
                    try {
                        // Game 14 plays 5 lines, game 15 15 lines, and game 12 9 lines.
                        if (gameType == 14) {
                            lineCount = 5;
                        } else if (gameType == 15) {
                            lineCount = 15;
                        } else {
                            lineCount = 9;
                        }
                        columnCount = 5;
                        rowCount = 3;
                        tickRate = 25;
                        specialSymbols = 3;
                        // Symbol frames are images[1] split into symbolCount equal widths.
                        symbolWidth = images[1].getWidth() / symbolCount;
                        symbolHeight = images[1].getHeight();
                        if (showAnimation) {
                            // Animation frames are counted at symbolWidth each.
                            symbolAnimFrameCount = images[5].getWidth() / symbolWidth;
                        }
                        lineStripWidth = images[12].getWidth();
                        // For game 15 the line strip image holds two halves, so only half its
                        // width is placed beside the reels; this must happen before leftStripX is
                        // computed.
                        if (gameType == 15) {
                            lineStripWidth /= 2;
                        }
                        // The board starts below the jackpot image, 3 px of gap and the frame
                        // thickness. jackpotY 93, a 20 px image and 4 frame colours give 120.
                        boardY = jackpotY + images[14].getHeight() + 3 + frameColors.length;
                        columnSpacing = symbolWidth + 1;
                        // This centres the five reels: from the middle, go back two and a half
                        // icons plus their two 1-pixel gaps, then the frameColors border and the line
                        // strip. Example: width 320, symbolWidth 40, frameColors length 4 and lineStripWidth
                        // 20 give 160 - 20 - 4 - 82 - 20 = 34, so frameLeft is 54 and boardX is
                        // 58.
                        leftStripX = this.screenWidth / 2 - lineStripWidth - frameColors.length - 2 * (1 + symbolWidth) - symbolWidth / 2 + 0;
                        if (gameType == 15) {
                            // Restores the half width for game 15 after the left strip is placed;
                            // the assignment has the same value as before.
                            lineStripWidth = images[12].getWidth() / 2;
                        }
                        lineStripHeight = images[12].getHeight();
                        if (gameType == 15) {
                            // Game 15 splits the strip into 15 bands after taking off cellGap
                            // at both ends; the other types always divide by 9, even game 14 with
                            // only 5 lines. Example: a strip 133 high with no padding gives 135/15
                            // - 2 = 7 for game 15 and 135/9 - 2 = 13 otherwise.
                            lineBandHeight = (lineStripHeight + 2 - 2 * cellGap) / lineCount - 2;
                        } else {
                            lineBandHeight = (lineStripHeight + 2) / 9 - 2;
                        }
                        // Rows are 2 px apart.
                        rowSpacing = 2 + symbolHeight;
                        columnSpacing = symbolWidth + 1;
                        // Three rows of rowSpacing plus 4 pixels of frame.
                        scrollDistance = 3 * rowSpacing + 4;
                        frameLeft = leftStripX + lineStripWidth;
                        boardX = frameLeft + frameColors.length;
                        // This is the right edge of the reels: the left strip, five icons without
                        // the column gaps, the frameColors border on both sides and 4 more pixels.
                        rightStripX = leftStripX + lineStripWidth + symbolWidth * 5 + frameColors.length * 2 + 4;
                        // The frame's right edge is where the right line strip starts.
                        frameRight = rightStripX;
                        // The image width cancels out, so this is always screenWidth/2 + 1.
                        jackpotX = this.screenWidth / 2 - images[14].getWidth() + images[14].getWidth() + 1;
                        // The total-win row shares the jackpot row.
                        headerY = jackpotY;
                        // Bet controls are placed after boardY and lineStripHeight are known.
                        layoutBetControls(relayout);
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                case 13:
                    {
                        specialSymbols = 2;
                        columnCount = 3;
                        rowCount = 3;
                        tickRate = 100;
                        lineStripHeight = images[12].getHeight();
                        // payoutLabels and bonusLabels have six entries each, for rows 1 and 2 of
                        // the payout grid; symbolLabels has nine.
                        symbolLabels = RequestSender.split(TAP.stringTable[51], '_', 9);
                        payoutLabels = RequestSender.split(TAP.stringTable[53], '_', 6);
                        bonusLabels = RequestSender.split(TAP.stringTable[52], '_', 6);
                        lineCount = 8;
                        symbolWidth = images[1].getWidth() / symbolCount;
                        symbolHeight = images[1].getHeight();
                        if (showAnimation) {
                            symbolAnimFrameCount = images[5].getWidth() / symbolWidth;
                        }
                        // One label per line in the strip, so its width divided by lineCount gives
                        // each label's width.
                        lineMarkerWidth = images[12].getWidth() / lineCount;
                        // With symbolCount 11 and specialSymbols 2 this gives 9 / 3 + 9 % 3 + 1 =
                        // 4 pages.
                        payoutPageCount = (symbolCount - specialSymbols) / columnCount + (symbolCount - specialSymbols) % columnCount + 1;
                        cellXs = new int[columnCount];
                        cellYs = new int[columnCount];
                        markerXs = new int[columnCount + 1];
                        markerYs = new int[columnCount + 2];
                        // Half a label width plus 1 and half the strip height minus 1 centre the
                        // labels on rows and columns.
                        int halfLineWidth = lineMarkerWidth / 2 + 1;
                        int halfLinesHeight = lineStripHeight / 2 - 1;
                        for (int column = 0; column < columnCount; column++) {
                            // cellYs holds the row tops: 90, 90 + h and 90 + 2h.
                            cellYs[column] = 90 + column * symbolHeight;
                            // Centres three columns: width 240 and symbolWidth 40 give x 59, 99
                            // and 139.
                            cellXs[column] = this.screenWidth / 2 - symbolWidth - symbolWidth / 2 + column * symbolWidth - 1;
                            if (column == 0) {
                                // Marker 0 is at the bottom-left corner, for the diagonal that
                                // starts there.
                                markerYs[column] = 90 + columnCount * symbolHeight - halfLinesHeight;
                                // The left markers sit half a label left of the grid.
                                markerXs[column] = this.screenWidth / 2 - symbolWidth - symbolWidth / 2 - halfLineWidth - 1;
                            }
                            // Rows are counted from the bottom, so column 0 gives the centre of
                            // the bottom row. With symbolHeight 40 and halfLinesHeight 9, column 0
                            // is 90 + 120 - 20 - 9 = 181 and column 2 is 90 + 40 - 20 - 9 = 101.
                            markerYs[column + 1] = 90 + (columnCount - column) * symbolHeight - symbolHeight / 2 - halfLinesHeight;
                            // The bottom-row markers sit under each column's centre.
                            markerXs[column + 1] = this.screenWidth / 2 - symbolWidth - halfLineWidth + column * symbolWidth - 1;
                        }
                        // The last entry places the labels one strip half above the grid.
                        markerYs[markerYs.length - 1] = 90 - halfLinesHeight;
                        // The total-win row of game 13 sits below the balance row.
                        headerY = 1 + images[4].getHeight() + 4 + yOffset;
                        layoutBetControls(relayout);
                        break;
                    }
                default:
                    break;
            }
            // The five-reel games reset the bonus board on every layout.
            if (gameType != 13 && gameType != 1) {
                bonus.enterState(false);
            }
            // Every layout, including the relayouts paint makes on an aspect change, selects all
            // lines again.
            lastLineIndex = lineCount - 1;
        } catch (Exception ex) {}
    }

    // Loads the preferred image set, falling back to the other one if it is missing
    private void loadChipImages() {
        // Coin (slot 22) and chip digits (slot 23) come from game 13's files for game 13 and from
        // game 12's otherwise. If either fails, both are loaded again from the other game, and a
        // second failure leaves whatever loaded as it is.
        try {
            images[22] = Image.createImage("/" + (gameType == 13 ? 13 : 12) + "coin.png");
            images[23] = Image.createImage("/" + (gameType == 13 ? 13 : 12) + "chipDigits.png");
        } catch (Exception e) {
            try {
                images[22] = Image.createImage("/" + (gameType == 13 ? 12 : 13) + "coin.png");
                images[23] = Image.createImage("/" + (gameType == 13 ? 12 : 13) + "chipDigits.png");
            } catch (Exception e2) {
            }
        }
        // Arrow images are needed only in the vertical layout; they may stay null, which
        // drawChipStack checks before drawing them.
        if (flipped) {
            try {
                images[24] = Image.createImage("/" + (gameType == 13 ? 13 : 12) + "arrowUp.png");
                images[25] = Image.createImage("/" + (gameType == 13 ? 13 : 12) + "arrowDown.png");
            } catch (Exception e) {
                try {
                    images[24] = Image.createImage("/" + (gameType == 13 ? 12 : 13) + "arrowUp.png");
                    images[25] = Image.createImage("/" + (gameType == 13 ? 12 : 13) + "arrowDown.png");
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Fills in positions that no skin set (Integer.MIN_VALUE) and keeps any that are already set,
     * so repeated layouts do not move skinned positions.
     */
    private void layoutBetControls(boolean relayout) {
        if (lineX == Integer.MIN_VALUE) lineX = 212;
        // Default stack x: 154 for game 13, 172 otherwise.
        if (chipStackX == Integer.MIN_VALUE) chipStackX = gameType == 13 ? 154 : 172;
        // The chip centre is 119 for game 13 and 120 for the other types.
        if (gameType == 13) betChipX = 119;
        else if (gameType != 13) betChipX = 120;
        else betChipX = screenWidth / 2;
        // betChipY must be set first because betY and arrowY are centred on it, e.g. betChipY 276 and
        // an image 40 high gives 256.
        betChipY = (gameType == 13 ? 276 : boardY + lineStripHeight) + betChipOffsetY;
        betY = betChipY - images[11].getHeight() / 2;
        arrowY = betChipY - images[2].getHeight() / 2;
        if (flipped) {
            if (chipStackY == Integer.MIN_VALUE) chipStackY = 4;
            // Adds to chipStackY on every call with relayout true, so repeated calls keep moving it down.
            if (relayout) chipStackY += betChipY + lineCount * (images[22].getHeight() / 2 + 1) / 2;
        } else {
            // Unflipped default: game 13 puts the stack above the chip, the others 4 px below the
            // board.
            if (chipStackY == Integer.MIN_VALUE) chipStackY = (gameType == 13 ? betChipY - images[6].getHeight() / 2 - 4 : boardY + lineStripHeight + 4);
        }
    }

/**
 * Listeners passed in are dropped; commandAction is reached through menu, which was given this
 * canvas as its listener.
 */
@Override
    public void setCommandListener(CommandListener l) {
    }

/**
 * Keeps commands in commandList without duplicates, for menu.paint to draw; the platform method is
 * not called. Setting menu.dirty makes the menu rebuild its layout.
 */
@Override
    public void addCommand(Command cmd) {
        if (cmd != null) if (!commandList.contains(cmd)) commandList.addElement(cmd);
        menu.dirty = true;
    }

/**
 * Removes only from commandList, matching addCommand.
 */
@Override
    public void removeCommand(Command cmd) {
        commandList.removeElement(cmd);
    }

    /**
     * Walks from the end so that removing an element never shifts one still to be visited; a null
     * list is skipped.
     */
    public void removeAllCommands() {
        if (commandList != null) for (int i = commandList.size() - 1; i >= 0; --i) {
            removeCommand((Command) commandList.elementAt(i));
        }
    }

    /**
     * Adds in this order: max lines (not for gameType 1), spin, then menu; commands already
     * present are skipped.
     */
    public void addPlayCommands() {
        if (gameType != 1) addCommand(maxLinesCommand);
        addCommand(spinCommand);
        addCommand(menuCommand);
    }

    /**
     * Repaints the current screen.
     */
    protected void paint(Graphics g)
    {
        try
        {
            // Nothing is drawn once startLevel has cleared active.
            if (active)
            {
                // Full-screen mode is requested again before each size read, so the measured
                // height is always the full-screen height.
                setFullScreenMode(true);
                int width=getWidth();
                getHeight();
                setFullScreenMode(true);
                screenHeight=getHeight();
                screenWidth=width;
                // relayout whenever the aspect ratio changes
                if (layoutAspect==-1||screenWidth*100/screenHeight!=layoutAspect)
                {
                    // 240 by 320 gives 75.
                    layoutAspect=screenWidth*100/screenHeight;
                    app.canvas.canvasWidth=screenWidth;
                    app.canvas.canvasHeight=screenHeight;
                    // layoutScreen must come before layoutSegments, because the segment points are
                    // built from the new frame and board positions.
                    layoutScreen(true);
                    layoutSegments();
                    menu.initLayout();
                }
                // Clears with the Graphics object's current colour.
                g.fillRect(0,0,screenWidth,screenHeight);
                if (images[0]!=null&&gameType!=1)
                {
                    g.drawImage(images[0],0,0,Graphics.TOP|Graphics.LEFT);
                }
                // This runs on the first painted frame only. TAP.stringTable[97] is split on '_' into
                // menuLabelCount+1 parts, and part 0 is skipped. With menuLabelCount 3, parts 1 to 3
                // become menuLabels[0] to menuLabels[2], so menuLabels must hold at least menuLabelCount entries.
                if (!initialized)
                {
                    String[] parts=RequestSender.split(TAP.stringTable[97],'_',menuLabelCount+1);
                    for (int i=1;i<=menuLabelCount;i++)
                    {
                        menuLabels[i-1]=parts[i];
                    }
                    for (int i=0;i<menuLabelCount;i++)
                    {
                        // drawGlyphText in measuring mode returns a width. The panel is square
                        // (drawMenuPanel draws menuHeight by menuHeight), so the widest label sets
                        // its side.
                        menuFullHeight=Math.max(menuFullHeight,MenuCanvas.drawGlyphText(g,menuLabels[i],0,0,true,MenuCanvas.menuFontImage,1,null,Graphics.TOP|Graphics.LEFT));
                    }
                    menuFullHeight+=16;
                    // One font row plus 2 px per label, plus 16 px.
                    int textHeight=(MenuCanvas.menuFontImage.getHeight()+2)*menuLabelCount+16;
                    menuFullHeight=Math.max(menuFullHeight,textHeight);
                    // largest divisor of the box size that is not above 10
                    int divisor=10;
                    // The loop cannot pass divisor 1, because every number divides by 1. For
                    // example, a box size of 96 leaves 6 at 10, 6 at 9 and 0 at 8, so the divisor
                    // is 8 and menuSlideStep is 12.
                    for (int rest=menuFullHeight%divisor;rest!=0;rest=menuFullHeight%divisor)
                    {
                        divisor--;
                    }
                    // With menuFullHeight 96, divisor 8 gives a step of 12. Opening from 1 reaches
                    // 97 after eight steps, and closing takes it back to exactly 1.
                    menuSlideStep=menuFullHeight/divisor;
                    initialized=true;
                }
                // gameType selects the screen. Values other than 1 and 12 to 15 paint only the
                // cleared background.
                switch (gameType)
                {
                    case 1:
                        // gameType 1 payout screen: its own background, the payout image and the
                        // three markers.
                        if (payoutShown)
                        {
                            // For gameType 1, images[6] is the full-screen background.
                            g.drawImage(images[6],0,0,Graphics.TOP|Graphics.LEFT);
                            g.drawImage(images[16],screenWidth/2,payoutImageY,Graphics.TOP|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/4,winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],3*(screenWidth/4),winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/2,winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            app.canvas.drawNumberField(g,app.balance,0,balanceValueX,balanceY,false,true,false,images[11],null,app.currencyIndex,false,1,app.canvas.smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            // images[17] is repeated one pixel apart to form a strip. With a
                            // button width of 20, it runs from 11 px left to 11 px right of
                            // buttonXs[3] in 23 draws.
                            for (int c=1;c<buttonImages[3].getWidth()+4;c++)
                            {
                                g.drawImage(images[17],buttonXs[3]-buttonImages[3].getWidth()/2-2+c,buttonStripY,Graphics.TOP|Graphics.HCENTER);
                            }
                            // The exit button shows as pressed while its flag is set.
                            if (buttonPressed[4])
                            {
                                g.drawImage(buttonImages[4],buttonXs[4],buttonRowY,Graphics.VCENTER|Graphics.HCENTER);
                            }
                        }
                        else
                        {
                            g.drawImage(images[6],0,0,Graphics.TOP|Graphics.LEFT);
                            g.drawImage(images[13],screenWidth/4,winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],3*(screenWidth/4),winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/2,winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            // The spin button's base image.
                            g.drawImage(images[5],buttonXs[2],buttonRowY,Graphics.VCENTER|Graphics.HCENTER);
                            // Button 0 sits upDownButtonOffset below valueRowY and button 1 sits upDownButtonOffset above it.
                            // The other buttons sit on buttonRowY, all centred on their buttonXs x
                            // (anchor 3), and disabled buttons are skipped.
                            for (int btn=0;btn<buttonPressed.length;btn++)
                            {
                                int buttonOffset;
                                if (btn==0)
                                {
                                    buttonOffset=upDownButtonOffset;
                                }
                                else if (btn==1)
                                {
                                    buttonOffset=-upDownButtonOffset;
                                }
                                else
                                {
                                    buttonOffset=0;
                                }
                                if (buttonPressed[btn])
                                {
                                    g.drawImage(buttonImages[btn],buttonXs[btn],btn!=0&&btn!=1?buttonRowY:valueRowY+buttonOffset,Graphics.VCENTER|Graphics.HCENTER);
                                }
                            }
                            // During phase 7 a win marker hops between the three marker positions.
                            if (phase==7)
                            {
                                g.drawImage(images[14],winMarkerColumn*(screenWidth/4),winMarkerY,Graphics.BOTTOM|Graphics.HCENTER);
                            }
                            // The selected bet slot uses images[10], the others images[9]; each
                            // value is measured, then drawn centred on its slot.
                            for (int col=0;col<betSlotXs.length;col++)
                            {
                                if (col==betIndex)
                                {
                                    g.drawImage(images[10],betSlotXs[col],chipStackY,Graphics.VCENTER|Graphics.HCENTER);
                                }
                                else
                                {
                                    g.drawImage(images[9],betSlotXs[col],chipStackY,Graphics.VCENTER|Graphics.HCENTER);
                                }
                                // The call with measuring set only returns the width; the second
                                // call draws at x - width/2 so the text is centred.
                                int textWidth=app.canvas.drawNumberField(g,app.betLevels[col],0,betSlotXs[col],chipStackY,true,true,false,images[15],null,app.currencyIndex,false,1,app.canvas.tallWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                app.canvas.drawNumberField(g,app.betLevels[col],0,betSlotXs[col]-textWidth/2,chipStackY-images[15].getHeight()/2,false,true,false,images[15],null,app.currencyIndex,false,1,app.canvas.tallWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            app.canvas.drawNumberField(g,app.balance,0,balanceValueX,balanceY,false,true,false,images[11],null,app.currencyIndex,false,1,app.canvas.smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            app.canvas.drawNumberField(g,betMultiplier,0,buttonXs[1],valueRowY,false,false,false,images[11],null,app.currencyIndex,false,1,app.canvas.smallDigitWidths,Graphics.VCENTER|Graphics.HCENTER,false,true);
                            // The win amount appears only after the round has ended; during a spin
                            // 0 is shown.
                            if (!waiting&&count>0)
                            {
                                int countWidth=app.canvas.drawNumberField(g,count,0,winX,valueRowY-images[12].getHeight()/2,true,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                app.canvas.drawNumberField(g,count,0,winX-countWidth/2,valueRowY-images[12].getHeight()/2,false,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            else
                            {
                                int zeroWidth=app.canvas.drawNumberField(g,0,0,winX,valueRowY-images[12].getHeight()/2,true,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                app.canvas.drawNumberField(g,0,0,winX-zeroWidth/2,valueRowY-images[12].getHeight()/2,false,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            // The stake is measured and then drawn centred on stakeX.
                            int labelTextWidth=app.canvas.drawNumberField(g,stake,0,stakeX,valueRowY-images[12].getHeight()/2,true,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            app.canvas.drawNumberField(g,stake,0,stakeX-labelTextWidth/2,valueRowY-images[12].getHeight()/2,false,true,false,images[12],null,app.currencyIndex,false,1,app.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            // spinFaces has three entries, so reelXs must not be longer than 3.
                            // A negative spin face falls back to the frame from reelFaces, and
                            // images[8] replaces images[7] while blinkingReels.
                            for (int slot=0;slot<reelXs.length;slot++)
                            {
                                if (waiting&&spinFaces[slot]>=0)
                                {
                                    MenuCanvas.drawImageClipped(g,images[blinkingReels?8:7],reelXs[slot],reelY,spinFaces[slot],0,symbolWidth,symbolHeight,true);
                                }
                                else
                                {
                                    MenuCanvas.drawImageClipped(g,images[7],reelXs[slot],reelY,reelFaces[slot],0,symbolWidth,symbolHeight,true);
                                }
                            }
                        }
                        // The overlay and the messageShown dialog are drawn last so they cover the reels.
                        // Both are left out while waiting.
                        if (!waiting)
                        {
                            drawOverlay(g);
                            if (messageShown)
                            {
                                MenuCanvas.drawDialog(g,app.gameMessage,1,1,1,-1,-1,screenWidth,screenHeight,0,true,true,frameColors,-1,shadeBackground,MenuCanvas.backgroundPixels,null);
                                menu.paint(g,-1,-1,getHeight()-MenuCanvas.menuFontImage.getHeight()-4,0,commandList,null,true,1,4,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,null,null,MenuCanvas.selectedFontImage);
                            }
                        }
                        break;

                    case 12:
                    case 14:
                    case 15:
                        // The reel screen is drawn only when neither the bonus nor the payout view
                        // is open.
                        if (!bonus.running&&!payoutShown)
                        {
                            // measureNumber measures a string of 4s with the same digit count, so
                            // the box width changes only when the number of digits changes.
                            int betWidth=measureNumber(g,stake,4,true,smallDigitWidths);
                            int balanceWidth=measureNumber(g,app.balance,4,true,null);
                            if (betX==Integer.MIN_VALUE)
                            {
                                // Fixed once on the first frame: the bet box is centred on x 52.
                                betX=52-betWidth/2;
                            }
                            // Centres the label plus the number as one unit on the screen.
                            balanceX=screenWidth/2-(images[4].getWidth()+balanceWidth)/2;
                            g.drawImage(images[4],balanceX,1,Graphics.TOP|Graphics.LEFT);
                            app.canvas.drawNumberField(g,app.balance,4,balanceX+images[4].getWidth()+2,balanceY,false,true,showCurrency,images[11],images[9],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            g.setColor(-16777216);
                            // Game 15's strip image holds both strips side by side: frame 0 is
                            // drawn on the left and frame 1 on the right.
                            if (gameType==15)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],leftStripX,boardY,0,0,lineStripWidth,lineStripHeight,true);
                                MenuCanvas.drawImageClipped(g,images[12],rightStripX,boardY,1,0,lineStripWidth,lineStripHeight,true);
                            }
                            else
                            {
                                g.drawImage(images[12],leftStripX,boardY,Graphics.TOP|Graphics.LEFT);
                                g.drawImage(images[12],rightStripX,boardY,Graphics.TOP|Graphics.LEFT);
                            }
                            // The frame is frameColors.length pixels thick on each side, so it starts
                            // that far above boardY and grows by twice that in height.
                            MenuCanvas.drawBorder(g,frameLeft,boardY-frameColors.length,frameRight-frameLeft,lineStripHeight+2*frameColors.length,frameColors,true,false,dialogFillColor);
                            g.setColor(-16777216);
                            int frameOffset=0;
                            if (flipped)
                            {
                                frameOffset=frameColors.length;
                            }
                            // The bottom frame image hangs below the board, shifted down by the
                            // frame thickness in flipped layout.
                            g.drawImage(images[16],screenWidth/2,boardY+frameOffset+lineStripHeight+1,Graphics.TOP|Graphics.HCENTER);
                            int lineWidth;
                            // In states 12 and 14 the line box width comes from smallDigitWidths[4].
                            // In state 15 it is measured from the number 14.
                            if (gameType!=15)
                            {
                                lineWidth=smallDigitWidths[4];
                            }
                            else
                            {
                                // Game 15 sizes the line box to fit the two-digit number 14.
                                lineWidth=app.canvas.drawNumberField(g,14,4,0,0,true,false,false,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            // Measures the line count and the stake so both can be centred in
                            // their boxes.
                            int lineTextWidth=app.canvas.drawNumberField(g,lastLineIndex+1,4,0,0,true,false,false,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            int betTextWidth=app.canvas.drawNumberField(g,stake,4,0,0,true,true,showCurrency,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            if (hasBoxFrame)
                            {
                                MenuCanvas.drawBorder(g,betX-boxFrameColors.length,betY-boxFrameColors.length,betWidth+2*boxFrameColors.length,currencyImage.getHeight()+2*boxFrameColors.length-1,boxFrameColors,true,false,dialogFillColor);
                                MenuCanvas.drawBorder(g,lineX-boxFrameColors.length,betY-boxFrameColors.length,lineWidth+2*boxFrameColors.length,currencyImage.getHeight()+2*boxFrameColors.length-1,boxFrameColors,true,false,dialogFillColor);
                            }
                            // Centres the stake text inside the bet box.
                            app.canvas.drawNumberField(g,stake,4,betX+betWidth/2-betTextWidth/2,betY,false,true,showCurrency,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            app.canvas.drawNumberField(g,lastLineIndex+1,4,lineX+lineWidth/2-lineTextWidth/2,betY,false,false,false,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            // While totalFlashTick is below 8, images[17] takes the place of the
                            // count, which makes the count flash.
                            if (phase==7&&count>0)
                            {
                                int countWidth=app.canvas.drawNumberField(g,count,3,0,0,true,true,showCurrency,images[10],images[8],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                if (totalFlashTick<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,jackpotY,Graphics.TOP|Graphics.LEFT);
                                }
                                else
                                {
                                    app.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,jackpotY+images[17].getHeight()-images[10].getHeight(),false,true,showCurrency,images[10],images[8],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                }
                            }
                            else
                            {
                                // the jackpot grows with the time passed since it was last set
                                long jackpotNow=app.jackpotBase+(System.currentTimeMillis()-app.loadStart)*jackpotRate[0]/jackpotRate[1]/1000L;
                                // The jackpot value shown is the stored jackpot plus elapsed
                                // milliseconds times jackpotRate[0], divided by jackpotRate[1] and
                                // then by 1000, all in long arithmetic so the product is formed
                                // before any truncation. For example, a jackpot of 1000 with 5000
                                // ms elapsed and jackpotRate {3, 2} gives 5000*3/2/1000 = 7, so
                                // 1007 is shown. A zero jackpotRate[1] throws, which ends the
                                // frame through the outer catch.
                                int length=Integer.toString((int) jackpotNow).length();
                                if (jackpotDigitCount!=length)
                                {
                                    jackpotWidth=app.canvas.drawNumberField(g,(int) jackpotNow,3,0,0,true,true,showCurrency,images[10],images[8],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                    jackpotX=screenWidth/2-(images[14].getWidth()+jackpotWidth)/2;
                                }
                                g.drawImage(images[14],jackpotX,jackpotY,Graphics.TOP|Graphics.LEFT);
                                app.canvas.drawNumberField(g,(int) jackpotNow,3,jackpotX+images[14].getWidth()+2,jackpotY,false,true,showCurrency,images[10],images[8],4,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            // Fills the reel area with the colour set just before: five columns
                            // with 1 px gaps and three rows plus 4 px.
                            g.fillRect(boardX+boardOffsetX,boardY,columnCount*symbolWidth+(columnCount-1)*1,rowCount*symbolHeight+4);
                            if (phase==4)
                            {
                                // While spinning, drawSpinningReels draws scrolling columns
                                // instead of the resting symbols.
                                drawSpinningReels(g);
                            }
                            else
                            {
                                // Each column steps by the cell width, plus a gap on both sides,
                                // plus a 1 px separator. The symbol sits one gap in, and rows step
                                // by symbolHeight+2. For example, column 2 with a width of 40 and a
                                // gap of 2 starts 90 px from the board's left edge.
                                for (int col=0;col<columnCount;col++)
                                {
                                    for (int row=0;row<rowCount;row++)
                                    {
                                        columnX=boardX+boardOffsetX+col*(symbolWidth+2*cellGap)+col*1;
                                        MenuCanvas.drawImageClipped(g,images[1],columnX+cellGap,boardY+symbolHeight*row+row*2,shownSymbols[col][row],0,symbolWidth,symbolHeight,true);
                                    }
                                }
                            }
                            if (showLines)
                            {
                                drawSegment(g,lastLineIndex,4,false,false,0);
                            }
                            // Inactive lines get dark markers on the strips.
                            drawMarkers(g);
                            drawBetChip(g);
                            // The arrow images show only while the matching key is held.
                            if (upKeyHeld)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (downKeyHeld)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (!hideChipStack)
                            {
                                drawChipStack(g);
                            }
                            // Dialogs are drawn in order over the board, so later ones cover
                            // earlier ones.
                            if (messageShown)
                            {
                                MenuCanvas.drawDialog(g,app.gameMessage,1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (introShowing)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[101]).append('_').append(TAP.stringTable[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (noCreditNotice)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[144],1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                                // When the no-credit notice is shown during an automatic wait,
                                // paint itself ends automatic play through resetGame.
                                if (autoRoundsLeft>0&&phase==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (autoRoundsLeft>0&&phase==5&&commandList.size()>1)
                            {
                                // During the pause between automatic rounds, a dialog shows the
                                // rounds left.
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[106]).append(" ").append(autoRoundsLeft).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (phase==7)
                            {
                                drawWinHighlight(g);
                            }
                            if (phase==6)
                            {
                                drawMenuPanel(g,borderColor,menuFillColor);
                            }
                            if (autoPlayPrompt&&!menuClosing)
                            {
                                drawAutoPlayPrompt(g);
                            }
                            if (phase==15)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[108],1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            // The soft-key bar is drawn last so that it sits over everything else.
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        if (payoutShown&&!menuClosing)
                        {
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            // The payout view is drawn over the soft-key bar.
                            drawPayoutTable(g);
                            break;
                        }
                        if (bonus.running)
                        {
                            // Each bonus mode has its own paint method on the bonus board.
                            switch (bonus.mode)
                            {
                                case 0:
                                    bonus.paint(g);
                                    break;
                                case 1:
                                    bonus.paintRow(g);
                                    break;
                                case 2:
                                    bonus.paintLines(g);
                                    break;
                                case 3:
                                    bonus.paintGrid(g);
                                    break;
                                default:
                                    break;
                            }
                            if (bonus.skipNext)
                            {
                                // In stage 0 the fixed TAP.stringTable[107] text replaces
                                // bonus.title, and break leaves the stage switch.
                                if (bonus.mode==0)
                                {
                                    MenuCanvas.drawDialog(g,TAP.stringTable[107],1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                                    break;
                                }
                                MenuCanvas.drawDialog(g,bonus.title,1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                        }
                        break;

                    case 13:
                        if (!payoutShown)
                        {
                            // In this state, revealed cells show their answer only once
                            // isRevealTimeUp() is true. Until then every cell shows its hidden
                            // symbol.
                            if (phase==4)
                            {
                                // Before the reveal time every cell is covered; after it only the
                                // revealed cells show their answer.
                                if (isRevealTimeUp())
                                {
                                    for (int row=0;row<columnCount;row++)
                                    {
                                        for (int col=0;col<rowCount;col++)
                                        {
                                            // The index row * columnCount + col matches the bit
                                            // order loadWinLines uses for bonusCells.
                                            int index=col+row*columnCount;
                                            if (revealed[index])
                                            {
                                                // Game 13 reads nextSymbols as [row][col].
                                                MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],nextSymbols[row][col],0,symbolWidth,symbolHeight,true);
                                            }
                                            else if (coverFrameCount>0)
                                            {
                                                // With a cover strip the cover frame is drawn;
                                                // otherwise a random symbol is drawn with images[20]
                                                // laid over it.
                                                MenuCanvas.drawImageClipped(g,images[20],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                                g.drawImage(images[20],cellXs[col],cellYs[row],Graphics.TOP|Graphics.LEFT);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    for (int row=0;row<columnCount;row++)
                                    {
                                        for (int col=0;col<rowCount;col++)
                                        {
                                            if (coverFrameCount>0)
                                            {
                                                MenuCanvas.drawImageClipped(g,images[20],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                                g.drawImage(images[20],cellXs[col],cellYs[row],Graphics.TOP|Graphics.LEFT);
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                for (int row=0;row<columnCount;row++)
                                {
                                    for (int col=0;col<rowCount;col++)
                                    {
                                        // Outside phase 4 the whole board shows its symbols.
                                        MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],nextSymbols[row][col],0,symbolWidth,symbolHeight,true);
                                    }
                                }
                            }
                            int betWidth=measureNumber(g,stake,4,true,smallDigitWidths);
                            int balanceWidth=measureNumber(g,app.balance,4,true,null);
                            if (betX==Integer.MIN_VALUE)
                            {
                                // Fixed once on the first frame: the bet box is centred on x 55.
                                betX=55-betWidth/2;
                            }
                            balanceX=screenWidth/2-(images[4].getWidth()+balanceWidth)/2;
                            g.drawImage(images[4],balanceX,1,Graphics.TOP|Graphics.LEFT);
                            app.canvas.drawNumberField(g,app.balance,4,balanceX+images[4].getWidth()+2,balanceY,false,true,showCurrency,images[11],images[9],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            int frameOffset=0;
                            if (flipped)
                            {
                                frameOffset=frameColors.length;
                            }
                            // This reads cellYs[2], so there must be at least three rows.
                            g.drawImage(images[16],screenWidth/2,cellYs[2]+symbolWidth+frameOffset,Graphics.TOP|Graphics.HCENTER);
                            int betTextWidth=app.canvas.drawNumberField(g,stake,4,0,0,true,true,showCurrency,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            int lineWidth=smallDigitWidths[4];
                            int lineTextWidth=app.canvas.drawNumberField(g,lastLineIndex+1,4,0,0,true,false,false,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            if (hasBoxFrame)
                            {
                                MenuCanvas.drawBorder(g,betX-boxFrameColors.length,betY-boxFrameColors.length,betWidth+2*boxFrameColors.length,currencyImage.getHeight()+2*boxFrameColors.length-1,boxFrameColors,true,false,dialogFillColor);
                                // Game 13 draws the line box at x 196 rather than at lineX.
                                MenuCanvas.drawBorder(g,196-boxFrameColors.length,betY-boxFrameColors.length,lineWidth+2*boxFrameColors.length,currencyImage.getHeight()+2*boxFrameColors.length-1,boxFrameColors,true,false,dialogFillColor);
                            }
                            app.canvas.drawNumberField(g,lastLineIndex+1,4,196+lineWidth/2-lineTextWidth/2,betY,false,false,false,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            app.canvas.drawNumberField(g,stake,4,betX+betWidth/2-betTextWidth/2,betY,false,true,showCurrency,smallDigitsImage,currencyImage,app.currencyIndex,false,0,smallDigitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            drawBetChip(g);
                            if (upKeyHeld)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (downKeyHeld)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (!hideChipStack)
                            {
                                drawChipStack(g);
                            }
                            if (showLines)
                            {
                                drawSegment(g,lastLineIndex,4,false,false,0);
                            }
                            if (phase==7)
                            {
                                drawWinHighlight(g);
                            }
                            // During phase 7 the count alternates with the total-win image.
                            if (phase==7)
                            {
                                int countWidth=app.canvas.drawNumberField(g,count,3,0,0,true,true,showCurrency,images[10],images[8],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                if (totalFlashTick<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,headerY,Graphics.TOP|Graphics.LEFT);
                                }
                                else
                                {
                                    app.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,headerY+images[17].getHeight()-images[10].getHeight(),false,true,showCurrency,images[10],images[8],app.currencyIndex,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                }
                            }
                            // Each pass draws one label down the left edge and one along the
                            // bottom row. GameTables.lineLabelFrames needs 2*(columnCount+1) entries, for
                            // example 8 when columnCount is 3. markerXs and markerYs each need
                            // columnCount+1 entries.
                            for (int line=0;line<columnCount+1;line++)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],markerXs[0]-1,markerYs[line],GameTables.lineLabelFrames[line],0,lineMarkerWidth,images[12].getHeight(),true);
                                MenuCanvas.drawImageClipped(g,images[12],markerXs[line],markerYs[markerYs.length-1]-1,GameTables.lineLabelFrames[line+columnCount+1],0,lineMarkerWidth,images[12].getHeight(),true);
                            }
                            if (phase==7) {}
                            // The dialogs are drawn last so they cover the grid and lines.
                            if (introShowing)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[101]).append('_').append(TAP.stringTable[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (messageShown)
                            {
                                int textWidth=MenuCanvas.drawGlyphText(g,app.gameMessage,0,0,true,MenuCanvas.menuFontImage,1,null,Graphics.TOP|Graphics.LEFT);
                                // The dialog width is capped at half the screen once the text
                                // passes half the screen minus the frame on both sides. For
                                // example, a 240 px screen with a 3-entry frameColors caps it beyond
                                // 114 px.
                                if (textWidth>screenWidth/2-2*frameColors.length)
                                {
                                    textWidth=screenWidth/2;
                                }
                                MenuCanvas.drawDialog(g,app.gameMessage,textWidth,1,1,-1,-1,screenWidth,screenHeight,0,false,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (noCreditNotice)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[144],1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                                if (autoRoundsLeft>0&&phase==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (autoRoundsLeft>0&&phase==5&&commandList.size()>1)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[106]).append(" ").append(autoRoundsLeft).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,dialogInnerFromLast,true,frameColors,dialogFillColor,shadeBackground,MenuCanvas.backgroundPixels,null);
                            }
                            if (phase==6)
                            {
                                drawMenuPanel(g,borderColor,menuFillColor);
                            }
                            if (autoPlayPrompt&&!menuClosing)
                            {
                                drawAutoPlayPrompt(g);
                            }
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        if (payoutShown&&!menuClosing)
                        {
                            // Payout view for game 13: the title image, then the grid drawn as a
                            // table.
                            g.drawImage(images[15],screenWidth/2-images[15].getWidth()/2,headerY,Graphics.TOP|Graphics.LEFT);
                            // These are offsets inside a cell. The upper label ends 1 px above the
                            // middle, the lower label starts 1 px below it, and a single label is
                            // centred. With symbolHeight 40 and a glyph height of 10, they come to
                            // 9, 21 and 15.
                            int topOffset=symbolHeight/2-1-images[18].getHeight();
                            int bottomOffset=symbolHeight/2+1;
                            int middleOffset=symbolHeight/2-images[18].getHeight()/2;
                            int halfWidth=symbolWidth/2;
                            for (int row=0;row<columnCount;row++)
                            {
                                for (int col=0;col<rowCount;col++)
                                {
                                    int index=col+row*columnCount;
                                    // pageSlot numbers the column across pages: payoutPage 2 with
                                    // columnCount 3 puts column 1 at slot 7. Slots at or above
                                    // symbolCount-specialSymbols count as special.
                                    int pageSlot=col+payoutPage*columnCount;
                                    if (revealed[index])
                                    {
                                        // Special pages show symbol frame symbolCount-2 in the top
                                        // middle cell.
                                        if (col==1&&row==0&&pageSlot>=symbolCount-specialSymbols)
                                        {
                                            MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],symbolCount-2,0,symbolWidth,symbolHeight,true);
                                        }
                                        else if (row==0&&payoutPage<payoutPageCount)
                                        {
                                            // Non-special slots in row 0 count down from
                                            // symbolCount-specialSymbols-1. With symbolCount 10 and
                                            // specialSymbols 2, slots 0, 1 and 2 show frames 7, 6
                                            // and 5, while special slots show symbolCount-1.
                                            MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],pageSlot>=symbolCount-specialSymbols?symbolCount-1:symbolCount-specialSymbols-pageSlot-1,0,symbolWidth,symbolHeight,true);
                                        }
                                        else
                                        {
                                            // Rows below the top show frame symbolCount-1.
                                            MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],symbolCount-1,0,symbolWidth,symbolHeight,true);
                                        }
                                    }
                                    else if (coverFrameCount>0)
                                    {
                                        // Unrevealed cells show covers, as in the main grid.
                                        MenuCanvas.drawImageClipped(g,images[20],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                    }
                                    else
                                    {
                                        MenuCanvas.drawImageClipped(g,images[1],cellXs[col],cellYs[row],coverFaces[row][col],0,symbolWidth,symbolHeight,true);
                                        g.drawImage(images[20],cellXs[col],cellYs[row],Graphics.TOP|Graphics.LEFT);
                                    }
                                    // Labels are drawn only in phase 1, after phase 14 has
                                    // finished revealing.
                                    if (phase==1)
                                    {
                                        // payoutLabels and bonusLabels are read at index-3, so row 1 of
                                        // a three-column grid maps to entries 0 to 2. This branch
                                        // is only entered for rows 1 and up, which keeps the index
                                        // non-negative there.
                                        if (row>=1&&pageSlot>=symbolCount-specialSymbols)
                                        {
                                            // The value returned by the measuring call is halved,
                                            // so the label is centred on the cell's middle at
                                            // cellXs + symbolWidth/2.
                                            int topHalf=app.canvas.drawDigits(g,0,0,true,images[18],labelFontWidths,1,payoutLabels[index-3])/2;
                                            int topX=cellXs[col]+halfWidth-topHalf;
                                            int topY=cellYs[row]+topOffset;
                                            app.canvas.drawDigits(g,topX,topY,false,images[18],labelFontWidths,1,payoutLabels[index-3]);
                                            int bottomHalf=app.canvas.drawDigits(g,0,0,true,images[18],labelFontWidths,1,bonusLabels[index-3])/2;
                                            int bottomX=cellXs[col]+halfWidth-bottomHalf;
                                            int bottomY=cellYs[row]+bottomOffset;
                                            app.canvas.drawDigits(g,bottomX,bottomY,false,images[18],labelFontWidths,1,bonusLabels[index-3]);
                                        }
                                        else if (row==1&&payoutPage<payoutPageCount)
                                        {
                                            int textHalf=app.canvas.drawDigits(g,0,0,true,images[18],labelFontWidths,1,"x3")/2;
                                            int textX=cellXs[col]+halfWidth-textHalf;
                                            int textY=cellYs[row]+middleOffset;
                                            app.canvas.drawDigits(g,textX,textY,false,images[18],labelFontWidths,1,"x3");
                                        }
                                        else if (row==2&&payoutPage<payoutPageCount)
                                        {
                                            // The bottom row shows the symbol's name for the
                                            // column's slot; symbolLabels needs an entry for every
                                            // slot on every page.
                                            int textHalf=app.canvas.drawDigits(g,0,0,true,images[18],labelFontWidths,1,symbolLabels[pageSlot])/2;
                                            int textX=cellXs[col]+halfWidth-textHalf;
                                            int textY=cellYs[row]+middleOffset;
                                            app.canvas.drawDigits(g,textX,textY,false,images[18],labelFontWidths,1,symbolLabels[pageSlot]);
                                        }
                                    }
                                }
                            }
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch(Exception ex){}
    }

    /**
     * Hook drawn over the gameType 1 screen before the message dialog; it is empty here and
     * protected so subclasses can draw there.
     */
    protected void drawOverlay(final Graphics graphics) {}

    /**
     * Draws the chip stack for the current bet, with the up/down arrow hints in vertical layout.
     */
    private void drawChipStack(final Graphics graphics) {
        // In vertical layout the anchor 33 (HCENTER|BOTTOM) makes chips grow upward from chipStackY.
        // Each chip sits half a chip height plus 1 above the last, so they overlap. For example, a
        // 20 px chip gives an 11 px step.
        if (this.flipped) {
            // The base chip is drawn before the loop.
            graphics.drawImage(this.images[22], this.chipStackX, this.chipStackY, Graphics.BOTTOM | Graphics.HCENTER);
            // Draws lastLineIndex + 1 chips over the base chip. When i is 0 the chip lands on
            // the base position, so the stack shows exactly lastLineIndex + 1 chips.
            for (int i = 0; i < this.lastLineIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.chipStackX, this.chipStackY - i * (this.images[22].getHeight() / 2 + 1), Graphics.BOTTOM | Graphics.HCENTER);
            }
            // Arrow hints are hidden while autoPlayPrompt is set. The up arrow wins when both
            // upKeyHeld and downKeyHeld are set.
            if (!this.autoPlayPrompt) {
                if (this.upKeyHeld && this.images[24] != null) {
                    graphics.drawImage(this.images[24], this.chipStackX, this.upArrowY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.downKeyHeld && this.images[25] != null) {
                    graphics.drawImage(this.images[25], this.chipStackX, this.downArrowY, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        else {
            // Horizontal layout: chips step right by half a chip width plus 1 px, also
            // overlapping.
            graphics.drawImage(this.images[22], this.chipStackX, this.chipStackY, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < this.lastLineIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.chipStackX + i * (this.images[22].getWidth() / 2 + 1), this.chipStackY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Passes a key event to the menu while a bet is active; soft key releases mark the pending choice.
     */
    protected void dispatchKey(final boolean pressed, final int keyCode) {
        // Keys reach the menu only while a bet is active and neither autoPlayStopRequested nor autoPlayPaused is
        // set. After a release of -6 or -7 sets one of them, later keys are dropped here.
        if (this.autoRoundsLeft > 0 && !this.autoPlayStopRequested && !this.autoPlayPaused) {
            // The soft keys only set flags here; the automatic loop acts on them at its next
            // check.
            if (keyCode == -6 && !pressed) {
                this.autoPlayStopRequested = true;
            }
            else if (keyCode == -7 && !pressed) {
                this.autoPlayPaused = true;
            }
            if (pressed) {
                // Presses only mark the key state in the menu; the release carries out the
                // command.
                this.menu.markKeyState(keyCode, this.commandList);
            }
            else {
                this.menu.handleKey(keyCode, this.commandList);
            }
        }
    }

    /**
     * The checks run in priority order, and each early return consumes the release. The order is:
     * payout screen, intro, gameType 1 buttons, bonus result screen, gamble mode, then normal
     * play.
     */
    protected void keyReleased(int keyCode) {
        // The first release after ignoreFirstRelease only clears the flag.
        if (this.ignoreFirstRelease) {
            this.ignoreFirstRelease = false;
            return;
        }
        // Leaving the intro swaps the commands for the menu commands and turns off menuKeysOnly, so
        // later keys go through the game-action switch.
        if (this.introShowing) {
            this.introShowing = false;
            this.menuKeysOnly = false;
            this.removeAllCommands();
            this.addPlayCommands();
            return;
        }
        // In gameType 1 the release completes whatever button keyPressed flagged. The flags are
        // checked in the order [4], [2], [3], and only the first set one acts.
        if (this.gameType == 1) {
            if (this.waiting) {
                return;
            }
            this.buttonPressed[0] = false;
            this.buttonPressed[1] = false;
            // With payoutShown set, button [4] only closes the bonus view. Without it, button
            // [4] calls startLevel(32).
            if (this.payoutShown && this.buttonPressed[4]) {
                this.buttonPressed[4] = false;
                this.payoutShown = false;
                this.refresh();
            }
            else if (this.buttonPressed[4]) {
                this.buttonPressed[4] = false;
                this.startLevel(32);
            }
            else if (this.buttonPressed[2]) {
                this.buttonPressed[2] = false;
                this.beginRound();
                this.refresh();
            }
            else if (this.buttonPressed[3]) {
                this.buttonPressed[3] = false;
                this.payoutShown = true;
                this.refresh();
            }
            return;
        }
        // A release during the win display of a triggered bonus opens the bonus notice and nothing
        // else.
        if (this.bonus.triggered && this.phase == 7) {
            this.enterBonusRound(true);
            return;
        }
        // Swallows one release after reset.
        if (this.ignoreNextRelease) {
            this.ignoreNextRelease = false;
            return;
        }
        // While waiting, the release still goes to dispatchKey and then falls through to the
        // checks below.
        if (this.waiting) {
            this.dispatchKey(false, keyCode);
        }
        // keyPressed sets ignoreKeyUp when showMessage consumed the press. This swallows the
        // matching release so the key does not act twice.
        if (this.ignoreKeyUp) {
            this.ignoreKeyUp = false;
            return;
        }
        // Releases within 500 ms of lastActionTime are ignored. resumeBonus() sets lastActionTime.
        if (!this.menuClosing && this.ready && System.currentTimeMillis() - this.lastActionTime >= 500L) {
            int gameAction = 0;
            int refreshNeeded = 1;
            // -6 and -7 are the soft keys, which have no game action
            final int isSoftKey = (keyCode == -6 || keyCode == -7) ? 1 : 0;
            try {
                if (isSoftKey == 0) {
                    // getGameAction may throw for key codes that do not map to an action;
                    // gameAction then stays 0.
                    gameAction = this.getGameAction(keyCode);
                }
            }
            catch (Exception ex) {}
            if (!this.waiting) {
                if (this.bonus.running) {
                    // While the bonus runs, every key is passed to the bonus board as a game
                    // action.
                    this.bonus.keyPressed(gameAction);
                }
                else if (this.menuKeysOnly) {
                    // With menuKeysOnly set, keys only drive the soft-key menu.
                    this.menu.handleKey(keyCode, this.commandList);
                }
                else {
                    switch (gameAction) {
                        // Action 1 is Canvas.UP. In bet entry enteredRounds cycles through 2..99, so
                        // 99 + 1 wraps to 2.
                        case UP: {
                            if (this.autoPlayPrompt) {
                                ++this.enteredRounds;
                                if (this.enteredRounds == 100) {
                                    this.enteredRounds = 2;
                                }
                                // The typed value also becomes the number of automatic rounds.
                                this.autoRoundsLeft = this.enteredRounds;
                            }
                            else if ((this.phase == 1 || this.phase == 7) && !this.autoPlayPrompt) {
                                this.showLines = true;
                                if (this.phase == 7) {
                                    // Changing lines during the win display ends it.
                                    this.phase = 1;
                                }
                                // The stack is capped at lineCount chips, so lastLineIndex stays
                                // in 0..lineCount-1.
                                if (this.lastLineIndex < this.lineCount - 1 && this.gameType != 1) {
                                    ++this.lastLineIndex;
                                    // The stake is the bet level times the chip count. For
                                    // example, level 5 with lastLineIndex 2 gives 15.
                                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                                }
                            }
                            else if (this.phase == 6) {
                                if (this.menuIndex > 0) {
                                    --this.menuIndex;
                                }
                                else {
                                    // Wraps to the last of the menuLabelCount - skippedMenuEntries entries.
                                    // For example, 6 - 1 = 5 entries gives index 4.
                                    this.menuIndex = this.menuLabelCount - 1 - this.skippedMenuEntries;
                                }
                            }
                            // Recomputed after every UP, whether or not the line count changed.
                            this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                            this.upKeyHeld = false;
                            break;
                        }
                        case LEFT: {
                            this.leftKeyHeld = false;
                            break;
                        }
                        case RIGHT: {
                            this.rightKeyHeld = false;
                            break;
                        }
                        case DOWN: {
                            if (this.autoPlayPrompt) {
                                --this.enteredRounds;
                                if (this.enteredRounds == 1) {
                                    this.enteredRounds = 99;
                                }
                                // DOWN steps back and wraps 2 to 99.
                                this.autoRoundsLeft = this.enteredRounds;
                            }
                            else if ((this.phase == 1 || this.phase == 7) && !this.autoPlayPrompt) {
                                this.showLines = true;
                                if (this.phase == 7) {
                                    this.phase = 1;
                                }
                                if (this.lastLineIndex > 0 && this.gameType != 1) {
                                    // Removes one line down to a minimum of one, and the stake
                                    // follows.
                                    --this.lastLineIndex;
                                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                                }
                            }
                            else if (this.phase == 6) {
                                // Moves the highlight down and wraps to 0 after the last entry.
                                ++this.menuIndex;
                                // Wraps forward modulo the entry count. menuLabelCount - skippedMenuEntries
                                // must be positive here.
                                this.menuIndex %= this.menuLabelCount - this.skippedMenuEntries;
                            }
                            this.downKeyHeld = false;
                            break;
                        }
                    }
                    // FIRE in the menu acts as the -6 soft key, selecting the highlighted entry.
                    if (gameAction == FIRE && this.phase == 6) {
                        keyCode = -6;
                    }
                    // The key goes to the menu unless the prompt is open and the key is 5; when
                    // the menu takes it, this method does not repaint.
                    if ((this.autoPlayPrompt && keyCode != KEY_NUM5) || !this.autoPlayPrompt) {
                        refreshNeeded = 0;
                        this.menu.handleKey(keyCode, this.commandList);
                    }
                }
            }
            if (refreshNeeded != 0) {
                this.refresh();
            }
        }
    }

    /**
     * During the intro a press only clears ignoreFirstRelease. Dismissal happens on release.
     */
    protected void keyPressed(int keyCode) {
        if (this.introShowing) {
            // Clearing the flag here makes the release that follows this press the one that closes
            // the intro.
            if (this.ignoreFirstRelease) {
                this.ignoreFirstRelease = false;
            }
            return;
        }
        // A pending app message takes priority over every game key. The press confirms it, and
        // ignoreKeyUp marks the release to be swallowed.
        if (!this.bonus.running && this.app.gameMessage.length() > 0 && !this.messageShown) {
            this.ignoreKeyUp = true;
            this.showMessage();
            return;
        }
        // -6 and -7 are the soft keys.
        final int softKey = (keyCode == -6 || keyCode == -7) ? 1 : 0;
        // In gameType 1 a press adjusts the bet and flags a button. Soft keys and FIRE only
        // flag; their actions run on release.
        if (this.gameType == 1) {
            if (keyCode == -7) {
                // Soft keys only flag the payout and exit buttons; keyReleased acts on them.
                this.buttonPressed[3] = true;
            }
            else if (keyCode == -6) {
                this.buttonPressed[4] = true;
            }
            else {
                int gameAction = 0;
                try {
                    if (softKey == 0) {
                        gameAction = this.getGameAction(keyCode);
                    }
                }
                catch (Exception ex) {}
                switch (gameAction) {
                    case UP: {
                        // UP raises the multiplier up to 5 and lights button 1; the stake follows.
                        if (this.betMultiplier < 5) {
                            this.buttonPressed[1] = true;
                            ++this.betMultiplier;
                            this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case DOWN: {
                        // DOWN lowers it to no less than 1 and lights button 0.
                        if (this.betMultiplier > 1) {
                            this.buttonPressed[0] = true;
                            --this.betMultiplier;
                            this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case LEFT: {
                        // LEFT selects the previous bet level, stopping at 0.
                        if (this.betIndex > 0) {
                            --this.betIndex;
                            this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case RIGHT: {
                        // betIndex is bounded by betSlotXs.length here but indexes app.betLevels.
                        // betSlotXs must be no longer than app.betLevels for this index to stay valid.
                        if (this.betIndex < this.betSlotXs.length - 1) {
                            ++this.betIndex;
                            this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case FIRE: {
                        // FIRE only flags the spin button; keyReleased starts the round.
                        this.buttonPressed[2] = true;
                        break;
                    }
                }
            }
            // Every gameType 1 press repaints and returns here.
            this.refresh();
            return;
        }
        // During the win display of a triggered bonus, presses are ignored and the release handles
        // the key.
        if (this.bonus.triggered && this.phase == 7) {
            return;
        }
        if (this.waiting) {
            // While waiting, the press is passed to dispatchKey before the checks below drop it.
            this.dispatchKey(true, keyCode);
        }
        // Same 500 ms debounce as keyReleased. Presses are also dropped while a bonus is running,
        // the menu is closing, a request is waiting, or before ready is set.
        if (this.bonus.running || this.menuClosing || this.waiting || !this.ready || System.currentTimeMillis() - this.lastActionTime < 500L) {
            return;
        }
        int gameAction = 0;
        try {
            try {
                if (softKey == 0) {
                    gameAction = this.getGameAction(keyCode);
                }
            }
            catch (Exception ex) {}
            if (this.gameType == 1) {
                if (gameAction == UP || keyCode == KEY_NUM2) {
                    if (this.betMultiplier < 5) {
                        ++this.betMultiplier;
                    }
                    this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == DOWN || keyCode == KEY_NUM8) {
                    if (this.betMultiplier > 1) {
                        --this.betMultiplier;
                    }
                    this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == LEFT || keyCode == KEY_NUM4) {
                    if (this.betIndex > 0) {
                        --this.betIndex;
                    }
                    this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction != RIGHT && keyCode != KEY_NUM6) {
                    return;
                }
                if (this.betIndex < this.app.betLevels.length - 1) {
                    ++this.betIndex;
                }
                this.stake = this.betMultiplier * this.app.betLevels[this.betIndex];
                this.repaint();
                return;
            }
            if (!this.menuKeysOnly) {
                if (this.autoPlayPrompt) {
                    // digit keys shift a new digit into the two-digit bet entry
                    switch (keyCode) {
                        case KEY_NUM0: {
                            // Shifts a digit in: 12 followed by key 7 gives 27, and key 0 gives
                            // 20.
                            this.enteredRounds = this.enteredRounds % 10 * 10;
                            break;
                        }
                        case KEY_NUM1: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 1;
                            break;
                        }
                        case KEY_NUM2: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 2;
                            break;
                        }
                        case KEY_NUM3: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 3;
                            break;
                        }
                        case KEY_NUM4: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 4;
                            break;
                        }
                        case KEY_NUM5: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 5;
                            break;
                        }
                        case KEY_NUM6: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 6;
                            break;
                        }
                        case KEY_NUM7: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 7;
                            break;
                        }
                        case KEY_NUM8: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 8;
                            break;
                        }
                        case KEY_NUM9: {
                            this.enteredRounds = this.enteredRounds % 10 * 10 + 9;
                            break;
                        }
                    }
                    // Entries 0 and 1 are raised to 2, the minimum number of rounds.
                    if (this.enteredRounds < 2) {
                        this.enteredRounds = 2;
                    }
                    // The arrows only light up; the value changes on release.
                    if (gameAction == UP) {
                        this.upKeyHeld = true;
                    }
                    if (gameAction == DOWN) {
                        this.downKeyHeld = true;
                    }
                }
                else {
                    switch (gameAction) {
                        case FIRE: {
                            // FIRE in the menu is turned into the -6 soft key, which markKeyState
                            // receives below.
                            if (this.phase == 6) {
                                keyCode = -6;
                                break;
                            }
                            break;
                        }
                        case UP: {
                            if (this.phase == 1 || this.phase == 7) {
                                // The held arrow shows until the release adds or removes a line.
                                this.upKeyHeld = true;
                                break;
                            }
                            break;
                        }
                        case DOWN: {
                            if (this.phase == 1 || this.phase == 7) {
                                this.downKeyHeld = true;
                                break;
                            }
                            break;
                        }
                        // LEFT lowers the bet level and stops at index 0. app.betLevelIndex is
                        // kept equal to lineBetIndex.
                        case LEFT: {
                            if (this.phase != 6) {
                                if (!this.autoPlayPrompt) {
                                    // Outside the prompt, LEFT sets the reverse direction for the
                                    // chip flip.
                                    this.betChipReverse = true;
                                    this.leftKeyHeld = true;
                                }
                                if (!this.autoPlayPrompt && (this.phase == 1 || this.phase == 7)) {
                                    if (this.lineBetIndex > 0) {
                                        --this.lineBetIndex;
                                        this.app.betLevelIndex = this.lineBetIndex;
                                        if (this.gameType != 1) {
                                            this.betChipFirstFrame = true;
                                            // A lower bet plays the chip strip backward from its
                                            // last frame.
                                            this.betChipFrame = this.betChipFrameWidths.length - 1;
                                            this.phase = 9;
                                        }
                                    }
                                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case RIGHT: {
                            if (this.phase != 6) {
                                this.betChipReverse = false;
                                this.rightKeyHeld = true;
                                if (!this.autoPlayPrompt && (this.phase == 1 || this.phase == 7)) {
                                    // RIGHT raises the bet level up to the last entry of
                                    // app.betLevels.
                                    if (this.lineBetIndex < this.app.betLevels.length - 1) {
                                        ++this.lineBetIndex;
                                        this.app.betLevelIndex = this.lineBetIndex;
                                        if (this.gameType != 1) {
                                            this.betChipFirstFrame = true;
                                            // A higher bet plays the chip strip forward from frame
                                            // 1.
                                            this.betChipFrame = 1;
                                            this.phase = 9;
                                        }
                                    }
                                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    // After a state 99 reply, the next key press refreshes the stake through
                    // resetBet.
                    if (this.serverState == 99) {
                        this.resetBet();
                    }
                }
            }
            // Every press that gets here is also marked in the menu.
            this.menu.markKeyState(keyCode, this.commandList);
            this.refresh();
        }
        catch (Exception ex) {}
    }

    /**
     * In gameType 1 the result menu always takes the reset branch, even when showClose is true.
     */
    protected void enterBonusRound(final boolean showClose) {
        // With showClose, phase 15 repeats the bonus notice dialog with a close command; that
        // command calls back here without showClose to start the bonus.
        if (showClose && this.gameType != 1) {
            this.removeAllCommands();
            this.addCommand(this.closeCommand);
            this.phase = 15;
            this.menuKeysOnly = true;
            this.waiting = false;
        }
        else {
            // Starts the bonus: phase 12 hands control to bonus.tick.
            this.removeAllCommands();
            this.menuKeysOnly = false;
            this.phase = 12;
            this.bonus.resetState();
        }
        this.refresh();
    }

    /**
     * Parses an underscore-separated state message from the server.
     */
    public void loadGameState(String message, final boolean resuming) {
        try {
            // Fields used: 0 game type, 2 account mode, 3 stake, 4 win or bonus score, 5 balance,
            // 6 state code, 7 result text, 8 board or picks, 9 commands. A short message throws
            // and goes to the catch.
            final String[] fields = RequestSender.split(message, '_', 10);
            // When resuming is true, the intro is hidden unless the previous state was 80.
            if (resuming && this.serverState != 80) {
                this.introShowing = false;
            }
            // The state code lives in field 6. Codes 99, 80 and 88 are handled below, and any
            // other code only sets resultReceived.
            this.serverState = Byte.parseByte(fields[6]);
            // A field 9 of "." leaves the session unchanged. With resuming set, the session is never
            // updated.
            if (!fields[9].equals(".") && !resuming) {
                this.app.parseCommands(fields[9]);
            }
            // In state 99 with a running bonus, the bonus result is credited to the real or demo
            // balance by account mode. Unlike state 88, this happens whether or not resuming is set.
            if (this.serverState == 99) {
                if (this.bonus.running) {
                    // The bonus's final result: score, coins and remaining picks are stored, and
                    // the score is credited.
                    this.bonus.gameOver = true;
                    this.bonus.pendingScore = Integer.parseInt(fields[4]);
                    this.bonus.coinsEarned = Integer.parseInt(fields[7]);
                    if (this.app.realMoney) {
                        this.app.realBalance += this.bonus.pendingScore;
                    }
                    else {
                        this.app.demoBalance += this.bonus.pendingScore;
                    }
                    this.bonus.picksLeft = Integer.parseInt(fields[8]);
                }
                else {
                    // A normal spin result: shared fields, then the board, then the win lines.
                    this.applyStateFields(fields, resuming);
                    this.loadBoard(fields[8], resuming);
                    this.loadWinLines(fields[7]);
                }
            }
            else if (this.serverState == 80) {
                // A spin that starts a bonus: bonus.triggered makes the win display end in the
                // bonus notice.
                this.bonus.triggered = true;
                this.applyStateFields(fields, resuming);
                this.loadBoard(fields[8], resuming);
                this.loadWinLines(fields[7]);
            }
            else if (this.serverState == 88) {
                // A bonus step: the bonus stays running with the new score and picks.
                this.bonus.running = true;
                this.bonus.pendingScore = Integer.parseInt(fields[4]);
                this.bonus.coinsEarned = Integer.parseInt(fields[7]);
                // With resuming set, the 88 payout is recorded but not added to the balance.
                if (!resuming) {
                    if (this.app.realMoney) {
                        this.app.realBalance += this.bonus.pendingScore;
                    }
                    else {
                        this.app.demoBalance += this.bonus.pendingScore;
                    }
                }
                this.bonus.picksLeft = Integer.parseInt(fields[8]);
            }
            // resultReceived is set only when the whole message parsed.
            this.resultReceived = true;
        }
        catch (Exception ex) {
            // Any parse failure shows an error and leaves resultReceived unset, so the reels keep
            // turning.
            this.app.showError(this.app.currentScreen, false);
        }
    }

    /**
     * Load all game status fields shared by main data payloads.
     */
    protected void applyStateFields(final String[] fields, final boolean resuming) {
        try {
            if (Integer.parseInt(fields[0]) != this.gameType) {}
            // Throws when field 2 is 1 while realMoney is set, or 2 while it is clear;
            // TAP.rethrowUnchecked passes the failure to the caller.
            if ((Integer.parseInt(fields[2]) == 1 && this.app.realMoney) || (Integer.parseInt(fields[2]) == 2 && !this.app.realMoney)) {
                throw new Exception();
            }
            // The server's stake and win are always taken from the reply.
            this.serverStake = Integer.parseInt(fields[3]);
            this.count = Integer.parseInt(fields[4]);
            // When resuming, the account balance is left alone and the stake is taken from
            // serverStake.
            if (!resuming) {
                this.app.setBalance(Integer.parseInt(fields[5]));
            }
            else {
                this.stake = this.serverStake;
            }
            // Kept for later reference by other code.
            this.lastResultCode = fields[7];
        }
        catch (Throwable thrown) {
            throw TAP.rethrowUnchecked(thrown);
        }
    }

    /**
     * Re-enters a bonus round from a stored state: it restores the stake, ends waiting, marks the
     * bonus triggered and starts it directly. Setting lastActionTime makes both key handlers
     * ignore keys for the next 500 ms.
     */
    public void resumeBonus() {
        this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
        this.waiting = false;
        this.bonus.triggered = true;
        this.enterBonusRound(false);
        this.lastActionTime = System.currentTimeMillis();
    }

    /**
     * Ends the waiting state of a round and asks the app to bring the balance up to date.
     */
    protected void finishRound() {
        this.waiting = false;
        this.app.syncBalance(true);
    }

    /**
     * Reset the bet and update the display accordingly.
     */
    protected void resetBet() {
        // When demo play has run out of both demo balance and credit, both are refilled from the
        // number in TAP.stringTable[122].
        try {
            if (!this.app.realMoney && this.app.demoBalance == 0 && this.app.balance == 0) {
                final TAP account = this.app;
                final int startBalance = Integer.parseInt(TAP.stringTable[122]);
                account.demoBalance = startBalance;
                account.balance = startBalance;
            }
            // This reduces to: real money and (balance below lastStake or lastStake below
            // minStake). A stake under the minimum is raised to minStake when the balance
            // covers it. Otherwise minStake is stored as requiredStake.
            if (this.app.realMoney && (!this.app.realMoney || this.app.realBalance < this.lastStake || this.lastStake < this.minStake)) {
                if (this.app.realBalance >= this.minStake && this.lastStake < this.minStake) {
                    this.stake = this.minStake;
                }
                else {
                    this.app.requiredStake = this.minStake;
                }
            }
            else {
                this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
            }
            this.serverState = 1;
        }
        catch (Exception ex) {}
        this.refresh();
    }

    /**
     * Handles every command chosen from the soft-key bar. Commands are matched by identity, and
     * the branches run from the most specific state (bonus triggered, waiting) to ordinary play.
     * Checked exceptions such as the interrupted sleep are swallowed.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        try {
            this.refresh();
            // Any command during a triggered bonus's win display clears the automatic-play
            // requests and shows the bonus notice.
            if (this.bonus.triggered && this.phase == 7) {
                this.autoPlayPaused = false;
                this.autoPlayStopRequested = false;
                this.enterBonusRound(true);
                return;
            }
            // While waiting or before ready, only pauseCommand and stopCommand act.
            if (this.waiting || !this.ready) {
                if (command == this.pauseCommand) {
                    this.removeAllCommands();
                    this.addCommand(this.resumeCommand);
                    this.addCommand(this.stopCommand);
                    // Pause while waiting only swaps the commands and sets the flag; the automatic
                    // loop stops at its next check.
                    this.autoPlayPaused = true;
                    return;
                }
                if (command == this.stopCommand) {
                    this.removeAllCommands();
                    this.addCommand(this.stoppingCommand);
                    this.stopAfterRound = true;
                    this.autoPlayStopRequested = true;
                    // Only the soft-key bar is repainted.
                    this.repaint(0, this.screenHeight - this.images[7].getHeight(), this.screenWidth, this.images[7].getHeight());
                }
                return;
            }
            if (command == this.pauseCommand || command == this.stopCommand || command == this.resumeCommand) {
                if (command == this.pauseCommand) {
                    // In the pause between rounds, pause drops back to phase 1 so no new round
                    // starts.
                    if (this.autoRoundsLeft > 0 && this.phase == 5) {
                        this.removeAllCommands();
                        this.addCommand(this.resumeCommand);
                        this.addCommand(this.stopCommand);
                        this.phase = 1;
                    }
                    else if (this.autoRoundsLeft > 0 && this.phase != 5) {
                        this.removeAllCommands();
                        this.addCommand(this.resumeCommand);
                        this.addCommand(this.stopCommand);
                        this.autoPlayPaused = true;
                    }
                }
                else if (command == this.resumeCommand) {
                    // Resume waits 2000 ms in phase 5 before the next round.
                    this.autoPlayDelay = 2000;
                    this.phase = 5;
                    this.autoPlayPaused = false;
                    this.autoPlayStopRequested = false;
                    this.removeAllCommands();
                    this.addCommand(this.pauseCommand);
                    this.addCommand(this.stopCommand);
                }
                else if (command == this.stopCommand) {
                    // Stop during the automatic pause or in idle resets at once.
                    if (this.autoRoundsLeft > 0 && (this.phase == 5 || this.phase == 1)) {
                        this.resetGame(true);
                    }
                    else if (this.autoRoundsLeft > 0 && this.phase != 5) {
                        // Stop during a round shows the stopping command and lets the round
                        // finish.
                        this.removeAllCommands();
                        this.addCommand(this.stoppingCommand);
                        this.stopAfterRound = true;
                        this.autoPlayStopRequested = true;
                        this.repaint(0, this.screenHeight - this.images[7].getHeight(), this.screenWidth, this.images[7].getHeight());
                    }
                    else {
                        this.resetGame(true);
                    }
                }
                else if (this.autoRoundsLeft == 0 && this.commandList.size() == 2) {
                    this.resetGame(true);
                }
                this.refresh();
                return;
            }
            // maxLinesCommand fills the stack to lineCount chips. spinCommand also confirms or rejects
            // a typed bet.
            if (command == this.maxLinesCommand || command == this.spinCommand) {
                if (command == this.spinCommand && this.gameType == 1) {
                    this.buttonPressed[2] = true;
                }
                // maxLinesCommand and spinCommand act only in phase 1 or 7, apart from flagging button [2] in
                // gameType 1.
                if (this.phase != 1 && this.phase != 7) {
                    return;
                }
                if (command == this.maxLinesCommand) {
                    // Max lines selects every line and recomputes the stake.
                    this.lastLineIndex = this.lineCount - 1;
                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                }
                // A typed bet whose stake exceeds credit is dropped and the game reset. Otherwise
                // the typed value becomes autoRoundsLeft.
                if (command == this.spinCommand && this.autoPlayPrompt && this.stake > this.app.balance) {
                    // The faster flash delay is set even when the bet is rejected.
                    this.winFlashDelay = 75;
                    this.resetGame(true);
                    this.autoPlayPrompt = false;
                }
                else if (command == this.spinCommand && this.autoPlayPrompt) {
                    this.autoRoundsLeft = this.enteredRounds;
                    this.winFlashDelay = 75;
                    this.autoPlayPrompt = false;
                    this.stake = this.app.betLevels[this.lineBetIndex] * (this.lastLineIndex + 1);
                }
                else if (command == this.spinCommand) {
                    this.winFlashDelay = 125;
                }
                // A spin returns to idle and shows the lines before the round begins.
                this.phase = 1;
                this.showLines = true;
                this.refresh();
                // Blocks the event thread for half a second so the lines are visible before the
                // reels start.
                Thread.sleep(500L);
                this.beginRound();
                // When automatic rounds remain after this one, pause and stop replace the play
                // commands.
                if (this.autoRoundsLeft > 0) {
                    this.resetGame(false);
                }
                return;
            }
            else if (command == this.payoutBackCommand) {
                this.payoutShown = false;
                this.phase = 1;
                this.removeAllCommands();
                if (this.gameType == 1) {
                    this.addCommand(this.spinCommand);
                    this.addCommand(this.payoutCommand);
                    this.addCommand(this.exitCommand);
                    return;
                }
                // Game 13 gets a fresh, fully covered reveal state.
                this.revealed = new boolean[this.columnCount * this.rowCount];
                this.payoutPage = 0;
                this.revealedCount = 0;
                this.addPlayCommands();
                return;
            }
            else {
                if (command == this.payoutNextCommand) {
                    if (this.payoutShown) {
                        // payoutPage wraps to 0 on reaching payoutPageCount.
                        if (++this.payoutPage == this.payoutPageCount) {
                            this.payoutPage = 0;
                        }
                        switch (this.gameType) {
                            case 13: {
                                this.revealedCount = 0;
                                this.revealed = new boolean[this.columnCount * this.rowCount];
                                // Game 13 reveals the next page cell by cell in phase 14.
                                this.phase = 14;
                                break;
                            }
                        }
                        this.refresh();
                        return;
                    }
                    return;
                }
                if (command == this.cancelPromptCommand) {
                    // Cancel closes the prompt and returns to manual play.
                    this.autoPlayPrompt = false;
                    this.resetGame(true);
                    return;
                }
                if (command == this.closeMenuCommand) {
                    // The phase 6 loop closes the panel and then restores the play commands.
                    this.menuClosing = true;
                    this.restorePlayCommands = true;
                    return;
                }
                if (command == this.app.primaryCommand) {
                    // Closing the message comes first; the app then handles the link for this
                    // command, and a true result ends handling here.
                    this.closeMessage();
                    if (this.app.handleLink(this.app.primaryCmdId, this.app.primaryAction)) {
                        return;
                    }
                }
                else if (command == this.app.secondaryCommand) {
                    this.closeMessage();
                    if (this.app.handleLink(this.app.secondaryCmdId, this.app.secondaryAction)) {
                        return;
                    }
                }
                else if (command == this.closeCommand) {
                    if (this.bonus.triggered) {
                        // Close on the bonus notice starts the bonus.
                        this.enterBonusRound(false);
                    }
                    else if (this.noCreditNotice) {
                        // Close on the no-credit notice returns to manual play.
                        this.resetGame(true);
                        this.removeAllCommands();
                        this.addPlayCommands();
                        this.noCreditNotice = false;
                    }
                    this.menuKeysOnly = false;
                    return;
                }
                else if (command == this.selectCommand) {
                    boolean b = true;
                    // Entries: 0 payout view, 1 auto-play prompt, 2 an account screen chosen by
                    // mode and authentication, 3 screen 32, 4 close menu. b stays true only while
                    // this screen stays current, so the refresh happens only then.
                    switch (this.menuIndex) {
                        case 0: {
                            this.payoutShown = true;
                            this.menuClosing = true;
                            break;
                        }
                        case 1: {
                            this.autoPlayPrompt = true;
                            this.removeAllCommands();
                            this.addCommand(this.spinCommand);
                            this.addCommand(this.cancelPromptCommand);
                            // The prompt always starts at 2 rounds.
                            this.enteredRounds = 2;
                            this.menuClosing = true;
                            break;
                        }
                        case 2: {
                            this.menuClosing = true;
                            if (this.app.realMoney) {
                                b = false;
                                this.startLevel(48);
                                break;
                            }
                            if (!this.app.requireAuth) {
                                b = false;
                                // The next screen is told to ignore the release of the key that
                                // chose this entry.
                                this.app.inputScreen.ignoreRelease = true;
                                this.startLevel(62);
                                new RequestSender().sendSetup();
                                break;
                            }
                            this.startLevel(35);
                            break;
                        }
                        case 3: {
                            b = false;
                            this.startLevel(32);
                            break;
                        }
                        case 4: {
                            this.menuClosing = true;
                            this.restorePlayCommands = true;
                            b = true;
                            break;
                        }
                    }
                    if (b) {
                        this.refresh();
                    }
                    return;
                }
                else {
                    if (command == this.menuCommand) {
                        if (!this.waiting) {
                            // menuCommand acts only once until waiting is cleared again. It
                            // clears resultReceived so the next state message can set it.
                            this.phase = 6;
                            // Opening the menu sets waiting so game keys are held off while the
                            // panel slides.
                            this.waiting = true;
                            this.resultReceived = false;
                            this.refresh();
                        }
                        return;
                    }
                    if (command == this.payoutCommand) {
                        // gameType 1 payout: the button shows as pressed, and back becomes the
                        // only command.
                        this.buttonPressed[3] = true;
                        this.removeAllCommands();
                        this.payoutShown = true;
                        this.addCommand(this.payoutBackCommand);
                        return;
                    }
                    if (command == this.exitCommand) {
                        this.buttonPressed[4] = true;
                        this.startLevel(32);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

   /**
    * Places a bet and starts the spin. A request is sent with the stake, the line count, the level
    * and the rounds left, and the stake is taken from the local balance at once. A short balance
    * is topped up in demo play or trimmed to what it covers in real play. phase 4 then waits for
    * the reply through resultReceived.
    */
   protected void beginRound() {
      this.resultReceived = false;
      // A pending refresh in real play first copies the real balance into the displayed balance.
      if (this.app.realMoney && this.app.pendingRefresh) {
         this.app.pendingRefresh = false;
         this.app.balance = this.app.realBalance;
      }

      // Demo play needs only enough balance; real play also needs a positive stake.
      if (!this.app.realMoney && this.app.balance >= this.stake || this.app.balance >= this.stake && this.stake > 0) {
         this.lastStake = this.stake;
         this.app.requestSender = new RequestSender();
         this.app.requestSender.sendGameRequest((byte)1, this.stake, (byte)1, String.valueOf(this.lastLineIndex + 1), this.level, this.autoRoundsLeft);
         this.app.balance -= this.stake;
      } else {
         // Outside free play, a short balance is topped up by the amount parsed from
         // TAP.stringTable[122], minus the stake, so the round still goes ahead.
         if (!this.app.realMoney && this.stake > this.app.balance) {
            // With 1000 in that table entry, a balance of 5 and a stake of 10 give 1000 + 5 - 10 =
            // 995.
            this.app.balance = Integer.parseInt(TAP.stringTable[122]) + this.app.balance - this.stake;
         } else {
            // stake only as many whole units of (lastLineIndex + 1) as the balance covers
            this.stake = this.app.balance / (this.lastLineIndex + 1) * (this.lastLineIndex + 1);
            this.app.balance -= this.stake;
         }

         if (this.stake == 0) {
            // Nothing can be staked, so the notice with a close command replaces the round.
            this.noCreditNotice = true;
            this.resetGame(true);
            this.removeAllCommands();
            this.addCommand(this.closeCommand);
            this.refresh();
            return;
         }

         this.app.requestSender = new RequestSender();
         this.app.requestSender.sendGameRequest((byte)1, this.stake, (byte)1, String.valueOf(this.lastLineIndex + 1), this.level, this.autoRoundsLeft);
      }

      // Per-round counters are cleared before entering phase 4. resultReceived stays false here, so
      // isRevealTimeUp reports false until it is set.
      this.waiting = true;
      this.count = 0;
      this.colorFlashTick = 0;
      this.totalFlashTick = 0;
      this.isReelStopping = false;
      this.roundStartTime = System.currentTimeMillis();
      this.phase = 4;
      this.showLines = false;
      this.stoppedColumns = 0;
      // Each started round uses up one automatic round.
      if (this.autoRoundsLeft > 0) {
         --this.autoRoundsLeft;
      }

   }

   /**
    * Repaints and waits for paint to finish, which paces the animation loops in run.
    */
   public void refresh() {
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Game thread loop. Each pass reads phase and does one step of that phase's animation, sleeping
    * between frames; code on the event thread changes phase to switch animations. The loop ends
    * only when active is cleared.
    */
   public void run() {
      this.resultReceived = false;
      while (this.active) {
         switch (this.phase) {
            // Idle: a pending message is turned into commands, and the screen repaints every 100
            // ms.
            case 1:
               this.showMessage();
               try {
                  Thread.sleep(100L);
               } catch (Exception e) {}
               this.refresh();
               continue;
            case 4:
               switch (this.gameType) {
                  case 1:
                     if (this.blinkingReels) {
                        // Blinking mode: each face alternates between 0 and 1 every tick. The
                        // first reel stops after the reveal time and more than 15 ticks, the
                        // second more than 5 ticks later, and the third more than 5 ticks after
                        // that.
                        this.spinFaces = new byte[]{1, 1, 1};
                        int j = 0;
                        // the three cells blink and stop one after another
                        do {
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           j++;
                           if (this.spinFaces[0] >= 0) {
                              this.spinFaces[0]++;
                              this.spinFaces[0] %= 2;
                              if (this.isRevealTimeUp() && j > 15) {
                                 this.spinFaces[0] = -1;
                                 j = 0;
                              }
                           }
                           if (this.spinFaces[1] >= 0) {
                              this.spinFaces[1]++;
                              this.spinFaces[1] %= 2;
                              if (this.spinFaces[0] < 0 && j > 5) {
                                 this.spinFaces[1] = -1;
                                 j = 0;
                              }
                           }
                           if (this.spinFaces[2] >= 0) {
                              this.spinFaces[2]++;
                              this.spinFaces[2] %= 2;
                              if (this.spinFaces[1] < 0 && j > 5) {
                                 this.spinFaces[2] = -1;
                              }
                           }
                           this.refresh();
                        } while (this.spinFaces[2] >= 0);
                     } else {
                        // Random mode: faces 0 to 5 change every tick until the reveal time.
                        while (!this.isRevealTimeUp()) {
                           this.spinFaces[0] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           this.spinFaces[1] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           this.spinFaces[2] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           this.refresh();
                        }
                     }
                     // A win goes to phase 7 and no win to phase 1; in both cases the round is
                     // finished.
                     if (this.isRevealTimeUp()) {
                        if (this.count > 0) {
                           this.phase = 7;
                        } else {
                           this.phase = 1;
                        }
                        this.finishRound();
                     }
                     continue;
                  case 12:
                  case 14:
                  case 15:
                     try {
                        // Reels stop one column per pass. stoppedColumns is the number of columns
                        // already stopped, and the final values of the stopping column are copied
                        // into nextSymbols.
                        if (this.isRevealTimeUp() && this.isReelStopping) {
                           this.randomizeValues(true, this.stoppedColumns);
                           for (int j = 0; j < this.columnCount; j++) {
                              for (int k = 0; k < this.rowCount; k++) {
                                 // The j == stoppedColumns check confines the copy to the stopping
                                 // column.
                                 if (j == this.stoppedColumns) {
                                    this.nextSymbols[j][k] = this.boardValues[j][k];
                                 }
                              }
                           }
                        }
                        // One scroll sweep: reelScroll climbs past scrollDistance in steps of 2 *
                        // scrollStep, repainting only the board strip each frame. Example: scrollStep
                        // 4 and scrollDistance 40 draw frames at 8, 16, 24, 32 and 40.
                        while (this.reelScroll < this.scrollDistance + 1) {
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           this.repaint(0, this.jackpotY, this.screenWidth, this.boardY + this.lineStripHeight + 1);
                           this.serviceRepaints();
                           this.reelScroll += this.scrollStep * 2;
                        }
                        // The next sweep starts at one step again.
                        this.reelScroll = this.scrollStep * 2;
                        if (this.isRevealTimeUp() && this.isReelStopping) {
                           for (int j = 0; j < this.rowCount; j++) {
                              this.stoppedSymbols[this.stoppedColumns][j] = this.nextSymbols[this.stoppedColumns][j];
                           }
                           // The column just stopped keeps its final symbols.
                           this.stoppedColumns++;
                        }
                        if (this.isRevealTimeUp()) {
                           if (this.isReelStopping) {
                              if (this.stoppedColumns == this.columnCount) {
                                 this.phase = 1;
                                 this.resultReceived = false;
                                 this.finishRound();
                                 // With no win, no count and no bonus, automatic play moves on to
                                 // phase 5.
                                 if (this.winLines.length <= 0 && this.count <= 0 && !this.bonus.triggered) {
                                    if (this.autoRoundsLeft > 0) {
                                       // A lone cancel command with autoPlayStopRequested set ends automatic
                                       // play instead of continuing it.
                                       if (this.commandList.size() == 1 && this.commandList.firstElement() == this.stoppingCommand && this.autoPlayStopRequested) {
                                          this.resetGame(true);
                                          this.autoPlayStopRequested = false;
                                       } else {
                                          this.phase = 5;
                                          if (!this.bonus.triggered) {
                                             this.waiting = true;
                                          }
                                       }
                                       this.autoPlayDelay = 2000;
                                    } else if (this.autoRoundsLeft == 0
                                          && (this.commandList.firstElement() == this.pauseCommand || this.commandList.firstElement() == this.resumeCommand)) {
                                       this.resetGame(true);
                                    }
                                 } else {
                                    this.phase = 7;
                                 }
                                 // Copies the final nextSymbols into shownSymbols, so idle paint
                                 // shows the result; the new nextSymbols it draws are not shown
                                 // until the next spin.
                                 this.randomizeValues(true, 0);
                                 this.refresh();
                              }
                              continue;
                           }
                           // The first pass after the reveal time only sets the flag; from the
                           // next pass on, each sweep stops one column.
                           this.isReelStopping = true;
                           continue;
                        }
                        // Before the reveal time every sweep rolls new symbols, moving the
                        // previous incoming ones into shownSymbols so the reels appear to keep
                        // moving.
                        this.randomizeValues(true, 0);
                        continue;
                     } catch (Exception e) {
                        continue;
                     }
                  case 13:
                     if (this.isRevealTimeUp()) {
                        // nextSymbols takes the final board once, before the first cell is uncovered.
                        if (this.revealedCount == 0) {
                           for (int j = 0; j < this.columnCount; j++) {
                              for (int k = 0; k < this.rowCount; k++) {
                                 this.nextSymbols[j][k] = this.boardValues[j][k];
                              }
                           }
                        }
                        // uncover one random covered cell every half second
                        if (System.currentTimeMillis() - this.lastRevealTime > 500L) {
                           // Math.abs is applied to the remainder, so the index is always 0 to
                           // cells - 1. An unrevealed cell always exists here, because revealed is
                           // reset in the same pass that reveals the last cell.
                           int cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                           while (this.revealed[cell]) {
                              cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                           }
                           this.revealed[cell] = true;
                           this.lastRevealTime = System.currentTimeMillis();
                           this.revealedCount++;
                        }
                        if (this.revealedCount == this.columnCount * this.rowCount) {
                           // A win flashes in phase 7; a plain round without automatic play ends
                           // as soon as it is finished.
                           if (this.count > 0) {
                              this.phase = 7;
                              if (this.autoRoundsLeft == 0 && this.commandList.size() == 2) {
                                 this.resetGame(true);
                              }
                              this.finishRound();
                           } else if (this.autoRoundsLeft > 0) {
                              if (this.commandList.size() == 1 && this.commandList.firstElement() == this.stoppingCommand && this.autoPlayStopRequested) {
                                 this.resetGame(true);
                                 this.autoPlayStopRequested = false;
                                 this.autoPlayDelay = 2000;
                              } else if (this.stake > this.app.balance) {
                                 if (!this.app.realMoney) {
                                    this.app.balance = Integer.parseInt(TAP.stringTable[122]) + this.app.balance - this.stake;
                                 } else {
                                    this.stake = this.app.balance / (this.lastLineIndex + 1) * (this.lastLineIndex + 1);
                                 }
                                 if (this.stake == 0) {
                                    this.noCreditNotice = true;
                                    this.resetGame(true);
                                    this.removeAllCommands();
                                    this.addCommand(this.closeCommand);
                                    this.waiting = false;
                                 } else {
                                    this.phase = 5;
                                    this.waiting = true;
                                    this.autoPlayDelay = 2000;
                                 }
                              } else {
                                 this.phase = 5;
                                 this.waiting = true;
                                 this.autoPlayDelay = 2000;
                              }
                           } else if (this.autoRoundsLeft == 0 && this.commandList.size() == 2) {
                              this.resetGame(true);
                              this.phase = 1;
                           } else {
                              this.phase = 1;
                              this.waiting = false;
                           }
                           // Resets the reveal state for the next round.
                           this.resultReceived = false;
                           this.revealedCount = 0;
                           this.revealed = new boolean[this.columnCount * this.rowCount];
                        }
                     }
                     // For game 13 this rerolls coverFaces, so the covered cells flicker.
                     this.randomizeValues(true, 0);
                     try {
                        Thread.sleep(this.tickRate);
                        this.refresh();
                        continue;
                     } catch (Exception e) {
                        continue;
                     }
                  default:
                     continue;
               }
            case 5:
               // Automatic round gate. A cancel or a waiting bonus ends the chain; otherwise the
               // next round starts. The sleep of autoPlayDelay milliseconds sets the pause between
               // rounds.
               if (this.autoRoundsLeft > 0 && this.phase != 1) {
                  if (this.commandList.size() == 1 && this.commandList.firstElement() == this.stoppingCommand) {
                     this.resetGame(true);
                     this.autoPlayStopRequested = false;
                  } else if (this.autoPlayStopRequested) {
                     this.resetGame(true);
                     this.autoPlayStopRequested = false;
                  } else if (this.autoPlayPaused) {
                     this.autoPlayPaused = false;
                     this.waiting = false;
                     this.phase = 1;
                  } else if (!this.noCreditNotice) {
                     this.beginRound();
                  }
               }
               try {
                  // autoPlayDelay is 0 until automatic play sets it, so this loop can spin without
                  // pausing.
                  Thread.sleep(this.autoPlayDelay);
               } catch (Exception e) {}
               this.refresh();
               continue;
            case 6:
               {
                  if (this.menuClosing) {
                     // menu bar slides down until it is closed
                     if (this.menuHeight > 1) {
                        // menuHeight shrinks by menuSlideStep every 50 ms, so menuSlideStep must be positive
                        // or the bar never closes.
                        this.menuHeight -= this.menuSlideStep;
                        try {
                           Thread.sleep(50L);
                        } catch (Exception e) {}
                        this.refresh();
                        continue;
                     }
                     // Once the panel is closed, control returns to idle.
                     this.phase = 1;
                     this.waiting = false;
                     this.menuClosing = false;
                     this.menuIndex = 0;
                     // After a jackpot the menu is replaced by the payout page commands. In
                     // variant 13 the board is fully covered again and then revealed cell by cell
                     // in phase 14.
                     if (this.payoutShown) {
                        this.removeAllCommands();
                        this.addCommand(this.payoutNextCommand);
                        this.addCommand(this.payoutBackCommand);
                     }
                     if (this.payoutShown && this.gameType == 13) {
                        this.revealed = new boolean[this.columnCount * this.rowCount];
                        this.payoutPage = 0;
                        this.revealedCount = 0;
                        this.waiting = true;
                        this.menuClosing = false;
                        this.phase = 14;
                     } else if (this.payoutShown && this.gameType == 1) {
                        this.payoutPage = 0;
                     } else if (!this.autoPlayPrompt) {
                        this.showLines = true;
                     }
                     if (this.restorePlayCommands) {
                        this.removeAllCommands();
                        this.addPlayCommands();
                        this.restorePlayCommands = false;
                     }
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  // menu bar slides up until it reaches its full height
                  if (this.menuHeight < this.menuFullHeight) {
                     this.menuHeight += this.menuSlideStep;
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  // Once fully open with its commands, the panel only repaints every 100 ms.
                  if (this.commandList.contains(this.closeMenuCommand) && this.commandList.contains(this.selectCommand)) {
                     try {
                        Thread.sleep(100L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  // Installs the menu's close and select commands once, when the panel reaches
                  // full height.
                  this.removeAllCommands();
                  this.addCommand(this.closeMenuCommand);
                  this.addCommand(this.selectCommand);
                  this.waiting = false;
                  // Spreads the menu entries evenly over the bar. Example: menuHeight 120, font
                  // height 20, menuLabelCount 5 and skippedMenuEntries 1 give four entries, spacing (120 - 80)
                  // / 5 = 8 and step 28, with entries at top + 4, 32, 60 and 88. menuLabelCount + 1
                  // must differ from skippedMenuEntries.
                  int spacing = (this.menuHeight - MenuCanvas.menuFontImage.getHeight() * (this.menuLabelCount - this.skippedMenuEntries)) / (this.menuLabelCount + 1 - this.skippedMenuEntries);
                  this.menuRowHeight = MenuCanvas.menuFontImage.getHeight() + spacing;
                  int top = this.getHeight() - this.menuHeight - this.bottomMargin;
                  this.menuEntryYs = new int[this.menuLabelCount - this.skippedMenuEntries];
                  for (int k = 0; k < this.menuLabelCount - this.skippedMenuEntries; k++) {
                     this.menuEntryYs[k] = top + spacing / 2 + k * this.menuRowHeight;
                  }
                  // Mirrors menuHeight for other users of buttonY.
                  this.buttonY = this.menuHeight;
                  this.refresh();
                  continue;
               }
            case 7:
               if (this.gameType != 1) {
                  if (this.autoRoundsLeft > 0) {
                     // During automatic play the win display counts as waiting, which keeps keys
                     // away from play.
                     this.waiting = true;
                  }
                  int flashRounds = 0;
                  if (this.winLines != null) {
                     flashRounds = this.winLines.length;
                  }
                  this.winIndex = 0;
                  // Each winning line flashes for 16 frames, plus one extra round when bonusFlag
                  // is positive. The phase check stops drawing as soon as the phase changes,
                  // though the loop still runs out its iterations without sleeping.
                  while (this.winIndex < flashRounds + (this.bonusFlag > 0 ? 1 : 0)) {
                     for (int k = 0; k < 16; k++) {
                        if (this.phase == 7) {
                           this.colorFlashTick = k % 8;
                           this.totalFlashTick = k % 16;
                           this.symbolAnimFrame = k % (this.symbolAnimFrameCount + 1);
                           this.refresh();
                           try {
                              Thread.sleep(this.winFlashDelay);
                           } catch (Exception e) {}
                        }
                     }
                     this.winIndex++;
                  }
                  // All lines shown; the rest decides what follows the win display.
                  this.winIndex = 0;
                  if (this.phase == 7) {
                     // A triggered bonus shows its notice next.
                     if (this.bonus.triggered) {
                        this.enterBonusRound(true);
                        continue;
                     }
                     // Pending text is shown through showMessage before automatic play continues.
                     if (this.app.gameMessage.length() > 0) {
                        this.showMessage();
                        continue;
                     }
                     if (this.autoRoundsLeft > 0) {
                        this.waiting = true;
                        if (this.commandList.size() == 1 && this.commandList.firstElement() == this.stoppingCommand && this.autoPlayStopRequested) {
                           this.resetGame(true);
                           this.autoPlayStopRequested = false;
                        } else {
                           // Otherwise the next automatic round follows after 2000 ms.
                           this.phase = 5;
                        }
                        this.autoPlayDelay = 2000;
                        this.refresh();
                        continue;
                     }
                     // After the last automatic round the play commands come back.
                     if (this.autoRoundsLeft == 0 && this.commandList.size() == 2) {
                        this.resetGame(true);
                     }
                  }
                  continue;
               }
               // frame counter bounces between 1 and 3
               if (this.winMarkerForward) {
                  this.winMarkerColumn++;
                  if (this.winMarkerColumn == 4) {
                     this.winMarkerColumn = 2;
                     this.winMarkerForward = false;
                  }
               } else {
                  this.winMarkerColumn--;
                  if (this.winMarkerColumn == 0) {
                     this.winMarkerColumn = 2;
                     this.winMarkerForward = true;
                  }
               }
               try {
                  // The marker moves every two flash delays.
                  Thread.sleep(this.winFlashDelay * 2);
               } catch (Exception e) {}
               this.repaint();
               continue;
            case 9:
               // Moves betChipFrame betChipFrameWidths.length - 1 times at 50 ms each, then resets it and
               // returns to phase 1. In betChipReverse it jumps from 0 to the last index and only moves
               // back while betChipFirstFrame is false.
               for (int j = 0; j < this.betChipFrameWidths.length - 1; j++) {
                  if (this.betChipReverse) {
                     if (this.betChipFrame == 0) {
                        this.betChipFrame = this.betChipFrameWidths.length - 1;
                     } else if (this.betChipFrame != 0 && !this.betChipFirstFrame) {
                        this.betChipFrame--;
                     }
                  } else {
                     this.betChipFrame++;
                     if (this.betChipFrame == this.betChipFrameWidths.length) {
                        this.betChipFrame = 0;
                     }
                  }
                  this.refresh();
                  try {
                     Thread.sleep(50L);
                  } catch (Exception e) {}
               }
               // Leaves the chip on its resting frame and returns to idle.
               this.betChipFrame = 0;
               this.phase = 1;
               continue;
            case 11:
            case 12:
            case 13:
               // The bonus board runs its own step for this phase.
               this.bonus.tick(this.phase);
               this.refresh();
               continue;
            case 14:
               // Phase 14 uncovers a random cell every 200 ms. revealed must be reset before
               // entering, as phase 6 does, or the search for an unrevealed cell never ends.
               if (System.currentTimeMillis() - this.lastRevealTime > 200L) {
                  int cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                  while (this.revealed[cell]) {
                     cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                  }
                  this.revealed[cell] = true;
                  this.lastRevealTime = System.currentTimeMillis();
                  this.revealedCount++;
               }
               // When all cells are revealed, the page is finished and labels are drawn in phase
               // 1.
               if (this.revealedCount == this.columnCount * this.rowCount) {
                  this.phase = 1;
                  this.waiting = false;
                  this.resultReceived = false;
                  this.revealedCount = 0;
               }
               this.randomizeValues(true, 0);
               try {
                  Thread.sleep(this.tickRate);
               } catch (Exception e) {}
               this.refresh();
               continue;
            // Phase 15 keeps repainting at autoPlayDelay millisecond intervals until phase changes.
            case 15:
               try {
                  Thread.sleep(this.autoPlayDelay);
               } catch (Exception e) {}
               this.refresh();
               // waiting is cleared on every pass, so keys reach the dialog.
               this.waiting = false;
               continue;
            default:
               continue;
         }
      }
   }

   /**
    * False while resultReceived is false, whatever the time. Otherwise it turns true 2.5 s after the round
    * began.
    */
   protected boolean isRevealTimeUp() {
      return this.resultReceived && System.currentTimeMillis() - this.roundStartTime > 2500L;
   }

   /**
    * Same test as isRevealTimeUp with a 6000 ms threshold.
    */
   protected boolean isLongTimeUp() {
      return this.resultReceived && System.currentTimeMillis() - this.roundStartTime > 6000L;
   }

   /**
    * Parses a result string whose layout depends on gameType.
    */
   public void loadWinLines(String value) {
      if (this.gameType == 1) {
         // gameType 1: three '*' fields, one per reel; a "1" marks a winning reel for
         // drawWinHighlight.
         this.winTexts = new String[3];
         this.winTexts = RequestSender.split(value, '*', 3);
      } else if (this.gameType == 13) {
         // Variant 13 expects six '*' fields: count, '^'-separated texts, '^'-separated payouts,
         // bonusFlag, bonusValue and a hex cell mask. winTexts ends up holding the texts,
         // because the payout strings are parsed first and then overwritten.
         String[] parts = RequestSender.split(value, '*', 6);
         int winCount = Integer.parseInt(parts[0]);
         if (winCount > 0) {
            // Payouts are parsed into winLines from parts[2] before parts[1] replaces winTexts.
            this.winLines = new int[winCount];
            this.winTexts = new String[winCount];
            this.winTexts = RequestSender.split(parts[2], '^', winCount);
            for (int i = 0; i < winCount; i++) {
               this.winLines[i] = Integer.parseInt(this.winTexts[i]);
            }
            this.winTexts = RequestSender.split(parts[1], '^', winCount);
         } else {
            // No wins gives empty arrays rather than null.
            this.winLines = new int[0];
            this.winTexts = new String[0];
         }
         this.bonusValue = Integer.parseInt(parts[4]);
         this.bonusFlag = Integer.parseInt(parts[3]);
         // hex mask with one bit per board cell, left-padded with zeros
         String bits = Integer.toBinaryString(Integer.parseInt(parts[5], 16));
         StringBuffer padded = new StringBuffer();
         for (int i = 0; i < this.columnCount * this.rowCount - bits.length(); i++) {
            padded.append("0");
         }
         padded.append(bits);
         for (int i = 0; i < this.columnCount * this.rowCount; i++) {
            // Hex "5" gives "101", padded to "000000101", so cells 6 and 8 are flagged.
            this.bonusCells[i] = padded.charAt(i) == '1';
         }
      } else if (value.length() > 1) {
         String[] parts = RequestSender.split(value, '^', 2);
         // Entries are three characters each, so a six-character string holds two lines.
         int winCount = parts[0].length() / 3;
         this.winLines = new int[winCount];
         this.winTexts = new String[winCount];
         // Sized for one 0 or 1 per column and line.
         this.winColumns = new int[winCount][this.columnCount];
         this.winTexts = RequestSender.split(parts[1], '*', winCount);
         int line = 0;
         // each entry is a two-digit number followed by a character holding a column bit mask
         for (int j = 0; j < winCount * this.rowCount; j += this.rowCount) {
            StringBuffer padded = new StringBuffer();
            this.winLines[line] = Integer.parseInt(parts[0].substring(j, j + 2));
            // The third character's code minus 58 is the mask: code 89 gives 31, binary 11111,
            // marking all five columns.
            String bits = Integer.toBinaryString(parts[0].charAt(j + 2) - 58);
            for (int k = 0; k < this.columnCount - bits.length(); k++) {
               padded.append("0");
            }
            padded.append(bits);
            for (int k = 0; k < this.columnCount; k++) {
               // Each padded character becomes a 0 or 1 for its column, left column first.
               this.winColumns[line][k] = Integer.parseInt(String.valueOf(padded.charAt(k)));
            }
            line++;
         }
      } else {
         // A value of 0 or 1 characters means no wins.
         this.clearWinLines();
      }
   }

   /**
    * Fills boardValues from '*'-separated integers in column order, value rowCount * i + j going
    * to column i, row j. For gameType 1 the values become reelFaces instead.
    */
   public void loadBoard(String value, boolean sustain) {
      if (this.gameType != 1) {
         String[] values = RequestSender.split(value, '*', this.columnCount * this.rowCount);
         for (int i = 0; i < this.columnCount; i++) {
            for (int j = 0; j < this.rowCount; j++) {
               this.boardValues[i][j] = Integer.parseInt(values[this.rowCount * i + j]);
            }
         }
      } else {
         String[] lineNums = RequestSender.split(value, '*', 3);
         // Reads columnCount faces from three split values, so columnCount must be at most 3.
         this.reelFaces = new int[this.columnCount];
         for (int i = 0; i < this.columnCount; i++) {
            this.reelFaces[i] = Integer.parseInt(lineNums[i]);
         }
      }
   }

   /**
    * With toMenu true it returns to manual play with the play commands and default flash, rounds
    * and prompt values. With false it keeps automatic play running and shows pause and stop.
    */
   public void resetGame(boolean toMenu) {
      this.removeAllCommands();
      if (toMenu) {
         this.addPlayCommands();
         this.winFlashDelay = 125;
         this.autoRoundsLeft = 0;
         this.enteredRounds = 2;
         this.phase = 1;
         this.waiting = false;
         this.stopAfterRound = false;
      } else {
         this.addCommand(this.pauseCommand);
         this.addCommand(this.stopCommand);
      }
   }

   /**
    * Draws three values per column from symbolPool at indices 0 to 63, so each pool row needs at
    * least 64 entries.
    */
   public void shuffleBoard() {
      // gameType 1 leaves column 1 untouched.
      if (this.gameType == 1) {
         for (int i = 0; i < this.columnCount; i++) {
            if (i != 1) {
               int topSlot = Math.abs(this.random.nextInt() % 64);
               int middleSlot = Math.abs(this.random.nextInt() % 64);
               int bottomSlot = Math.abs(this.random.nextInt() % 64);
               this.boardValues[i][0] = this.symbolPool[i][topSlot];
               this.boardValues[i][1] = this.symbolPool[i][middleSlot];
               this.boardValues[i][2] = this.symbolPool[i][bottomSlot];
               // Redraws the top value until it differs from the middle value and from the shown
               // bottom symbol.
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][0] == this.shownSymbols[i][2]) {
                  int retry = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][0] = this.symbolPool[i][retry];
               }
               // Redraws the bottom value until it differs from both values above.
               while (this.boardValues[i][2] == this.boardValues[i][0] || this.boardValues[i][2] == this.boardValues[i][1]) {
                  int retry = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][2] = this.symbolPool[i][retry];
               }
            }
         }
      } else {
         for (int i = 0; i < this.columnCount; i++) {
            int topSlot = Math.abs(this.random.nextInt() % 64);
            int middleSlot = Math.abs(this.random.nextInt() % 64);
            int bottomSlot = Math.abs(this.random.nextInt() % 64);
            this.boardValues[i][0] = this.symbolPool[i][topSlot];
            this.boardValues[i][1] = this.symbolPool[i][middleSlot];
            this.boardValues[i][2] = this.symbolPool[i][bottomSlot];
            // Game 13 allows repeated values in a column.
            if (this.gameType != 13) {
               // redraw until the three values in the column differ
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][1] == this.boardValues[i][2] || this.boardValues[i][0] == this.boardValues[i][2]) {
                  int retryTop = Math.abs(this.random.nextInt() % 64);
                  int retryMiddle = Math.abs(this.random.nextInt() % 64);
                  int retryBottom = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][0] = this.symbolPool[i][retryTop];
                  this.boardValues[i][1] = this.symbolPool[i][retryMiddle];
                  this.boardValues[i][2] = this.symbolPool[i][retryBottom];
               }
            }
         }
      }
   }

  /**
   * Rolls new symbols into nextSymbols for the reel games, or cover faces or hidden symbols for
   * game 13. With keepPrevious set, the reel games first copy nextSymbols into shownSymbols, and
   * each new value is then drawn again until it differs from the column's shown symbols and from
   * those above it. Each retry loop needs the column's pool to hold a value outside the excluded
   * ones, or it never ends.
   */
  public void randomizeValues(boolean keepPrevious, int startIndex) {
    switch(gameType) {
      case 1:
      case 12:
      case 14:
      case 15:
        // Keep the previous values if they exist
        if (keepPrevious && shownSymbols[0] != null) {
          for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
              shownSymbols[i][j] = nextSymbols[i][j];
            }
          }
        }
        // Randomize new cell values from symbol pool
        for (int i = startIndex; i < columnCount; i++) {
          // nextInt() % 64 lies in -63..63, so abs gives 0..63, matching the 64-wide rows built by
          // buildSymbolPool.
          int topSlot = Math.abs(random.nextInt() % 64);
          int middleSlot = Math.abs(random.nextInt() % 64);
          int bottomSlot = Math.abs(random.nextInt() % 64);
          nextSymbols[i][0] = symbolPool[i][topSlot];
          nextSymbols[i][1] = symbolPool[i][middleSlot];
          nextSymbols[i][2] = symbolPool[i][bottomSlot];
          // Ensure nextSymbols differ from each other and from previous cell values
          while (nextSymbols[i][0] == shownSymbols[i][0] || nextSymbols[i][0] == shownSymbols[i][1] || nextSymbols[i][0] == shownSymbols[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            nextSymbols[i][0] = symbolPool[i][retry];
          }
          while (nextSymbols[i][0] == nextSymbols[i][1] || nextSymbols[i][1] == shownSymbols[i][0] || nextSymbols[i][1] == shownSymbols[i][1] || nextSymbols[i][1] == shownSymbols[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            nextSymbols[i][1] = symbolPool[i][retry];
          }
          while (nextSymbols[i][2] == nextSymbols[i][0] || nextSymbols[i][2] == nextSymbols[i][1] || nextSymbols[i][2] == shownSymbols[i][0] || nextSymbols[i][2] == shownSymbols[i][1] || nextSymbols[i][2] == shownSymbols[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            nextSymbols[i][2] = symbolPool[i][retry];
          }
        }
        break;
      case 13:
        if(keepPrevious) {
          for(int i = 0; i < columnCount; i++) {
            // Game 13 treats the grid as square, columnCount by columnCount.
            for(int j = 0; j < columnCount; j++) {
              // abs(x % n) gives 0..n-1 here. symbolCount must be above 1 on the fallback path,
              // because at 1 the modulus is zero and throws ArithmeticException.
              if(coverFrameCount > 0) {
                coverFaces[i][j] = Math.abs(random.nextInt() % coverFrameCount);
              } else {
                coverFaces[i][j] = Math.abs(random.nextInt() % (symbolCount - 1));
              }
            }
          }
        } else {
          // Without keepPrevious, game 13 draws hidden symbols, excluding the last frame.
          for(int i = 0; i < columnCount; i++) {
            for(int j = 0; j < columnCount; j++) {
              nextSymbols[i][j] = Math.abs(random.nextInt() % (symbolCount - 1));
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Expands each column's weights into 64 slots, symbol c written weight times in order: weights
   * 10, 20 and 34 fill slots 0 to 9, 10 to 29 and 30 to 63. A column whose weights sum to more
   * than 64 overflows the row and throws; slots left over keep 0, which adds weight to symbol 0.
   */
  protected int[][] buildSymbolPool() {
    int[][] table = new int[columnCount][64];
    for (int col = 0; col < columnCount; col++) {
      int slot = 0;
      for (int colorIdx = 0; colorIdx < symbolCount; colorIdx++) {
        int count = 0;
        // gameType 1 takes its weights from the three-reel table.
        while (count < (gameType == 1 ? GameTables.threeReelWeights[col][colorIdx] : GameTables.reelWeights[col][colorIdx])) {
          table[col][slot] = colorIdx;
          count++;
          slot++;
        }
      }
    }
    return table;
  }

  /**
   * Builds the point lists for every segment. y grows downward. For example, boardY = 20 and
   * symbolHeight = 30 give centerY 34, upperY 66 and lowerY 98. In state 15, sign doubles the margin
   * offset of the straight lines.
   */
  protected void layoutSegments() {
      // Parallel lines are offset from the row centres by one band height plus 2.
      int margin = lineBandHeight + 2;
      int cellSpan = symbolHeight + 2;
      // centerY is the middle of the top row, upperY of the middle row and lowerY of the bottom
      // row.
      int centerY = boardY + (symbolHeight / 2) - 1;
      int upperY = centerY + cellSpan;
      int lowerY = upperY + cellSpan;
      // Game 15 doubles the offset of the parallel lines.
      int sign = (gameType == 15) ? 2 : 1;
      // Apexes of the V-shaped lines sit on the screen centre.
      int midX = screenWidth / 2;

      linePointsX = new int[lineCount][];
      linePointsY = new int[lineCount][];
      lineLabelY = new int[lineCount];

      // Any exception, such as a linePointCounts entry smaller than the points written, ends the loop
      // silently. Later segments are then left null and their lineLabelY left at 0.
      try {
        for (int seg = 0; seg < lineCount; seg++) {
          switch(gameType) {
            case 12:
            case 14:
            case 15:
              // linePointCounts[seg] must cover every point the case below writes: 2, 4, 5 or 6.
              linePointsX[seg] = new int[GameTables.linePointCounts[seg]];
              linePointsY[seg] = new int[GameTables.linePointCounts[seg]];

              switch(seg) {
                case 0:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = upperY;
                  linePointsX[seg][1] = frameRight - 1;
                  linePointsY[seg][1] = upperY;
                  break;
                case 1:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = centerY + sign * margin;
                  linePointsX[seg][1] = frameRight - 1;
                  linePointsY[seg][1] = centerY + sign * margin;
                  break;
                case 2:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = lowerY - sign * margin;
                  linePointsX[seg][1] = frameRight - 1;
                  linePointsY[seg][1] = lowerY - sign * margin;
                  break;
                case 3:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = centerY - sign * margin;
                  linePointsX[seg][1] = midX;
                  linePointsY[seg][1] = lowerY;
                  linePointsX[seg][2] = midX;
                  linePointsY[seg][2] = lowerY;
                  linePointsX[seg][3] = midX;
                  linePointsY[seg][3] = lowerY;
                  linePointsX[seg][4] = frameRight - 1;
                  linePointsY[seg][4] = centerY - sign * margin;
                  // Moves point 1 up and left and point 3 up and right one pixel at a time until
                  // both reach the end height. This gives 45-degree sides: with centerY 34, lowerY
                  // 98 and an offset of 12, they rise 76 px to y 22.
                  for (; linePointsY[seg][1] != linePointsY[seg][0] || linePointsY[seg][3] != linePointsY[seg][4]; linePointsY[seg][3]--) {
                    linePointsX[seg][1]--;
                    linePointsY[seg][1]--;
                    linePointsX[seg][3]++;
                  }
                  break;
                case 4:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = lowerY + sign * margin;
                  linePointsX[seg][1] = midX;
                  linePointsY[seg][1] = centerY;
                  linePointsX[seg][2] = midX;
                  linePointsY[seg][2] = centerY;
                  linePointsX[seg][3] = midX;
                  linePointsY[seg][3] = centerY;
                  linePointsX[seg][4] = frameRight - 1;
                  linePointsY[seg][4] = lowerY + sign * margin;
                  for (; linePointsY[seg][1] != linePointsY[seg][0] || linePointsY[seg][3] != linePointsY[seg][4]; linePointsY[seg][3]++) {
                    linePointsX[seg][1]--;
                    linePointsY[seg][1]++;
                    linePointsX[seg][3]++;
                  }
                  break;
                case 5:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = centerY;
                  linePointsX[seg][1] = midX;
                  linePointsY[seg][1] = upperY;
                  linePointsX[seg][2] = midX;
                  linePointsY[seg][2] = upperY;
                  linePointsX[seg][3] = midX;
                  linePointsY[seg][3] = upperY;
                  linePointsX[seg][4] = frameRight - 1;
                  linePointsY[seg][4] = centerY;
                  for (; linePointsY[seg][1] != linePointsY[seg][0] || linePointsY[seg][3] != linePointsY[seg][4]; linePointsY[seg][3]--) {
                    linePointsX[seg][1]--;
                    linePointsY[seg][1]--;
                    linePointsX[seg][3]++;
                  }
                  break;
                case 6:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = lowerY;
                  linePointsX[seg][1] = midX;
                  linePointsY[seg][1] = upperY;
                  linePointsX[seg][2] = midX;
                  linePointsY[seg][2] = upperY;
                  linePointsX[seg][3] = midX;
                  linePointsY[seg][3] = upperY;
                  linePointsX[seg][4] = frameRight - 1;
                  linePointsY[seg][4] = lowerY;
                  for (; linePointsY[seg][1] != linePointsY[seg][0] || linePointsY[seg][3] != linePointsY[seg][4]; linePointsY[seg][3]++) {
                    linePointsX[seg][1]--;
                    linePointsY[seg][1]++;
                    linePointsX[seg][3]++;
                  }
                  break;
                case 7:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = upperY - sign * margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth;
                  linePointsY[seg][1] = upperY - sign * margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth;
                  linePointsY[seg][2] = upperY - margin;
                  linePointsX[seg][3] = frameRight - symbolWidth;
                  linePointsY[seg][3] = upperY - margin;
                  // Steps both inner points up toward centerY, point 2 moving right and point 3
                  // left, until one reaches it.
                  for (; linePointsY[seg][2] != centerY && linePointsY[seg][3] != centerY; linePointsY[seg][3]--) {
                    linePointsX[seg][2]++;
                    linePointsY[seg][2]--;
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth;
                  linePointsY[seg][4] = upperY - sign * margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = upperY - sign * margin;
                  break;
                case 8:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = upperY + sign * margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth;
                  linePointsY[seg][1] = upperY + sign * margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth;
                  linePointsY[seg][2] = upperY + margin;
                  linePointsX[seg][3] = frameRight - symbolWidth;
                  linePointsY[seg][3] = upperY + margin;
                  for (; linePointsY[seg][2] != lowerY && linePointsY[seg][3] != lowerY; linePointsY[seg][3]++) {
                    linePointsX[seg][2]++;
                    linePointsY[seg][2]++;
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth;
                  linePointsY[seg][4] = upperY + sign * margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = upperY + sign * margin;
                  break;
                case 9:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = centerY - margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][1] = centerY - margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][2] = centerY - margin;
                  linePointsX[seg][3] = frameRight - symbolWidth / 2;
                  linePointsY[seg][3] = centerY - margin;
                  for (; linePointsY[seg][2] != upperY && linePointsY[seg][3] != upperY; linePointsY[seg][3]++) {
                    linePointsX[seg][2]++;
                    linePointsY[seg][2]++;
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth / 2;
                  linePointsY[seg][4] = centerY - margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = centerY - margin;
                  break;
                case 10:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = lowerY + margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][1] = lowerY + margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][2] = lowerY + margin;
                  linePointsX[seg][3] = frameRight - symbolWidth / 2;
                  linePointsY[seg][3] = lowerY + margin;
                  for (; linePointsY[seg][2] != upperY && linePointsY[seg][3] != upperY; linePointsY[seg][3]--) {
                    linePointsX[seg][2]++;
                    linePointsY[seg][2]--;
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth / 2;
                  linePointsY[seg][4] = lowerY + margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = lowerY + margin;
                  break;
                case 11:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = centerY + margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth + symbolWidth / 2;
                  linePointsY[seg][1] = centerY + margin;
                  linePointsX[seg][2] = frameRight - symbolWidth - symbolWidth / 2;
                  linePointsY[seg][2] = lowerY - margin;
                  linePointsX[seg][3] = frameRight - 1;
                  linePointsY[seg][3] = lowerY - margin;
                  break;
                case 12:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = lowerY - margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth + symbolWidth / 2;
                  linePointsY[seg][1] = lowerY - margin;
                  linePointsX[seg][2] = frameRight - symbolWidth - symbolWidth / 2;
                  linePointsY[seg][2] = centerY + margin;
                  linePointsX[seg][3] = frameRight - 1;
                  linePointsY[seg][3] = centerY + margin;
                  break;
                case 13:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = upperY - margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][1] = upperY - margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][2] = upperY - margin;
                  linePointsX[seg][3] = frameRight - symbolWidth / 2;
                  linePointsY[seg][3] = upperY + margin;
                  // Point 2 runs down to the bottom row, moving right one pixel per row.
                  for (; linePointsY[seg][2] != lowerY; linePointsY[seg][2]++) {
                    linePointsX[seg][2]++;
                  }
                  for (; linePointsY[seg][3] != centerY; linePointsY[seg][3]--) {
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth / 2;
                  linePointsY[seg][4] = upperY + margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = upperY + margin;
                  break;
                case 14:
                  linePointsX[seg][0] = frameLeft;
                  linePointsY[seg][0] = upperY + margin;
                  linePointsX[seg][1] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][1] = upperY + margin;
                  linePointsX[seg][2] = frameLeft + symbolWidth / 2;
                  linePointsY[seg][2] = upperY + margin;
                  linePointsX[seg][3] = frameRight - symbolWidth / 2;
                  linePointsY[seg][3] = upperY - margin;
                  for (; linePointsY[seg][2] != centerY; linePointsY[seg][2]--) {
                    linePointsX[seg][2]++;
                  }
                  for (; linePointsY[seg][3] != lowerY; linePointsY[seg][3]++) {
                    linePointsX[seg][3]--;
                  }
                  linePointsX[seg][4] = frameRight - symbolWidth / 2;
                  linePointsY[seg][4] = upperY - margin;
                  linePointsX[seg][5] = frameRight - 1;
                  linePointsY[seg][5] = upperY - margin;
                  break;
              }

              // The line's label is centred on the height of its first point.
              lineLabelY[seg] = linePointsY[seg][0] - lineBandHeight / 2;
              break;
            case 13:
              // Every game 13 line is a single two-point segment across the grid.
              linePointsX[seg] = new int[2];
              linePointsY[seg] = new int[2];

              // Spans the whole grid from its left x to its right x and from the bottom of the
              // bottom row up to the top of the top row.
              int startX = cellXs[0];
              int endX = cellXs[0] + columnCount * symbolWidth;
              int startY = cellYs[0] + columnCount * symbolHeight;
              int endY = cellYs[0];
              int halfDigit = lineMarkerWidth / 2;
              int halfOffset = (lineStripHeight / 2) - 1;

              switch(seg) {
                case 0:
                  linePointsX[seg][0] = startX;
                  linePointsY[seg][0] = markerYs[2] + halfDigit;
                  linePointsX[seg][1] = endX;
                  linePointsY[seg][1] = markerYs[2] + halfDigit;
                  break;
                case 1:
                  linePointsX[seg][0] = startX;
                  linePointsY[seg][0] = markerYs[3] + halfDigit;
                  linePointsX[seg][1] = endX;
                  linePointsY[seg][1] = markerYs[3] + halfDigit;
                  break;
                case 2:
                  linePointsX[seg][0] = startX;
                  linePointsY[seg][0] = markerYs[1] + halfDigit;
                  linePointsX[seg][1] = endX;
                  linePointsY[seg][1] = markerYs[1] + halfDigit;
                  break;
                case 3:
                  linePointsX[seg][0] = startX;
                  linePointsY[seg][0] = endY;
                  linePointsX[seg][1] = endX;
                  linePointsY[seg][1] = startY;
                  break;
                case 4:
                  linePointsX[seg][0] = startX;
                  linePointsY[seg][0] = startY;
                  linePointsX[seg][1] = endX;
                  linePointsY[seg][1] = endY;
                  break;
                case 5:
                  linePointsX[seg][0] = markerXs[1] + halfOffset;
                  linePointsY[seg][0] = startY;
                  linePointsX[seg][1] = markerXs[1] + halfOffset;
                  linePointsY[seg][1] = endY;
                  break;
                case 6:
                  linePointsX[seg][0] = markerXs[2] + halfOffset;
                  linePointsY[seg][0] = startY;
                  linePointsX[seg][1] = markerXs[2] + halfOffset;
                  linePointsY[seg][1] = endY;
                  break;
                case 7:
                  linePointsX[seg][0] = markerXs[3] + halfOffset;
                  linePointsY[seg][0] = startY;
                  linePointsX[seg][1] = markerXs[3] + halfOffset;
                  linePointsY[seg][1] = endY;
                  break;
              }
          }
        }
      } catch(Exception ex) {
      }
  }

  /**
   * Draws a polyline thickness pixels wide by repeating it with offsets from -(thickness/2 - 1)
   * upward. Pieces that are not vertical are moved down, vertical ones right; thickness 4 gives
   * offsets -1 to 2. With drawAll set only the given segment is drawn, with a label when drawLabel
   * is set and labelValue is nonzero.
   */
  protected void drawSegment(Graphics g, int segment, int thickness, boolean drawAll, boolean drawLabel, int labelValue) {
    int drawX = 0;
    int drawY = 0;
    int textWidth = 0;
    int midY = 0;
    int dy = 0;
    int start = dy - (thickness / 2 - 1);
    int end = start + thickness;

    if(drawAll) {
      for(int i = start; i < end; i++) {
        int oldColor = g.getColor();
        g.setColor(lineColors[segment]);
        for(int j = 0; j < pointCounts[segment] - 1; j++) {
          // Zero-length pieces are skipped.
          if(linePointsX[segment][j] != linePointsX[segment][j + 1]) {
            g.drawLine(linePointsX[segment][j],     linePointsY[segment][j]     + i,
                       linePointsX[segment][j + 1], linePointsY[segment][j + 1] + i);
          } else if(linePointsY[segment][j] != linePointsY[segment][j + 1]) {
            g.drawLine(linePointsX[segment][j]     + i, linePointsY[segment][j],
                       linePointsX[segment][j + 1] + i, linePointsY[segment][j + 1]);
          }
        }
        if(drawLabel && labelValue != 0) {
          // The label uses the small digits unless borrowed digits and box frames are both in use.
          Image labelImage = this.images[11];
          int[] widths = null;
          if(this.chipStyleDigits && this.hasBoxFrame) {
            labelImage = this.smallDigitsImage;
            widths = this.smallDigitWidths;
          }
          // Measures the label first so that it can be centred.
          textWidth = this.app.canvas.drawNumberField(g, labelValue, 4, 0, 0, true, true, false, labelImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
          switch(this.gameType) {
            case 12:
            case 14:
            case 15:
              // On the reel games the label is centred on the screen at the height of the line's
              // middle point; with 5 points that is point 2.
              drawX = this.screenWidth / 2 - textWidth / 2;
              drawY = linePointsY[segment][pointCounts[segment] / 2] - this.images[11].getHeight() / 2;
              break;
            case 13:
              // Game 13 centres the label on the midpoint of its two points.
              if(linePointsX[segment][0] != linePointsX[segment][1]) {
                drawX = Math.min(linePointsX[segment][1], linePointsX[segment][0])
                        + Math.abs(linePointsX[segment][1] - linePointsX[segment][0]) / 2;
              } else {
                drawX = linePointsX[segment][0];
              }
              if(segment == 5) {
                if(textWidth + 4 > this.symbolWidth - this.lineMarkerWidth / 2) {
                  drawX = drawX - this.symbolWidth / 2 + this.lineMarkerWidth / 2 + 2;
                }
              } else {
                drawX -= textWidth / 2;
              }
              if(linePointsY[segment][0] != linePointsY[segment][1]) {
                midY = Math.min(linePointsY[segment][1], linePointsY[segment][0])
                            + Math.abs(linePointsY[segment][1] - linePointsY[segment][0]) / 2;
              } else {
                midY = linePointsY[segment][0];
              }
              drawY = midY - this.images[11].getHeight() / 2;
              break;
          }
          // A filled box framed in the line's colour is drawn behind the label.
          g.setColor(this.labelFillColor);
          g.fillRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          g.setColor(this.lineColors[segment]);
          g.drawRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          this.app.canvas.drawNumberField(g, labelValue, 4, drawX, drawY, false, true, false, labelImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
        }
        g.setColor(oldColor);
      }
    } else {
      // Without drawAll, segments 0 to segment are all drawn, with no labels.
      for(int seg = 0; seg < segment + 1; seg++) {
        for(int i = start; i < end; i++) {
          int oldColor = g.getColor();
          g.setColor(this.lineColors[seg]);
          for(int j = 0; j < pointCounts[seg] - 1; j++) {
            if(linePointsX[seg][j] != linePointsX[seg][j + 1]) {
              g.drawLine(linePointsX[seg][j],     linePointsY[seg][j]     + i,
                         linePointsX[seg][j + 1], linePointsY[seg][j + 1] + i);
            } else if(linePointsY[seg][j] != linePointsY[seg][j + 1]) {
              g.drawLine(linePointsX[seg][j]     + i, linePointsY[seg][j],
                         linePointsX[seg][j + 1] + i, linePointsY[seg][j + 1]);
            }
          }
          g.setColor(oldColor);
        }
      }
    }
  }

  /**
   * Puts markers beside every segment after lastLineIndex.
   */
  public void drawMarkers(Graphics g) {
    for(int i = this.lastLineIndex + 1; i < lineCount; i++) {
      if(this.gameType == 15) {
        // Game 15 puts a single marker on the right strip at the height of the line's last point.
        g.drawImage(this.images[20], this.rightStripX, linePointsY[i][linePointsY[i].length - 1], Graphics.VCENTER | Graphics.LEFT);
      } else {
        // The slot comes from order, not from the segment index. For example, i = 0 maps to slot
        // 4, so with lineBandHeight 10 the marker sits at boardY + 48.
        g.drawImage(this.images[20], this.leftStripX,  this.boardY + this.order[i] * (2 + this.lineBandHeight), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[20], this.rightStripX, this.boardY + this.order[i] * (2 + this.lineBandHeight), Graphics.TOP | Graphics.LEFT);
      }
    }
  }

    /**
     * Outlines the winning cells of the line selected by winIndex and draws that line with its win
     * amount as the label; paint calls it during phase 7. gameType 1 outlines the winning reels
     * instead, and game 13 may draw the bonus box.
     */
    public void drawWinHighlight(Graphics g) {
        switch (gameType) {
            case 1: {
                // Reads winTexts[0] to [2] whatever columnCount is, so winTexts needs at least
                // three entries.
                if (winTexts[0].equals("1") || winTexts[1].equals("1") || winTexts[2].equals("1")) {
                    // winOutlineColor shows for the first 4 of every 16 ticks and winOutlineAltColor for the other 12.
                    // colorFlashTick 18 gives 18 % 16 / 4 = 0, so winOutlineColor.
                    if (colorFlashTick % 16 / 4 == 0) {
                        g.setColor(winOutlineColor);
                    } else {
                        g.setColor(winOutlineAltColor);
                    }
                    for (int i = 0; i < columnCount; ++i) {
                        if (!winTexts[i].equals("1")) continue;
                        g.drawRect(boardX + i * columnSpacing + cellGap, boardY + rowSpacing, symbolWidth - 1, symbolHeight - 1);
                        g.drawRect(boardX + i * columnSpacing + cellGap + 1, boardY + rowSpacing + 1, symbolWidth - 3, symbolHeight - 3);
                    }
                }
                break;
            }
            case 12: 
            case 14: 
            case 15: {
                // Step between reel columns, including both gaps.
                int i = columnSpacing + cellGap;
                if (winLines.length > 0 && winColumns.length > 0) {
                    if (colorFlashTick % 16 / 4 == 0) {
                        g.setColor(winOutlineColor);
                    } else {
                        g.setColor(winOutlineAltColor);
                    }
                    for (int j = 0; j < columnCount; ++j) {
                        if (winColumns[winIndex][j] != 1) continue;
                        if (showAnimation) {
                            // GameTables.lineRows5x3 gives the row a line passes through in each
                            // column.
                            int row = GameTables.lineRows5x3[winLines[winIndex]][j];
                            // A winning cell showing symbol 10 is drawn from the animation strip
                            // at symbolAnimFrame.
                            if (boardValues[j][row] == 10 && images[5] != null) {
                                MenuCanvas.drawImageClipped(g, images[5], boardX + boardOffsetX + j * i, boardY + GameTables.lineRows5x3[winLines[winIndex]][j] * rowSpacing, symbolAnimFrame, 0, symbolWidth, symbolHeight, true);
                            }
                        }
                        g.drawRect(boardX + boardOffsetX + j * i, boardY + GameTables.lineRows5x3[winLines[winIndex]][j] * rowSpacing, symbolHeight - 1, symbolWidth + 2 * cellGap - 1);
                        g.drawRect(boardX + 1 + boardOffsetX + j * i, boardY + 1 + GameTables.lineRows5x3[winLines[winIndex]][j] * rowSpacing, symbolHeight - 3, symbolWidth + 2 * cellGap - 3);
                    }
                    // winTexts[winIndex] must parse as an integer. This case has no catch, so a
                    // NumberFormatException leaves paint.
                    this.drawSegment(g, winLines[winIndex], 4, true, true, Integer.parseInt(winTexts[winIndex]));
                }
                break;
            }
            case 13: {
                // Failures in this state, including a non-numeric winTexts entry, are swallowed
                // and only skip the rest of the highlight.
                try {
                    if (colorFlashTick % 16 / 4 == 0) {
                        g.setColor(winOutlineColor);
                    } else {
                        g.setColor(winOutlineAltColor);
                    }
                    // With no lines, only the final box is drawn, and only once bonusFlag is
                    // positive.
                    if (winLines == null) {
                        if (bonusFlag > 0) {
                            this.drawBonusCells(g);
                        }
                        break;
                    }
                    // winIndex equal to the line count means every line has been shown, so the
                    // box with the total follows.
                    if (bonusFlag > 0 && winIndex == winLines.length) {
                        this.drawBonusCells(g);
                        break;
                    }
                    if (winIndex < winLines.length) {
                        int i = 0;
                        // A line is drawn only if its index is below lineCount.
                        while (i < lineCount) {
                            if (i == winLines[winIndex]) {
                                for (int j = 0; j < columnCount; ++j) {
                                    // GameTables.lineColumns3x3 and lineRows3x3 give the column
                                    // and row of each of the line's three cells.
                                    g.drawRect(cellXs[GameTables.lineColumns3x3[winLines[winIndex]][j]], cellYs[GameTables.lineRows3x3[winLines[winIndex]][j]], symbolHeight, symbolWidth);
                                    g.drawRect(cellXs[GameTables.lineColumns3x3[winLines[winIndex]][j]] + 1, cellYs[GameTables.lineRows3x3[winLines[winIndex]][j]] + 1, symbolHeight - 2, symbolWidth - 2);
                                }
                            }
                            ++i;
                        }
                        this.drawSegment(g, winLines[winIndex], 4, true, true, Integer.parseInt(winTexts[winIndex]));
                    }
                }
                catch (Exception e) {
                    // empty catch block
                }
                break;
            }
        }
    }

    /**
     * Outlines the cells flagged in bonusCells, then draws bonusValue in a bordered box. bonusCells is
     * read row by row, index = row * columnCount + column, so it needs rowCount * columnCount
     * entries.
     */
    private void drawBonusCells(Graphics g) {
        int cell = 0;
        for (int j = 0; j < rowCount; ++j) {
            for (int k = 0; k < columnCount; ++k) {
                if (bonusCells[cell]) {
                    if (showAnimation && boardValues[j][k] == 9) {
                        MenuCanvas.drawImageClipped(g, images[5], cellXs[k], cellYs[j], symbolAnimFrame, 0, symbolWidth, symbolHeight, true);
                    }
                    g.drawRect(cellXs[k], cellYs[j], symbolHeight, symbolWidth);
                    g.drawRect(cellXs[k] + 1, cellYs[j] + 1, symbolHeight - 2, symbolWidth - 2);
                }
                ++cell;
            }
        }
        Image digitsImage = images[11];
        int[] widths = null;
        if (this.chipStyleDigits && this.hasBoxFrame) {
            digitsImage = this.smallDigitsImage;
            widths = this.smallDigitWidths;
        }
        // first call only measures the width of the value
        int textWidth = this.app.canvas.drawNumberField(g, this.bonusValue, 4, 0, 0, true, true, false, digitsImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
        // Centres the text between linePointsX[0][0] and linePointsX[0][1]: for 10 and 70 with
        // textWidth 20 this gives 10 + 30 - 10 = 30. linePointsY[0] does the same vertically.
        int textX = this.linePointsX[0][0] + (this.linePointsX[0][1] - this.linePointsX[0][0]) / 2 - textWidth / 2;
        // The height comes from images[11] even when smallDigitsImage is drawn.
        int textY = this.linePointsY[0][0] + (this.linePointsY[0][1] - this.linePointsY[0][0]) / 2 - this.images[11].getHeight() / 2;
        g.setColor(this.labelFillColor);
        g.fillRect(textX - 2, textY - 2, textWidth + 4, this.images[11].getHeight() + 4);
        g.setColor(this.borderColor);
        g.drawRect(textX - 2, textY - 2, textWidth + 4, this.images[11].getHeight() + 4);
        this.app.canvas.drawNumberField(g, this.bonusValue, 4, textX, textY, false, true, false, digitsImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
    }

    /**
     * Draws the menu panel as a square menuHeight pixels on a side at the bottom left, above the
     * soft-key bar, framed by three nested rectangles. Labels and the highlighted row appear only
     * once the panel is fully open.
     */
    public void drawMenuPanel(Graphics g, int foreground, int background) {
        int padding = 0;
        int oldColor = g.getColor();
        int height = 0;
        height = this.getHeight();
        if (this.menuHeight >= this.menuFullHeight) {
            // Spreads the space left after menuLabelCount - skippedMenuEntries labels over the gaps. With
            // menuHeight 60, font height 10, menuLabelCount 5 and skippedMenuEntries 1, padding is (60 - 40) /
            // 5 = 4 and menuRowHeight is 14. menuLabelCount + 1 must differ from skippedMenuEntries, or this divides
            // by zero.
            padding = (this.menuHeight - MenuCanvas.menuFontImage.getHeight() * (this.menuLabelCount - this.skippedMenuEntries)) / (this.menuLabelCount + 1 - this.skippedMenuEntries);
            this.menuRowHeight = MenuCanvas.menuFontImage.getHeight() + padding;
            if (this.shadeBackground) {
                MenuCanvas.drawRgbStrip(g, 0, 0, this.screenWidth, this.screenHeight, true, MenuCanvas.backgroundPixels);
            }
        }
        this.menuX = 2;
        int inset = 1;
        g.setColor(background);
        // The fill is inset by 2 px, inside the foreground and outer frames.
        g.fillRect(2 * inset, height - this.menuHeight - this.bottomMargin, this.menuHeight, this.menuHeight);
        g.setColor(foreground);
        g.drawRect(inset, height - this.menuHeight - this.bottomMargin - inset, this.menuHeight + 1, this.menuHeight + 1);
        g.setColor(-16777216);
        g.drawRect(0, height - this.menuHeight - this.bottomMargin - 2 * inset, this.menuHeight + 3, this.menuHeight + 3);
        if (this.menuHeight >= this.menuFullHeight) {
            int top = height - this.menuHeight - this.bottomMargin;
            g.setColor(foreground);
            // Highlights the row at menuIndex with the foreground colour.
            g.fillRect(this.menuX - 1, top + padding / 2 + this.menuIndex * this.menuRowHeight, this.menuHeight + 1, this.menuRowHeight);
            // One label is left out: index 2 in real-money mode, index 3 otherwise.
            int skipIndex = this.app.realMoney ? 2 : 3;
            int offsetY = -this.menuRowHeight;
            // Loops over one more label than there are rows, so that skipping one still leaves
            // every row filled.
            for (int i = 0; i < this.menuLabelCount + 1 - this.skippedMenuEntries; ++i) {
                if (i == skipIndex) continue;
                offsetY += this.menuRowHeight;
                MenuCanvas.drawGlyphText(g, this.menuLabels[i], this.menuX + 4, top + padding + offsetY, false, MenuCanvas.menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(oldColor);
    }

    public void drawBetChip(Graphics g) {
        // The chip's height is the strip's height.
        int height = this.images[6].getHeight();
        int sourceX = 0;
        int spacing = 1;
        // lineBetIndex is used as an index into app.betLevels.
        this.betChipValue = this.app.betLevels[this.lineBetIndex];
        boolean withDecimals = true;
        // Measures the value so it can be centred on the chip.
        int textWidth = this.app.canvas.drawNumberField(g, this.betChipValue, 5, 0, 0, true, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
        // With phase 9 the frame's source x is the sum of the earlier betChipFrameWidths, since the
        // strip holds frames of different widths. Widths 20, 24, 30 with betChipFrame 2 give sourceX 44.
        if (this.phase == 9) {
            for (int i = 0; i < this.betChipFrame; ++i) {
                sourceX += this.betChipFrameWidths[i];
            }
            MenuCanvas.drawImageClipped(g, this.images[6], this.betChipX - this.betChipFrameWidths[this.betChipFrame] / 2, this.betChipY - height / 2, sourceX, 0, this.betChipFrameWidths[this.betChipFrame], height, false);
            // The first call with betChipFirstFrame set only clears the flag. The number appears from
            // the next call onward, and only on frame 0.
            if (this.betChipFrame == 0 && !this.betChipFirstFrame) {
                this.app.canvas.drawNumberField(g, this.betChipValue, 5, this.betChipX - textWidth / 2, this.betChipY - this.images[23].getHeight() / 2, false, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
            } else if (this.betChipFirstFrame) {
                this.betChipFirstFrame = false;
            }
        } else {
            // Outside phase 9 the chip shows the strip's first frame, at the width of frame
            // betChipFrame, with the value.
            MenuCanvas.drawImageClipped(g, this.images[6], this.betChipX - this.betChipFrameWidths[this.betChipFrame] / 2, this.betChipY - height / 2, 0, 0, this.betChipFrameWidths[this.betChipFrame], height, false);
            this.app.canvas.drawNumberField(g, this.betChipValue, 5, this.betChipX - textWidth / 2, this.betChipY - this.images[23].getHeight() / 2, false, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
        }
    }

    /**
     * Draws the auto-play rounds dialog: the two-digit round count centred, with arrow buttons
     * either side whose pressed images follow the held keys.
     */
    public void drawAutoPlayPrompt(Graphics g) {
        int arrowWidth = this.images[21].getWidth();
        int arrowHeight = this.images[19].getHeight();
        // Measures "44" as a two-digit width for spacing the arrows.
        int digitsWidth = this.app.canvas.drawNumberField(g, 44, 4, 0, 0, true, false, false, this.images[11], this.images[9], 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
        // Pads to two digits: 5 shows as "05".
        String text = this.enteredRounds > 9 ? String.valueOf(this.enteredRounds) : "0" + String.valueOf(this.enteredRounds);
        int textWidth = this.app.canvas.drawNumberText(g, text, 3, 4, 0, 0, true, -1, Graphics.TOP | Graphics.LEFT, this.images[7], null, this.images[11], null, this.app.currencyIndex, 1);
        // drawDialog returns the top of its inner area; the extra argument reserves room for the
        // arrows.
        int top = MenuCanvas.drawDialog(g, TAP.stringTable[105], 1, 1, 1, -1, -1, this.screenWidth, this.screenHeight, this.images[19].getHeight() + 4, this.dialogInnerFromLast, false, this.frameColors, this.dialogFillColor, this.shadeBackground, MenuCanvas.backgroundPixels, null);
        int oldColor = g.getColor();
        int textX = this.screenWidth / 2 - (textWidth + 1) / 2;
        int textY = top + arrowHeight / 2 - this.images[11].getHeight() / 2;
        this.app.canvas.drawNumberText(g, text, 3, 4, textX, textY, false, -1, Graphics.TOP | Graphics.LEFT, this.images[7], null, this.images[11], null, this.app.currencyIndex, 1);
        // leftArrowX receives the left arrow's x and rightArrowX the right arrow's x. Both stay
        // in the fields after drawing.
        this.leftArrowX = this.screenWidth / 2 - digitsWidth - 1 - arrowWidth;
        this.rightArrowX = this.screenWidth / 2 + digitsWidth + 1;
        this.arrowY = top + 1;
        // images[21] holds two rows of arrows: row 0 is drawn on the right and row 1 on the left.
        MenuCanvas.drawImageClipped(g, this.images[21], this.rightArrowX, this.arrowY, 0, 0, arrowWidth, this.images[21].getHeight() / 2, true);
        MenuCanvas.drawImageClipped(g, this.images[21], this.leftArrowX, this.arrowY, 0, 1, arrowWidth, this.images[21].getHeight() / 2, true);
        if (this.upKeyHeld) {
            // The pressed images from images[19] cover the arrows while a key is held.
            MenuCanvas.drawImageClipped(g, this.images[19], this.rightArrowX, this.arrowY, 1, 0, arrowWidth, this.images[19].getHeight(), true);
        }
        if (this.downKeyHeld) {
            MenuCanvas.drawImageClipped(g, this.images[19], this.leftArrowX, this.arrowY, 0, 0, arrowWidth, arrowHeight, true);
        }
        g.setColor(oldColor);
    }

    /**
     * Columns left of stoppedColumns have stopped and draw their stoppedSymbols frames; the rest roll.
     * reelScroll passes through three phases split at scrollDistance/3 and 2*scrollDistance/3. With scrollDistance 30,
     * the phases are up to 10, 11 to 19, and 20 onward. Subtracting the phase start restarts the
     * offset at 0 in each phase.
     */
    public void drawSpinningReels(Graphics g) {
        int firstStep = this.scrollDistance / 3;
        int secondStep = this.scrollDistance / 3 * 2;
        try {
            int i = 0;
            while (i < this.stoppedColumns) {
                int row = 0;
                while (row < this.rowCount) {
                    this.columnX = this.boardX + this.boardOffsetX + i * this.columnSpacing;
                    // Stopped rows sit symbolHeight + 2 apart, not rowSpacing apart.
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.symbolHeight * row + row * 2, this.stoppedSymbols[i][row], 0, this.symbolWidth, this.symbolHeight, true);
                    ++row;
                }
                ++i;
            }
            for (i = this.stoppedColumns; i < this.columnCount; ++i) {
                this.columnX = this.boardX + this.boardOffsetX + i * this.columnSpacing;
                // Each phase moves the column down one cell while a new symbol slides in from the
                // top: first nextSymbols[i][2], then nextSymbols[i][1], then nextSymbols[i][0]. After the last
                // phase the column reads nextSymbols[i][0], [1], [2] from top to bottom. Both
                // shownSymbols[i] and nextSymbols[i] need at least three entries.
                if (this.reelScroll <= firstStep) {
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.reelScroll, this.shownSymbols[i][0], 0, this.symbolWidth, this.symbolHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.rowSpacing + this.reelScroll, this.shownSymbols[i][1], 0, this.symbolWidth, this.symbolHeight, true);
                    // With the last argument false, drawImageClipped takes source coordinates in
                    // pixels, which is why the frame index is multiplied by symbolWidth. Only the
                    // bottom reelScroll pixels of the incoming symbol are shown, at the top of the
                    // board.
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY, this.nextSymbols[i][2] * this.symbolWidth, this.symbolHeight - this.reelScroll + 2, this.symbolWidth, this.reelScroll, false);
                    // The bottom symbol is drawn shorter by reelScroll so that it does not spill
                    // below the board.
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + 2 * this.rowSpacing + this.reelScroll, this.shownSymbols[i][2], 0, this.symbolWidth, this.symbolHeight - this.reelScroll, true);
                    continue;
                }
                if (this.reelScroll > firstStep && this.reelScroll < secondStep) {
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.reelScroll - firstStep, this.nextSymbols[i][2], 0, this.symbolWidth, this.symbolHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.rowSpacing + this.reelScroll - firstStep, this.shownSymbols[i][0], 0, this.symbolWidth, this.symbolHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY, this.nextSymbols[i][1] * this.symbolWidth, this.symbolHeight - this.reelScroll + firstStep + 2, this.symbolWidth, this.reelScroll, false);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + 2 * this.rowSpacing + this.reelScroll - firstStep, this.shownSymbols[i][1], 0, this.symbolWidth, this.symbolHeight - this.reelScroll + firstStep, true);
                    continue;
                }
                // Values of reelScroll equal to the phase boundaries draw nothing for this column.
                if (this.reelScroll < secondStep) continue;
                MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.reelScroll - secondStep, this.nextSymbols[i][1], 0, this.symbolWidth, this.symbolHeight, true);
                MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + this.rowSpacing + this.reelScroll - secondStep, this.nextSymbols[i][2], 0, this.symbolWidth, this.symbolHeight, true);
                MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY, this.nextSymbols[i][0] * this.symbolWidth, this.symbolHeight - this.reelScroll + secondStep + 2, this.symbolWidth, this.reelScroll, false);
                MenuCanvas.drawImageClipped(g, this.images[1], this.columnX + this.cellGap, this.boardY + 2 * this.rowSpacing + this.reelScroll - secondStep, this.shownSymbols[i][0], 0, this.symbolWidth, this.symbolHeight - this.reelScroll + secondStep, true);
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Draws one payout page. Table pages show one symbol per column with the GameTables.payTable
     * values in rows labelled from images[18]; the last specialSymbols pages show a symbol with
     * wrapped text from TAP.stringTable[109] onward.
     */
    protected void drawPayoutTable(Graphics g) {
        int oldColor = g.getColor();
        int entryCount = this.symbolCount - this.specialSymbols;
        int cellMax = 0;
        // The column width fits the widest pay value and at least one symbol.
        for (int i = 0; i < entryCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                cellMax = Math.max(cellMax, this.app.canvas.drawNumberField(g, GameTables.payTable[i][j], 4, 0, 0, true, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true));
            }
        }
        cellMax = Math.max(cellMax, this.symbolWidth);
        // frameColors.length counts as border thickness on each side, since MenuCanvas.drawBorder
        // draws the panel with these frameColors.
        int tableWidth = 2 * this.frameColors.length + cellMax + 3 + this.labelFontWidths[0] + this.labelFontWidths[this.labelFontWidths.length - 1] + 2;
        int tableHeight = 2 * this.frameColors.length + this.symbolHeight + 2 + 5 * (this.images[18].getHeight() + 3);
        int columns = 0;
        int sourceX = this.labelFontWidths[0];
        g.setColor(this.frameColors[0]);
        // The starting width already holds one column; columns are added until the table is wider
        // than the screen, then the last is dropped. Starting at 100 with cellMax 40, the width
        // runs 143, 186, 229, 272, so there are 4 columns and innerWidth is 229.
        while (tableWidth < this.screenWidth) {
            ++columns;
            tableWidth += cellMax + 3;
        }
        int innerWidth = tableWidth - (cellMax + 3);
        // payoutPageCount is cached while it is non-zero and is recomputed only after something sets
        // it back to 0. The value is ceil(entryCount / columns) table pages plus specialSymbols text
        // pages: 10 entries in 4 columns with 2 header rows gives 3 + 2 = 5. If columns is 0, the
        // modulo throws ArithmeticException, and nothing here catches it.
        if (this.payoutPageCount == 0) {
            if (entryCount % columns == 0) {
                this.payoutPageCount = entryCount / columns + this.specialSymbols;
            } else {
                this.payoutPageCount = entryCount / columns + 1 + this.specialSymbols;
            }
        }
        int[] rowCenters = new int[this.labelFontWidths.length - 1];
        int[] columnCenters = new int[columns];
        Vector lines = new Vector();
        // Centres the table, with its top fixed just below the title image at y 97.
        int left = this.screenWidth / 2 - innerWidth / 2;
        int top = 97 + this.images[15].getHeight() + 2;
        g.drawImage(this.images[15], this.screenWidth / 2 - this.images[15].getWidth() / 2, 97, Graphics.TOP | Graphics.LEFT);
        // Pages past the table pages show text instead. entry counts from 0 at the first text
        // page: payoutPageCount 5, specialSymbols 2 and payoutPage 3 give entry 0 and strings[109].
        if (this.payoutPage + this.specialSymbols >= this.payoutPageCount) {
            int boxX = left;
            int textWidth = innerWidth - 2 * this.frameColors.length - 4;
            int entry = this.specialSymbols - (this.payoutPageCount - this.payoutPage);
            MenuCanvas.wrapText(g, TAP.stringTable[109 + entry], lines, textWidth, 1, null, null);
            int boxHeight = tableHeight;
            // The text box grows to fit the wrapped lines under the symbol.
            int minHeight = 2 * this.frameColors.length + 4 + this.symbolHeight + lines.size() * (MenuCanvas.menuFontImage.getHeight() + 1);
            if (boxHeight < minHeight) {
                boxHeight = minHeight;
            }
            MenuCanvas.drawBorder(g, boxX, top, innerWidth, boxHeight, this.frameColors, true, true, this.dialogFillColor);
            // Text pages show the special symbols, which follow the table entries in the strip.
            MenuCanvas.drawImageClipped(g, this.images[1], this.screenWidth / 2 - cellMax / 2, top + this.frameColors.length + 1, entry + entryCount, 0, this.symbolWidth, this.symbolHeight, true);
            int lineY = top + this.frameColors.length + 2 + this.symbolHeight;
            if (lines.size() > 0) {
                for (int i = 0; i < lines.size(); ++i) {
                    MenuCanvas.drawGlyphText(g, lines.elementAt(i).toString(), boxX + this.frameColors.length + 1, lineY, false, MenuCanvas.menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    lineY += MenuCanvas.menuFontImage.getHeight() + 1;
                }
            }
        } else {
            MenuCanvas.drawBorder(g, left, top, innerWidth, tableHeight, this.frameColors, true, true, this.dialogFillColor);
            // The first column starts after the frame and the label column.
            int lineX = left + this.frameColors.length + this.labelFontWidths[0] + this.labelFontWidths[this.labelFontWidths.length / 2] + 2;
            int rowY = top + this.frameColors.length + this.symbolHeight + 2;
            int col = 0;
            while (col < columns) {
                columnCenters[col] = lineX;
                g.drawLine(lineX, top, lineX, top + tableHeight);
                lineX += 2;
                // Column col on page payoutPage shows entry col + columns * payoutPage; cells past
                // entryCount stay empty on the last page.
                if (col + columns * this.payoutPage < entryCount) {
                    MenuCanvas.drawImageClipped(g, this.images[1], lineX + cellMax / 2 - this.symbolWidth / 2, top + this.frameColors.length + 1, col + columns * this.payoutPage, 0, this.symbolWidth, this.symbolHeight, true);
                }
                lineX += cellMax;
                // Each column centre is the midpoint of its span, used to centre the values.
                columnCenters[col] = columnCenters[col] + (++lineX - columnCenters[col]) / 2;
                ++col;
            }
            int labelX = left + this.frameColors.length + 1;
            int row = 1;
            while (row < this.labelFontWidths.length) {
                // Each row is separated by a line and gets a centre for its values.
                rowCenters[row - 1] = rowY;
                g.drawLine(left, rowY, left + innerWidth - 1, rowY);
                rowY += 2;
                // Every row label starts with the same first labelFontWidths[0] pixels of images[18],
                // followed by that row's own slice. sourceX walks along the strip, so row order
                // must match the order in the strip.
                MenuCanvas.drawImageClipped(g, this.images[18], labelX, rowY, 0, 0, this.labelFontWidths[0], this.images[18].getHeight(), false);
                MenuCanvas.drawImageClipped(g, this.images[18], labelX + this.labelFontWidths[0], rowY, sourceX, 0, this.labelFontWidths[row], this.images[18].getHeight(), false);
                sourceX += this.labelFontWidths[row];
                rowY += this.images[18].getHeight();
                rowY++;
                rowCenters[row - 1] += (rowY - rowCenters[row - 1]) / 2;
                ++row;
            }
            int column = 0;
            while (column < columns) {
                int line = 1;
                while (line < this.labelFontWidths.length) {
                    if (column + columns * this.payoutPage < entryCount) {
                        // Each value is measured, then drawn centred in its cell.
                        int textWidth = this.app.canvas.drawNumberField(g, GameTables.payTable[column + columns * this.payoutPage][line - 1], 4, columnCenters[column], rowCenters[line - 1], true, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
                        this.app.canvas.drawNumberField(g, GameTables.payTable[column + columns * this.payoutPage][line - 1], 4, columnCenters[column] - textWidth / 2, rowCenters[line - 1] - this.images[11].getHeight() / 2, false, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
                    }
                    ++line;
                }
                ++column;
            }
        }
        g.setColor(oldColor);
    }

    /**
     * amount is in hundredths: 1234 gives "12.34" and 5 gives "0.05". With showCurrency set,
     * currencySymbol is prepended; a null currencySymbol appends "null".
     */
    public String formatDecimal(int amount, boolean showCurrency) {
        StringBuffer text = new StringBuffer();
        // Example: 1234 gives whole 12, tenths 3 and hundredths 4.
        int whole = amount / 100;
        int hundredths = amount % 10;
        int tenths = amount / 10 % 10;
        if (showCurrency) {
            text.append(this.currencySymbol);
        }
        text.append(whole + "." + tenths + "" + hundredths);
        return text.toString();
    }

    /**
     * Empty rather than null: states 12, 14 and 15 read winLines.length, so null would throw
     * there. An empty array makes them draw nothing.
     */
    public void clearWinLines() {
        try {
            this.winLines = new int[0];
        }
        catch (Exception e) {
            // empty catch block
        }
    }

  /**
   * Reads a stored skin. In order: a skipped byte, the level, a version header, gameType, a
   * skipped block, symbol and cover counts, the chip digit style, image lengths followed by the
   * image bytes, colours and width tables, three optional offsets, a block for the game type, and
   * for versioned skins a tail of layout fields. Every field is read in sequence, so each one must
   * be present for the fields after it to line up.
   */
  protected void loadSkin(byte[] skinData)
  {
    try
    {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(skinData);
    DataInputStream in = new DataInputStream(byteStream);
    try
    {
      // The first byte is read only to keep the stream aligned.
      in.readByte();

      this.level = in.readByte();
      int missingLengths = 0;
      int builtInColumnWidths = 0;
      int builtInDigitWidths = 0;
      int legacy = 0;

      String header = in.readUTF();
      if (header.startsWith("skinVersion:"))
      {
        // The version is parsed from the fourteenth character, so "skinVersion: 2" parses "2"; the
        // value is discarded.
        Integer.parseInt(header.substring(13));
      }
      else
      {
        // skin data without a version header
        legacy = 1;
        // legacy stays set for the rest of this method.
        missingLengths = 4;
      }
      this.gameType = in.readByte();

      // A block whose length is checked against the bytes left, then read and ignored.
      byte[] skipped = allocate(in.readInt(), byteStream);
      MenuCanvas.readFully(skipped, in);
      byte storedSymbolCount = in.readByte();
      // A count of 0 or less falls back to the built-in symbol count for the type.
      if (storedSymbolCount > 0) {
        this.symbolCount = storedSymbolCount;
      } else {
        switch (this.gameType)
        {
        case 1:
          this.symbolCount = 6;

          break;
        case 12:
        case 14:
        case 15:
          this.symbolCount = 13;

          break;
        case 13:
          this.symbolCount = 11;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11: } }
      this.coverFrameCount = in.readByte();

      this.chipStyleDigits = in.readBoolean();
      this.chipStyle = in.readByte();

      // 18 image slots for gameType 1, 26 for the others, less the four missing from headerless
      // skins.
      int imageCount = (this.gameType == 1 ? 18 : 26) - missingLengths;

      int[] imageLengths = new int[imageCount];

      // Headerless skins get two extra slots, so 22 and 23 exist for the chip images loaded from
      // resources just below.
      this.images = new Image[imageCount + (legacy != 0 ? 2 : 0)];
      switch (this.gameType)
      {
      case 12:
      case 14:
      case 15:
        if (legacy == 0) break;
        this.images[22] = Image.createImage("/12coin.png");

        this.images[23] = Image.createImage("/12chipDigits.png");

        break;
      case 13:
        if (legacy == 0) break;
        this.images[22] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("coin.png").toString());

        this.images[23] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("chipDigits.png").toString());

        break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11: }
      // All lengths come first, followed by the image bytes in the same order.
      for (int slot = 0; slot < imageCount; slot++) {
        imageLengths[slot] = in.readInt();
      }
      for (int slot = 0; slot < imageCount; slot++) {
        // A zero length means the bundled resource for that slot; gameType 1 leaves such a slot
        // null.
        if (imageLengths[slot] == 0)
        {
          if (this.gameType == 1) continue;
          switch (slot)
          {
          case 0:
            this.images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("background.png").toString());
            break;
          case 1:
            this.images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("icons.png").toString());
            break;
          case 2:
            this.images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("arrowLeft.png").toString());
            break;
          case 3:
            this.images[3] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("arrowRight.png").toString());
            break;
          case 4:
            this.images[4] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("balance.png").toString());
            break;
          case 5:
            // No animation data turns symbol animation off.
            this.showAnimation = false;
            break;
          case 6:
            this.images[6] = Image.createImage("/chip.png");

            break;
          case 7:
            this.images[7] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("commandsFonts.png").toString());
            break;
          case 8:
            if (this.gameType == 13);
            this.images[8] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("currBig.png").toString());
            break;
          case 9:
            this.images[9] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("curr.png").toString());
            break;
          case 10:
            if (this.gameType == 13);
            // Headerless skins keep the built-in digit table; builtInDigitWidths stops the
            // stream's table from replacing it later.
            if (legacy != 0) {
              builtInDigitWidths = 1;
              this.app.canvas.digitWidths = (this.gameType == 13 ? MenuCanvas.digitWidths13 : MenuCanvas.digitWidths12);
            }
            this.images[10] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("digits.png").toString());

            break;
          case 11:
            this.images[11] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("digitsSmall.png").toString());

            break;
          case 12:
            this.images[12] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("lines.png").toString());

            break;
          case 13:
            this.images[13] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("commandsHighlightedFonts.png").toString());
            break;
          case 14:
            if ((this.gameType != 12) && (this.gameType != 14)) break;
            this.images[14] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("jackpot.png").toString());

            break;
          case 15:
            this.images[15] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("payoutTable.png").toString());

            break;
          case 16:
            this.images[16] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("reelsBottomFrame.png").toString());
            break;
          case 17:
            if (this.gameType == 13);
            this.images[17] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("totalWin.png").toString());
            break;
          case 18:
            switch (this.gameType)
            {
            case 12:
            case 14:
            case 15:
              if (legacy != 0) {
                builtInColumnWidths = 1;
                this.labelFontWidths = GameTables.digitWidths5x3;
              }

              // Games 12, 14 and 15 all use game 12's file.
              this.images[18] = Image.createImage("/12digitswithx.png");

              break;
            case 13:
              if (legacy != 0) {
                builtInColumnWidths = 1;
                this.labelFontWidths = GameTables.digitWidths3x3;
              }

              this.images[18] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("digitswithx.png").toString());
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: } break;
          case 19:
            this.images[19] = Image.createImage("/slot_btns_pressed.png");

            break;
          case 20:
            this.images[20] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("darkicon.png").toString());
            break;
          case 21:
            this.images[21] = Image.createImage("/slot_btns.png");

            break;
          case 22:
            // With the chip stack hidden, no coin image is loaded.
            if (this.hideChipStack)
              break;
            switch (this.gameType)
            {
            case 12:
            case 14:
            case 15:
              this.images[22] = Image.createImage("/12coin.png");

              break;
            case 13:
              this.images[22] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("coin.png").toString());
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: } break;
          case 23:
            switch (this.gameType)
            {
            case 12:
            case 14:
            case 15:
              this.images[23] = Image.createImage("/12chipDigits.png");

              break;
            case 13:
              this.images[23] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("chipDigits.png").toString());
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: } break;
          case 24:
            // flipped is read near the end of this stream, so this test and the hideChipStack test
            // above see the values held before this call.
            if (!this.flipped) break;
            try {
              this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameType == 13 ? 13 : 12).append("arrowUp.png").toString()); } catch (Exception e) {
              try { this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameType == 13 ? 12 : 13).append("arrowUp.png").toString());
              }
              catch (Exception fallbackError)
              {
              }
            }
            break;
          case 25:
            if (!this.flipped) break;
            try {
              this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameType == 13 ? 13 : 12).append("arrowDown.png").toString()); } catch (Exception e) {
              try { this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameType == 13 ? 12 : 13).append("arrowDown.png").toString());
              }
              catch (Exception fallbackError)
              {
              }
            }
            break;
          } } else { byte[] png = allocate(imageLengths[slot], byteStream);
          MenuCanvas.readFully(png, in);
          this.images[slot] = Image.createImage(png, 0, imageLengths[slot]);
        }
      }

      // Counts are single signed bytes, so each list holds at most 127 entries.
      byte lineColorCount = in.readByte();
      this.lineColors = new int[lineColorCount];
      for (int i = 0; i < lineColorCount; i++) {
        this.lineColors[i] = in.readInt();
      }

      // Six colours in fixed order: border, menu fill, the two win outlines, dialog fill and
      // shadow.
      this.borderColor = in.readInt();

      this.menuFillColor = in.readInt();

      this.winOutlineColor = in.readInt();

      this.winOutlineAltColor = in.readInt();

      this.dialogFillColor = in.readInt();

      this.shadowColor = in.readInt();

      this.hasBoxFrame = in.readBoolean();
      // Box frame colours follow only when the flag is set.
      if (this.hasBoxFrame) {
        byte bonusLevelCount = in.readByte();
        this.boxFrameColors = new int[bonusLevelCount];
        for (int i = 0; i < bonusLevelCount; i++) {
          this.boxFrameColors[i] = in.readInt();
        }
      }
      this.shadeBackground = in.readBoolean();
      // Only gameType 1 skins store the blinking flag.
      if (this.gameType == 1) {
        this.blinkingReels = in.readBoolean();
      }
      byte paletteSize = in.readByte();
      this.frameColors = new int[paletteSize];
      for (int i = 0; i < paletteSize; i++) {
        this.frameColors[i] = in.readInt();
      }
      // Width tables are written to the shared app canvas, replacing the ones used by the other
      // screens.
      byte tallWidthCount = in.readByte();
      this.app.canvas.tallWidths = new int[tallWidthCount];
      for (int i = 0; i < tallWidthCount; i++) {
        this.app.canvas.tallWidths[i] = in.readInt();
      }

      byte symbolWidthCount = in.readByte();
      this.app.canvas.smallDigitWidths = new int[symbolWidthCount];
      // A gameType 1 skin with no small digit widths uses game 12's table.
      if ((symbolWidthCount == 0) && (this.gameType == 1)) this.app.canvas.smallDigitWidths = MenuCanvas.smallDigitWidths12;
      for (int i = 0; i < symbolWidthCount; i++) {
        this.app.canvas.smallDigitWidths[i] = in.readInt();
      }
      byte digitWidthCount = in.readByte();
      // In legacy mode builtInDigitWidths is set when slot 10 loads, and the built-in digit table is
      // kept. The stream values are still read so later fields stay aligned.
      if (builtInDigitWidths == 0) this.app.canvas.digitWidths = new int[digitWidthCount];
      if ((digitWidthCount == 0) && (this.gameType == 1)) this.app.canvas.digitWidths = MenuCanvas.digitWidths12;
      for (int i = 0; i < digitWidthCount; i++) {
        int width = in.readInt();
        if (builtInDigitWidths == 0) { this.app.canvas.digitWidths[i] = width; }
      }
      byte capitalWidthCount = in.readByte();
      this.app.canvas.capitalWidths = new int[capitalWidthCount];
      for (int i = 0; i < capitalWidthCount; i++) {
        this.app.canvas.capitalWidths[i] = in.readInt();
      }
      // Glyph offsets are rebuilt once the capital widths are in place.
      this.app.canvas.buildOffsets();
      for (int i = 0; i < capitalWidthCount; i++);
      byte betChipFrameCount = in.readByte();
      this.betChipFrameWidths = new int[betChipFrameCount];
      for (int i = 0; i < betChipFrameCount; i++) {
        this.betChipFrameWidths[i] = in.readInt();
      }
      byte columnWidthCount = in.readByte();
      if (builtInColumnWidths == 0) this.labelFontWidths = new int[columnWidthCount];
      for (int i = 0; i < columnWidthCount; i++) {
        int width = in.readInt();
        if (builtInColumnWidths == 0) { this.labelFontWidths[i] = width; }
      }
      // Integer.MIN_VALUE in these three fields keeps the constructor's values.
      int value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.betChipOffsetY = value;
      }
      value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.leftArrowX = value;
      }
      value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.rightArrowX = value;
      }
      switch (this.gameType) {
      case 1:
        byte buttonCount = in.readByte();
        // gameType 1 layout: button x positions, then the fixed positions, in stream order.
        this.buttonXs = new int[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
          this.buttonXs[i] = in.readInt();
        }
        this.buttonRowY = in.readInt();
        this.sideMargin = in.readInt();
        this.winX = in.readInt();
        this.stakeX = in.readInt();
        this.balanceValueX = in.readInt();
        this.balanceY = in.readInt();
        this.reelGap = in.readInt();
        this.winMarkerY = in.readInt();
        this.reelY = in.readInt();
        this.valueRowY = in.readInt();
        this.chipStackY = in.readInt();
        this.buttonStripY = in.readInt();
        this.payoutImageY = in.readInt();
        this.upDownButtonOffset = in.readInt();
        break;
      case 15:
        // Game 15 stores its cell gap first and then shares the block of games 12 and 14.
        this.cellGap = in.readInt();
      case 12:
      case 14:
        this.jackpotY = in.readInt();
        // A new bonus board replaces the one built in the constructor.
        this.bonus = new PuzzleBoard(this);
        this.bonus.mode = in.readByte();
        int bonusImageCount = 0;
        this.bonus.initialIndex = in.readByte();
        // Bonus mode 0 uses three images; modes 1 to 3 use two.
        switch (this.bonus.mode) {
        case 0:
          bonusImageCount = 3;

          break;
        case 1:
          bonusImageCount = 2;

          break;
        case 2:
          bonusImageCount = 2;

          break;
        case 3:
          bonusImageCount = 2;
        case 4:
        }
        this.bonus.images = new Image[bonusImageCount];
        for (int i = 0; i < bonusImageCount; i++) {
          int length = in.readInt();
          // A zero length leaves that bonus image null.
          if (length > 0) {
            byte[] png = allocate(length, byteStream);
            MenuCanvas.readFully(png, in);
            this.bonus.images[i] = Image.createImage(png, 0, length);
          }
        }
        this.bonus.title = in.readUTF();

        String labels = in.readUTF();
        this.bonus.labels = RequestSender.split(labels, '_', 4);
        switch (this.bonus.mode) {
        case 0:
          byte sizeCount = in.readByte();
          this.bonus.sizes = new int[sizeCount];
          for (int i = 0; i < sizeCount; i++) {
            this.bonus.sizes[i] = in.readInt();
          }
          byte startXCount = in.readByte();
          this.bonus.startX = new int[startXCount];
          for (int i = 0; i < startXCount; i++) {
            this.bonus.startX[i] = in.readInt();
          }
          byte targetXCount = in.readByte();
          this.bonus.targetX = new int[targetXCount];
          for (int i = 0; i < targetXCount; i++) {
            this.bonus.targetX[i] = in.readInt();
          }
          byte targetYCount = in.readByte();
          this.bonus.targetY = new int[targetYCount];
          for (int i = 0; i < targetYCount; i++) {
            this.bonus.targetY[i] = in.readInt();
          }

          break;
        case 1:
          this.bonus.fillColor = in.readInt();

          this.bonus.outlineColor = in.readInt();

          this.bonus.diameter = in.readInt();

          byte offsetCount = in.readByte();
          this.bonus.offsetsX = new int[offsetCount];
          this.bonus.heights = new int[offsetCount];
          for (int i = 0; i < offsetCount; i++) {
            this.bonus.offsetsX[i] = in.readInt();
          }
          for (int i = 0; i < offsetCount; i++) {
            this.bonus.heights[i] = in.readInt();
          }
          byte itemWidthCount = in.readByte();
          this.bonus.itemWidths = new int[itemWidthCount];
          for (int i = 0; i < itemWidthCount; i++) {
            this.bonus.itemWidths[i] = in.readInt();
          }
          byte frameWidthCount = in.readByte();
          this.bonus.frameWidths = new int[frameWidthCount];
          for (int i = 0; i < frameWidthCount; i++) {
            this.bonus.frameWidths[i] = in.readInt();
          }
          // initialIndex picks a fixed shake offset for mode 1.
          switch (this.bonus.initialIndex) {
          case 0:
            this.bonus.shakeX = -7;
            this.bonus.shakeY = 7;

            break;
          case 1:
            this.bonus.shakeX = -5;
            this.bonus.shakeY = 7;

            break;
          case 2:
            this.bonus.shakeX = 0;
            this.bonus.shakeY = 7;

            break;
          case 3:
            this.bonus.shakeX = 5;
            this.bonus.shakeY = 7;

            break;
          case 4:
            this.bonus.shakeX = 7;
            this.bonus.shakeY = 7;
          case 5:
          }break;
        case 2:
          this.bonus.slideMax = in.readInt();

          this.bonus.lineOffsetY = in.readInt();

          this.bonus.slideStep = in.readInt();

          this.bonus.lineColor = in.readInt();

          byte bonusCellWidthCount = in.readByte();
          this.bonus.cellWidths = new int[bonusCellWidthCount];
          for (int i = 0; i < bonusCellWidthCount; i++) {
            this.bonus.cellWidths[i] = in.readInt();
          }
          byte overlayFrameCount = in.readByte();
          this.bonus.overlayFrameWidths = new int[overlayFrameCount];
          for (int i = 0; i < overlayFrameCount; i++) {
            this.bonus.overlayFrameWidths[i] = in.readInt();
          }
          byte lineCount = in.readByte();
          this.bonus.lineTops = new int[lineCount];
          for (int i = 0; i < lineCount; i++) {
            this.bonus.lineTops[i] = in.readInt();
          }
          this.bonus.lineXs = new int[lineCount];
          for (int i = 0; i < lineCount; i++) {
            this.bonus.lineXs[i] = in.readInt();
          }

          break;
        case 3:
          this.bonus.gridSize = in.readByte();
          byte slotCount = in.readByte();
          this.bonus.slotPositions = new int[slotCount][2];
          for (int i = 0; i < slotCount; i++) {
            this.bonus.slotPositions[i][0] = in.readInt();
          }
          for (int i = 0; i < slotCount; i++) {
            this.bonus.slotPositions[i][1] = in.readInt();
          }
          this.bonus.frameDelay = in.readInt();

          this.bonus.cellFrameCount = in.readInt();

          this.bonus.cycleFrames = in.readBoolean();
          // The index range is present only when cycleFrames is set, and the random range only when
          // its flag is set.
          if (this.bonus.cycleFrames) {
            this.bonus.minIndex = in.readByte();
            this.bonus.maxIndex = in.readByte();
          }
          this.bonus.randomDelayEnabled = in.readBoolean();
          if (this.bonus.randomDelayEnabled) {
            this.bonus.randomMin = in.readInt();
            this.bonus.randomRange = in.readInt();
          }
        }
      }if (legacy == 0) {
        try {
          this.hideChipStack = in.readBoolean();
          this.flipped = in.readBoolean();

          int color = in.readInt();
          // Integer.MIN_VALUE restores the default label fill.
          if (color != Integer.MIN_VALUE) this.labelFillColor = color; else {
            this.labelFillColor = -16740126;
          }
          this.chipStackX = in.readInt();

          this.chipStackY = in.readInt();

          this.betX = in.readInt();

          this.lineX = in.readInt();
          // The arrow heights are stored only for the vertical layout.
          if (this.flipped) {
            this.upArrowY = in.readInt();
            if (this.upArrowY == Integer.MIN_VALUE) this.upArrowY = (this.gameType == 13 ? 0 : 0);
            this.downArrowY = in.readInt();
            if (this.downArrowY == Integer.MIN_VALUE) this.downArrowY = (this.gameType == 13 ? 0 : 0);
          }
        }
        catch (EOFException e)
        {
          System.out.println("in EOFException!!!");
        }
      }
    } finally {
      // Both streams are closed even when reading failed.
      try {
        byteStream.close();
      }
      catch (Exception e) {
      }
      try {
        in.close();
      }
      catch (Exception e)
      {
      }
    }
    }
    catch (Throwable undeclared)
    {
      // Any Throwable, including checked stream errors, goes through TAP.rethrowUnchecked, so loadSkin declares
      // no exceptions.
      throw TAP.rethrowUnchecked(undeclared);
    }
  }

  /**
   * Throws EOFException for a negative length or one larger than the bytes left, before any array
   * is allocated.
   */
  private static byte[] allocate(int length, ByteArrayInputStream source) throws EOFException {
    if ((length < 0) || (length > source.available())) {
      throw new EOFException();
    }
    return new byte[length];
  }

  /**
   * Measures a number as wide as cents by drawing a string of 4s of the same length in measuring
   * mode, so 1234 measures as 4444. Style 3 uses the big digits, style 4 the small ones; any other
   * style returns 0.
   */
  public int measureNumber(Graphics g, int cents, int style, boolean withSymbol, int[] widths) {
    int width = 0;
    String text = String.valueOf(cents);
    StringBuffer placeholder = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      placeholder.append(4);
    }
    switch (style) {
    case 3:
      width = this.app.canvas.drawNumberField(g, Integer.parseInt(placeholder.toString()), style, 0, 0, true, true, (this.showCurrency) && (withSymbol), this.images[10], this.images[8], this.app.currencyIndex, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);

      break;
    case 4:
      width = this.app.canvas.drawNumberField(g, Integer.parseInt(placeholder.toString()), style, 0, 0, true, true, (this.showCurrency) && (withSymbol), this.images[11], this.images[9], this.app.currencyIndex, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
    case 5:
    }

    return width;
  }

  /**
   * Drops image references before leaving the screen, including the chip images for the reel and
   * grid games.
   */
  public void clearImages() {
    for (int i = 0; i < this.images.length; i++) {
      this.images[i] = null;
    }
    // Bonus images are released only in state 12, and button images only in
    // state 1.
    if (this.gameType == 12) {
      for (int i = 0; i < this.bonus.images.length; i++) {
        this.bonus.images[i] = null;
      }
    }
    else if (this.gameType == 1) {
      for (int i = 0; i < this.buttonImages.length; i++) {
        this.buttonImages[i] = null;
      }
    }
    if (this.gameType != 1) {
      this.images[22] = null;
      this.images[23] = null;
    }

    // The small digit and currency images are released only while chipStyleDigits.
    if (this.chipStyleDigits) {
      this.smallDigitsImage = null;
      this.currencyImage = null;
    }
  }

  /**
   * Returns the game to rest: clears the round flags, re-enters a running bonus at phase 12
   * keeping its selection, or otherwise goes to idle offering resume and stop if automatic rounds
   * remain. It ends by refreshing the app canvas and calling showError for the current screen.
   */
  public void reset() {
    // The release of the key that is held down at this point is dropped.
    this.ignoreNextRelease = true;
    this.waiting = false;
    this.count = 0;
    this.colorFlashTick = 0;
    this.totalFlashTick = 0;
    this.isReelStopping = false;
    if (this.bonus.running) {
      // re-enter the bonus state but keep the current selection
      int selected = this.bonus.selected;
      this.bonus.enterState(true);
      this.bonus.selected = selected;
      this.phase = 12;
    }
    else {
      this.phase = 1;
      this.showLines = true;
      if (this.autoRoundsLeft > 0) {
        this.removeAllCommands();
        this.addCommand(this.resumeCommand);
        this.addCommand(this.stopCommand);
      }
    }
    this.resultReceived = false;
    this.stoppedColumns = 0;
    this.app.canvas.refresh();
    this.app.showError(this.app.currentScreen, false);
  }

  /**
   * Leaves for another screen. Clearing active ends the run loop at its next check and blanks
   * paint; commands and images are then dropped before the app switches screens. Failures are
   * swallowed.
   */
  public void startLevel(int level) { try {
    this.active = false;
    this.ready = false;
    this.removeAllCommands();
    this.clearImages();
    this.app.canvas.commandBar.selectedIndex = -1;
    this.app.goToScreen( (byte) level);
  }
  catch (Exception e) {}
}

/**
 * Shows the pending message commands, if a message is set.
 */
protected void showMessage() {
  if (this.app.gameMessage.length() > 0) {
    // A message never interrupts spinning reels; it waits for idle.
    if (this.phase == 4) {
      return;
    }
    // The message takes over the soft keys and returns to idle.
    this.messageShown = true;
    this.menuKeysOnly = true;
    this.waiting = false;
    this.removeAllCommands();
    this.phase = 1;
    if (this.app.primaryCommand != null) {
      addCommand(this.app.primaryCommand);
      if (this.app.secondaryCommand != null) {
        addCommand(this.app.secondaryCommand);
      }

    }

  }
}

/**
 * Closes the message dialog and clears the app's pending message, text and commands so it is not
 * shown again, then restores the commands for the current play mode.
 */
protected void closeMessage() {
  this.messageShown = false;
  this.app.primaryCommand = null;
  this.app.secondaryCommand = null;
  this.app.pendingText = "";
  this.app.gameMessage = "";
  this.app.primaryAction = "";
  this.menuKeysOnly = false;
  this.autoPlayStopRequested = false;
  this.autoPlayStopRequested = false;
  this.phase = 1;
  this.removeAllCommands();
  // With an active bet, either the game restarts when more remains or resume and stop are offered;
  // without one, the menu commands return.
  if (this.autoRoundsLeft > 0) {
    if (this.stopAfterRound) {
      this.resetGame(true);
      this.autoPlayStopRequested = false;
    }
    else {
      this.addCommand(this.resumeCommand);
      this.addCommand(this.stopCommand);
    }

  }
  else {
    addPlayCommands();
  }

}
}
