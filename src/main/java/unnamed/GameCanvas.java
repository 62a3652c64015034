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
 * A full-screen canvas that paints the game from the state held in its fields. gameState2 picks
 * which screen paint draws.
 *
 * Canvas for the betting game. It draws the chip stack and routes key presses, key releases and
 * soft-key commands according to gameState2, betStep and the editable, cancelled and waiting
 * flags.
 *
 * Game screen whose run loop drives every animation on its own thread. betStep picks the current
 * phase and gameState2 picks the game variant (1, 12, 13, 14 or 15). Every phase ends with
 * continue, so a phase repeats until something changes betStep.
 *
 * Canvas that picks per-column cell values, lays out one polyline per segment index and draws
 * those lines, their labels and side markers. Behaviour branches on gameState2: 1, 12, 14 and 15
 * share the column-value path, and 13 uses a square columnCount by columnCount grid.
 *
 * Most methods only read fields and draw. The exceptions are drawCounter, which writes
 * currentLabel and drawForeground, and drawLevelNumber, which writes the arrow positions.
 * drawResultTable writes cursorLimit, and drawColumns writes cellX.
 *
 * Canvas that loads a skin from a byte blob and draws number fields with the loaded images.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    protected int seedA = 661247;
    protected int seedB = 2293538;
    protected int frameCounter = 0;
    protected int borderColor = 11493405;
    protected int accentColor = 1376256;
    protected int fillColor = -16740126;
    protected int shadowColor = -1006632960;
    protected int[] palette = GameTables.palette;
    protected int[] bonusLevels;
    protected int[] lineColors = {-1005939712, -1006567425, -989914369, -993022208, -989921280, -996736863, -1006624257,
            -992052196, -1000268544, -1006204706, -994791937, -1004938703, -1005419627, -989861778, -1000316832};
    public int tickRate;
    // canvas width
    public int screenWidth;
    public int selectedIndex = -1;
    // canvas height
    public int screenHeight;
    protected int[][] colorPool;
    public int yOffset = 0;
    protected Image[] images = new Image[26];
    protected Image[] buttonImages = new Image[5];
    private int m_curFrame = 1;
    private boolean m_bIsAdding = true;
    private boolean animating;
    private boolean[] buttonEnabled = new boolean[5];
    private int leftMargin;
    private int reelY;
    private int baseY2;
    private int altY;
    private int reelX;
    private int barY;
    private int stopDelayA;
    private int sideMargin;
    private int hudTop;
    private int hudLeft;
    private int centerX2;
    private int reelGap;
    private int[] columnXs;
    private int[] lineTypes;
    private int[] indexXs;
    private int[] payTable;
    public int betMultiplier = 1;
    public int betIndex = 0;
    private byte[] cellStates = {1, 1, 1};
    protected String[] payoutLabels;
    protected String[] bonusLabels;
    protected String[] hints;
    protected Image highlightImage;
    protected Image backImage;
    protected int[] payoutValues;
    public byte columnCount;
    public byte rowCount = 3;
    protected int[] cellWidths;
    protected final Random random = new Random();
    public int level;
    protected int gameState2 = 9;
    protected int chipStyle;
    protected int bottomMargin = 0;
    protected boolean active = true;
    public byte betStep = 1;
    protected int fontSize;
    protected int lastSymbolIndex = 0;
    protected int creditBalance;
    protected int cursor2 = 0;
    protected int animTick2 = 0;
    protected int animIndex = 0;
    protected int cellFlash = 0;
    protected int dragY = 0;
    protected int flashStep = 0;
    protected int spinCount = 0;
    protected int currentLabel;
    protected boolean animated;
    protected boolean gameOver;
    protected boolean autoPlay;
    protected boolean needsRedraw;
    protected boolean initialized;
    protected boolean hasBonusLevels;
    protected boolean flashing;
    protected boolean gambleMode;
    protected boolean highlightEnabled;
    protected boolean introShowing = true;
    protected boolean showAnimation = true;
    protected boolean hideHints;
    protected boolean flipped;
    protected int animStep = 4;
    protected int cellWidth;
    protected int cellWidth2;
    protected int cellHeight;
    protected int iconFrame;
    protected int cellGap;
    protected int digitWidth;
    protected int boardOffsetX;
    protected int columnSpacing;
    protected int rowSpacing;
    protected int digitFrameWidth;
    protected int cellHeightGap;
    protected int boardOffsetY;
    protected int frameLeft;
    protected int frameRight;
    protected int drawX = Integer.MIN_VALUE;
    protected int anchorY = Integer.MIN_VALUE;
    protected int centerX;
    protected int baseY;
    protected int baseOffset = 0;
    protected int leftArrowX;
    protected int rightArrowX;
    protected int betY;
    protected int animY;
    protected int cursorY;
    protected int animDelayJ;
    protected int digitCount = 0;
    protected int arrowY;
    protected int revealedCount = 0;
    protected int jackpotWidth = 0;
    protected int animStep2 = 0;
    protected int bonusValue = 0;
    protected int leftDigitX;
    protected int boardX;
    protected int boardY2;
    protected int rightDigitX;
    protected int balanceX;
    protected int infoY;
    protected int betX = Integer.MIN_VALUE;
    protected int lineX = Integer.MIN_VALUE;
    protected int jackpotX;
    protected int jackpotY;
    protected int barHeight = 1;
    protected int boxWidth = 0;
    protected int menuIndex = 0;
    protected int barThreshold = 0;
    protected int barStep;
    protected int buttonY;
    protected int barX;
    protected int commandCount = 0;
    protected int minLevel = 1;
    protected int flashCycle;
    protected int animTick = 0;
    protected int cellX;
    protected int highlightLine = 0;
    protected int bannerY;
    protected int lineBlinkIndex = 0;
    protected int lineBlinkTimer = 0;
    protected int cursor = 0;
    protected int cursorLimit = 0;
    protected int labelWidth;
    protected int creditLow;
    protected int lastStake;
    protected int count;
    protected int levelCurrent;
    public int symbolCount;
    public int specialSymbols;
    public int cellHeight2;
    protected boolean[] covered;
    protected boolean[] bitGrid;
    protected boolean drawBackground = true;
    protected boolean drawForeground = true;
    protected int[][] payoutTable;
    protected int[][] numbers;
    protected int[][] boardValues;
    protected int[][] answers;
    protected int[][] cellValues2;
    protected int[][] cellTimers;
    protected int[][] cellHighlights;
    protected int[][] cellOffsets;
    protected int[] pointCounts;
    protected int[] labelX;
    protected int[] baseX;
    protected int[] baseY3;
    protected int[] boundsX;
    protected int[] boundsY;
    protected int[] columnWidths;
    protected int[] payoutTable2;
    protected int[] scrollRange;
    /**
     * Read as row-major cells of a 3 by 3 grid, this lists the centre, then the four corners, then
     * the four edge cells.
     */
    protected int[] order = {4, 2, 6, 0, 8, 1, 7, 3, 5};
    protected String[] cellValues;
    protected boolean highlightDigits;
    protected boolean hasFlag;
    protected boolean downHeld;
    protected boolean hasLeftArrow;
    protected boolean hasRightArrow;
    protected boolean spinning;
    protected boolean cancelled;
    protected boolean bonusAvailable;
    protected boolean autoPlay3;
    protected boolean isJackpot;
    protected boolean busy2;
    protected boolean isReelStopping;
    protected boolean waiting;
    protected boolean exitPending;
    protected boolean busy;
    protected boolean editable = true;
    protected boolean hasMore;
    protected boolean hasPayouts = true;
    private int upArrowY;
    private int downArrowY;
    protected TAP account;
    protected byte gameState;
    public Vector commandList;
    protected String currencySymbol;
    protected String lastResultCode;
    protected String[] commandLabels;
    protected int[][] softKeyBounds = new int[3][2];
    protected SoftKeyMenu menu;
    protected int[] menuIconIds;
    protected Command backCommand = new Command(TAP.stringTable[88], Command.OK, 1);
    protected Command maxBetCommand = new Command(TAP.stringTable[89], Command.OK, 1);
    protected Command backCommand2 = new Command(TAP.stringTable[87], Command.OK, 1);
    protected Command betMaxCommand = new Command(TAP.stringTable[90], Command.OK, 1);
    protected Command cmdReplay = new Command(TAP.stringTable[91], Command.OK, 1);
    protected Command cancelCommand = new Command(TAP.stringTable[92], Command.OK, 1);
    protected Command quitCommand = new Command(TAP.stringTable[0], Command.EXIT, 3);
    protected Command backCommand3 = new Command(TAP.stringTable[93], Command.OK, 1);
    protected Command cmdScrollUp = new Command(TAP.stringTable[94], Command.OK, 1);
    protected Command cmdScrollDown = new Command(TAP.stringTable[95], Command.OK, 1);
    protected Command cmdHelp = new Command(TAP.stringTable[83], Command.OK, 1);
    protected Command cmdSave = new Command(TAP.stringTable[82], Command.OK, 1);
    protected Command okCommand = new Command(TAP.stringTable[10], Command.OK, 1);
    protected Command closeCommand = new Command(TAP.stringTable[96], Command.OK, 1);
    protected Command payoutCommand = new Command("payout table", Command.OK, 1);
    protected Command exitCommand = new Command("exit", Command.OK, 1);
    RecordStore recordStore = null;
    protected long elapsedTime;
    protected long lastPlayTime;
    protected int enteredBet = 2;
    protected int activeBet = 0;
    protected int frameDelay;
    protected int bonusY;
    public boolean ready;
    protected long lastActionTime;
    protected PuzzleBoard bonus;
    private Thread gameThread;
    protected int availableHeight;
    private boolean ignoreKeyUp;

    /**
     * Builds a game of the given type; level 0 is a new game, and any other level restores that
     * saved game.
     */
    public GameCanvas(int gameType, int level) {
        try {
            // The canvas switches to full screen before reading the height, so screenHeight covers the whole
            // screen.
            setFullScreenMode(true);
            screenHeight = getHeight();
            availableHeight = screenHeight - 0 - 0;
            bonus = new PuzzleBoard(this);
            lastActionTime = System.currentTimeMillis();
            account = TAP.getInstance();
            gameState = 1;
            hasPayouts = true;
            yOffset += 0;
            // A label index past the end of the currency table means no currency symbol is shown.
            if (account.fontMode >= account.canvas.currencySymbols.length) {
                currencySymbol = "";
                highlightDigits = false;
            } else {
                currencySymbol = String.valueOf(account.canvas.currencySymbols[account.fontMode]);
                highlightDigits = true;
            }
            creditBalance = account.defaultLevel;
            this.gameState2 = gameType;
            this.level = level;
            frameDelay = 125;
            // Only the first character counts, so there are at most nine labels. A non-digit makes
            // parseInt throw; the outer catch then skips the rest of the constructor and no thread
            // is started.
            commandCount = Integer.parseInt(TAP.stringTable[97].substring(0, 1));
            commandLabels = new String[commandCount];
            // If any resource below fails to load, this setup ends at its catch and the remaining
            // fields keep their defaults.
            try {
                // button positions per game type
                switch (this.gameState2) {
                    case 12:
                    case 14:
                    case 15:
                        {
                            baseOffset = 30;
                            leftArrowX = 89;
                            rightArrowX = 139;
                            scrollRange = new int[2];
                            // TAP.stringTable[175] must hold two numbers separated by an underscore.
                            String[] limits = RequestSender.split(TAP.stringTable[175], '_', 2);
                            scrollRange[0] = Integer.parseInt(limits[0]);
                            scrollRange[1] = Integer.parseInt(limits[1]);
                            break;
                        }
                    case 13:
                        baseOffset = 0;
                        leftArrowX = 90;
                        rightArrowX = 137;
                        break;
                    default:
                        break;
                }
                // Level 0 starts a new game from the resource images; any other level is rebuilt
                // from the saved game for that level.
                if (this.level == 0) {
                    flipped = false;
                    if (this.gameState2 != 1) {
                        images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("background.png").toString());
                        images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("icons.png")
                                .toString());
                        showAnimation = true;
                        images[4] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("balance.png")
                                .toString());
                        images[6] = Image.createImage("/chip.png");
                        images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("arrowLeft.png").toString());
                        images[3] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("arrowRight.png").toString());
                        if (showAnimation) {
                            images[5] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                    .append("iconanimation.png").toString());
                        }
                        images[7] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("commandsFonts.png").toString());
                        images[9] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("curr.png")
                                .toString());
                        if (this.gameState2 == 13) {}
                        images[8] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("currBig.png")
                                .toString());
                        images[10] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("digits.png")
                                .toString());
                        images[17] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("totalWin.png").toString());
                        images[15] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("payoutTable.png").toString());
                        images[11] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("digitsSmall.png").toString());
                        images[13] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("commandsHighlightedFonts.png").toString());
                        images[12] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("lines.png")
                                .toString());
                        images[19] = Image.createImage("/slot_btns_pressed.png");
                        images[21] = Image.createImage("/slot_btns.png");
                        images[20] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("darkicon.png").toString());
                        images[18] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                .append("digitswithx.png").toString());
                        account.canvas.tallWidths = MenuCanvas.fontAdvancesD;
                        cellWidths = GameTables.offsets;
                        try {
                            // Only the bottom frame may be missing: games 12, 14 and 15 then use
                            // game 13's frame, and game 13 uses game 12's. Other types keep a null
                            // image.
                            images[16] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                    .append("reelsBottomFrame.png").toString());
                        } catch (Exception ex) {
                            // fall back to the frame of a related game
                            switch (this.gameState2) {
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
                    switch (this.gameState2) {
                        case 12:
                        case 14:
                        case 15:
                            symbolCount = 13;
                            if (flipped) {
                                upArrowY = 0;
                                downArrowY = 0;
                            }
                            bonusLevels = GameTables.highlights;
                            // A null or empty table leaves fillColor at its default; otherwise the
                            // last entry becomes the fill colour.
                            hasBonusLevels = bonusLevels != null && bonusLevels.length > 0;
                            if (hasBonusLevels) {
                                fillColor = bonusLevels[bonusLevels.length - 1];
                            }
                            chipStyle = 13;
                            account.canvas.capitalWidths = MenuCanvas.fontAdvancesA;
                            account.canvas.digitWidths = MenuCanvas.fontAdvancesB;
                            account.canvas.symbolWidths = MenuCanvas.fontAdvancesC;
                            images[14] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                    .append("jackpot.png").toString());
                            if (flashing) {
                                highlightImage = Image.createImage(new StringBuffer().append("/").append(chipStyle)
                                        .append("digitsSmall.png").toString());
                                backImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("curr.png")
                                        .toString());
                            }
                            jackpotY = 93 + yOffset;
                            columnWidths = GameTables.spacings;
                            loadImages();
                            // bonus round resources
                            bonus.mode = 0;
                            bonus.images = new Image[3];
                            // The bottom background is optional and stays null if absent. The
                            // monkeys and coconut images are required, and a missing one skips the
                            // rest of this setup.
                            try {
                                bonus.images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                        .append("bonusRoundBottomBg.png").toString());
                            } catch (Exception ex) {}
                            bonus.images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                    .append("monkeys.png").toString());
                            bonus.images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameState2)
                                    .append("coconut.png").toString());
                            bonus.labels = RequestSender.split(TAP.stringTable[104], '_', 4);
                            bonus.startX = GameTables.xPositions;
                            bonus.targetX = GameTables.yPositions;
                            bonus.targetY = GameTables.alphas;
                            bonus.sizes = GameTables.heights;
                            bonus.layoutRows();
                            break;
                        case 13:
                            symbolCount = 11;
                            specialSymbols = 1;
                            cellHeight2 = 0;
                            if (flipped) {
                                upArrowY = 0;
                                downArrowY = 0;
                            }
                            bonusLevels = GameTables.borders;
                            hasBonusLevels = bonusLevels != null && bonusLevels.length > 0;
                            if (hasBonusLevels) {
                                fillColor = bonusLevels[bonusLevels.length - 1];
                            }
                            flashing = true;
                            chipStyle = 12;
                            columnWidths = GameTables.widths;
                            account.canvas.capitalWidths = MenuCanvas.fontAdvancesE;
                            account.canvas.digitWidths = MenuCanvas.fontAdvancesF;
                            account.canvas.symbolWidths = MenuCanvas.fontAdvancesG;
                            loadImages();
                            break;
                        default:
                            break;
                    }
                } else {
                    try {
                        loadSkin(TAP.findRecord(level));
                    } catch (Exception ex) {
                        // A save that can't be restored goes to screen 32 and back to the
                        // current menu screen without starting the game.
                        startLevel(32);
                        account.showScreen(account.screenId);
                        return;
                    }
                }
                // Game 13 draws small digits and currency with game 12's images, so payoutValues
                // must be the advance table that matches those images: game 12's own symbol table
                // is fontAdvancesC, and game 13's is fontAdvancesG.
                if (flashing) {
                    highlightImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("digitsSmall.png")
                            .toString());
                    backImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("curr.png").toString());
                    switch (chipStyle) {
                        case 12:
                            payoutValues = MenuCanvas.fontAdvancesC;
                            break;
                        case 13:
                            payoutValues = MenuCanvas.fontAdvancesG;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without the chip style, the game uses its own currency and small digit
                    // images and the symbol widths it set on the menu canvas.
                    backImage = images[9];
                    highlightImage = images[11];
                    payoutValues = account.canvas.symbolWidths;
                }
                menu = new SoftKeyMenu(TAP.getInstance(), TAP.getInstance().canvas, this, this, true);
                commandList = new Vector<>();
                if (this.gameState2 != 1) {
                    // This leaves room for one line of command text plus 2 pixels.
                    bottomMargin = images[7].getHeight() + 2;
                    // This centres the small digits vertically on the balance image when that
                    // image is taller. Example: images 30 and 12 pixels high give 1 + 15 - 6 = 10,
                    // plus yOffset.
                    infoY = 1 + (images[4].getHeight() > images[11].getHeight()
                            ? images[4].getHeight() / 2 - images[11].getHeight() / 2 : 0) + yOffset;
                } else {
                    bottomMargin = MenuCanvas.menuFontImage.getHeight() + 2;
                }
            } catch (Exception ex) {}
            lastStake = labelWidth;
            try {
                // This must follow image loading, because the layout reads image sizes and
                // symbolCount, and it sets columnCount, rowCount and fontSize, which size the
                // arrays below.
                layoutScreen(false);
                if (this.gameState2 != 1) {
                    switch (this.gameState2) {
                        case 12:
                        case 14:
                        case 15:
                            boardValues = new int[columnCount][rowCount];
                            answers = new int[columnCount][rowCount];
                            cellValues2 = new int[columnCount][rowCount];
                            cellTimers = new int[columnCount][rowCount];
                            pointCounts = new int[fontSize];
                            for (int i = 0; i < fontSize; i++) {
                                // GameTables.frameCounts needs at least fontSize entries, which is
                                // 15 for game 15.
                                pointCounts[i] = GameTables.frameCounts[i];
                            }
                            break;
                        case 13:
                            boardValues = new int[columnCount][rowCount];
                            answers = new int[columnCount][rowCount];
                            cellHighlights = new int[columnCount][rowCount];
                            covered = new boolean[columnCount * rowCount];
                            bitGrid = new boolean[columnCount * rowCount];
                            pointCounts = new int[fontSize];
                            for (int i = 0; i < fontSize; i++) {
                                // In game 13 every line has a multiplier of 2.
                                pointCounts[i] = 2;
                            }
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
                    // These calls run only once the arrays above exist, since those arrays are
                    // sized by the layout.
                    layoutSegments();
                    account.canvas.buildOffsets();
                    colorPool = buildIndexTable();
                    randomizeValues(false, 0);
                    randomizeValues(true, 0);
                    shuffleBoard();
                }
            } catch (Exception ex) {}
            // This overrides the labelWidth set above. account.levelIds must not be empty; a failure here
            // skips to the outer catch, so no game thread starts.
            lastStake = levelCurrent = account.levelIds[0];
            addMenuCommands();
            gameThread = new Thread(this);
            gameThread.start();
            ready = true;
            account.activeTimeout = account.useAltTimeout ? account.altTimeout : account.timeout;
            account.display.setCurrent(this);
            account.canvas.threadRunning = false;
        } catch (Exception ex) {}
        // Loading is cleared again here so the menu leaves its loading state even when
        // construction throws.
        account.canvas.threadRunning = false;
    }

    /**
     * Sets the layout, tick rate and line count for the game type; relayout is passed through to
     * layoutElements.
     */
    private void layoutScreen(boolean relayout) {
        try {
            switch (gameState2) {
                case 1:
                    tickRate = 100;
                    addCommand(backCommand2);
                    addCommand(payoutCommand);
                    addCommand(exitCommand);
                    columnCount = 3;
                    // This needs symbolCount above zero; a zero divisor throws, and the catch
                    // leaves the rest of this layout unset.
                    cellWidth2 = images[7].getWidth() / symbolCount;
                    cellHeight = images[7].getHeight();
                    // The first five image slots are also kept in buttonImages.
                    for (int i = 0; i < buttonImages.length; i++) {
                        buttonImages[i] = images[i];
                    }
                    // Bet slots and reel positions are only worked out once a canvas width is
                    // known.
                    if (this.screenWidth > 0) {
                        // narrow the bet slots until each one is at least as wide as the currency image
                        int spacing = (this.screenWidth - 2 * sideMargin) / (account.levelIds.length + 1);
                        int skipped;
                        // Each pass drops one slot and recomputes the spacing over the slots left,
                        // stopping once a slot is at least as wide as the currency image. Example:
                        // width 240, no side margin, five bet values gives 240/6 = 40; with a
                        // 45-pixel currency image one slot is dropped and 240/5 = 48 is kept.
                        for (skipped = 0; spacing < images[9].getWidth() && account.levelIds.length + 1 - skipped > 0; skipped++, spacing = (this.screenWidth - 2 * sideMargin)
                                / (account.levelIds.length + 1 - skipped)) {}
                        // There is one position per bet value that still fits, so the last skipped
                        // values get no slot; in the example above the positions are 48, 96, 144
                        // and 192.
                        columnXs = new int[account.levelIds.length - skipped];
                        for (int index = 0; index < columnXs.length; index++) {
                            columnXs[index] = sideMargin + (index + 1) * spacing;
                        }
                        indexXs = new int[3];
                        lineTypes = new int[]{1, 2, 3};
                        // Three reels are centred on the canvas, each cellWidth2 + reelGap from the
                        // next. Example: width 240, cellWidth2 40 and no gap give 60, 100 and 140.
                        indexXs[0] = this.screenWidth / 2 - cellWidth2 - reelGap - cellWidth2 / 2;
                        indexXs[1] = this.screenWidth / 2 - cellWidth2 / 2;
                        indexXs[2] = this.screenWidth / 2 + reelGap + cellWidth2 / 2;
                    }
                    break;
                case 12:
                case 14:
                case 15:
                    // Any missing image ends the layout for this type and leaves the later
                    // positions unset.
                    try {
                        // Line count per type: 5 for game 14, 15 for game 15, and 9 for game 12.
                        if (gameState2 == 14) {
                            fontSize = 5;
                        } else if (gameState2 == 15) {
                            fontSize = 15;
                        } else {
                            fontSize = 9;
                        }
                        columnCount = 5;
                        rowCount = 3;
                        tickRate = 25;
                        specialSymbols = 3;
                        // The icon image is one strip of symbolCount equal frames; the animation
                        // image holds frames of the same width.
                        cellWidth2 = images[1].getWidth() / symbolCount;
                        cellHeight = images[1].getHeight();
                        if (showAnimation) {
                            flashCycle = images[5].getWidth() / cellWidth2;
                        }
                        digitFrameWidth = images[12].getWidth();
                        // For game 15 the line strip image holds two halves, so only half its
                        // width is placed beside the reels; this must happen before leftDigitX is
                        // computed.
                        if (gameState2 == 15) {
                            digitFrameWidth /= 2;
                        }
                        boardY2 = jackpotY + images[14].getHeight() + 3 + palette.length;
                        columnSpacing = cellWidth2 + 1;
                        // This centres the five reels: from the middle, go back two and a half
                        // icons plus their two 1-pixel gaps, then the palette border and the line
                        // strip. Example: width 320, cellWidth2 40, palette length 4 and digitFrameWidth
                        // 20 give 160 - 20 - 4 - 82 - 20 = 34, so frameLeft is 54 and boardX is
                        // 58.
                        leftDigitX = this.screenWidth / 2 - digitFrameWidth - palette.length - 2 * (1 + cellWidth2) - cellWidth2 / 2 + 0;
                        if (gameState2 == 15) {
                            digitFrameWidth = images[12].getWidth() / 2;
                        }
                        boardOffsetY = images[12].getHeight();
                        if (gameState2 == 15) {
                            // Game 15 splits the strip into 15 bands after taking off cellGap
                            // at both ends; the other types always divide by 9, even game 14 with
                            // only 5 lines. Example: a strip 133 high with no padding gives 135/15
                            // - 2 = 7 for game 15 and 135/9 - 2 = 13 otherwise.
                            cellHeightGap = (boardOffsetY + 2 - 2 * cellGap) / fontSize - 2;
                        } else {
                            cellHeightGap = (boardOffsetY + 2) / 9 - 2;
                        }
                        rowSpacing = 2 + cellHeight;
                        columnSpacing = cellWidth2 + 1;
                        // Three rows of rowSpacing plus 4 pixels of frame.
                        bannerY = 3 * rowSpacing + 4;
                        frameLeft = leftDigitX + digitFrameWidth;
                        boardX = frameLeft + palette.length;
                        // This is the right edge of the reels: the left strip, five icons without
                        // the column gaps, the palette border on both sides and 4 more pixels.
                        rightDigitX = leftDigitX + digitFrameWidth + cellWidth2 * 5 + palette.length * 2 + 4;
                        frameRight = rightDigitX;
                        // The image width cancels out, so this is always screenWidth/2 + 1.
                        jackpotX = this.screenWidth / 2 - images[14].getWidth() + images[14].getWidth() + 1;
                        bonusY = jackpotY;
                        // This runs last, once every position it may read has been set.
                        layoutElements(relayout);
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                case 13:
                    {
                        // layoutScreen runs after the constructor's type switch, so this 2
                        // replaces the 1 set there for game type 13.
                        specialSymbols = 2;
                        columnCount = 3;
                        rowCount = 3;
                        tickRate = 100;
                        boardOffsetY = images[12].getHeight();
                        hints = RequestSender.split(TAP.stringTable[51], '_', 9);
                        payoutLabels = RequestSender.split(TAP.stringTable[53], '_', 6);
                        bonusLabels = RequestSender.split(TAP.stringTable[52], '_', 6);
                        fontSize = 8;
                        cellWidth2 = images[1].getWidth() / symbolCount;
                        cellHeight = images[1].getHeight();
                        if (showAnimation) {
                            flashCycle = images[5].getWidth() / cellWidth2;
                        }
                        // The lines image is a strip of eight equal frames, one per line.
                        digitWidth = images[12].getWidth() / fontSize;
                        // The non-special symbols are shared among the columns, adding the
                        // remainder and one more. Example: 11 symbols, 2 special and 3 columns
                        // give 9/3 + 9%3 + 1 = 4.
                        cursorLimit = (symbolCount - specialSymbols) / columnCount + (symbolCount - specialSymbols) % columnCount + 1;
                        baseX = new int[columnCount];
                        baseY3 = new int[columnCount];
                        // There is one X per column plus a leading one left of the grid; the Y
                        // table has one more slot for the top edge.
                        boundsX = new int[columnCount + 1];
                        boundsY = new int[columnCount + 2];
                        int halfLineWidth = digitWidth / 2 + 1;
                        int halfLinesHeight = boardOffsetY / 2 - 1;
                        for (int column = 0; column < columnCount; column++) {
                            // The grid is 3 by 3, so columnCount also bounds the rows here; baseY3
                            // holds row tops starting at 90.
                            baseY3[column] = 90 + column * cellHeight;
                            baseX[column] = this.screenWidth / 2 - cellWidth2 - cellWidth2 / 2 + column * cellWidth2 - 1;
                            if (column == 0) {
                                // The first marker sits at the bottom edge of the grid; with the
                                // numbers above it is 90 + 120 - 9 = 201, and the last entry, set
                                // after the loop, is the top edge at 90 - 9 = 81.
                                boundsY[column] = 90 + columnCount * cellHeight - halfLinesHeight;
                                boundsX[column] = this.screenWidth / 2 - cellWidth2 - cellWidth2 / 2 - halfLineWidth - 1;
                            }
                            // Rows are counted from the bottom, so column 0 gives the centre of
                            // the bottom row. With cellHeight 40 and halfLinesHeight 9, column 0
                            // is 90 + 120 - 20 - 9 = 181 and column 2 is 90 + 40 - 20 - 9 = 101.
                            boundsY[column + 1] = 90 + (columnCount - column) * cellHeight - cellHeight / 2 - halfLinesHeight;
                            boundsX[column + 1] = this.screenWidth / 2 - cellWidth2 - halfLineWidth + column * cellWidth2 - 1;
                        }
                        boundsY[boundsY.length - 1] = 90 - halfLinesHeight;
                        bonusY = 1 + images[4].getHeight() + 4 + yOffset;
                        layoutElements(relayout);
                        break;
                    }
                default:
                    break;
            }
            // Every type except 1 and 13 turns the bonus board off after layout.
            if (gameState2 != 13 && gameState2 != 1) {
                bonus.enterState(false);
            }
            // A type that sets no fontSize leaves this at -1; for the nine-line layout it is 8.
            lastSymbolIndex = fontSize - 1;
        } catch (Exception ex) {}
    }

    // Loads the preferred image set, falling back to the other one if it is missing
    private void loadImages() {
        try {
            // If both prefixes fail, the slots keep their previous contents, which may be null.
            images[22] = Image.createImage("/" + (gameState2 == 13 ? 13 : 12) + "coin.png");
            images[23] = Image.createImage("/" + (gameState2 == 13 ? 13 : 12) + "chipDigits.png");
        } catch (Exception e) {
            try {
                images[22] = Image.createImage("/" + (gameState2 == 13 ? 12 : 13) + "coin.png");
                images[23] = Image.createImage("/" + (gameState2 == 13 ? 12 : 13) + "chipDigits.png");
            } catch (Exception e2) {
            }
        }
        // Arrow images are loaded only in flipped mode.
        if (flipped) {
            try {
                images[24] = Image.createImage("/" + (gameState2 == 13 ? 13 : 12) + "arrowUp.png");
                images[25] = Image.createImage("/" + (gameState2 == 13 ? 13 : 12) + "arrowDown.png");
            } catch (Exception e) {
                try {
                    images[24] = Image.createImage("/" + (gameState2 == 13 ? 12 : 13) + "arrowUp.png");
                    images[25] = Image.createImage("/" + (gameState2 == 13 ? 12 : 13) + "arrowDown.png");
                } catch (Exception e2) {
                }
            }
        }
    }

    private void layoutElements(boolean relayout) {
        // Integer.MIN_VALUE marks an unset position, so values set earlier are kept.
        if (lineX == Integer.MIN_VALUE) lineX = 212;
        if (drawX == Integer.MIN_VALUE) drawX = gameState2 == 13 ? 154 : 172;
        if (gameState2 == 13) centerX = 119;
        else if (gameState2 != 13) centerX = 120;
        else centerX = screenWidth / 2;
        // baseY must be set first because betY and arrowY are centred on it, e.g. baseY 276 and
        // an image 40 high gives 256.
        baseY = (gameState2 == 13 ? 276 : boardY2 + boardOffsetY) + baseOffset;
        betY = baseY - images[11].getHeight() / 2;
        arrowY = baseY - images[2].getHeight() / 2;
        if (flipped) {
            if (anchorY == Integer.MIN_VALUE) anchorY = 4;
            // Adds to anchorY on every call with relayout true, so repeated calls keep moving it down.
            if (relayout) anchorY += baseY + fontSize * (images[22].getHeight() / 2 + 1) / 2;
        } else {
            if (anchorY == Integer.MIN_VALUE) anchorY = (gameState2 == 13 ? baseY - images[6].getHeight() / 2 - 4 : boardY2 + boardOffsetY + 4);
        }
    }

@Override
    public void setCommandListener(CommandListener l) {
    }

@Override
    public void addCommand(Command cmd) {
        // Null and already present commands are ignored, but the menu is marked dirty on every
        // call, so menu must already exist.
        if (cmd != null) if (!commandList.contains(cmd)) commandList.addElement(cmd);
        menu.dirty = true;
    }

@Override
    public void removeCommand(Command cmd) {
        commandList.removeElement(cmd);
    }

    public void removeAllCommands() {
        // Walks from the end so that removing an element does not shift the ones still to visit.
        if (commandList != null) for (int i = commandList.size() - 1; i >= 0; --i) {
            removeCommand((Command) commandList.elementAt(i));
        }
    }

    public void addMenuCommands() {
        // Repeated calls add nothing twice, since addCommand skips duplicates.
        if (gameState2 != 1) addCommand(backCommand);
        addCommand(backCommand2);
        addCommand(maxBetCommand);
    }

    /**
     * Repaints the current screen.
     */
    protected void paint(Graphics g)
    {
        // Any exception thrown while painting ends the frame here without a message, leaving
        // whatever was already drawn on screen.
        try
        {
            if (active)
            {
                setFullScreenMode(true);
                int width=getWidth();
                // The size is read after full-screen mode is set, so it covers the full screen
                // area.
                getHeight();
                setFullScreenMode(true);
                screenHeight=getHeight();
                screenWidth=width;
                // relayout whenever the aspect ratio changes
                if (selectedIndex==-1||screenWidth*100/screenHeight!=selectedIndex)
                {
                    // The layout key is width*100/height in integer division, so 240x320 gives 75.
                    // Sizes with the same truncated ratio, such as 480x640, keep the old layout. A
                    // height of 0 throws before the key is stored, so no layout runs for that
                    // frame.
                    selectedIndex=screenWidth*100/screenHeight;
                    account.canvas.canvasWidth=screenWidth;
                    account.canvas.canvasHeight=screenHeight;
                    layoutScreen(true);
                    layoutSegments();
                    menu.initLayout();
                }
                // The whole screen is filled first so areas that the background image does not
                // cover do not keep the previous frame.
                g.fillRect(0,0,screenWidth,screenHeight);
                // State 1 skips this background because it draws images[6] over the full screen
                // itself.
                if (images[0]!=null&&gameState2!=1)
                {
                    g.drawImage(images[0],0,0,Graphics.TOP|Graphics.LEFT);
                }
                // This runs on the first painted frame only. TAP.stringTable[97] is split on '_' into
                // commandCount+1 parts, and part 0 is skipped. With commandCount 3, parts 1 to 3
                // become hints[0] to hints[2], so hints must hold at least commandCount entries.
                if (!initialized)
                {
                    String[] parts=RequestSender.split(TAP.stringTable[97],'_',commandCount+1);
                    for (int i=1;i<=commandCount;i++)
                    {
                        commandLabels[i-1]=parts[i];
                    }
                    for (int i=0;i<commandCount;i++)
                    {
                        barThreshold=Math.max(barThreshold,MenuCanvas.drawGlyphText(g,commandLabels[i],0,0,true,MenuCanvas.menuFontImage,1,null,Graphics.TOP|Graphics.LEFT));
                    }
                    // The box size is the larger of two values: the widest hint plus 16, and (font
                    // height + 2) per hint line plus 16.
                    barThreshold+=16;
                    int textHeight=(MenuCanvas.menuFontImage.getHeight()+2)*commandCount+16;
                    barThreshold=Math.max(barThreshold,textHeight);
                    // largest divisor of the box size that is not above 10
                    int divisor=10;
                    // The loop cannot pass divisor 1, because every number divides by 1. For
                    // example, a box size of 96 leaves 6 at 10, 6 at 9 and 0 at 8, so the divisor
                    // is 8 and boxWidth is 12.
                    for (int rest=barThreshold%divisor;rest!=0;rest=barThreshold%divisor)
                    {
                        divisor--;
                    }
                    boxWidth=barThreshold/divisor;
                    initialized=true;
                }
                // gameState2 selects the screen. Values other than 1 and 12 to 15 paint only the
                // cleared background.
                switch (gameState2)
                {
                    case 1:
                        if (bonusAvailable)
                        {
                            g.drawImage(images[6],0,0,Graphics.TOP|Graphics.LEFT);
                            g.drawImage(images[16],screenWidth/2,stopDelayA,Graphics.TOP|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/4,leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],3*(screenWidth/4),leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/2,leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            account.canvas.drawNumberField(g,account.activeTimeout,0,hudLeft,infoY,false,true,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            // images[17] is repeated one pixel apart to form a strip. With a
                            // button width of 20, it runs from 11 px left to 11 px right of
                            // payTable[3] in 23 draws.
                            for (int c=1;c<buttonImages[3].getWidth()+4;c++)
                            {
                                g.drawImage(images[17],payTable[3]-buttonImages[3].getWidth()/2-2+c,barY,Graphics.TOP|Graphics.HCENTER);
                            }
                            if (buttonEnabled[4])
                            {
                                g.drawImage(buttonImages[4],payTable[4],altY,Graphics.VCENTER|Graphics.HCENTER);
                            }
                        }
                        else
                        {
                            g.drawImage(images[6],0,0,Graphics.TOP|Graphics.LEFT);
                            g.drawImage(images[13],screenWidth/4,leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],3*(screenWidth/4),leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[13],screenWidth/2,leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            g.drawImage(images[5],payTable[2],altY,Graphics.VCENTER|Graphics.HCENTER);
                            // Button 0 sits reelX below baseY2 and button 1 sits reelX above it.
                            // The other buttons sit on altY, all centred on their payTable x
                            // (anchor 3), and disabled buttons are skipped.
                            for (int btn=0;btn<buttonEnabled.length;btn++)
                            {
                                int buttonOffset;
                                if (btn==0)
                                {
                                    buttonOffset=reelX;
                                }
                                else if (btn==1)
                                {
                                    buttonOffset=-reelX;
                                }
                                else
                                {
                                    buttonOffset=0;
                                }
                                if (buttonEnabled[btn])
                                {
                                    g.drawImage(buttonImages[btn],payTable[btn],btn!=0&&btn!=1?altY:baseY2+buttonOffset,Graphics.VCENTER|Graphics.HCENTER);
                                }
                            }
                            if (betStep==7)
                            {
                                g.drawImage(images[14],m_curFrame*(screenWidth/4),leftMargin,Graphics.BOTTOM|Graphics.HCENTER);
                            }
                            for (int col=0;col<columnXs.length;col++)
                            {
                                if (col==betIndex)
                                {
                                    g.drawImage(images[10],columnXs[col],anchorY,Graphics.VCENTER|Graphics.HCENTER);
                                }
                                else
                                {
                                    g.drawImage(images[9],columnXs[col],anchorY,Graphics.VCENTER|Graphics.HCENTER);
                                }
                                // The value returned by the first call is used as the text width,
                                // so the second call can centre the label on the column's x.
                                int textWidth=account.canvas.drawNumberField(g,account.levelIds[col],0,columnXs[col],anchorY,true,true,false,images[15],null,account.fontMode,false,1,account.canvas.tallWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                account.canvas.drawNumberField(g,account.levelIds[col],0,columnXs[col]-textWidth/2,anchorY-images[15].getHeight()/2,false,true,false,images[15],null,account.fontMode,false,1,account.canvas.tallWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            account.canvas.drawNumberField(g,account.activeTimeout,0,hudLeft,infoY,false,true,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            account.canvas.drawNumberField(g,betMultiplier,0,payTable[1],baseY2,false,false,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,Graphics.VCENTER|Graphics.HCENTER,false,true);
                            // Only a positive count is shown while nothing is pending; otherwise 0
                            // is drawn in the same place.
                            if (!waiting&&count>0)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,0,centerX2,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                account.canvas.drawNumberField(g,count,0,centerX2-countWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            else
                            {
                                int zeroWidth=account.canvas.drawNumberField(g,0,0,centerX2,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                                account.canvas.drawNumberField(g,0,0,centerX2-zeroWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            int labelTextWidth=account.canvas.drawNumberField(g,labelWidth,0,hudTop,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            account.canvas.drawNumberField(g,labelWidth,0,hudTop-labelTextWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,Graphics.TOP|Graphics.LEFT,false,true);
                            // cellStates has three entries, so indexXs must not be longer than 3.
                            // A negative cell state falls back to the frame from lineTypes, and
                            // images[8] replaces images[7] while animating.
                            for (int slot=0;slot<indexXs.length;slot++)
                            {
                                if (waiting&&cellStates[slot]>=0)
                                {
                                    MenuCanvas.drawImageClipped(g,images[animating?8:7],indexXs[slot],reelY,cellStates[slot],0,cellWidth2,cellHeight,true);
                                }
                                else
                                {
                                    MenuCanvas.drawImageClipped(g,images[7],indexXs[slot],reelY,lineTypes[slot],0,cellWidth2,cellHeight,true);
                                }
                            }
                        }
                        // The overlay and the busy dialog are drawn last so they cover the reels.
                        // Both are left out while waiting.
                        if (!waiting)
                        {
                            drawOverlay(g);
                            if (busy2)
                            {
                                MenuCanvas.drawDialog(g,account.primaryLabel,1,1,1,-1,-1,screenWidth,screenHeight,0,true,true,palette,-1,animated,MenuCanvas.backgroundPixels,null);
                                menu.paint(g,-1,-1,getHeight()-MenuCanvas.menuFontImage.getHeight()-4,0,commandList,null,true,1,4,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,MenuCanvas.menuFontImage,null,null,MenuCanvas.selectedFontImage);
                            }
                        }
                        break;

                    case 12:
                    case 14:
                    case 15:
                        // States 12, 14 and 15 share one screen that has three views: the board,
                        // the result table and the bonus game. Each view ends with break, so only
                        // one is painted.
                        if (!bonus.dirty&&!bonusAvailable)
                        {
                            int betWidth=drawNumber(g,labelWidth,4,true,payoutValues);
                            int balanceWidth=drawNumber(g,account.activeTimeout,4,true,null);
                            // betX is fixed once, from the bet width measured on the first frame,
                            // and is not moved by later width changes. For example, a width of 30
                            // gives 52-15 = 37. State 13 uses 55 instead of 52.
                            if (betX==Integer.MIN_VALUE)
                            {
                                betX=52-betWidth/2;
                            }
                            // The icon and the number are centred together, and the number starts
                            // 2 px after the icon. For example, a 240 px screen with a 20 px icon
                            // and a 60 px number gives 80 for the icon and 102 for the number.
                            balanceX=screenWidth/2-(images[4].getWidth()+balanceWidth)/2;
                            g.drawImage(images[4],balanceX,1,Graphics.TOP|Graphics.LEFT);
                            account.canvas.drawNumberField(g,account.activeTimeout,4,balanceX+images[4].getWidth()+2,infoY,false,true,highlightDigits,images[11],images[9],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            g.setColor(-16777216);
                            // State 15 draws frames 0 and 1 of the images[12] strip. The other
                            // states draw the whole image on both sides.
                            if (gameState2==15)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],leftDigitX,boardY2,0,0,digitFrameWidth,boardOffsetY,true);
                                MenuCanvas.drawImageClipped(g,images[12],rightDigitX,boardY2,1,0,digitFrameWidth,boardOffsetY,true);
                            }
                            else
                            {
                                g.drawImage(images[12],leftDigitX,boardY2,Graphics.TOP|Graphics.LEFT);
                                g.drawImage(images[12],rightDigitX,boardY2,Graphics.TOP|Graphics.LEFT);
                            }
                            // The frame is palette.length pixels thick on each side, so it starts
                            // that far above boardY2 and grows by twice that in height.
                            MenuCanvas.drawBorder(g,frameLeft,boardY2-palette.length,frameRight-frameLeft,boardOffsetY+2*palette.length,palette,true,false,accentColor);
                            // Black is set again here so that the board fill below is black.
                            g.setColor(-16777216);
                            int frameOffset=0;
                            // With the frame drawn, the image below the board moves down by the
                            // frame thickness.
                            if (flipped)
                            {
                                frameOffset=palette.length;
                            }
                            g.drawImage(images[16],screenWidth/2,boardY2+frameOffset+boardOffsetY+1,Graphics.TOP|Graphics.HCENTER);
                            int lineWidth;
                            // In states 12 and 14 the line box width comes from payoutValues[4].
                            // In state 15 it is measured from the number 14.
                            if (gameState2!=15)
                            {
                                lineWidth=payoutValues[4];
                            }
                            else
                            {
                                lineWidth=account.canvas.drawNumberField(g,14,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            int lineTextWidth=account.canvas.drawNumberField(g,lastSymbolIndex+1,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            int betTextWidth=account.canvas.drawNumberField(g,labelWidth,4,0,0,true,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            if (hasBonusLevels)
                            {
                                MenuCanvas.drawBorder(g,betX-bonusLevels.length,betY-bonusLevels.length,betWidth+2*bonusLevels.length,backImage.getHeight()+2*bonusLevels.length-1,bonusLevels,true,false,accentColor);
                                MenuCanvas.drawBorder(g,lineX-bonusLevels.length,betY-bonusLevels.length,lineWidth+2*bonusLevels.length,backImage.getHeight()+2*bonusLevels.length-1,bonusLevels,true,false,accentColor);
                            }
                            account.canvas.drawNumberField(g,labelWidth,4,betX+betWidth/2-betTextWidth/2,betY,false,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            account.canvas.drawNumberField(g,lastSymbolIndex+1,4,lineX+lineWidth/2-lineTextWidth/2,betY,false,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            // While dragY is below 8, images[17] takes the place of the
                            // count, which makes the count flash.
                            if (betStep==7&&count>0)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                if (dragY<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,jackpotY,Graphics.TOP|Graphics.LEFT);
                                }
                                else
                                {
                                    account.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,jackpotY+images[17].getHeight()-images[10].getHeight(),false,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                }
                            }
                            else
                            {
                                // the jackpot grows with the time passed since it was last set
                                long jackpotNow=account.counter+(System.currentTimeMillis()-account.loadStart)*scrollRange[0]/scrollRange[1]/1000L;
                                // The jackpot value shown is the stored jackpot plus elapsed
                                // milliseconds times scrollRange[0], divided by scrollRange[1] and
                                // then by 1000, all in long arithmetic so the product is formed
                                // before any truncation. For example, a jackpot of 1000 with 5000
                                // ms elapsed and scrollRange {3, 2} gives 5000*3/2/1000 = 7, so
                                // 1007 is shown. A zero scrollRange[1] throws, which ends the
                                // frame through the outer catch.
                                int length=Integer.toString((int) jackpotNow).length();
                                if (digitCount!=length)
                                {
                                    jackpotWidth=account.canvas.drawNumberField(g,(int) jackpotNow,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                    jackpotX=screenWidth/2-(images[14].getWidth()+jackpotWidth)/2;
                                }
                                g.drawImage(images[14],jackpotX,jackpotY,Graphics.TOP|Graphics.LEFT);
                                account.canvas.drawNumberField(g,(int) jackpotNow,3,jackpotX+images[14].getWidth()+2,jackpotY,false,true,highlightDigits,images[10],images[8],4,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            }
                            // The board background is columnCount cells with 1 px between them, so
                            // 5 cells of 40 px give 204 px. It is filled in black, the colour set
                            // just before the frame-offset step.
                            g.fillRect(boardX+boardOffsetX,boardY2,columnCount*cellWidth2+(columnCount-1)*1,rowCount*cellHeight+4);
                            if (betStep==4)
                            {
                                drawColumns(g);
                            }
                            else
                            {
                                // Each column steps by the cell width, plus a gap on both sides,
                                // plus a 1 px separator. The symbol sits one gap in, and rows step
                                // by cellHeight+2. For example, column 2 with a width of 40 and a
                                // gap of 2 starts 90 px from the board's left edge.
                                for (int col=0;col<columnCount;col++)
                                {
                                    for (int row=0;row<rowCount;row++)
                                    {
                                        cellX=boardX+boardOffsetX+col*(cellWidth2+2*cellGap)+col*1;
                                        MenuCanvas.drawImageClipped(g,images[1],cellX+cellGap,boardY2+cellHeight*row+row*2,cellValues2[col][row],0,cellWidth2,cellHeight,true);
                                    }
                                }
                            }
                            if (drawBackground)
                            {
                                drawSegment(g,lastSymbolIndex,4,false,false,0);
                            }
                            drawMarkers(g);
                            drawCounter(g);
                            if (hasLeftArrow)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (hasRightArrow)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (!hideHints)
                            {
                                drawChipStack(g);
                            }
                            if (busy2)
                            {
                                MenuCanvas.drawDialog(g,account.primaryLabel,1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (introShowing)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[101]).append('_').append(TAP.stringTable[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (exitPending)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[144],1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                                // resetGame(true) is called from inside paint, so it runs on every
                                // repaint while the notice, autoplay count, phase 5 and more than
                                // one command all hold.
                                if (activeBet>0&&betStep==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (activeBet>0&&betStep==5&&commandList.size()>1)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[106]).append(" ").append(activeBet).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (betStep==7)
                            {
                                drawGrid(g);
                            }
                            if (betStep==6)
                            {
                                drawProgressBar(g,borderColor,frameCounter);
                            }
                            if (cancelled&&!gameOver)
                            {
                                drawLevelNumber(g);
                            }
                            if (betStep==15)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[108],1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            // The soft-key menu is painted last so it stays above every dialog.
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        // The menu is painted before the result table, so the table is drawn over
                        // it.
                        if (bonusAvailable&&!gameOver)
                        {
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            drawResultTable(g);
                            break;
                        }
                        // Bonus stages 0 to 3 each have their own painter; any other stage draws
                        // nothing.
                        if (bonus.dirty)
                        {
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
                                    MenuCanvas.drawDialog(g,TAP.stringTable[107],1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                                    break;
                                }
                                MenuCanvas.drawDialog(g,bonus.title,1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                        }
                        break;

                    case 13:
                        if (!bonusAvailable)
                        {
                            // In this state, covered cells show their answer only once
                            // isRevealTimeUp() is true. Until then every cell shows its hidden
                            // symbol.
                            if (betStep==4)
                            {
                                if (isRevealTimeUp())
                                {
                                    for (int row=0;row<columnCount;row++)
                                    {
                                        for (int col=0;col<rowCount;col++)
                                        {
                                            int index=col+row*columnCount;
                                            // Cell index is col + row*columnCount, so a 3x3 grid
                                            // numbers its cells 0 to 8.
                                            if (covered[index])
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],answers[row][col],0,cellWidth2,cellHeight,true);
                                            }
                                            else if (cellHeight2>0)
                                            {
                                                MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                                g.drawImage(images[20],baseX[col],baseY3[row],Graphics.TOP|Graphics.LEFT);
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
                                            if (cellHeight2>0)
                                            {
                                                MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                                g.drawImage(images[20],baseX[col],baseY3[row],Graphics.TOP|Graphics.LEFT);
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
                                        MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],answers[row][col],0,cellWidth2,cellHeight,true);
                                    }
                                }
                            }
                            int betWidth=drawNumber(g,labelWidth,4,true,payoutValues);
                            int balanceWidth=drawNumber(g,account.activeTimeout,4,true,null);
                            if (betX==Integer.MIN_VALUE)
                            {
                                betX=55-betWidth/2;
                            }
                            balanceX=screenWidth/2-(images[4].getWidth()+balanceWidth)/2;
                            g.drawImage(images[4],balanceX,1,Graphics.TOP|Graphics.LEFT);
                            account.canvas.drawNumberField(g,account.activeTimeout,4,balanceX+images[4].getWidth()+2,infoY,false,true,highlightDigits,images[11],images[9],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                            int frameOffset=0;
                            if (flipped)
                            {
                                frameOffset=palette.length;
                            }
                            // This reads baseY3[2], so there must be at least three rows.
                            g.drawImage(images[16],screenWidth/2,baseY3[2]+cellWidth2+frameOffset,Graphics.TOP|Graphics.HCENTER);
                            int betTextWidth=account.canvas.drawNumberField(g,labelWidth,4,0,0,true,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            int lineWidth=payoutValues[4];
                            int lineTextWidth=account.canvas.drawNumberField(g,lastSymbolIndex+1,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            if (hasBonusLevels)
                            {
                                MenuCanvas.drawBorder(g,betX-bonusLevels.length,betY-bonusLevels.length,betWidth+2*bonusLevels.length,backImage.getHeight()+2*bonusLevels.length-1,bonusLevels,true,false,accentColor);
                                // In this state the line box has a fixed x of 196 rather than
                                // lineX.
                                MenuCanvas.drawBorder(g,196-bonusLevels.length,betY-bonusLevels.length,lineWidth+2*bonusLevels.length,backImage.getHeight()+2*bonusLevels.length-1,bonusLevels,true,false,accentColor);
                            }
                            account.canvas.drawNumberField(g,lastSymbolIndex+1,4,196+lineWidth/2-lineTextWidth/2,betY,false,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            account.canvas.drawNumberField(g,labelWidth,4,betX+betWidth/2-betTextWidth/2,betY,false,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,Graphics.TOP|Graphics.LEFT,false,true);
                            drawCounter(g);
                            if (hasLeftArrow)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (hasRightArrow)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,Graphics.TOP|Graphics.LEFT);
                            }
                            if (!hideHints)
                            {
                                drawChipStack(g);
                            }
                            if (drawBackground)
                            {
                                drawSegment(g,lastSymbolIndex,4,false,false,0);
                            }
                            if (betStep==7)
                            {
                                drawGrid(g);
                            }
                            if (betStep==7)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                if (dragY<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,bonusY,Graphics.TOP|Graphics.LEFT);
                                }
                                else
                                {
                                    account.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,bonusY+images[17].getHeight()-images[10].getHeight(),false,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,Graphics.TOP|Graphics.LEFT,false,true);
                                }
                            }
                            // Each pass draws one label down the left edge and one along the
                            // bottom row. GameTables.order needs 2*(columnCount+1) entries, for
                            // example 8 when columnCount is 3. boundsX and boundsY each need
                            // columnCount+1 entries.
                            for (int line=0;line<columnCount+1;line++)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],boundsX[0]-1,boundsY[line],GameTables.order[line],0,digitWidth,images[12].getHeight(),true);
                                MenuCanvas.drawImageClipped(g,images[12],boundsX[line],boundsY[boundsY.length-1]-1,GameTables.order[line+columnCount+1],0,digitWidth,images[12].getHeight(),true);
                            }
                            if (betStep==7) {}
                            if (introShowing)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[101]).append('_').append(TAP.stringTable[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (busy2)
                            {
                                int textWidth=MenuCanvas.drawGlyphText(g,account.primaryLabel,0,0,true,MenuCanvas.menuFontImage,1,null,Graphics.TOP|Graphics.LEFT);
                                // The dialog width is capped at half the screen once the text
                                // passes half the screen minus the frame on both sides. For
                                // example, a 240 px screen with a 3-entry palette caps it beyond
                                // 114 px.
                                if (textWidth>screenWidth/2-2*palette.length)
                                {
                                    textWidth=screenWidth/2;
                                }
                                MenuCanvas.drawDialog(g,account.primaryLabel,textWidth,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            // resetGame(true) is called from inside paint, so it runs on every
                            // repaint while the notice, autoplay count, phase 5 and more than one
                            // command all hold.
                            if (exitPending)
                            {
                                MenuCanvas.drawDialog(g,TAP.stringTable[144],1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                                if (activeBet>0&&betStep==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (activeBet>0&&betStep==5&&commandList.size()>1)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.stringTable[106]).append(" ").append(activeBet).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,highlightEnabled,true,palette,accentColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (betStep==6)
                            {
                                drawProgressBar(g,borderColor,frameCounter);
                            }
                            if (cancelled&&!gameOver)
                            {
                                drawLevelNumber(g);
                            }
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        // The bonus table shows symbol frames in row 0 and, in phase 1, text
                        // labels in rows 1 and 2.
                        if (bonusAvailable&&!gameOver)
                        {
                            g.drawImage(images[15],screenWidth/2-images[15].getWidth()/2,bonusY,Graphics.TOP|Graphics.LEFT);
                            // These are offsets inside a cell. The upper label ends 1 px above the
                            // middle, the lower label starts 1 px below it, and a single label is
                            // centred. With cellHeight 40 and a glyph height of 10, they come to
                            // 9, 21 and 15.
                            int topOffset=cellHeight/2-1-images[18].getHeight();
                            int bottomOffset=cellHeight/2+1;
                            int middleOffset=cellHeight/2-images[18].getHeight()/2;
                            int halfWidth=cellWidth2/2;
                            for (int row=0;row<columnCount;row++)
                            {
                                for (int col=0;col<rowCount;col++)
                                {
                                    int index=col+row*columnCount;
                                    // pageSlot numbers the column across pages: cursor 2 with
                                    // columnCount 3 puts column 1 at slot 7. Slots at or above
                                    // symbolCount-specialSymbols count as special.
                                    int pageSlot=col+cursor*columnCount;
                                    if (covered[index])
                                    {
                                        // Special slots in the middle column of row 0 use frame
                                        // symbolCount-2 instead of symbolCount-1.
                                        if (col==1&&row==0&&pageSlot>=symbolCount-specialSymbols)
                                        {
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],symbolCount-2,0,cellWidth2,cellHeight,true);
                                        }
                                        else if (row==0&&cursor<cursorLimit)
                                        {
                                            // Non-special slots in row 0 count down from
                                            // symbolCount-specialSymbols-1. With symbolCount 10 and
                                            // specialSymbols 2, slots 0, 1 and 2 show frames 7, 6
                                            // and 5, while special slots show symbolCount-1.
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],pageSlot>=symbolCount-specialSymbols?symbolCount-1:symbolCount-specialSymbols-pageSlot-1,0,cellWidth2,cellHeight,true);
                                        }
                                        else
                                        {
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],symbolCount-1,0,cellWidth2,cellHeight,true);
                                        }
                                    }
                                    else if (cellHeight2>0)
                                    {
                                        MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                    }
                                    else
                                    {
                                        MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],cellHighlights[row][col],0,cellWidth2,cellHeight,true);
                                        g.drawImage(images[20],baseX[col],baseY3[row],Graphics.TOP|Graphics.LEFT);
                                    }
                                    if (betStep==1)
                                    {
                                        // labels and bonusLabels are read at index-3, so row 1 of
                                        // a three-column grid maps to entries 0 to 2. This branch
                                        // is only entered for rows 1 and up, which keeps the index
                                        // non-negative there.
                                        if (row>=1&&pageSlot>=symbolCount-specialSymbols)
                                        {
                                            // The value returned by the measuring call is halved,
                                            // so the label is centred on the cell's middle at
                                            // baseX + cellWidth2/2.
                                            int topHalf=account.canvas.drawDigits(g,0,0,true,images[18],columnWidths,1,payoutLabels[index-3])/2;
                                            int topX=baseX[col]+halfWidth-topHalf;
                                            int topY=baseY3[row]+topOffset;
                                            account.canvas.drawDigits(g,topX,topY,false,images[18],columnWidths,1,payoutLabels[index-3]);
                                            int bottomHalf=account.canvas.drawDigits(g,0,0,true,images[18],columnWidths,1,bonusLabels[index-3])/2;
                                            int bottomX=baseX[col]+halfWidth-bottomHalf;
                                            int bottomY=baseY3[row]+bottomOffset;
                                            account.canvas.drawDigits(g,bottomX,bottomY,false,images[18],columnWidths,1,bonusLabels[index-3]);
                                        }
                                        else if (row==1&&cursor<cursorLimit)
                                        {
                                            int textHalf=account.canvas.drawDigits(g,0,0,true,images[18],columnWidths,1,"x3")/2;
                                            int textX=baseX[col]+halfWidth-textHalf;
                                            int textY=baseY3[row]+middleOffset;
                                            account.canvas.drawDigits(g,textX,textY,false,images[18],columnWidths,1,"x3");
                                        }
                                        else if (row==2&&cursor<cursorLimit)
                                        {
                                            int textHalf=account.canvas.drawDigits(g,0,0,true,images[18],columnWidths,1,hints[pageSlot])/2;
                                            int textX=baseX[col]+halfWidth-textHalf;
                                            int textY=baseY3[row]+middleOffset;
                                            account.canvas.drawDigits(g,textX,textY,false,images[18],columnWidths,1,hints[pageSlot]);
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

    protected void drawOverlay(final Graphics graphics) {}

    /**
     * Draws the chip stack for the current bet, with the up/down arrow hints in vertical layout.
     */
    private void drawChipStack(final Graphics graphics) {
        // In vertical layout the anchor 33 (HCENTER|BOTTOM) makes chips grow upward from anchorY.
        // Each chip sits half a chip height plus 1 above the last, so they overlap. For example, a
        // 20 px chip gives an 11 px step.
        if (this.flipped) {
            graphics.drawImage(this.images[22], this.drawX, this.anchorY, Graphics.BOTTOM | Graphics.HCENTER);
            // Draws lastSymbolIndex + 1 chips over the base chip. When i is 0 the chip lands on
            // the base position, so the stack shows exactly lastSymbolIndex + 1 chips.
            for (int i = 0; i < this.lastSymbolIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.drawX, this.anchorY - i * (this.images[22].getHeight() / 2 + 1), Graphics.BOTTOM | Graphics.HCENTER);
            }
            // Arrow hints are hidden while cancelled is set. The up arrow wins when both
            // hasLeftArrow and hasRightArrow are set.
            if (!this.cancelled) {
                if (this.hasLeftArrow && this.images[24] != null) {
                    graphics.drawImage(this.images[24], this.drawX, this.upArrowY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else if (this.hasRightArrow && this.images[25] != null) {
                    // Anchor 17 (HCENTER|TOP) hangs the down arrow below downArrowY, unlike the
                    // bottom-anchored up arrow.
                    graphics.drawImage(this.images[25], this.drawX, this.downArrowY, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        else {
            // In horizontal layout the anchor 20 (TOP|LEFT) makes chips extend right by half a
            // chip width plus 1 each.
            graphics.drawImage(this.images[22], this.drawX, this.anchorY, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < this.lastSymbolIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.drawX + i * (this.images[22].getWidth() / 2 + 1), this.anchorY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Passes a key event to the menu while a bet is active; soft key releases mark the pending choice.
     */
    protected void dispatchKey(final boolean pressed, final int keyCode) {
        // Keys reach the menu only while a bet is active and neither autoPlay3 nor isJackpot is
        // set. After a release of -6 or -7 sets one of them, later keys are dropped here.
        if (this.activeBet > 0 && !this.autoPlay3 && !this.isJackpot) {
            if (keyCode == -6 && !pressed) {
                this.autoPlay3 = true;
            }
            else if (keyCode == -7 && !pressed) {
                this.isJackpot = true;
            }
            // A press only marks the key state. The menu acts on the matching release.
            if (pressed) {
                this.menu.markKeyState(keyCode, this.commandList);
            }
            else {
                this.menu.handleKey(keyCode, this.commandList);
            }
        }
    }

    /**
     * The checks run in priority order, and each early return consumes the release. The order is:
     * payout screen, intro, gameState2 1 buttons, bonus result screen, gamble mode, then normal
     * play.
     */
    protected void keyReleased(int keyCode) {
        // The first release after hasPayouts only clears the flag.
        if (this.hasPayouts) {
            this.hasPayouts = false;
            return;
        }
        // Leaving the intro swaps the commands for the menu commands and turns off editable, so
        // later keys go through the game-action switch.
        if (this.introShowing) {
            this.introShowing = false;
            this.editable = false;
            this.removeAllCommands();
            this.addMenuCommands();
            return;
        }
        // In gameState2 1 the release completes whatever button keyPressed flagged. The flags are
        // checked in the order [4], [2], [3], and only the first set one acts.
        if (this.gameState2 == 1) {
            if (this.waiting) {
                return;
            }
            // The up/down button highlights set on press are cleared by any release.
            this.buttonEnabled[0] = false;
            this.buttonEnabled[1] = false;
            // With bonusAvailable set, button [4] only closes the bonus view. Without it, button
            // [4] calls startLevel(32).
            if (this.bonusAvailable && this.buttonEnabled[4]) {
                this.buttonEnabled[4] = false;
                this.bonusAvailable = false;
                this.refresh();
            }
            else if (this.buttonEnabled[4]) {
                this.buttonEnabled[4] = false;
                this.startLevel(32);
            }
            else if (this.buttonEnabled[2]) {
                this.buttonEnabled[2] = false;
                this.beginRound();
                this.refresh();
            }
            else if (this.buttonEnabled[3]) {
                this.buttonEnabled[3] = false;
                this.bonusAvailable = true;
                this.refresh();
            }
            return;
        }
        if (this.bonus.started && this.betStep == 7) {
            this.showResultMenu(true);
            return;
        }
        if (this.gambleMode) {
            this.gambleMode = false;
            return;
        }
        // No return follows this call, so a waiting release still reaches the checks below.
        if (this.waiting) {
            this.dispatchKey(false, keyCode);
        }
        // keyPressed sets ignoreKeyUp when confirmInput consumed the press. This swallows the
        // matching release so the key does not act twice.
        if (this.ignoreKeyUp) {
            this.ignoreKeyUp = false;
            return;
        }
        // Releases within 500 ms of lastActionTime are ignored. spin() sets lastActionTime.
        if (!this.gameOver && this.ready && System.currentTimeMillis() - this.lastActionTime >= 500L) {
            int gameAction = 0;
            int refreshNeeded = 1;
            // -6 and -7 are the soft keys, which have no game action
            final int isSoftKey = (keyCode == -6 || keyCode == -7) ? 1 : 0;
            // getGameAction can throw for unmapped key codes. The action then stays 0 and matches
            // no case.
            try {
                if (isSoftKey == 0) {
                    gameAction = this.getGameAction(keyCode);
                }
            }
            catch (Exception ex) {}
            if (!this.waiting) {
                if (this.bonus.dirty) {
                    this.bonus.keyPressed(gameAction);
                }
                else if (this.editable) {
                    this.menu.handleKey(keyCode, this.commandList);
                }
                else {
                    switch (gameAction) {
                        // Action 1 is Canvas.UP. In bet entry enteredBet cycles through 2..99, so
                        // 99 + 1 wraps to 2.
                        case UP: {
                            if (this.cancelled) {
                                ++this.enteredBet;
                                if (this.enteredBet == 100) {
                                    this.enteredBet = 2;
                                }
                                this.activeBet = this.enteredBet;
                            }
                            else if ((this.betStep == 1 || this.betStep == 7) && !this.cancelled) {
                                this.drawBackground = true;
                                if (this.betStep == 7) {
                                    this.betStep = 1;
                                }
                                // The stack is capped at fontSize chips, so lastSymbolIndex stays
                                // in 0..fontSize-1.
                                if (this.lastSymbolIndex < this.fontSize - 1 && this.gameState2 != 1) {
                                    ++this.lastSymbolIndex;
                                    // The stake is the bet level times the chip count. For
                                    // example, level 5 with lastSymbolIndex 2 gives 15.
                                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                                }
                            }
                            else if (this.betStep == 6) {
                                if (this.menuIndex > 0) {
                                    --this.menuIndex;
                                }
                                else {
                                    // Wraps to the last of the commandCount - minLevel entries.
                                    // For example, 6 - 1 = 5 entries gives index 4.
                                    this.menuIndex = this.commandCount - 1 - this.minLevel;
                                }
                            }
                            // Recomputed even when the chip count did not change, so the stake
                            // always matches the current level.
                            this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                            this.hasLeftArrow = false;
                            break;
                        }
                        case LEFT: {
                            this.hasFlag = false;
                            break;
                        }
                        case RIGHT: {
                            this.downHeld = false;
                            break;
                        }
                        // Action 6 is Canvas.DOWN. In bet entry 2 - 1 wraps to 99.
                        case DOWN: {
                            if (this.cancelled) {
                                --this.enteredBet;
                                if (this.enteredBet == 1) {
                                    this.enteredBet = 99;
                                }
                                this.activeBet = this.enteredBet;
                            }
                            else if ((this.betStep == 1 || this.betStep == 7) && !this.cancelled) {
                                this.drawBackground = true;
                                if (this.betStep == 7) {
                                    this.betStep = 1;
                                }
                                if (this.lastSymbolIndex > 0 && this.gameState2 != 1) {
                                    --this.lastSymbolIndex;
                                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                                }
                            }
                            else if (this.betStep == 6) {
                                ++this.menuIndex;
                                // Wraps forward modulo the entry count. commandCount - minLevel
                                // must be positive here.
                                this.menuIndex %= this.commandCount - this.minLevel;
                            }
                            this.hasRightArrow = false;
                            break;
                        }
                    }
                    // FIRE in menu mode is rewritten to the -6 soft key before the menu sees it.
                    if (gameAction == FIRE && this.betStep == 6) {
                        keyCode = -6;
                    }
                    // In bet entry key 53 ('5') is kept from the menu. Any key the menu handles
                    // skips the refresh below.
                    if ((this.cancelled && keyCode != KEY_NUM5) || !this.cancelled) {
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
     * During the intro a press only clears hasPayouts. Dismissal happens on release.
     */
    protected void keyPressed(int keyCode) {
        if (this.introShowing) {
            if (this.hasPayouts) {
                this.hasPayouts = false;
            }
            return;
        }
        // A pending account message takes priority over every game key. The press confirms it, and
        // ignoreKeyUp marks the release to be swallowed.
        if (!this.bonus.dirty && this.account.primaryLabel.length() > 0 && !this.busy2) {
            this.ignoreKeyUp = true;
            this.confirmInput();
            return;
        }
        final int softKey = (keyCode == -6 || keyCode == -7) ? 1 : 0;
        // In gameState2 1 a press adjusts the bet and flags a button. Soft keys and FIRE only
        // flag; their actions run on release.
        if (this.gameState2 == 1) {
            if (keyCode == -7) {
                this.buttonEnabled[3] = true;
            }
            else if (keyCode == -6) {
                this.buttonEnabled[4] = true;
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
                        // betMultiplier stays in 1..5.
                        if (this.betMultiplier < 5) {
                            this.buttonEnabled[1] = true;
                            ++this.betMultiplier;
                            // The shown stake is multiplier times level. For example, multiplier 3
                            // at level 10 gives 30.
                            this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case DOWN: {
                        if (this.betMultiplier > 1) {
                            this.buttonEnabled[0] = true;
                            --this.betMultiplier;
                            this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case LEFT: {
                        if (this.betIndex > 0) {
                            --this.betIndex;
                            this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case RIGHT: {
                        // betIndex is bounded by columnXs.length here but indexes account.levelIds.
                        // columnXs must be no longer than account.levelIds for this index to stay valid.
                        if (this.betIndex < this.columnXs.length - 1) {
                            ++this.betIndex;
                            this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case FIRE: {
                        this.buttonEnabled[2] = true;
                        break;
                    }
                }
            }
            this.refresh();
            return;
        }
        // On the bonus result screen presses are ignored. The release closes it.
        if (this.bonus.started && this.betStep == 7) {
            return;
        }
        if (this.waiting) {
            this.dispatchKey(true, keyCode);
        }
        // Same 500 ms debounce as keyReleased. Presses are also dropped while a bonus is dirty,
        // the game is over, a request is waiting, or before ready is set.
        if (this.bonus.dirty || this.gameOver || this.waiting || !this.ready || System.currentTimeMillis() - this.lastActionTime < 500L) {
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
            if (this.gameState2 == 1) {
                if (gameAction == UP || keyCode == KEY_NUM2) {
                    if (this.betMultiplier < 5) {
                        ++this.betMultiplier;
                    }
                    this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == DOWN || keyCode == KEY_NUM8) {
                    if (this.betMultiplier > 1) {
                        --this.betMultiplier;
                    }
                    this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == LEFT || keyCode == KEY_NUM4) {
                    if (this.betIndex > 0) {
                        --this.betIndex;
                    }
                    this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction != RIGHT && keyCode != KEY_NUM6) {
                    return;
                }
                if (this.betIndex < this.account.levelIds.length - 1) {
                    ++this.betIndex;
                }
                this.labelWidth = this.betMultiplier * this.account.levelIds[this.betIndex];
                this.repaint();
                return;
            }
            if (!this.editable) {
                // Digit keys 48..57 are '0'..'9'. Each digit shifts the previous last digit into
                // the tens place. For example, 7 then '3' gives 73, and then '5' gives 35.
                if (this.cancelled) {
                    // digit keys shift a new digit into the two-digit bet entry
                    switch (keyCode) {
                        case KEY_NUM0: {
                            this.enteredBet = this.enteredBet % 10 * 10;
                            break;
                        }
                        case KEY_NUM1: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 1;
                            break;
                        }
                        case KEY_NUM2: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 2;
                            break;
                        }
                        case KEY_NUM3: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 3;
                            break;
                        }
                        case KEY_NUM4: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 4;
                            break;
                        }
                        case KEY_NUM5: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 5;
                            break;
                        }
                        case KEY_NUM6: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 6;
                            break;
                        }
                        case KEY_NUM7: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 7;
                            break;
                        }
                        case KEY_NUM8: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 8;
                            break;
                        }
                        case KEY_NUM9: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 9;
                            break;
                        }
                    }
                    // The entered bet never drops below 2. For example, '0' after 10 gives 0,
                    // which becomes 2.
                    if (this.enteredBet < 2) {
                        this.enteredBet = 2;
                    }
                    // The arrow hints are set on press and cleared on the matching release.
                    if (gameAction == UP) {
                        this.hasLeftArrow = true;
                    }
                    if (gameAction == DOWN) {
                        this.hasRightArrow = true;
                    }
                }
                else {
                    switch (gameAction) {
                        case FIRE: {
                            // The same FIRE-to-soft-key mapping as on release, applied before
                            // markKeyState.
                            if (this.betStep == 6) {
                                keyCode = -6;
                                break;
                            }
                            break;
                        }
                        case UP: {
                            if (this.betStep == 1 || this.betStep == 7) {
                                this.hasLeftArrow = true;
                                break;
                            }
                            break;
                        }
                        case DOWN: {
                            if (this.betStep == 1 || this.betStep == 7) {
                                this.hasRightArrow = true;
                                break;
                            }
                            break;
                        }
                        // LEFT lowers the bet level and stops at index 0. account.defaultLevel is
                        // kept equal to creditBalance.
                        case LEFT: {
                            if (this.betStep != 6) {
                                if (!this.cancelled) {
                                    this.autoPlay = true;
                                    this.hasFlag = true;
                                }
                                if (!this.cancelled && (this.betStep == 1 || this.betStep == 7)) {
                                    if (this.creditBalance > 0) {
                                        --this.creditBalance;
                                        this.account.defaultLevel = this.creditBalance;
                                        if (this.gameState2 != 1) {
                                            this.drawForeground = true;
                                            this.cursor2 = this.cellWidths.length - 1;
                                            this.betStep = 9;
                                        }
                                    }
                                    // Recomputed even at the lower bound, so the stake follows the
                                    // current chip count.
                                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case RIGHT: {
                            if (this.betStep != 6) {
                                this.autoPlay = false;
                                this.downHeld = true;
                                if (!this.cancelled && (this.betStep == 1 || this.betStep == 7)) {
                                    // RIGHT raises the bet level up to the last entry of
                                    // account.levelIds.
                                    if (this.creditBalance < this.account.levelIds.length - 1) {
                                        ++this.creditBalance;
                                        this.account.defaultLevel = this.creditBalance;
                                        if (this.gameState2 != 1) {
                                            this.drawForeground = true;
                                            this.cursor2 = 1;
                                            this.betStep = 9;
                                        }
                                    }
                                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    // After a finished round (state 99) each arrow press also runs resetBet.
                    if (this.gameState == 99) {
                        this.resetBet();
                    }
                }
            }
            // Every press that gets this far is marked in the menu. Any exception in this handler
            // is swallowed.
            this.menu.markKeyState(keyCode, this.commandList);
            this.refresh();
        }
        catch (Exception ex) {}
    }

    /**
     * In gameState2 1 the result menu always takes the reset branch, even when showClose is true.
     */
    protected void showResultMenu(final boolean showClose) {
        if (showClose && this.gameState2 != 1) {
            this.removeAllCommands();
            this.addCommand(this.closeCommand);
            this.betStep = 15;
            this.editable = true;
            this.waiting = false;
        }
        else {
            this.removeAllCommands();
            this.editable = false;
            this.betStep = 12;
            this.bonus.resetState();
        }
        this.refresh();
    }

    /**
     * Parses an underscore-separated state message from the server.
     */
    public void loadGameState(String message, final boolean resuming) {
        // The message is split on '_' into at most 10 fields. Fields 0 to 9 are read, so a shorter
        // message throws and falls back to the home screen.
        try {
            final String[] fields = RequestSender.split(message, '_', 10);
            // When resuming is true, the intro is hidden unless the previous state was 80.
            if (resuming && this.gameState != 80) {
                this.introShowing = false;
            }
            // The state code lives in field 6. Codes 99, 80 and 88 are handled below, and any
            // other code only sets busy.
            this.gameState = Byte.parseByte(fields[6]);
            // A field 9 of "." leaves the session unchanged. With resuming set, the session is never
            // updated.
            if (!fields[9].equals(".") && !resuming) {
                this.account.parseCommands(fields[9]);
            }
            // In state 99 with a dirty bonus, the bonus result is credited to the real or demo
            // balance by account mode. Unlike state 88, this happens whether or not resuming is set.
            if (this.gameState == 99) {
                if (this.bonus.dirty) {
                    this.bonus.gameOver = true;
                    this.bonus.pendingScore = Integer.parseInt(fields[4]);
                    this.bonus.coinsEarned = Integer.parseInt(fields[7]);
                    if (this.account.useAltTimeout) {
                        this.account.altTimeout += this.bonus.pendingScore;
                    }
                    else {
                        this.account.timeout += this.bonus.pendingScore;
                    }
                    this.bonus.messageMode = Integer.parseInt(fields[8]);
                }
                else {
                    this.applyStateFields(fields, resuming);
                    this.loadValues(fields[8], resuming);
                    this.loadState(fields[7]);
                }
            }
            else if (this.gameState == 80) {
                this.bonus.started = true;
                this.applyStateFields(fields, resuming);
                this.loadValues(fields[8], resuming);
                this.loadState(fields[7]);
            }
            else if (this.gameState == 88) {
                this.bonus.dirty = true;
                this.bonus.pendingScore = Integer.parseInt(fields[4]);
                this.bonus.coinsEarned = Integer.parseInt(fields[7]);
                // With resuming set, the 88 payout is recorded but not added to the balance.
                if (!resuming) {
                    if (this.account.useAltTimeout) {
                        this.account.altTimeout += this.bonus.pendingScore;
                    }
                    else {
                        this.account.timeout += this.bonus.pendingScore;
                    }
                }
                this.bonus.messageMode = Integer.parseInt(fields[8]);
            }
            // busy is set only when the whole message parsed.
            this.busy = true;
        }
        catch (Exception ex) {
            // Any parse or field error leaves this screen for the home screen.
            this.account.showCanvas(this.account.currentScreen, false);
        }
    }

    /**
     * Load all game status fields shared by main data payloads.
     */
    protected void applyStateFields(final String[] fields, final boolean resuming) {
        try {
            if (Integer.parseInt(fields[0]) != this.gameState2) {}
            // A mode of 1 while real money is on, or 2 while it is off, is rejected by throwing,
            // so the caller shows the home screen.
            if ((Integer.parseInt(fields[2]) == 1 && this.account.useAltTimeout) || (Integer.parseInt(fields[2]) == 2 && !this.account.useAltTimeout)) {
                throw new Exception();
            }
            this.creditLow = Integer.parseInt(fields[3]);
            this.count = Integer.parseInt(fields[4]);
            // When resuming, the account balance is left alone and the stake is taken from
            // creditLow.
            if (!resuming) {
                this.account.setTimeout(Integer.parseInt(fields[5]));
            }
            else {
                this.labelWidth = this.creditLow;
            }
            this.lastResultCode = fields[7];
        }
        catch (Throwable thrown) {
            throw TAP.rethrowUnchecked(thrown);
        }
    }

    public void spin() {
        this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
        this.waiting = false;
        this.bonus.started = true;
        this.showResultMenu(false);
        this.lastActionTime = System.currentTimeMillis();
    }

    protected void resumeGame() {
        this.waiting = false;
        this.account.setTimeoutFlag(true);
    }

    /**
     * Reset the bet and update the display accordingly.
     */
    protected void resetBet() {
        // When demo play has run out of both demo balance and credit, both are refilled from the
        // number in TAP.stringTable[122].
        try {
            if (!this.account.useAltTimeout && this.account.timeout == 0 && this.account.activeTimeout == 0) {
                final TAP account = this.account;
                final int startBalance = Integer.parseInt(TAP.stringTable[122]);
                account.timeout = startBalance;
                account.activeTimeout = startBalance;
            }
            // This reduces to: real money and (balance below lastStake or lastStake below
            // levelCurrent). A stake under the minimum is raised to levelCurrent when the balance
            // covers it. Otherwise levelCurrent is stored as requiredStake.
            if (this.account.useAltTimeout && (!this.account.useAltTimeout || this.account.altTimeout < this.lastStake || this.lastStake < this.levelCurrent)) {
                if (this.account.altTimeout >= this.levelCurrent && this.lastStake < this.levelCurrent) {
                    this.labelWidth = this.levelCurrent;
                }
                else {
                    this.account.requiredStake = this.levelCurrent;
                }
            }
            else {
                this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
            }
            // A parse failure above skips this state change, but the refresh below still runs.
            this.gameState = 1;
        }
        catch (Exception ex) {}
        this.refresh();
    }

    public void commandAction(final Command command, final Displayable displayable) {
        try {
            // Every command refreshes the screen first, including ignored ones.
            this.refresh();
            if (this.bonus.started && this.betStep == 7) {
                this.isJackpot = false;
                this.autoPlay3 = false;
                this.showResultMenu(true);
                return;
            }
            // While waiting or before ready, only betMaxCommand and cmdReplay act.
            if (this.waiting || !this.ready) {
                if (command == this.betMaxCommand) {
                    this.removeAllCommands();
                    this.addCommand(this.backCommand3);
                    this.addCommand(this.cmdReplay);
                    this.isJackpot = true;
                    return;
                }
                if (command == this.cmdReplay) {
                    this.removeAllCommands();
                    this.addCommand(this.cancelCommand);
                    this.hasMore = true;
                    this.autoPlay3 = true;
                    // Repaints only the bottom strip, which is as tall as images[7].
                    this.repaint(0, this.screenHeight - this.images[7].getHeight(), this.screenWidth, this.images[7].getHeight());
                }
                return;
            }
            if (command == this.betMaxCommand || command == this.cmdReplay || command == this.backCommand3) {
                if (command == this.betMaxCommand) {
                    if (this.activeBet > 0 && this.betStep == 5) {
                        this.removeAllCommands();
                        this.addCommand(this.backCommand3);
                        this.addCommand(this.cmdReplay);
                        this.betStep = 1;
                    }
                    else if (this.activeBet > 0 && this.betStep != 5) {
                        this.removeAllCommands();
                        this.addCommand(this.backCommand3);
                        this.addCommand(this.cmdReplay);
                        this.isJackpot = true;
                    }
                }
                else if (command == this.backCommand3) {
                    this.cellWidth = 2000;
                    this.betStep = 5;
                    this.isJackpot = false;
                    this.autoPlay3 = false;
                    this.removeAllCommands();
                    this.addCommand(this.betMaxCommand);
                    this.addCommand(this.cmdReplay);
                }
                else if (command == this.cmdReplay) {
                    if (this.activeBet > 0 && (this.betStep == 5 || this.betStep == 1)) {
                        this.resetGame(true);
                    }
                    else if (this.activeBet > 0 && this.betStep != 5) {
                        this.removeAllCommands();
                        this.addCommand(this.cancelCommand);
                        this.hasMore = true;
                        this.autoPlay3 = true;
                        this.repaint(0, this.screenHeight - this.images[7].getHeight(), this.screenWidth, this.images[7].getHeight());
                    }
                    else {
                        this.resetGame(true);
                    }
                }
                else if (this.activeBet == 0 && this.commandList.size() == 2) {
                    this.resetGame(true);
                }
                this.refresh();
                return;
            }
            // backCommand fills the stack to fontSize chips. backCommand2 also confirms or rejects
            // a typed bet.
            if (command == this.backCommand || command == this.backCommand2) {
                if (command == this.backCommand2 && this.gameState2 == 1) {
                    this.buttonEnabled[2] = true;
                }
                // Both back commands act only in betStep 1 or 7, apart from flagging button [2] in
                // gameState2 1.
                if (this.betStep != 1 && this.betStep != 7) {
                    return;
                }
                if (command == this.backCommand) {
                    this.lastSymbolIndex = this.fontSize - 1;
                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                }
                // A typed bet whose stake exceeds credit is dropped and the game reset. Otherwise
                // the typed value becomes activeBet.
                if (command == this.backCommand2 && this.cancelled && this.labelWidth > this.account.activeTimeout) {
                    this.frameDelay = 75;
                    this.resetGame(true);
                    this.cancelled = false;
                }
                else if (command == this.backCommand2 && this.cancelled) {
                    this.activeBet = this.enteredBet;
                    this.frameDelay = 75;
                    this.cancelled = false;
                    this.labelWidth = this.account.levelIds[this.creditBalance] * (this.lastSymbolIndex + 1);
                }
                else if (command == this.backCommand2) {
                    this.frameDelay = 125;
                }
                this.betStep = 1;
                this.drawBackground = true;
                this.refresh();
                // Blocks the calling thread for 500 ms between the refresh and beginRound.
                Thread.sleep(500L);
                this.beginRound();
                if (this.activeBet > 0) {
                    this.resetGame(false);
                }
                return;
            }
            else if (command == this.cmdHelp) {
                this.bonusAvailable = false;
                this.betStep = 1;
                this.removeAllCommands();
                if (this.gameState2 == 1) {
                    this.addCommand(this.backCommand2);
                    this.addCommand(this.payoutCommand);
                    this.addCommand(this.exitCommand);
                    return;
                }
                // Fresh cover grid, one flag per cell. For example, 5 columns by 3 rows gives 15
                // cells.
                this.covered = new boolean[this.columnCount * this.rowCount];
                this.cursor = 0;
                this.revealedCount = 0;
                this.addMenuCommands();
                return;
            }
            else {
                if (command == this.cmdSave) {
                    if (this.bonusAvailable) {
                        // cursor wraps to 0 on reaching cursorLimit.
                        if (++this.cursor == this.cursorLimit) {
                            this.cursor = 0;
                        }
                        switch (this.gameState2) {
                            case 13: {
                                this.revealedCount = 0;
                                this.covered = new boolean[this.columnCount * this.rowCount];
                                this.betStep = 14;
                                break;
                            }
                        }
                        this.refresh();
                        return;
                    }
                    return;
                }
                if (command == this.okCommand) {
                    this.cancelled = false;
                    this.resetGame(true);
                    return;
                }
                if (command == this.cmdScrollDown) {
                    this.gameOver = true;
                    this.needsRedraw = true;
                    return;
                }
                if (command == this.account.primaryCommand) {
                    this.resetInput();
                    if (this.account.handleLink(this.account.primaryCmdId, this.account.primaryAction)) {
                        return;
                    }
                }
                else if (command == this.account.secondaryCommand) {
                    this.resetInput();
                    if (this.account.handleLink(this.account.secondaryCmdId, this.account.secondaryAction)) {
                        return;
                    }
                }
                else if (command == this.closeCommand) {
                    if (this.bonus.started) {
                        this.showResultMenu(false);
                    }
                    else if (this.exitPending) {
                        this.resetGame(true);
                        this.removeAllCommands();
                        this.addMenuCommands();
                        this.exitPending = false;
                    }
                    this.editable = false;
                    return;
                }
                else if (command == this.cmdScrollUp) {
                    boolean b = true;
                    // menuIndex picks the menu entry. Entries that start a level clear b, which
                    // skips the refresh.
                    switch (this.menuIndex) {
                        case 0: {
                            this.bonusAvailable = true;
                            this.gameOver = true;
                            break;
                        }
                        case 1: {
                            this.cancelled = true;
                            this.removeAllCommands();
                            this.addCommand(this.backCommand2);
                            this.addCommand(this.okCommand);
                            this.enteredBet = 2;
                            this.gameOver = true;
                            break;
                        }
                        case 2: {
                            this.gameOver = true;
                            if (this.account.useAltTimeout) {
                                b = false;
                                this.startLevel(48);
                                break;
                            }
                            // An unregistered player is sent to level 62 and a setup request goes
                            // out before anything else.
                            if (!this.account.requireAuth) {
                                b = false;
                                this.account.inputScreen.ignoreRelease = true;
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
                            this.gameOver = true;
                            this.needsRedraw = true;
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
                    if (command == this.maxBetCommand) {
                        if (!this.waiting) {
                            // maxBetCommand acts only once until waiting is cleared again. It
                            // clears busy so the next state message can set it.
                            this.betStep = 6;
                            this.waiting = true;
                            this.busy = false;
                            this.refresh();
                        }
                        return;
                    }
                    if (command == this.payoutCommand) {
                        this.buttonEnabled[3] = true;
                        this.removeAllCommands();
                        this.bonusAvailable = true;
                        this.addCommand(this.cmdHelp);
                        return;
                    }
                    if (command == this.exitCommand) {
                        this.buttonEnabled[4] = true;
                        this.startLevel(32);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

   /**
    * Starts a round. It settles the stake against the balance, sends the bet request and hands the
    * run loop to phase 4. The request goes out before the balance is debited.
    */
   protected void beginRound() {
      this.busy = false;
      // In free play, a pending reset restores the starting balance before the stake is checked.
      if (this.account.useAltTimeout && this.account.pendingRefresh) {
         this.account.pendingRefresh = false;
         this.account.activeTimeout = this.account.altTimeout;
      }

      // Reads as (not free play and the balance covers the stake) or (the balance covers a
      // positive stake). A zero stake in free play therefore takes the other branch, where it is
      // recomputed.
      if (!this.account.useAltTimeout && this.account.activeTimeout >= this.labelWidth || this.account.activeTimeout >= this.labelWidth && this.labelWidth > 0) {
         this.lastStake = this.labelWidth;
         this.account.requestSender = new RequestSender();
         this.account.requestSender.sendFullRequest((byte)1, this.labelWidth, (byte)1, String.valueOf(this.lastSymbolIndex + 1), this.level, this.activeBet);
         this.account.activeTimeout -= this.labelWidth;
      } else {
         // Outside free play, a short balance is topped up by the amount parsed from
         // TAP.stringTable[122], minus the stake, so the round still goes ahead.
         if (!this.account.useAltTimeout && this.labelWidth > this.account.activeTimeout) {
            this.account.activeTimeout = Integer.parseInt(TAP.stringTable[122]) + this.account.activeTimeout - this.labelWidth;
         } else {
            // stake only as many whole units of (lastSymbolIndex + 1) as the balance covers
            this.labelWidth = this.account.activeTimeout / (this.lastSymbolIndex + 1) * (this.lastSymbolIndex + 1);
            this.account.activeTimeout -= this.labelWidth;
         }

         // A zero stake means the balance cannot cover one unit. The round is abandoned and only
         // the close command remains.
         if (this.labelWidth == 0) {
            this.exitPending = true;
            this.resetGame(true);
            this.removeAllCommands();
            this.addCommand(this.closeCommand);
            this.refresh();
            return;
         }

         this.account.requestSender = new RequestSender();
         this.account.requestSender.sendFullRequest((byte)1, this.labelWidth, (byte)1, String.valueOf(this.lastSymbolIndex + 1), this.level, this.activeBet);
      }

      // Per-round counters are cleared before entering phase 4. busy stays false here, so
      // isRevealTimeUp reports false until it is set.
      this.waiting = true;
      this.count = 0;
      this.cellFlash = 0;
      this.dragY = 0;
      this.isReelStopping = false;
      this.elapsedTime = System.currentTimeMillis();
      this.betStep = 4;
      this.drawBackground = false;
      this.animTick = 0;
      if (this.activeBet > 0) {
         // Each started round uses up one queued automatic round.
         --this.activeBet;
      }

   }

   /**
    * serviceRepaints blocks until the pending paint finishes, so the run loop's frame pacing
    * includes paint time.
    */
   public void refresh() {
      this.repaint();
      this.serviceRepaints();
   }

   public void run() {
      this.busy = false;
      while (this.active) {
         switch (this.betStep) {
            case 1:
               this.confirmInput();
               try {
                  Thread.sleep(100L);
               } catch (Exception e) {}
               this.refresh();
               continue;
            case 4:
               switch (this.gameState2) {
                  case 1:
                     if (this.animating) {
                        this.cellStates = new byte[]{1, 1, 1};
                        int j = 0;
                        // the three cells blink and stop one after another
                        do {
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           j++;
                           if (this.cellStates[0] >= 0) {
                              this.cellStates[0]++;
                              this.cellStates[0] %= 2;
                              // Cell 0 stops only after the reveal time is up and at least 16
                              // frames have blinked. Each later cell stops 6 frames after the one
                              // before, because j restarts at every stop.
                              if (this.isRevealTimeUp() && j > 15) {
                                 this.cellStates[0] = -1;
                                 j = 0;
                              }
                           }
                           if (this.cellStates[1] >= 0) {
                              this.cellStates[1]++;
                              this.cellStates[1] %= 2;
                              if (this.cellStates[0] < 0 && j > 5) {
                                 this.cellStates[1] = -1;
                                 j = 0;
                              }
                           }
                           if (this.cellStates[2] >= 0) {
                              this.cellStates[2]++;
                              this.cellStates[2] %= 2;
                              if (this.cellStates[1] < 0 && j > 5) {
                                 this.cellStates[2] = -1;
                              }
                           }
                           this.refresh();
                        } while (this.cellStates[2] >= 0);
                     } else {
                        while (!this.isRevealTimeUp()) {
                           this.cellStates[0] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           this.cellStates[1] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           this.cellStates[2] = (byte)(Math.abs(this.random.nextInt()) % 6);
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           this.refresh();
                        }
                     }
                     // count > 0 means a win to display in phase 7; otherwise the loop returns to
                     // phase 1.
                     if (this.isRevealTimeUp()) {
                        if (this.count > 0) {
                           this.betStep = 7;
                        } else {
                           this.betStep = 1;
                        }
                        this.resumeGame();
                     }
                     continue;
                  case 12:
                  case 14:
                  case 15:
                     try {
                        // Reels stop one column per pass. animTick is the number of columns
                        // already stopped, and the final values of the stopping column are copied
                        // into answers.
                        if (this.isRevealTimeUp() && this.isReelStopping) {
                           this.randomizeValues(true, this.animTick);
                           for (int j = 0; j < this.columnCount; j++) {
                              for (int k = 0; k < this.rowCount; k++) {
                                 // The j == animTick check confines the copy to the stopping
                                 // column.
                                 if (j == this.animTick) {
                                    this.answers[j][k] = this.boardValues[j][k];
                                 }
                              }
                           }
                        }
                        // One scroll sweep: animTick2 climbs past bannerY in steps of 2 *
                        // animStep, repainting only the board strip each frame. Example: animStep
                        // 4 and bannerY 40 draw frames at 8, 16, 24, 32 and 40.
                        while (this.animTick2 < this.bannerY + 1) {
                           try {
                              Thread.sleep(this.tickRate);
                           } catch (Exception e) {}
                           this.repaint(0, this.jackpotY, this.screenWidth, this.boardY2 + this.boardOffsetY + 1);
                           this.serviceRepaints();
                           this.animTick2 += this.animStep * 2;
                        }
                        // The next sweep starts one step in rather than at 0.
                        this.animTick2 = this.animStep * 2;
                        if (this.isRevealTimeUp() && this.isReelStopping) {
                           for (int j = 0; j < this.rowCount; j++) {
                              this.cellTimers[this.animTick][j] = this.answers[this.animTick][j];
                           }
                           this.animTick++;
                        }
                        if (this.isRevealTimeUp()) {
                           if (this.isReelStopping) {
                              if (this.animTick == this.columnCount) {
                                 this.betStep = 1;
                                 this.busy = false;
                                 this.resumeGame();
                                 // With no winning lines, no count and no bonus, the round either
                                 // queues the next automatic round (phase 5 after 2000 ms) or
                                 // returns to the menu once automatic play is done. Any win goes
                                 // to phase 7 instead.
                                 if (this.payoutTable2.length <= 0 && this.count <= 0 && !this.bonus.started) {
                                    if (this.activeBet > 0) {
                                       // A lone cancel command with cancelled set ends automatic
                                       // play instead of continuing it.
                                       if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.autoPlay3) {
                                          this.resetGame(true);
                                          this.autoPlay3 = false;
                                       } else {
                                          this.betStep = 5;
                                          if (!this.bonus.started) {
                                             this.waiting = true;
                                          }
                                       }
                                       this.cellWidth = 2000;
                                    } else if (this.activeBet == 0
                                          && (this.commandList.firstElement() == this.betMaxCommand || this.commandList.firstElement() == this.backCommand3)) {
                                       this.resetGame(true);
                                    }
                                 } else {
                                    this.betStep = 7;
                                 }
                                 this.randomizeValues(true, 0);
                                 this.refresh();
                              }
                              continue;
                           }
                           // The first pass after the reveal time is up only arms stopping;
                           // columns start stopping on the next pass.
                           this.isReelStopping = true;
                           continue;
                        }
                        this.randomizeValues(true, 0);
                        continue;
                     } catch (Exception e) {
                        continue;
                     }
                  case 13:
                     if (this.isRevealTimeUp()) {
                        // answers takes the final board once, before the first cell is uncovered.
                        if (this.revealedCount == 0) {
                           for (int j = 0; j < this.columnCount; j++) {
                              for (int k = 0; k < this.rowCount; k++) {
                                 this.answers[j][k] = this.boardValues[j][k];
                              }
                           }
                        }
                        // uncover one random covered cell every half second
                        if (System.currentTimeMillis() - this.lastPlayTime > 500L) {
                           // Math.abs is applied to the remainder, so the index is always 0 to
                           // cells - 1. An unrevealed cell always exists here, because covered is
                           // reset in the same pass that reveals the last cell.
                           int cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                           while (this.covered[cell]) {
                              cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                           }
                           this.covered[cell] = true;
                           this.lastPlayTime = System.currentTimeMillis();
                           this.revealedCount++;
                        }
                        // All cells shown: the code decides between showing wins, queueing the
                        // next automatic round or returning to the menu, then resets the reveal
                        // state.
                        if (this.revealedCount == this.columnCount * this.rowCount) {
                           if (this.count > 0) {
                              this.betStep = 7;
                              if (this.activeBet == 0 && this.commandList.size() == 2) {
                                 this.resetGame(true);
                              }
                              this.resumeGame();
                           } else if (this.activeBet > 0) {
                              if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.autoPlay3) {
                                 this.resetGame(true);
                                 this.autoPlay3 = false;
                                 this.cellWidth = 2000;
                              } else if (this.labelWidth > this.account.activeTimeout) {
                                 if (!this.account.useAltTimeout) {
                                    this.account.activeTimeout = Integer.parseInt(TAP.stringTable[122]) + this.account.activeTimeout - this.labelWidth;
                                 } else {
                                    this.labelWidth = this.account.activeTimeout / (this.lastSymbolIndex + 1) * (this.lastSymbolIndex + 1);
                                 }
                                 if (this.labelWidth == 0) {
                                    this.exitPending = true;
                                    this.resetGame(true);
                                    this.removeAllCommands();
                                    this.addCommand(this.closeCommand);
                                    this.waiting = false;
                                 } else {
                                    this.betStep = 5;
                                    this.waiting = true;
                                    this.cellWidth = 2000;
                                 }
                              } else {
                                 this.betStep = 5;
                                 this.waiting = true;
                                 this.cellWidth = 2000;
                              }
                           } else if (this.activeBet == 0 && this.commandList.size() == 2) {
                              this.resetGame(true);
                              this.betStep = 1;
                           } else {
                              this.betStep = 1;
                              this.waiting = false;
                           }
                           this.busy = false;
                           this.revealedCount = 0;
                           this.covered = new boolean[this.columnCount * this.rowCount];
                        }
                     }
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
               // next round starts. The sleep of cellWidth milliseconds sets the pause between
               // rounds.
               if (this.activeBet > 0 && this.betStep != 1) {
                  if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand) {
                     this.resetGame(true);
                     this.autoPlay3 = false;
                  } else if (this.autoPlay3) {
                     this.resetGame(true);
                     this.autoPlay3 = false;
                  } else if (this.isJackpot) {
                     this.isJackpot = false;
                     this.waiting = false;
                     this.betStep = 1;
                  } else if (!this.exitPending) {
                     this.beginRound();
                  }
               }
               try {
                  Thread.sleep(this.cellWidth);
               } catch (Exception e) {}
               this.refresh();
               continue;
            case 6:
               {
                  if (this.gameOver) {
                     // menu bar slides down until it is closed
                     if (this.barHeight > 1) {
                        // barHeight shrinks by boxWidth every 50 ms, so boxWidth must be positive
                        // or the bar never closes.
                        this.barHeight -= this.boxWidth;
                        try {
                           Thread.sleep(50L);
                        } catch (Exception e) {}
                        this.refresh();
                        continue;
                     }
                     this.betStep = 1;
                     this.waiting = false;
                     this.gameOver = false;
                     this.menuIndex = 0;
                     // After a jackpot the menu is replaced by the save and help commands. In
                     // variant 13 the board is fully covered again and then revealed cell by cell
                     // in phase 14.
                     if (this.bonusAvailable) {
                        this.removeAllCommands();
                        this.addCommand(this.cmdSave);
                        this.addCommand(this.cmdHelp);
                     }
                     if (this.bonusAvailable && this.gameState2 == 13) {
                        this.covered = new boolean[this.columnCount * this.rowCount];
                        this.cursor = 0;
                        this.revealedCount = 0;
                        this.waiting = true;
                        this.gameOver = false;
                        this.betStep = 14;
                     } else if (this.bonusAvailable && this.gameState2 == 1) {
                        this.cursor = 0;
                     } else if (!this.cancelled) {
                        this.drawBackground = true;
                     }
                     if (this.needsRedraw) {
                        this.removeAllCommands();
                        this.addMenuCommands();
                        this.needsRedraw = false;
                     }
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  // menu bar slides up until it reaches its full height
                  if (this.barHeight < this.barThreshold) {
                     this.barHeight += this.boxWidth;
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  // Both scroll commands present means the layout below is already done, so this
                  // only repaints.
                  if (this.commandList.contains(this.cmdScrollDown) && this.commandList.contains(this.cmdScrollUp)) {
                     try {
                        Thread.sleep(100L);
                     } catch (Exception e) {}
                     this.refresh();
                     continue;
                  }
                  this.removeAllCommands();
                  this.addCommand(this.cmdScrollDown);
                  this.addCommand(this.cmdScrollUp);
                  this.waiting = false;
                  // Spreads the menu entries evenly over the bar. Example: barHeight 120, font
                  // height 20, commandCount 5 and minLevel 1 give four entries, spacing (120 - 80)
                  // / 5 = 8 and step 28, with entries at top + 4, 32, 60 and 88. commandCount + 1
                  // must differ from minLevel.
                  int spacing = (this.barHeight - MenuCanvas.menuFontImage.getHeight() * (this.commandCount - this.minLevel)) / (this.commandCount + 1 - this.minLevel);
                  this.barStep = MenuCanvas.menuFontImage.getHeight() + spacing;
                  int top = this.getHeight() - this.barHeight - this.bottomMargin;
                  // Holds the y coordinate of each menu entry.
                  this.menuIconIds = new int[this.commandCount - this.minLevel];
                  for (int k = 0; k < this.commandCount - this.minLevel; k++) {
                     this.menuIconIds[k] = top + spacing / 2 + k * this.barStep;
                  }
                  this.buttonY = this.barHeight;
                  this.refresh();
                  continue;
               }
            case 7:
               if (this.gameState2 != 1) {
                  if (this.activeBet > 0) {
                     this.waiting = true;
                  }
                  int flashRounds = 0;
                  if (this.payoutTable2 != null) {
                     flashRounds = this.payoutTable2.length;
                  }
                  this.animIndex = 0;
                  // Each winning line flashes for 16 frames, plus one extra round when animStep2
                  // is positive. The betStep check stops drawing as soon as the phase changes,
                  // though the loop still runs out its iterations without sleeping.
                  while (this.animIndex < flashRounds + (this.animStep2 > 0 ? 1 : 0)) {
                     for (int k = 0; k < 16; k++) {
                        if (this.betStep == 7) {
                           this.cellFlash = k % 8;
                           this.dragY = k % 16;
                           this.flashStep = k % (this.flashCycle + 1);
                           this.refresh();
                           try {
                              Thread.sleep(this.frameDelay);
                           } catch (Exception e) {}
                        }
                     }
                     this.animIndex++;
                  }
                  this.animIndex = 0;
                  if (this.betStep == 7) {
                     if (this.bonus.started) {
                        this.showResultMenu(true);
                        continue;
                     }
                     // Pending text is shown through confirmInput before automatic play continues.
                     if (this.account.primaryLabel.length() > 0) {
                        this.confirmInput();
                        continue;
                     }
                     if (this.activeBet > 0) {
                        this.waiting = true;
                        if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.autoPlay3) {
                           this.resetGame(true);
                           this.autoPlay3 = false;
                        } else {
                           this.betStep = 5;
                        }
                        this.cellWidth = 2000;
                        this.refresh();
                        continue;
                     }
                     if (this.activeBet == 0 && this.commandList.size() == 2) {
                        this.resetGame(true);
                     }
                  }
                  continue;
               }
               // frame counter bounces between 1 and 3
               if (this.m_bIsAdding) {
                  // The values 4 and 0 are replaced by 2 at once, so from 1 the sequence is 2, 3,
                  // 2, 1, 2, 3 and so on.
                  this.m_curFrame++;
                  if (this.m_curFrame == 4) {
                     this.m_curFrame = 2;
                     this.m_bIsAdding = false;
                  }
               } else {
                  this.m_curFrame--;
                  if (this.m_curFrame == 0) {
                     this.m_curFrame = 2;
                     this.m_bIsAdding = true;
                  }
               }
               try {
                  Thread.sleep(this.frameDelay * 2);
               } catch (Exception e) {}
               this.repaint();
               continue;
            case 9:
               // Moves the cursor cellWidths.length - 1 times at 50 ms each, then resets it and
               // returns to phase 1. In autoPlay it jumps from 0 to the last index and only moves
               // back while drawForeground is false.
               for (int j = 0; j < this.cellWidths.length - 1; j++) {
                  if (this.autoPlay) {
                     if (this.cursor2 == 0) {
                        this.cursor2 = this.cellWidths.length - 1;
                     } else if (this.cursor2 != 0 && !this.drawForeground) {
                        this.cursor2--;
                     }
                  } else {
                     this.cursor2++;
                     if (this.cursor2 == this.cellWidths.length) {
                        this.cursor2 = 0;
                     }
                  }
                  this.refresh();
                  try {
                     Thread.sleep(50L);
                  } catch (Exception e) {}
               }
               this.cursor2 = 0;
               this.betStep = 1;
               continue;
            case 11:
            case 12:
            case 13:
               // bonus.tick receives the current phase number.
               this.bonus.tick(this.betStep);
               this.refresh();
               continue;
            case 14:
               // Phase 14 uncovers a random cell every 200 ms. covered must be reset before
               // entering, as phase 6 does, or the search for an unrevealed cell never ends.
               if (System.currentTimeMillis() - this.lastPlayTime > 200L) {
                  int cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                  while (this.covered[cell]) {
                     cell = Math.abs(this.random.nextInt() % (this.columnCount * this.rowCount));
                  }
                  this.covered[cell] = true;
                  this.lastPlayTime = System.currentTimeMillis();
                  this.revealedCount++;
               }
               if (this.revealedCount == this.columnCount * this.rowCount) {
                  this.betStep = 1;
                  this.waiting = false;
                  this.busy = false;
                  this.revealedCount = 0;
               }
               this.randomizeValues(true, 0);
               try {
                  Thread.sleep(this.tickRate);
               } catch (Exception e) {}
               this.refresh();
               continue;
            // Phase 15 keeps repainting at cellWidth millisecond intervals until betStep changes.
            case 15:
               try {
                  Thread.sleep(this.cellWidth);
               } catch (Exception e) {}
               this.refresh();
               this.waiting = false;
               continue;
            default:
               continue;
         }
      }
   }

   /**
    * False while busy is false, whatever the time. Otherwise it turns true 2.5 s after the round
    * began.
    */
   protected boolean isRevealTimeUp() {
      return this.busy && System.currentTimeMillis() - this.elapsedTime > 2500L;
   }

   /**
    * Same rule as isRevealTimeUp with a 6 s limit.
    */
   protected boolean isLongTimeUp() {
      return this.busy && System.currentTimeMillis() - this.elapsedTime > 6000L;
   }

   /**
    * Parses a result string whose layout depends on gameState2.
    */
   public void loadState(String value) {
      if (this.gameState2 == 1) {
         this.cellValues = new String[3];
         this.cellValues = RequestSender.split(value, '*', 3);
      } else if (this.gameState2 == 13) {
         // Variant 13 expects six '*' fields: count, '^'-separated texts, '^'-separated payouts,
         // animStep2, bonusValue and a hex cell mask. cellValues ends up holding the texts,
         // because the payout strings are parsed first and then overwritten.
         String[] parts = RequestSender.split(value, '*', 6);
         int winCount = Integer.parseInt(parts[0]);
         if (winCount > 0) {
            this.payoutTable2 = new int[winCount];
            this.cellValues = new String[winCount];
            this.cellValues = RequestSender.split(parts[2], '^', winCount);
            for (int i = 0; i < winCount; i++) {
               this.payoutTable2[i] = Integer.parseInt(this.cellValues[i]);
            }
            this.cellValues = RequestSender.split(parts[1], '^', winCount);
         } else {
            this.payoutTable2 = new int[0];
            this.cellValues = new String[0];
         }
         this.bonusValue = Integer.parseInt(parts[4]);
         this.animStep2 = Integer.parseInt(parts[3]);
         // hex mask with one bit per board cell, left-padded with zeros
         String bits = Integer.toBinaryString(Integer.parseInt(parts[5], 16));
         StringBuffer padded = new StringBuffer();
         for (int i = 0; i < this.columnCount * this.rowCount - bits.length(); i++) {
            padded.append("0");
         }
         padded.append(bits);
         for (int i = 0; i < this.columnCount * this.rowCount; i++) {
            this.bitGrid[i] = padded.charAt(i) == '1';
         }
      } else if (value.length() > 1) {
         String[] parts = RequestSender.split(value, '^', 2);
         int winCount = parts[0].length() / 3;
         this.payoutTable2 = new int[winCount];
         this.cellValues = new String[winCount];
         this.cellOffsets = new int[winCount][this.columnCount];
         this.cellValues = RequestSender.split(parts[1], '*', winCount);
         int line = 0;
         // each entry is a two-digit number followed by a character holding a column bit mask
         for (int j = 0; j < winCount * this.rowCount; j += this.rowCount) {
            StringBuffer padded = new StringBuffer();
            this.payoutTable2[line] = Integer.parseInt(parts[0].substring(j, j + 2));
            // Example with 5 columns: a mask of binary 101 is padded to 00101, giving offsets 0,
            // 0, 1, 0, 1.
            String bits = Integer.toBinaryString(parts[0].charAt(j + 2) - 58);
            for (int k = 0; k < this.columnCount - bits.length(); k++) {
               padded.append("0");
            }
            padded.append(bits);
            for (int k = 0; k < this.columnCount; k++) {
               this.cellOffsets[line][k] = Integer.parseInt(String.valueOf(padded.charAt(k)));
            }
            line++;
         }
      } else {
         this.resetLevelRows();
      }
   }

   /**
    * Values arrive column by column: entry rowCount * i + j is column i, row j. With 3 rows, entry
    * 4 is column 1, row 1.
    */
   public void loadValues(String value, boolean sustain) {
      if (this.gameState2 != 1) {
         String[] values = RequestSender.split(value, '*', this.columnCount * this.rowCount);
         for (int i = 0; i < this.columnCount; i++) {
            for (int j = 0; j < this.rowCount; j++) {
               this.boardValues[i][j] = Integer.parseInt(values[this.rowCount * i + j]);
            }
         }
      } else {
         // Variant 1 reads three line numbers, one per column, so columnCount must not exceed 3.
         String[] lineNums = RequestSender.split(value, '*', 3);
         this.lineTypes = new int[this.columnCount];
         for (int i = 0; i < this.columnCount; i++) {
            this.lineTypes[i] = Integer.parseInt(lineNums[i]);
         }
      }
   }

   /**
    * true returns to the menu and stops automatic play, restoring the default delay and bet. false
    * only swaps the commands for bet max and replay and leaves all state untouched.
    */
   public void resetGame(boolean toMenu) {
      this.removeAllCommands();
      if (toMenu) {
         this.addMenuCommands();
         this.frameDelay = 125;
         this.activeBet = 0;
         this.enteredBet = 2;
         this.betStep = 1;
         this.waiting = false;
         this.hasMore = false;
      } else {
         this.addCommand(this.betMaxCommand);
         this.addCommand(this.cmdReplay);
      }
   }

   /**
    * Draws three values per column from colorPool at indices 0 to 63, so each pool row needs at
    * least 64 entries.
    */
   public void shuffleBoard() {
      if (this.gameState2 == 1) {
         for (int i = 0; i < this.columnCount; i++) {
            // In variant 1, column 1 keeps its current values.
            if (i != 1) {
               int topSlot = Math.abs(this.random.nextInt() % 64);
               int middleSlot = Math.abs(this.random.nextInt() % 64);
               int bottomSlot = Math.abs(this.random.nextInt() % 64);
               this.boardValues[i][0] = this.colorPool[i][topSlot];
               this.boardValues[i][1] = this.colorPool[i][middleSlot];
               this.boardValues[i][2] = this.colorPool[i][bottomSlot];
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][0] == this.cellValues2[i][2]) {
                  int retry = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][0] = this.colorPool[i][retry];
               }
               while (this.boardValues[i][2] == this.boardValues[i][0] || this.boardValues[i][2] == this.boardValues[i][1]) {
                  int retry = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][2] = this.colorPool[i][retry];
               }
            }
         }
      } else {
         for (int i = 0; i < this.columnCount; i++) {
            int topSlot = Math.abs(this.random.nextInt() % 64);
            int middleSlot = Math.abs(this.random.nextInt() % 64);
            int bottomSlot = Math.abs(this.random.nextInt() % 64);
            this.boardValues[i][0] = this.colorPool[i][topSlot];
            this.boardValues[i][1] = this.colorPool[i][middleSlot];
            this.boardValues[i][2] = this.colorPool[i][bottomSlot];
            // Variant 13 allows repeated values in a column. Other variants need at least three
            // distinct values in each pool row, or the redraw loop never ends.
            if (this.gameState2 != 13) {
               // redraw until the three values in the column differ
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][1] == this.boardValues[i][2] || this.boardValues[i][0] == this.boardValues[i][2]) {
                  int retryTop = Math.abs(this.random.nextInt() % 64);
                  int retryMiddle = Math.abs(this.random.nextInt() % 64);
                  int retryBottom = Math.abs(this.random.nextInt() % 64);
                  this.boardValues[i][0] = this.colorPool[i][retryTop];
                  this.boardValues[i][1] = this.colorPool[i][retryMiddle];
                  this.boardValues[i][2] = this.colorPool[i][retryBottom];
               }
            }
         }
      }
   }

  public void randomizeValues(boolean keepPrevious, int startIndex) {
    switch(gameState2) {
      case 1:
      case 12:
      case 14:
      case 15:
        // Keep the previous values if they exist
        if (keepPrevious && cellValues2[0] != null) {
          for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
              cellValues2[i][j] = answers[i][j];
            }
          }
        }
        // Randomize new cell values from color pool
        for (int i = startIndex; i < columnCount; i++) {
          // nextInt() % 64 lies in -63..63, so abs gives 0..63, matching the 64-wide rows built by
          // buildIndexTable.
          int topSlot = Math.abs(random.nextInt() % 64);
          int middleSlot = Math.abs(random.nextInt() % 64);
          int bottomSlot = Math.abs(random.nextInt() % 64);
          answers[i][0] = colorPool[i][topSlot];
          answers[i][1] = colorPool[i][middleSlot];
          answers[i][2] = colorPool[i][bottomSlot];
          // Ensure answers differ from each other and from previous cell values
          while (answers[i][0] == cellValues2[i][0] || answers[i][0] == cellValues2[i][1] || answers[i][0] == cellValues2[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            answers[i][0] = colorPool[i][retry];
          }
          while (answers[i][0] == answers[i][1] || answers[i][1] == cellValues2[i][0] || answers[i][1] == cellValues2[i][1] || answers[i][1] == cellValues2[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            answers[i][1] = colorPool[i][retry];
          }
          while (answers[i][2] == answers[i][0] || answers[i][2] == answers[i][1] || answers[i][2] == cellValues2[i][0] || answers[i][2] == cellValues2[i][1] || answers[i][2] == cellValues2[i][2]) {
            int retry = Math.abs(random.nextInt() % 64);
            answers[i][2] = colorPool[i][retry];
          }
        }
        break;
      case 13:
        if(keepPrevious) {
          for(int i = 0; i < columnCount; i++) {
            for(int j = 0; j < columnCount; j++) {
              // abs(x % n) gives 0..n-1 here. symbolCount must be above 1 on the fallback path,
              // because at 1 the modulus is zero and throws ArithmeticException.
              if(cellHeight2 > 0) {
                cellHighlights[i][j] = Math.abs(random.nextInt() % cellHeight2);
              } else {
                cellHighlights[i][j] = Math.abs(random.nextInt() % (symbolCount - 1));
              }
            }
          }
        } else {
          for(int i = 0; i < columnCount; i++) {
            for(int j = 0; j < columnCount; j++) {
              answers[i][j] = Math.abs(random.nextInt() % (symbolCount - 1));
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Expands per-column weights into a 64-slot lookup, so a uniform pick from 0..63 is a weighted
   * pick of colorIdx. For example, weights {10, 54} put 0 in slots 0..9 and 1 in slots 10..63.
   * Weights that sum past 64 throw. If they sum below 64, the unfilled slots stay 0, which adds
   * weight to colorIdx 0.
   */
  protected int[][] buildIndexTable() {
    int[][] table = new int[columnCount][64];
    for (int col = 0; col < columnCount; col++) {
      int slot = 0;
      for (int colorIdx = 0; colorIdx < symbolCount; colorIdx++) {
        int count = 0;
        while (count < (gameState2 == 1 ? GameTables.bonuses[col][colorIdx] : GameTables.stats[col][colorIdx])) {
          table[col][slot] = colorIdx;
          count++;
          slot++;
        }
      }
    }
    return table;
  }

  /**
   * Builds the point lists for every segment. y grows downward. For example, boardY2 = 20 and
   * cellHeight = 30 give centerY 34, upperY 66 and lowerY 98. In state 15, sign doubles the margin
   * offset of the straight lines.
   */
  protected void layoutSegments() {
      int margin = cellHeightGap + 2;
      int cellSpan = cellHeight + 2;
      int centerY = boardY2 + (cellHeight / 2) - 1;
      int upperY = centerY + cellSpan;
      int lowerY = upperY + cellSpan;
      int sign = (gameState2 == 15) ? 2 : 1;
      int midX = screenWidth / 2;

      payoutTable = new int[fontSize][];
      numbers = new int[fontSize][];
      labelX = new int[fontSize];

      // Any exception, such as a frameCounts entry smaller than the points written, ends the loop
      // silently. Later segments are then left null and their labelX left at 0.
      try {
        for (int seg = 0; seg < fontSize; seg++) {
          switch(gameState2) {
            case 12:
            case 14:
            case 15:
              // frameCounts[seg] must cover every point the case below writes: 2, 4, 5 or 6.
              payoutTable[seg] = new int[GameTables.frameCounts[seg]];
              numbers[seg] = new int[GameTables.frameCounts[seg]];

              switch(seg) {
                case 0:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = upperY;
                  payoutTable[seg][1] = frameRight - 1;
                  numbers[seg][1] = upperY;
                  break;
                case 1:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = centerY + sign * margin;
                  payoutTable[seg][1] = frameRight - 1;
                  numbers[seg][1] = centerY + sign * margin;
                  break;
                case 2:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = lowerY - sign * margin;
                  payoutTable[seg][1] = frameRight - 1;
                  numbers[seg][1] = lowerY - sign * margin;
                  break;
                case 3:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = centerY - sign * margin;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = lowerY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = lowerY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = lowerY;
                  payoutTable[seg][4] = frameRight - 1;
                  numbers[seg][4] = centerY - sign * margin;
                  // Point 1 moves up and left and point 3 moves up and right, one pixel per step,
                  // until both reach the end height. Their y values change in lockstep, so the two
                  // 45-degree arms meet together and point 2 stays at the apex. The apex must lie
                  // below the end height, or the loop never stops.
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]--) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]--;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 4:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = lowerY + sign * margin;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = centerY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = centerY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = centerY;
                  payoutTable[seg][4] = frameRight - 1;
                  numbers[seg][4] = lowerY + sign * margin;
                  // This mirrors case 3, with the arms moving down from the apex at centerY until
                  // they reach the end height below it.
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]++) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]++;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 5:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = centerY;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = upperY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = upperY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = upperY;
                  payoutTable[seg][4] = frameRight - 1;
                  numbers[seg][4] = centerY;
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]--) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]--;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 6:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = lowerY;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = upperY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = upperY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = upperY;
                  payoutTable[seg][4] = frameRight - 1;
                  numbers[seg][4] = lowerY;
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]++) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]++;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 7:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = upperY - sign * margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2;
                  numbers[seg][1] = upperY - sign * margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2;
                  numbers[seg][2] = upperY - margin;
                  payoutTable[seg][3] = frameRight - cellWidth2;
                  numbers[seg][3] = upperY - margin;
                  // Points 2 and 3 move diagonally toward each other until they reach centerY,
                  // forming a raised plateau. Both move the same number of steps, so the && stops
                  // them together. In state 15 the ends sit at sign * margin and the inner points
                  // at margin, which leaves a vertical step between them.
                  for (; numbers[seg][2] != centerY && numbers[seg][3] != centerY; numbers[seg][3]--) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]--;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2;
                  numbers[seg][4] = upperY - sign * margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = upperY - sign * margin;
                  break;
                case 8:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = upperY + sign * margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2;
                  numbers[seg][1] = upperY + sign * margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2;
                  numbers[seg][2] = upperY + margin;
                  payoutTable[seg][3] = frameRight - cellWidth2;
                  numbers[seg][3] = upperY + margin;
                  for (; numbers[seg][2] != lowerY && numbers[seg][3] != lowerY; numbers[seg][3]++) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]++;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2;
                  numbers[seg][4] = upperY + sign * margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = upperY + sign * margin;
                  break;
                case 9:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = centerY - margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 / 2;
                  numbers[seg][1] = centerY - margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2 / 2;
                  numbers[seg][2] = centerY - margin;
                  payoutTable[seg][3] = frameRight - cellWidth2 / 2;
                  numbers[seg][3] = centerY - margin;
                  for (; numbers[seg][2] != upperY && numbers[seg][3] != upperY; numbers[seg][3]++) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]++;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2 / 2;
                  numbers[seg][4] = centerY - margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = centerY - margin;
                  break;
                case 10:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = lowerY + margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 / 2;
                  numbers[seg][1] = lowerY + margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2 / 2;
                  numbers[seg][2] = lowerY + margin;
                  payoutTable[seg][3] = frameRight - cellWidth2 / 2;
                  numbers[seg][3] = lowerY + margin;
                  for (; numbers[seg][2] != upperY && numbers[seg][3] != upperY; numbers[seg][3]--) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]--;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2 / 2;
                  numbers[seg][4] = lowerY + margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = lowerY + margin;
                  break;
                case 11:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = centerY + margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 + cellWidth2 / 2;
                  numbers[seg][1] = centerY + margin;
                  payoutTable[seg][2] = frameRight - cellWidth2 - cellWidth2 / 2;
                  numbers[seg][2] = lowerY - margin;
                  payoutTable[seg][3] = frameRight - 1;
                  numbers[seg][3] = lowerY - margin;
                  break;
                case 12:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = lowerY - margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 + cellWidth2 / 2;
                  numbers[seg][1] = lowerY - margin;
                  payoutTable[seg][2] = frameRight - cellWidth2 - cellWidth2 / 2;
                  numbers[seg][2] = centerY + margin;
                  payoutTable[seg][3] = frameRight - 1;
                  numbers[seg][3] = centerY + margin;
                  break;
                case 13:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = upperY - margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 / 2;
                  numbers[seg][1] = upperY - margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2 / 2;
                  numbers[seg][2] = upperY - margin;
                  payoutTable[seg][3] = frameRight - cellWidth2 / 2;
                  numbers[seg][3] = upperY + margin;
                  // Points 2 and 3 walk separately, one to lowerY and the other to centerY, so the
                  // middle stretch slopes across rows.
                  for (; numbers[seg][2] != lowerY; numbers[seg][2]++) {
                    payoutTable[seg][2]++;
                  }
                  for (; numbers[seg][3] != centerY; numbers[seg][3]--) {
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2 / 2;
                  numbers[seg][4] = upperY + margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = upperY + margin;
                  break;
                case 14:
                  payoutTable[seg][0] = frameLeft;
                  numbers[seg][0] = upperY + margin;
                  payoutTable[seg][1] = frameLeft + cellWidth2 / 2;
                  numbers[seg][1] = upperY + margin;
                  payoutTable[seg][2] = frameLeft + cellWidth2 / 2;
                  numbers[seg][2] = upperY + margin;
                  payoutTable[seg][3] = frameRight - cellWidth2 / 2;
                  numbers[seg][3] = upperY - margin;
                  for (; numbers[seg][2] != centerY; numbers[seg][2]--) {
                    payoutTable[seg][2]++;
                  }
                  for (; numbers[seg][3] != lowerY; numbers[seg][3]++) {
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = frameRight - cellWidth2 / 2;
                  numbers[seg][4] = upperY - margin;
                  payoutTable[seg][5] = frameRight - 1;
                  numbers[seg][5] = upperY - margin;
                  break;
              }

              // Derived from the first point's y, not its x.
              labelX[seg] = numbers[seg][0] - cellHeightGap / 2;
              break;
            case 13:
              payoutTable[seg] = new int[2];
              numbers[seg] = new int[2];

              // startY is the bottom edge of the square grid and endY its top, so segments 3 and 4
              // are the two diagonals.
              int startX = baseX[0];
              int endX = baseX[0] + columnCount * cellWidth2;
              int startY = baseY3[0] + columnCount * cellHeight;
              int endY = baseY3[0];
              int halfDigit = digitWidth / 2;
              int halfOffset = (boardOffsetY / 2) - 1;

              switch(seg) {
                case 0:
                  payoutTable[seg][0] = startX;
                  numbers[seg][0] = boundsY[2] + halfDigit;
                  payoutTable[seg][1] = endX;
                  numbers[seg][1] = boundsY[2] + halfDigit;
                  break;
                case 1:
                  payoutTable[seg][0] = startX;
                  numbers[seg][0] = boundsY[3] + halfDigit;
                  payoutTable[seg][1] = endX;
                  numbers[seg][1] = boundsY[3] + halfDigit;
                  break;
                case 2:
                  payoutTable[seg][0] = startX;
                  numbers[seg][0] = boundsY[1] + halfDigit;
                  payoutTable[seg][1] = endX;
                  numbers[seg][1] = boundsY[1] + halfDigit;
                  break;
                case 3:
                  payoutTable[seg][0] = startX;
                  numbers[seg][0] = endY;
                  payoutTable[seg][1] = endX;
                  numbers[seg][1] = startY;
                  break;
                case 4:
                  payoutTable[seg][0] = startX;
                  numbers[seg][0] = startY;
                  payoutTable[seg][1] = endX;
                  numbers[seg][1] = endY;
                  break;
                case 5:
                  payoutTable[seg][0] = boundsX[1] + halfOffset;
                  numbers[seg][0] = startY;
                  payoutTable[seg][1] = boundsX[1] + halfOffset;
                  numbers[seg][1] = endY;
                  break;
                case 6:
                  payoutTable[seg][0] = boundsX[2] + halfOffset;
                  numbers[seg][0] = startY;
                  payoutTable[seg][1] = boundsX[2] + halfOffset;
                  numbers[seg][1] = endY;
                  break;
                case 7:
                  payoutTable[seg][0] = boundsX[3] + halfOffset;
                  numbers[seg][0] = startY;
                  payoutTable[seg][1] = boundsX[3] + halfOffset;
                  numbers[seg][1] = endY;
                  break;
              }
          }
        }
      } catch(Exception ex) {
      }
  }

  /**
   * Draws a thick line by repeating it at offsets start..end-1. thickness 3 gives offsets 0..2,
   * and thickness 4 gives -1..2. Only the first pointCounts[seg] points are used.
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
          // Lines with distinct x values are thickened by shifting in y. Vertical lines are
          // thickened by shifting in x. Zero-length pairs are skipped.
          if(payoutTable[segment][j] != payoutTable[segment][j + 1]) {
            g.drawLine(payoutTable[segment][j],     numbers[segment][j]     + i,
                       payoutTable[segment][j + 1], numbers[segment][j + 1] + i);
          } else if(numbers[segment][j] != numbers[segment][j + 1]) {
            g.drawLine(payoutTable[segment][j]     + i, numbers[segment][j],
                       payoutTable[segment][j + 1] + i, numbers[segment][j + 1]);
          }
        }
        if(drawLabel && labelValue != 0) {
          Image labelImage = this.images[11];
          int[] widths = null;
          if(this.flashing && this.hasBonusLevels) {
            labelImage = this.highlightImage;
            widths = this.payoutValues;
          }
          // The return value serves as the label width for centering and for the background box.
          textWidth = this.account.canvas.drawNumberField(g, labelValue, 4, 0, 0, true, true, false, labelImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
          switch(this.gameState2) {
            case 12:
            case 14:
            case 15:
              drawX = this.screenWidth / 2 - textWidth / 2;
              // The middle point anchors the label: index 1 of a 2-point line, and index 2, the
              // apex, of a 5-point line.
              drawY = numbers[segment][pointCounts[segment] / 2] - this.images[11].getHeight() / 2;
              break;
            case 13:
              if(payoutTable[segment][0] != payoutTable[segment][1]) {
                drawX = Math.min(payoutTable[segment][1], payoutTable[segment][0])
                        + Math.abs(payoutTable[segment][1] - payoutTable[segment][0]) / 2;
              } else {
                drawX = payoutTable[segment][0];
              }
              // When segment 5's label fits, it keeps the line's x instead of centering on it.
              // Only a label too wide for the cell is pulled left.
              if(segment == 5) {
                if(textWidth + 4 > this.cellWidth2 - this.digitWidth / 2) {
                  drawX = drawX - this.cellWidth2 / 2 + this.digitWidth / 2 + 2;
                }
              } else {
                drawX -= textWidth / 2;
              }
              if(numbers[segment][0] != numbers[segment][1]) {
                midY = Math.min(numbers[segment][1], numbers[segment][0])
                            + Math.abs(numbers[segment][1] - numbers[segment][0]) / 2;
              } else {
                midY = numbers[segment][0];
              }
              drawY = midY - this.images[11].getHeight() / 2;
              break;
          }
          // The fill goes first so the outline and text sit on top of it. The padding is 2 px on
          // each side.
          g.setColor(this.fillColor);
          g.fillRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          g.setColor(this.lineColors[segment]);
          g.drawRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          this.account.canvas.drawNumberField(g, labelValue, 4, drawX, drawY, false, true, false, labelImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
        }
        // The caller's color is restored after every pass.
        g.setColor(oldColor);
      }
    } else {
      // Without drawAll, segments 0 to segment are all drawn, with no labels.
      for(int seg = 0; seg < segment + 1; seg++) {
        for(int i = start; i < end; i++) {
          int oldColor = g.getColor();
          g.setColor(this.lineColors[seg]);
          for(int j = 0; j < pointCounts[seg] - 1; j++) {
            if(payoutTable[seg][j] != payoutTable[seg][j + 1]) {
              g.drawLine(payoutTable[seg][j],     numbers[seg][j]     + i,
                         payoutTable[seg][j + 1], numbers[seg][j + 1] + i);
            } else if(numbers[seg][j] != numbers[seg][j + 1]) {
              g.drawLine(payoutTable[seg][j]     + i, numbers[seg][j],
                         payoutTable[seg][j + 1] + i, numbers[seg][j + 1]);
            }
          }
          g.setColor(oldColor);
        }
      }
    }
  }

  /**
   * Puts markers beside every segment after lastSymbolIndex.
   */
  public void drawMarkers(Graphics g) {
    for(int i = this.lastSymbolIndex + 1; i < fontSize; i++) {
      if(this.gameState2 == 15) {
        g.drawImage(this.images[20], this.rightDigitX, numbers[i][numbers[i].length - 1], Graphics.VCENTER | Graphics.LEFT);
      } else {
        // The slot comes from order, not from the segment index. For example, i = 0 maps to slot
        // 4, so with cellHeightGap 10 the marker sits at boardY2 + 48.
        g.drawImage(this.images[20], this.leftDigitX,  this.boardY2 + this.order[i] * (2 + this.cellHeightGap), Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[20], this.rightDigitX, this.boardY2 + this.order[i] * (2 + this.cellHeightGap), Graphics.TOP | Graphics.LEFT);
      }
    }
  }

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
                            int row = GameTables.patterns[payoutTable2[animIndex]][j];
                            if (boardValues[j][row] == 10 && images[5] != null) {
                                MenuCanvas.drawImageClipped(g, images[5], boardX + boardOffsetX + j * i, boardY2 + GameTables.patterns[payoutTable2[animIndex]][j] * rowSpacing, flashStep, 0, cellWidth2, cellHeight, true);
                            }
                        }
                        g.drawRect(boardX + boardOffsetX + j * i, boardY2 + GameTables.patterns[payoutTable2[animIndex]][j] * rowSpacing, cellHeight - 1, cellWidth2 + 2 * cellGap - 1);
                        g.drawRect(boardX + 1 + boardOffsetX + j * i, boardY2 + 1 + GameTables.patterns[payoutTable2[animIndex]][j] * rowSpacing, cellHeight - 3, cellWidth2 + 2 * cellGap - 3);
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
                                    g.drawRect(baseX[GameTables.directions[payoutTable2[animIndex]][j]], baseY3[GameTables.steps[payoutTable2[animIndex]][j]], cellHeight, cellWidth2);
                                    g.drawRect(baseX[GameTables.directions[payoutTable2[animIndex]][j]] + 1, baseY3[GameTables.steps[payoutTable2[animIndex]][j]] + 1, cellHeight - 2, cellWidth2 - 2);
                                }
                            }
                            ++i;
                        }
                        this.drawSegment(g, payoutTable2[animIndex], 4, true, true, Integer.parseInt(cellValues[animIndex]));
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
     * Outlines the cells flagged in bitGrid, then draws bonusValue in a bordered box. bitGrid is
     * read row by row, index = row * columnCount + column, so it needs rowCount * columnCount
     * entries.
     */
    private void drawMessageBox(Graphics g) {
        int cell = 0;
        for (int j = 0; j < rowCount; ++j) {
            for (int k = 0; k < columnCount; ++k) {
                if (bitGrid[cell]) {
                    if (showAnimation && boardValues[j][k] == 9) {
                        MenuCanvas.drawImageClipped(g, images[5], baseX[k], baseY3[j], flashStep, 0, cellWidth2, cellHeight, true);
                    }
                    g.drawRect(baseX[k], baseY3[j], cellHeight, cellWidth2);
                    g.drawRect(baseX[k] + 1, baseY3[j] + 1, cellHeight - 2, cellWidth2 - 2);
                }
                ++cell;
            }
        }
        Image digitsImage = images[11];
        int[] widths = null;
        if (this.flashing && this.hasBonusLevels) {
            digitsImage = this.highlightImage;
            widths = this.payoutValues;
        }
        // first call only measures the width of the value
        int textWidth = this.account.canvas.drawNumberField(g, this.bonusValue, 4, 0, 0, true, true, false, digitsImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
        // Centres the text between payoutTable[0][0] and payoutTable[0][1]: for 10 and 70 with
        // textWidth 20 this gives 10 + 30 - 10 = 30. numbers[0] does the same vertically.
        int textX = this.payoutTable[0][0] + (this.payoutTable[0][1] - this.payoutTable[0][0]) / 2 - textWidth / 2;
        // The height comes from images[11] even when highlightImage is drawn.
        int textY = this.numbers[0][0] + (this.numbers[0][1] - this.numbers[0][0]) / 2 - this.images[11].getHeight() / 2;
        g.setColor(this.fillColor);
        // The box extends 2 px past the text on every side.
        g.fillRect(textX - 2, textY - 2, textWidth + 4, this.images[11].getHeight() + 4);
        g.setColor(this.borderColor);
        g.drawRect(textX - 2, textY - 2, textWidth + 4, this.images[11].getHeight() + 4);
        this.account.canvas.drawNumberField(g, this.bonusValue, 4, textX, textY, false, true, false, digitsImage, null, 0, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
    }

    public void drawProgressBar(Graphics g, int foreground, int background) {
        int padding = 0;
        int oldColor = g.getColor();
        int height = 0;
        height = this.getHeight();
        if (this.barHeight >= this.barThreshold) {
            // Spreads the space left after commandCount - minLevel labels over the gaps. With
            // barHeight 60, font height 10, commandCount 5 and minLevel 1, padding is (60 - 40) /
            // 5 = 4 and barStep is 14. commandCount + 1 must differ from minLevel, or this divides
            // by zero.
            padding = (this.barHeight - MenuCanvas.menuFontImage.getHeight() * (this.commandCount - this.minLevel)) / (this.commandCount + 1 - this.minLevel);
            this.barStep = MenuCanvas.menuFontImage.getHeight() + padding;
            if (this.animated) {
                MenuCanvas.drawRgbStrip(g, 0, 0, this.screenWidth, this.screenHeight, true, MenuCanvas.backgroundPixels);
            }
        }
        this.barX = 2;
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
            // One label index is left out: 2 when mirrored, otherwise 3. offsetY advances only for
            // drawn labels, so no gap appears. This is why the padding counts one label fewer than
            // the loop runs.
            int skipIndex = this.account.useAltTimeout ? 2 : 3;
            int offsetY = -this.barStep;
            for (int i = 0; i < this.commandCount + 1 - this.minLevel; ++i) {
                if (i == skipIndex) continue;
                offsetY += this.barStep;
                MenuCanvas.drawGlyphText(g, this.commandLabels[i], this.barX + 4, top + padding + offsetY, false, MenuCanvas.menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the caller's colour.
        g.setColor(oldColor);
    }

    public void drawCounter(Graphics g) {
        int height = this.images[6].getHeight();
        int sourceX = 0;
        int spacing = 1;
        // creditBalance is used as an index into account.levelIds.
        this.currentLabel = this.account.levelIds[this.creditBalance];
        boolean withDecimals = true;
        int textWidth = this.account.canvas.drawNumberField(g, this.currentLabel, 5, 0, 0, true, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
        // With betStep 9 the frame's source x is the sum of the earlier cellWidths, since the
        // strip holds frames of different widths. Widths 20, 24, 30 with cursor2 2 give sourceX 44.
        if (this.betStep == 9) {
            for (int i = 0; i < this.cursor2; ++i) {
                sourceX += this.cellWidths[i];
            }
            MenuCanvas.drawImageClipped(g, this.images[6], this.centerX - this.cellWidths[this.cursor2] / 2, this.baseY - height / 2, sourceX, 0, this.cellWidths[this.cursor2], height, false);
            // The first call with drawForeground set only clears the flag. The number appears from
            // the next call onward, and only on frame 0.
            if (this.cursor2 == 0 && !this.drawForeground) {
                this.account.canvas.drawNumberField(g, this.currentLabel, 5, this.centerX - textWidth / 2, this.baseY - this.images[23].getHeight() / 2, false, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
            } else if (this.drawForeground) {
                this.drawForeground = false;
            }
        } else {
            MenuCanvas.drawImageClipped(g, this.images[6], this.centerX - this.cellWidths[this.cursor2] / 2, this.baseY - height / 2, 0, 0, this.cellWidths[this.cursor2], height, false);
            this.account.canvas.drawNumberField(g, this.currentLabel, 5, this.centerX - textWidth / 2, this.baseY - this.images[23].getHeight() / 2, false, withDecimals, false, this.images[23], this.images[9], 0, false, spacing, null, Graphics.TOP | Graphics.LEFT, false, true);
        }
    }

    public void drawLevelNumber(Graphics g) {
        int arrowWidth = this.images[21].getWidth();
        int arrowHeight = this.images[19].getHeight();
        // Measures a fixed value, so the arrow positions don't shift as the bet changes.
        int digitsWidth = this.account.canvas.drawNumberField(g, 44, 4, 0, 0, true, false, false, this.images[11], this.images[9], 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
        // Pads to two digits: 5 becomes "05", 12 stays "12".
        String text = this.enteredBet > 9 ? String.valueOf(this.enteredBet) : "0" + String.valueOf(this.enteredBet);
        int textWidth = this.account.canvas.drawNumberText(g, text, 3, 4, 0, 0, true, -1, Graphics.TOP | Graphics.LEFT, this.images[7], null, this.images[11], null, this.account.fontMode, 1);
        int top = MenuCanvas.drawDialog(g, TAP.stringTable[105], 1, 1, 1, -1, -1, this.screenWidth, this.screenHeight, this.images[19].getHeight() + 4, this.highlightEnabled, false, this.palette, this.accentColor, this.animated, MenuCanvas.backgroundPixels, null);
        int oldColor = g.getColor();
        int textX = this.screenWidth / 2 - (textWidth + 1) / 2;
        int textY = top + arrowHeight / 2 - this.images[11].getHeight() / 2;
        this.account.canvas.drawNumberText(g, text, 3, 4, textX, textY, false, -1, Graphics.TOP | Graphics.LEFT, this.images[7], null, this.images[11], null, this.account.fontMode, 1);
        // leftArrowX receives the left arrow's x and rightArrowX the right arrow's x. Both stay
        // in the fields after drawing.
        this.leftArrowX = this.screenWidth / 2 - digitsWidth - 1 - arrowWidth;
        this.rightArrowX = this.screenWidth / 2 + digitsWidth + 1;
        this.arrowY = top + 1;
        MenuCanvas.drawImageClipped(g, this.images[21], this.rightArrowX, this.arrowY, 0, 0, arrowWidth, this.images[21].getHeight() / 2, true);
        MenuCanvas.drawImageClipped(g, this.images[21], this.leftArrowX, this.arrowY, 0, 1, arrowWidth, this.images[21].getHeight() / 2, true);
        if (this.hasLeftArrow) {
            MenuCanvas.drawImageClipped(g, this.images[19], this.rightArrowX, this.arrowY, 1, 0, arrowWidth, this.images[19].getHeight(), true);
        }
        if (this.hasRightArrow) {
            MenuCanvas.drawImageClipped(g, this.images[19], this.leftArrowX, this.arrowY, 0, 0, arrowWidth, arrowHeight, true);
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
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.cellHeight * row + row * 2, this.cellTimers[i][row], 0, this.cellWidth2, this.cellHeight, true);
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
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2, this.cellValues2[i][1], 0, this.cellWidth2, this.cellHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][2] * this.cellWidth2, this.cellHeight - this.animTick2 + 2, this.cellWidth2, this.animTick2, false);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2, this.cellValues2[i][2], 0, this.cellWidth2, this.cellHeight - this.animTick2, true);
                    continue;
                }
                if (this.animTick2 > firstStep && this.animTick2 < secondStep) {
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2 - firstStep, this.answers[i][2], 0, this.cellWidth2, this.cellHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2 - firstStep, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight, true);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][1] * this.cellWidth2, this.cellHeight - this.animTick2 + firstStep + 2, this.cellWidth2, this.animTick2, false);
                    MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2 - firstStep, this.cellValues2[i][1], 0, this.cellWidth2, this.cellHeight - this.animTick2 + firstStep, true);
                    continue;
                }
                if (this.animTick2 < secondStep) continue;
                MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.animTick2 - secondStep, this.answers[i][1], 0, this.cellWidth2, this.cellHeight, true);
                MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + this.rowSpacing + this.animTick2 - secondStep, this.answers[i][2], 0, this.cellWidth2, this.cellHeight, true);
                MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2, this.answers[i][0] * this.cellWidth2, this.cellHeight - this.animTick2 + secondStep + 2, this.cellWidth2, this.animTick2, false);
                MenuCanvas.drawImageClipped(g, this.images[1], this.cellX + this.cellGap, this.boardY2 + 2 * this.rowSpacing + this.animTick2 - secondStep, this.cellValues2[i][0], 0, this.cellWidth2, this.cellHeight - this.animTick2 + secondStep, true);
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    protected void drawResultTable(Graphics g) {
        int oldColor = g.getColor();
        int entryCount = this.symbolCount - this.specialSymbols;
        int cellMax = 0;
        for (int i = 0; i < entryCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                cellMax = Math.max(cellMax, this.account.canvas.drawNumberField(g, GameTables.weights[i][j], 4, 0, 0, true, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true));
            }
        }
        cellMax = Math.max(cellMax, this.cellWidth2);
        // palette.length counts as border thickness on each side, since drawPanel draws the panel
        // with this palette.
        int tableWidth = 2 * this.palette.length + cellMax + 3 + this.columnWidths[0] + this.columnWidths[this.columnWidths.length - 1] + 2;
        int tableHeight = 2 * this.palette.length + this.cellHeight + 2 + 5 * (this.images[18].getHeight() + 3);
        int columns = 0;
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
        // it back to 0. The value is ceil(entryCount / columns) table pages plus specialSymbols text
        // pages: 10 entries in 4 columns with 2 header rows gives 3 + 2 = 5. If columns is 0, the
        // modulo throws ArithmeticException, and nothing here catches it.
        if (this.cursorLimit == 0) {
            if (entryCount % columns == 0) {
                this.cursorLimit = entryCount / columns + this.specialSymbols;
            } else {
                this.cursorLimit = entryCount / columns + 1 + this.specialSymbols;
            }
        }
        int[] rowCenters = new int[this.columnWidths.length - 1];
        int[] columnCenters = new int[columns];
        Vector lines = new Vector();
        int left = this.screenWidth / 2 - innerWidth / 2;
        int top = 97 + this.images[15].getHeight() + 2;
        g.drawImage(this.images[15], this.screenWidth / 2 - this.images[15].getWidth() / 2, 97, Graphics.TOP | Graphics.LEFT);
        // Pages past the table pages show text instead. entry counts from 0 at the first text
        // page: cursorLimit 5, specialSymbols 2 and cursor 3 give entry 0 and strings[109].
        if (this.cursor + this.specialSymbols >= this.cursorLimit) {
            int boxX = left;
            int textWidth = innerWidth - 2 * this.palette.length - 4;
            int entry = this.specialSymbols - (this.cursorLimit - this.cursor);
            MenuCanvas.wrapText(g, TAP.stringTable[109 + entry], lines, textWidth, 1, null, null);
            int boxHeight = tableHeight;
            int minHeight = 2 * this.palette.length + 4 + this.cellHeight + lines.size() * (MenuCanvas.menuFontImage.getHeight() + 1);
            if (boxHeight < minHeight) {
                boxHeight = minHeight;
            }
            MenuCanvas.drawBorder(g, boxX, top, innerWidth, boxHeight, this.palette, true, true, this.accentColor);
            // A text page's icon comes after the entryCount table icons in the same strip.
            MenuCanvas.drawImageClipped(g, this.images[1], this.screenWidth / 2 - cellMax / 2, top + this.palette.length + 1, entry + entryCount, 0, this.cellWidth2, this.cellHeight, true);
            int lineY = top + this.palette.length + 2 + this.cellHeight;
            if (lines.size() > 0) {
                for (int i = 0; i < lines.size(); ++i) {
                    MenuCanvas.drawGlyphText(g, lines.elementAt(i).toString(), boxX + this.palette.length + 1, lineY, false, MenuCanvas.menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    lineY += MenuCanvas.menuFontImage.getHeight() + 1;
                }
            }
        } else {
            MenuCanvas.drawBorder(g, left, top, innerWidth, tableHeight, this.palette, true, true, this.accentColor);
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
                    MenuCanvas.drawImageClipped(g, this.images[1], lineX + cellMax / 2 - this.cellWidth2 / 2, top + this.palette.length + 1, col + columns * this.cursor, 0, this.cellWidth2, this.cellHeight, true);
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
                MenuCanvas.drawImageClipped(g, this.images[18], labelX, rowY, 0, 0, this.columnWidths[0], this.images[18].getHeight(), false);
                MenuCanvas.drawImageClipped(g, this.images[18], labelX + this.columnWidths[0], rowY, sourceX, 0, this.columnWidths[row], this.images[18].getHeight(), false);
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
                        int textWidth = this.account.canvas.drawNumberField(g, GameTables.weights[column + columns * this.cursor][line - 1], 4, columnCenters[column], rowCenters[line - 1], true, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
                        this.account.canvas.drawNumberField(g, GameTables.weights[column + columns * this.cursor][line - 1], 4, columnCenters[column] - textWidth / 2, rowCenters[line - 1] - this.images[11].getHeight() / 2, false, false, false, this.images[11], null, 0, false, 0, null, Graphics.TOP | Graphics.LEFT, false, true);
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
     * Empty rather than null: states 12, 14 and 15 read payoutTable2.length, so null would throw
     * there. An empty array makes them draw nothing.
     */
    public void resetLevelRows() {
        try {
            this.payoutTable2 = new int[0];
        }
        catch (Exception e) {
            // empty catch block
        }
    }

  /**
   * Parses a skin blob in one fixed order. Legacy blobs are those without the version header; for
   * them, some images, fonts and column widths come from bundled resources.
   */
  protected void loadSkin(byte[] skinData)
  {
    try
    {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(skinData);
    DataInputStream in = new DataInputStream(byteStream);
    try
    {
      // This byte is unused but must be read to keep the stream aligned. Every read below follows
      // the skin layout in order, so any reorder shifts all later fields.
      in.readByte();

      this.level = in.readByte();
      int missingLengths = 0;
      int builtInColumnWidths = 0;
      int builtInDigitWidths = 0;
      int legacy = 0;

      String header = in.readUTF();
      if (header.startsWith("skinVersion:"))
      {
        // substring(13) skips the 12-character prefix plus one more character. A non-numeric rest
        // throws NumberFormatException, which aborts the whole load.
        Integer.parseInt(header.substring(13));
      }
      else
      {
        // skin data without a version header
        legacy = 1;
        // legacy stays set for the rest of this method.
        missingLengths = 4;
      }
      this.gameState2 = in.readByte();

      // This length-prefixed block is read and dropped only to advance the stream.
      byte[] skipped = allocate(in.readInt(), byteStream);
      MenuCanvas.readFully(skipped, in);
      byte storedSymbolCount = in.readByte();
      // A positive byte overrides the default. Zero or negative uses a per-state default, and
      // states 2 to 11 keep the current value.
      if (storedSymbolCount > 0) {
        this.symbolCount = storedSymbolCount;
      } else {
        switch (this.gameState2)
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
      this.cellHeight2 = in.readByte();

      this.flashing = in.readBoolean();
      this.chipStyle = in.readByte();

      // Legacy skins carry four fewer image lengths, but two extra slots are added below for
      // resource images. Example: state 12 legacy reads 22 lengths into an images array of 24;
      // state 1 legacy reads 14 into 16; versioned skins read 26, or 18 for state 1, with no extra
      // slots.
      int imageCount = (this.gameState2 == 1 ? 18 : 26) - missingLengths;

      int[] imageLengths = new int[imageCount];

      // Legacy mode adds two slots so that 22 and 23 can be filled from resources.
      this.images = new Image[imageCount + (legacy != 0 ? 2 : 0)];
      switch (this.gameState2)
      {
      case 12:
      case 14:
      case 15:
        // Legacy skins have no lengths for slots 22 and 23, so they are always filled from bundled
        // resources.
        if (legacy == 0) break;
        this.images[22] = Image.createImage("/12coin.png");

        this.images[23] = Image.createImage("/12chipDigits.png");

        break;
      case 13:
        if (legacy == 0) break;
        this.images[22] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("coin.png").toString());

        this.images[23] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("chipDigits.png").toString());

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
      for (int slot = 0; slot < imageCount; slot++) {
        imageLengths[slot] = in.readInt();
      }
      // A length of zero means the image comes from a bundled resource, or nothing for state 1;
      // any other length means that many PNG bytes follow inline. The inline blocks must appear in
      // the same order as their nonzero lengths.
      for (int slot = 0; slot < imageCount; slot++) {
        if (imageLengths[slot] == 0)
        {
          if (this.gameState2 == 1) continue;
          switch (slot)
          {
          case 0:
            this.images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("background.png").toString());
            break;
          case 1:
            this.images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("icons.png").toString());
            break;
          case 2:
            this.images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("arrowLeft.png").toString());
            break;
          case 3:
            this.images[3] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("arrowRight.png").toString());
            break;
          case 4:
            this.images[4] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("balance.png").toString());
            break;
          case 5:
            // Slot 5 has no bundled image; a zero length only turns the animation off.
            this.showAnimation = false;
            break;
          case 6:
            this.images[6] = Image.createImage("/chip.png");

            break;
          case 7:
            this.images[7] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("commandsFonts.png").toString());
            break;
          case 8:
            if (this.gameState2 == 13);
            this.images[8] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("currBig.png").toString());
            break;
          case 9:
            this.images[9] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("curr.png").toString());
            break;
          case 10:
            if (this.gameState2 == 13);
            if (legacy != 0) {
              builtInDigitWidths = 1;
              this.account.canvas.digitWidths = (this.gameState2 == 13 ? MenuCanvas.fontAdvancesF : MenuCanvas.fontAdvancesB);
            }
            this.images[10] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("digits.png").toString());

            break;
          case 11:
            this.images[11] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("digitsSmall.png").toString());

            break;
          case 12:
            this.images[12] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("lines.png").toString());

            break;
          case 13:
            this.images[13] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("commandsHighlightedFonts.png").toString());
            break;
          case 14:
            if ((this.gameState2 != 12) && (this.gameState2 != 14)) break;
            this.images[14] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("jackpot.png").toString());

            break;
          case 15:
            this.images[15] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("payoutTable.png").toString());

            break;
          case 16:
            this.images[16] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("reelsBottomFrame.png").toString());
            break;
          case 17:
            if (this.gameState2 == 13);
            this.images[17] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("totalWin.png").toString());
            break;
          case 18:
            switch (this.gameState2)
            {
            case 12:
            case 14:
            case 15:
              if (legacy != 0) {
                builtInColumnWidths = 1;
                this.columnWidths = GameTables.spacings;
              }

              this.images[18] = Image.createImage("/12digitswithx.png");

              break;
            case 13:
              if (legacy != 0) {
                builtInColumnWidths = 1;
                this.columnWidths = GameTables.widths;
              }

              this.images[18] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("digitswithx.png").toString());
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
            this.images[20] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("darkicon.png").toString());
            break;
          case 21:
            this.images[21] = Image.createImage("/slot_btns.png");

            break;
          case 22:
            if (this.hideHints)
              break;
            switch (this.gameState2)
            {
            case 12:
            case 14:
            case 15:
              this.images[22] = Image.createImage("/12coin.png");

              break;
            case 13:
              this.images[22] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("coin.png").toString());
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
            switch (this.gameState2)
            {
            case 12:
            case 14:
            case 15:
              this.images[23] = Image.createImage("/12chipDigits.png");

              break;
            case 13:
              this.images[23] = Image.createImage(new StringBuffer().append("/").append(this.gameState2).append("chipDigits.png").toString());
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
            // flipped is read near the end of this stream, so this test and the hideHints test
            // above see the values held before this call.
            if (!this.flipped) break;
            try {
              this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 13 : 12).append("arrowUp.png").toString()); } catch (Exception e) {
              // The other state's arrow is tried as a fallback. If both fail, the slot stays null.
              try { this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 12 : 13).append("arrowUp.png").toString());
              }
              catch (Exception fallbackError)
              {
              }
            }
            break;
          case 25:
            if (!this.flipped) break;
            try {
              this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 13 : 12).append("arrowDown.png").toString()); } catch (Exception e) {
              try { this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 12 : 13).append("arrowDown.png").toString());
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

      byte lineColorCount = in.readByte();
      // Counts are signed bytes, so each list holds at most 127 entries. A count over 127 reads as
      // negative and the array allocation throws.
      this.lineColors = new int[lineColorCount];
      for (int i = 0; i < lineColorCount; i++) {
        this.lineColors[i] = in.readInt();
      }

      this.borderColor = in.readInt();

      this.frameCounter = in.readInt();

      this.seedA = in.readInt();

      this.seedB = in.readInt();

      this.accentColor = in.readInt();

      this.shadowColor = in.readInt();

      this.hasBonusLevels = in.readBoolean();
      if (this.hasBonusLevels) {
        byte bonusLevelCount = in.readByte();
        this.bonusLevels = new int[bonusLevelCount];
        for (int i = 0; i < bonusLevelCount; i++) {
          this.bonusLevels[i] = in.readInt();
        }
      }
      this.animated = in.readBoolean();
      if (this.gameState2 == 1) {
        this.animating = in.readBoolean();
      }
      byte paletteSize = in.readByte();
      this.palette = new int[paletteSize];
      for (int i = 0; i < paletteSize; i++) {
        this.palette[i] = in.readInt();
      }
      byte tallWidthCount = in.readByte();
      this.account.canvas.tallWidths = new int[tallWidthCount];
      for (int i = 0; i < tallWidthCount; i++) {
        this.account.canvas.tallWidths[i] = in.readInt();
      }

      byte symbolWidthCount = in.readByte();
      this.account.canvas.symbolWidths = new int[symbolWidthCount];
      // For state 1 an empty list falls back to the shared advance table. Elsewhere an empty list
      // leaves a zero-length array.
      if ((symbolWidthCount == 0) && (this.gameState2 == 1)) this.account.canvas.symbolWidths = MenuCanvas.fontAdvancesC;
      for (int i = 0; i < symbolWidthCount; i++) {
        this.account.canvas.symbolWidths[i] = in.readInt();
      }
      byte digitWidthCount = in.readByte();
      // In legacy mode builtInDigitWidths is set when slot 10 loads, and the built-in digit table is
      // kept. The stream values are still read so later fields stay aligned.
      if (builtInDigitWidths == 0) this.account.canvas.digitWidths = new int[digitWidthCount];
      if ((digitWidthCount == 0) && (this.gameState2 == 1)) this.account.canvas.digitWidths = MenuCanvas.fontAdvancesB;
      for (int i = 0; i < digitWidthCount; i++) {
        int width = in.readInt();
        if (builtInDigitWidths == 0) { this.account.canvas.digitWidths[i] = width; }
      }
      byte capitalWidthCount = in.readByte();
      this.account.canvas.capitalWidths = new int[capitalWidthCount];
      for (int i = 0; i < capitalWidthCount; i++) {
        this.account.canvas.capitalWidths[i] = in.readInt();
      }
      // Runs only after all four width tables for this skin are in place.
      this.account.canvas.buildOffsets();
      for (int i = 0; i < capitalWidthCount; i++);
      byte cellWidthCount = in.readByte();
      this.cellWidths = new int[cellWidthCount];
      for (int i = 0; i < cellWidthCount; i++) {
        this.cellWidths[i] = in.readInt();
      }
      byte columnWidthCount = in.readByte();
      // Same rule as the digit widths: after slot 18 picks a built-in table, the stream values are
      // consumed but dropped.
      if (builtInColumnWidths == 0) this.columnWidths = new int[columnWidthCount];
      for (int i = 0; i < columnWidthCount; i++) {
        int width = in.readInt();
        if (builtInColumnWidths == 0) { this.columnWidths[i] = width; }
      }
      // Integer.MIN_VALUE in the stream means keep the current value. The same applies to the next
      // two fields and to the fill color below.
      int value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.baseOffset = value;
      }
      value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.leftArrowX = value;
      }
      value = in.readInt();
      if (value != Integer.MIN_VALUE) {
        this.rightArrowX = value;
      }
      // Layout tail by state: state 1 has 14 layout ints after its pay table. State 15 has one
      // extra int and then shares the 12 and 14 layout. Other states have no tail.
      switch (this.gameState2) {
      case 1:
        byte payTableSize = in.readByte();
        this.payTable = new int[payTableSize];
        for (int i = 0; i < payTableSize; i++) {
          this.payTable[i] = in.readInt();
        }
        this.altY = in.readInt();
        this.sideMargin = in.readInt();
        this.centerX2 = in.readInt();
        this.hudTop = in.readInt();
        this.hudLeft = in.readInt();
        this.infoY = in.readInt();
        this.reelGap = in.readInt();
        this.leftMargin = in.readInt();
        this.reelY = in.readInt();
        this.baseY2 = in.readInt();
        this.anchorY = in.readInt();
        this.barY = in.readInt();
        this.stopDelayA = in.readInt();
        this.reelX = in.readInt();
        break;
      case 15:
        this.cellGap = in.readInt();
      case 12:
      case 14:
        this.jackpotY = in.readInt();
        this.bonus = new PuzzleBoard(this);
        this.bonus.mode = in.readByte();
        int bonusImageCount = 0;
        this.bonus.initialIndex = in.readByte();
        // Mode sets how many bonus images follow: 3 for mode 0, 2 for modes 1 to 3, none
        // otherwise.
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
          // A length of zero or less means no bytes follow and the slot stays null.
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

          // One count covers both lists: all x offsets come first, then all heights.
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
          // Only indexes 0 to 4 set an offset. Any other index leaves the shake fields as they
          // were.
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
          byte cellHeightCount = in.readByte();
          this.bonus.cellHeights = new int[cellHeightCount];
          for (int i = 0; i < cellHeightCount; i++) {
            this.bonus.cellHeights[i] = in.readInt();
          }
          byte lineCount = in.readByte();
          this.bonus.lineTops = new int[lineCount];
          for (int i = 0; i < lineCount; i++) {
            this.bonus.lineTops[i] = in.readInt();
          }
          // The marker Ys reuse the marker X count; no separate count is stored.
          this.bonus.lineXs = new int[lineCount];
          for (int i = 0; i < lineCount; i++) {
            this.bonus.lineXs[i] = in.readInt();
          }

          break;
        case 3:
          this.bonus.gridSize = in.readByte();
          byte slotCount = in.readByte();
          // All x values come first, then all y values.
          this.bonus.slotPositions = new int[slotCount][2];
          for (int i = 0; i < slotCount; i++) {
            this.bonus.slotPositions[i][0] = in.readInt();
          }
          for (int i = 0; i < slotCount; i++) {
            this.bonus.slotPositions[i][1] = in.readInt();
          }
          this.bonus.shakeDelay = in.readInt();

          this.bonus.scale = in.readInt();

          this.bonus.autoMove = in.readBoolean();
          // The index range is present only when autoMove is set, and the random range only when
          // its flag is set.
          if (this.bonus.autoMove) {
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
          this.hideHints = in.readBoolean();
          this.flipped = in.readBoolean();

          int color = in.readInt();
          if (color != Integer.MIN_VALUE) this.fillColor = color; else {
            this.fillColor = -16740126;
          }
          this.drawX = in.readInt();

          this.anchorY = in.readInt();

          this.betX = in.readInt();

          this.lineX = in.readInt();
          if (this.flipped) {
            this.upArrowY = in.readInt();
            // These coordinates appear in the stream only for flipped skins.
            if (this.upArrowY == Integer.MIN_VALUE) this.upArrowY = (this.gameState2 == 13 ? 0 : 0);
            this.downArrowY = in.readInt();
            if (this.downArrowY == Integer.MIN_VALUE) this.downArrowY = (this.gameState2 == 13 ? 0 : 0);
          }
        }
        catch (EOFException e)
        {
          System.out.println("in EOFException!!!");
        }
      }
    } finally {
      // Each close is attempted separately, and close failures are ignored.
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

  private static byte[] allocate(int length, ByteArrayInputStream source) throws EOFException {
    // A negative length, or one beyond the bytes left, throws EOFException before any allocation.
    // This bounds corrupt lengths by the input size. Zero gives an empty array.
    if ((length < 0) || (length > source.available())) {
      throw new EOFException();
    }
    return new byte[length];
  }

  public int drawNumber(Graphics g, int cents, int style, boolean withSymbol, int[] widths) {
    int width = 0;
    String text = String.valueOf(cents);
    StringBuffer placeholder = new StringBuffer();
    // Only the character count of cents is kept: 1234 gives 4444, and -5 gives 44. Ten or more
    // characters exceed int range and parseInt throws.
    for (int i = 0; i < text.length(); i++) {
      placeholder.append(4);
    }
    // Style 3 uses the large digits and currency images, style 4 the small ones. Any other style
    // draws nothing and returns 0.
    switch (style) {
    case 3:
      width = this.account.canvas.drawNumberField(g, Integer.parseInt(placeholder.toString()), style, 0, 0, true, true, (this.highlightDigits) && (withSymbol), this.images[10], this.images[8], this.account.fontMode, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);

      break;
    case 4:
      width = this.account.canvas.drawNumberField(g, Integer.parseInt(placeholder.toString()), style, 0, 0, true, true, (this.highlightDigits) && (withSymbol), this.images[11], this.images[9], this.account.fontMode, false, 0, widths, Graphics.TOP | Graphics.LEFT, false, true);
    case 5:
    }

    return width;
  }

  public void clearImages() {
    for (int i = 0; i < this.images.length; i++) {
      this.images[i] = null;
    }
    // Bonus images are released only in state 12, and button images only in
    // state 1.
    if (this.gameState2 == 12) {
      for (int i = 0; i < this.bonus.images.length; i++) {
        this.bonus.images[i] = null;
      }
    }
    else if (this.gameState2 == 1) {
      for (int i = 0; i < this.buttonImages.length; i++) {
        this.buttonImages[i] = null;
      }
    }
    if (this.gameState2 != 1) {
      this.images[22] = null;
      this.images[23] = null;
    }

    // The highlight and back images are released only while flashing.
    if (this.flashing) {
      this.highlightImage = null;
      this.backImage = null;
    }
  }

  public void reset() {
    this.gambleMode = true;
    this.waiting = false;
    this.count = 0;
    this.cellFlash = 0;
    this.dragY = 0;
    this.isReelStopping = false;
    // Re-entering the bonus state resets its selection, so the current selection is saved first
    // and restored afterwards.
    if (this.bonus.dirty) {
      // re-enter the bonus state but keep the current selection
      int selected = this.bonus.selected;
      this.bonus.enterState(true);
      this.bonus.selected = selected;
      this.betStep = 12;
    }
    else {
      this.betStep = 1;
      this.drawBackground = true;
      // Back and replay commands are offered only while a bet is active.
      if (this.activeBet > 0) {
        this.removeAllCommands();
        this.addCommand(this.backCommand3);
        this.addCommand(this.cmdReplay);
      }
    }
    this.busy = false;
    this.animTick = 0;
    this.account.canvas.refresh();
    this.account.showCanvas(this.account.currentScreen, false);
  }

  /**
   * The level is cast to a byte, so values above 127 wrap around (200 becomes -56).
   */
  public void startLevel(int level) { try {
    this.active = false;
    this.ready = false;
    // Commands and images are released before the new level is loaded.
    this.removeAllCommands();
    this.clearImages();
    this.account.canvas.commandBar.selectedIndex = -1;
    this.account.goToScreen( (byte) level);
  }
  catch (Exception e) {}
}

/**
 * Shows the pending message commands, if a message is set.
 */
protected void confirmInput() {
  // Nothing happens when the message is empty or while screen mode 4 is showing.
  if (this.account.primaryLabel.length() > 0) {
    if (this.betStep == 4) {
      return;
    }
    this.busy2 = true;
    this.editable = true;
    this.waiting = false;
    this.removeAllCommands();
    this.betStep = 1;
    if (this.account.primaryCommand != null) {
      addCommand(this.account.primaryCommand);
      // The secondary command is added only when a primary command exists.
      if (this.account.secondaryCommand != null) {
        addCommand(this.account.secondaryCommand);
      }

    }

  }
}

protected void resetInput() {
  this.busy2 = false;
  this.account.primaryCommand = null;
  this.account.secondaryCommand = null;
  this.account.pendingText = "";
  this.account.primaryLabel = "";
  this.account.primaryAction = "";
  this.editable = false;
  this.autoPlay3 = false;
  this.autoPlay3 = false;
  this.betStep = 1;
  this.removeAllCommands();
  // With an active bet, either the game restarts when more remains or back and replay are offered;
  // without one, the menu commands return.
  if (this.activeBet > 0) {
    if (this.hasMore) {
      this.resetGame(true);
      this.autoPlay3 = false;
    }
    else {
      this.addCommand(this.backCommand3);
      this.addCommand(this.cmdReplay);
    }

  }
  else {
    addMenuCommands();
  }

}
}
