package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import tap.TAP;

/**
 * Common canvas for the slot games; the game type picks the images, the reel layout and the tables used.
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
    public int tW;
    public int selectedIndex = -1;
    // canvas height
    public int tH;
    protected int[][] lineTable;
    public int yOffset = 0;
    protected Image[] images = new Image[26];
    protected Image[] baseImages = new Image[5];
    private int direction = 1;
    private boolean firstFrame = true;
    private boolean paused;
    private boolean[] buttonEnabled = new boolean[5];
    private int pointerX;
    private int pointerY;
    private int pressX;
    private int pressY;
    private int dragDistance;
    private int highlightIndex;
    private int highlightTimer;
    private int sideMargin;
    private int scrollOffset;
    private int scrollTarget;
    private int scrollSpeed;
    private int reelGap;
    private int[] betXs;
    private int[] reelOrder;
    private int[] reelXs;
    private int[] reelYs;
    public int multiplier = 1;
    public int betLevel = 0;
    private byte[] reelStates = {1, 1, 1};
    protected String[] payoutLabels;
    protected String[] bonusLabels;
    protected String[] hints;
    protected Image highlightImage;
    protected Image backImage;
    protected int[] currencyWidths;
    public byte columnCount;
    public byte rowCount = 3;
    protected int[] cellWidths;
    protected final Random random = new Random();
    public int level;
    protected int gameType = 9;
    protected int chipStyle;
    protected int bottomMargin = 0;
    protected boolean redrawAll = true;
    public byte betStep = 1;
    protected int lineCount;
    protected int activeLines = 0;
    protected int credit;
    protected int totalBet = 0;
    protected int totalWin = 0;
    protected int lastWin = 0;
    protected int bonusWin = 0;
    protected int jackpotWin = 0;
    protected int freeSpins = 0;
    protected int spinCount = 0;
    protected int winLine;
    protected boolean spinning;
    protected boolean stopping;
    protected boolean autoPlay;
    protected boolean showPayout;
    protected boolean showLines;
    protected boolean hasBonusLevels;
    protected boolean useChipStyleFont;
    protected boolean bonusActive;
    protected boolean roundOver;
    protected boolean drawBackground = true;
    protected boolean showAnimation = true;
    protected boolean winShown;
    protected boolean flipped;
    protected int multiplierStep = 4;
    protected int iconIndex;
    protected int iconWidth;
    protected int iconHeight;
    protected int iconFrame;
    protected int linePadding;
    protected int lineWidth;
    protected int reelOffset;
    protected int columnStep;
    protected int rowStep;
    protected int linesWidth;
    protected int lineHeight;
    protected int linesHeight;
    protected int reelsX;
    protected int rightPanelX;
    protected int touchStartX = Integer.MIN_VALUE;
    protected int touchStartY = Integer.MIN_VALUE;
    protected int dragX;
    protected int dragY;
    protected int buttonBarY = 0;
    protected int buttonLeftX;
    protected int buttonRightX;
    protected int animX;
    protected int animY;
    protected int animFrame;
    protected int animDelay;
    protected int animCounter = 0;
    protected int shownWin;
    protected int countUp = 0;
    protected int countTarget = 0;
    protected int blinkCounter = 0;
    protected int blinkState = 0;
    protected int linesX;
    protected int reelsStartX;
    protected int reelsY;
    protected int rightLinesX;
    protected int menuX;
    protected int balanceY;
    protected int lastPointerX = Integer.MIN_VALUE;
    protected int lastPointerY = Integer.MIN_VALUE;
    protected int jackpotX;
    protected int jackpotY;
    protected int spinDirection = 1;
    protected int spinFrame = 0;
    protected int spinTimer = 0;
    protected int stopCounter = 0;
    protected int reelSpeed;
    protected int reelIndex;
    protected int reelTarget;
    protected int commandCount = 0;
    protected int pageIndex = 1;
    protected int animationFrames;
    protected int animationFrame = 0;
    protected int animationTimer;
    protected int highlightLine = 0;
    protected int reelsHeight;
    protected int lineBlinkIndex = 0;
    protected int lineBlinkTimer = 0;
    protected int lineBlinkCount = 0;
    protected int symbolsPerReel = 0;
    protected int minBet;
    protected int maxBet;
    protected int currentBet;
    protected int previousBet;
    protected int selectedBet;
    public int symbolCount;
    public int specialSymbols;
    public int bonusSymbol;
    protected boolean[] highlighted;
    protected boolean[] revealed;
    protected boolean canSpin = true;
    protected boolean canBet = true;
    protected int[][] payoutRows;
    protected int[][] payoutColumns;
    protected int[][] reelSymbols;
    protected int[][] nextSymbols;
    protected int[][] symbolOffsets;
    protected int[][] symbolTimers;
    protected int[][] cellHighlights;
    protected int[][] winCells;
    protected int[] lineMultipliers;
    protected int[] winLines;
    protected int[] cellXs;
    protected int[] cellYs;
    protected int[] lineMarkerXs;
    protected int[] lineMarkerYs;
    protected int[] columnWidths;
    protected int[] lineWins;
    protected int[] levelSteps;
    /**
     * Read as row-major cells of a 3 by 3 grid, this lists the centre, then the four corners, then
     * the four edge cells.
     */
    protected int[] order = {4, 2, 6, 0, 8, 1, 7, 3, 5};
    protected String[] messages;
    protected boolean hasCurrencySymbol;
    protected boolean leftPressed;
    protected boolean rightPressed;
    protected boolean upPressed;
    protected boolean downPressed;
    protected boolean firePressed;
    protected boolean menuOpen;
    protected boolean payoutShown;
    protected boolean helpShown;
    protected boolean bonusRound;
    protected boolean bonusFinished;
    protected boolean jackpotWon;
    protected boolean waiting;
    protected boolean exitPending;
    protected boolean repaintNeeded = true;
    protected boolean autoSpin;
    protected boolean active = true;
    private int arrowUpX;
    private int arrowUpY;
    protected TAP account;
    protected byte commandsSet;
    public Vector commandList;
    protected String currencySymbol;
    protected String statusMessage;
    protected String[] commandLabels;
    protected int[][] softKeyBounds = new int[3][2];
    protected SoftKeyMenu menu;
    protected int[] menuItems;
    protected Command backCommand = new Command(TAP.strings[88], 4, 1);
    protected Command maxBetCommand = new Command(TAP.strings[89], 4, 1);
    protected Command backCommand2 = new Command(TAP.strings[87], 4, 1);
    protected Command betMaxCommand = new Command(TAP.strings[90], 4, 1);
    protected Command cmdReplay = new Command(TAP.strings[91], 4, 1);
    protected Command cancelCommand = new Command(TAP.strings[92], 4, 1);
    protected Command quitCommand = new Command(TAP.strings[0], 7, 3);
    protected Command backCommand3 = new Command(TAP.strings[93], 4, 1);
    protected Command cmdScrollUp = new Command(TAP.strings[94], 4, 1);
    protected Command cmdScrollDown = new Command(TAP.strings[95], 4, 1);
    protected Command cmdHelp = new Command(TAP.strings[83], 4, 1);
    protected Command cmdSave = new Command(TAP.strings[82], 4, 1);
    protected Command okCommand = new Command(TAP.strings[10], 4, 1);
    protected Command closeCommand = new Command(TAP.strings[96], 4, 1);
    protected Command payoutCommand = new Command("payout table", 4, 1);
    protected Command exitCommand = new Command("exit", 4, 1);
    RecordStore recordStore = null;
    protected long elapsedTime;
    protected long lastPlayTime;
    protected int spinSpeed = 2;
    protected int spinOffset = 0;
    protected int frameDelay;
    protected int panelY;
    public boolean ready;
    protected long lastActionTime;
    protected PuzzleBoard bonus;
    private Thread gameThread;
    protected int availableHeight;
    private boolean running;

    /**
     * Builds a game of the given type; level 0 is a new game, and any other level restores that
     * saved game.
     */
    public GameCanvas(int gameType, int level) {
        try {
            // The canvas switches to full screen before reading the height, so tH covers the whole
            // screen.
            setFullScreenMode(true);
            tH = getHeight();
            availableHeight = tH - 0 - 0;
            bonus = new PuzzleBoard(this);
            lastActionTime = System.currentTimeMillis();
            account = TAP.getInstance();
            commandsSet = 1;
            active = true;
            yOffset += 0;
            // A label index past the end of the currency table means no currency symbol is shown.
            if (account.labelIndex >= account.menuCanvas.currencySymbols.length) {
                currencySymbol = "";
                hasCurrencySymbol = false;
            } else {
                currencySymbol = String.valueOf(account.menuCanvas.currencySymbols[account.labelIndex]);
                hasCurrencySymbol = true;
            }
            credit = account.startCredit;
            this.gameType = gameType;
            this.level = level;
            frameDelay = 125;
            // Only the first character counts, so there are at most nine labels. A non-digit makes
            // parseInt throw; the outer catch then skips the rest of the constructor and no thread
            // is started.
            commandCount = Integer.parseInt(TAP.strings[97].substring(0, 1));
            commandLabels = new String[commandCount];
            // If any resource below fails to load, this setup ends at its catch and the remaining
            // fields keep their defaults.
            try {
                // button positions per game type
                switch (this.gameType) {
                    case 12:
                    case 14:
                    case 15:
                        {
                            buttonBarY = 30;
                            buttonLeftX = 89;
                            buttonRightX = 139;
                            levelSteps = new int[2];
                            // TAP.strings[175] must hold two numbers separated by an underscore.
                            String[] limits = RequestSender.split(TAP.strings[175], '_', 2);
                            levelSteps[0] = Integer.parseInt(limits[0]);
                            levelSteps[1] = Integer.parseInt(limits[1]);
                            break;
                        }
                    case 13:
                        buttonBarY = 0;
                        buttonLeftX = 90;
                        buttonRightX = 137;
                        break;
                    default:
                        break;
                }
                // Level 0 starts a new game from the resource images; any other level is rebuilt
                // from the saved game for that level.
                if (this.level == 0) {
                    flipped = false;
                    if (this.gameType != 1) {
                        images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("background.png").toString());
                        images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("icons.png")
                                .toString());
                        showAnimation = true;
                        images[4] = Image.createImage(new StringBuffer().append("/").append(this.gameType).append("balance.png")
                                .toString());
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
                        images[19] = Image.createImage("/slot_btns_pressed.png");
                        images[21] = Image.createImage("/slot_btns.png");
                        images[20] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("darkicon.png").toString());
                        images[18] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                .append("digitswithx.png").toString());
                        account.menuCanvas.tallWidths = MenuCanvas.fontAdvancesD;
                        cellWidths = GameTables.offsets;
                        try {
                            // Only the bottom frame may be missing: games 12, 14 and 15 then use
                            // game 13's frame, and game 13 uses game 12's. Other types keep a null
                            // image.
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
                    switch (this.gameType) {
                        case 12:
                        case 14:
                        case 15:
                            symbolCount = 13;
                            if (flipped) {
                                arrowUpX = 0;
                                arrowUpY = 0;
                            }
                            bonusLevels = GameTables.highlights;
                            // A null or empty table leaves fillColor at its default; otherwise the
                            // last entry becomes the fill colour.
                            hasBonusLevels = bonusLevels != null && bonusLevels.length > 0;
                            if (hasBonusLevels) {
                                fillColor = bonusLevels[bonusLevels.length - 1];
                            }
                            chipStyle = 13;
                            account.menuCanvas.capitalWidths = MenuCanvas.fontAdvancesA;
                            account.menuCanvas.digitWidths = MenuCanvas.fontAdvancesB;
                            account.menuCanvas.symbolWidths = MenuCanvas.fontAdvancesC;
                            images[14] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("jackpot.png").toString());
                            if (useChipStyleFont) {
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
                                bonus.images[0] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                        .append("bonusRoundBottomBg.png").toString());
                            } catch (Exception ex) {}
                            bonus.images[1] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("monkeys.png").toString());
                            bonus.images[2] = Image.createImage(new StringBuffer().append("/").append(this.gameType)
                                    .append("coconut.png").toString());
                            bonus.labels = RequestSender.split(TAP.strings[104], '_', 4);
                            bonus.startX = GameTables.xPositions;
                            bonus.targetX = GameTables.yPositions;
                            bonus.targetY = GameTables.alphas;
                            bonus.sizes = GameTables.heights;
                            bonus.layoutRows();
                            break;
                        case 13:
                            symbolCount = 11;
                            specialSymbols = 1;
                            bonusSymbol = 0;
                            if (flipped) {
                                arrowUpX = 0;
                                arrowUpY = 0;
                            }
                            bonusLevels = GameTables.bonuses;
                            hasBonusLevels = bonusLevels != null && bonusLevels.length > 0;
                            if (hasBonusLevels) {
                                fillColor = bonusLevels[bonusLevels.length - 1];
                            }
                            useChipStyleFont = true;
                            chipStyle = 12;
                            columnWidths = GameTables.widths;
                            account.menuCanvas.capitalWidths = MenuCanvas.fontAdvancesE;
                            account.menuCanvas.digitWidths = MenuCanvas.fontAdvancesF;
                            account.menuCanvas.symbolWidths = MenuCanvas.fontAdvancesG;
                            loadImages();
                            break;
                        default:
                            break;
                    }
                } else {
                    try {
                        restoreState(TAP.getSavedGame(level));
                    } catch (Exception ex) {
                        // A save that can't be restored shows message 32 and goes back to the
                        // current menu screen without starting the game.
                        showMessage(32);
                        account.menuCanvas.screens[account.menuCanvas.currentScreen].show(account);
                        return;
                    }
                }
                // Game 13 draws small digits and currency with game 12's images, so currencyWidths
                // must be the advance table that matches those images: game 12's own symbol table
                // is fontAdvancesC, and game 13's is fontAdvancesG.
                if (useChipStyleFont) {
                    highlightImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("digitsSmall.png")
                            .toString());
                    backImage = Image.createImage(new StringBuffer().append("/").append(chipStyle).append("curr.png").toString());
                    switch (chipStyle) {
                        case 12:
                            currencyWidths = MenuCanvas.fontAdvancesC;
                            break;
                        case 13:
                            currencyWidths = MenuCanvas.fontAdvancesG;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without the chip style, the game uses its own currency and small digit
                    // images and the symbol widths it set on the menu canvas.
                    backImage = images[9];
                    highlightImage = images[11];
                    currencyWidths = account.menuCanvas.symbolWidths;
                }
                menu = new SoftKeyMenu(TAP.getInstance(), TAP.getInstance().menuCanvas, this, this, true);
                commandList = new Vector<>();
                if (this.gameType != 1) {
                    // This leaves room for one line of command text plus 2 pixels.
                    bottomMargin = images[7].getHeight() + 2;
                    // This centres the small digits vertically on the balance image when that
                    // image is taller. Example: images 30 and 12 pixels high give 1 + 15 - 6 = 10,
                    // plus yOffset.
                    balanceY = 1 + (images[4].getHeight() > images[11].getHeight()
                            ? images[4].getHeight() / 2 - images[11].getHeight() / 2 : 0) + yOffset;
                } else {
                    bottomMargin = MenuCanvas.fontImage.getHeight() + 2;
                }
            } catch (Exception ex) {}
            currentBet = minBet;
            try {
                // This must follow image loading, because the layout reads image sizes and
                // symbolCount, and it sets columnCount, rowCount and lineCount, which size the
                // arrays below.
                layoutScreen(false);
                if (this.gameType != 1) {
                    switch (this.gameType) {
                        case 12:
                        case 14:
                        case 15:
                            reelSymbols = new int[columnCount][rowCount];
                            nextSymbols = new int[columnCount][rowCount];
                            symbolOffsets = new int[columnCount][rowCount];
                            symbolTimers = new int[columnCount][rowCount];
                            lineMultipliers = new int[lineCount];
                            for (int i = 0; i < lineCount; i++) {
                                // GameTables.lineValues needs at least lineCount entries, which is
                                // 15 for game 15.
                                lineMultipliers[i] = GameTables.lineValues[i];
                            }
                            break;
                        case 13:
                            reelSymbols = new int[columnCount][rowCount];
                            nextSymbols = new int[columnCount][rowCount];
                            cellHighlights = new int[columnCount][rowCount];
                            highlighted = new boolean[columnCount * rowCount];
                            revealed = new boolean[columnCount * rowCount];
                            lineMultipliers = new int[lineCount];
                            for (int i = 0; i < lineCount; i++) {
                                // In game 13 every line has a multiplier of 2.
                                lineMultipliers[i] = 2;
                            }
                            if (arrowUpX == Integer.MIN_VALUE) {
                                arrowUpX = 0;
                            }
                            if (arrowUpY == Integer.MIN_VALUE) {
                                arrowUpY = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // These calls run only once the arrays above exist, since those arrays are
                    // sized by the layout.
                    initLines();
                    account.menuCanvas.refresh();
                    lineTable = createLineTable();
                    createReels(false, 0);
                    createReels(true, 0);
                    spin();
                }
            } catch (Exception ex) {}
            // This overrides the minBet set above. betValues must not be empty; a failure here
            // skips to the outer catch, so no game thread starts.
            currentBet = selectedBet = account.betValues[0];
            updateCommands();
            gameThread = new Thread(this);
            gameThread.start();
            ready = true;
            account.activeOption = account.optionFlag ? account.primaryOption : account.secondaryOption;
            account.display.setCurrent(this);
            account.menuCanvas.loading = false;
        } catch (Exception ex) {}
        // Loading is cleared again here so the menu leaves its loading state even when
        // construction throws.
        account.menuCanvas.loading = false;
    }

    /**
     * Sets the layout, tick rate and line count for the game type; z is passed through to
     * layoutLines.
     */
    private void layoutScreen(boolean z) {
        try {
            switch (gameType) {
                case 1:
                    tickRate = 100;
                    addCommand(backCommand2);
                    addCommand(payoutCommand);
                    addCommand(exitCommand);
                    columnCount = 3;
                    // This needs symbolCount above zero; a zero divisor throws, and the catch
                    // leaves the rest of this layout unset.
                    iconWidth = images[7].getWidth() / symbolCount;
                    iconHeight = images[7].getHeight();
                    // The first five image slots are also kept in baseImages.
                    for (int i = 0; i < baseImages.length; i++) {
                        baseImages[i] = images[i];
                    }
                    // Bet slots and reel positions are only worked out once a canvas width is
                    // known.
                    if (this.tW > 0) {
                        // narrow the bet slots until each one is at least as wide as the currency image
                        int spacing = (this.tW - 2 * sideMargin) / (account.betValues.length + 1);
                        int skipped;
                        // Each pass drops one slot and recomputes the spacing over the slots left,
                        // stopping once a slot is at least as wide as the currency image. Example:
                        // width 240, no side margin, five bet values gives 240/6 = 40; with a
                        // 45-pixel currency image one slot is dropped and 240/5 = 48 is kept.
                        for (skipped = 0; spacing < images[9].getWidth() && account.betValues.length + 1 - skipped > 0; skipped++, spacing = (this.tW - 2 * sideMargin)
                                / (account.betValues.length + 1 - skipped)) {}
                        // There is one position per bet value that still fits, so the last skipped
                        // values get no slot; in the example above the positions are 48, 96, 144
                        // and 192.
                        betXs = new int[account.betValues.length - skipped];
                        for (int index = 0; index < betXs.length; index++) {
                            betXs[index] = sideMargin + (index + 1) * spacing;
                        }
                        reelXs = new int[3];
                        reelOrder = new int[]{1, 2, 3};
                        // Three reels are centred on the canvas, each iconWidth + reelGap from the
                        // next. Example: width 240, iconWidth 40 and no gap give 60, 100 and 140.
                        reelXs[0] = this.tW / 2 - iconWidth - reelGap - iconWidth / 2;
                        reelXs[1] = this.tW / 2 - iconWidth / 2;
                        reelXs[2] = this.tW / 2 + reelGap + iconWidth / 2;
                    }
                    break;
                case 12:
                case 14:
                case 15:
                    // Any missing image ends the layout for this type and leaves the later
                    // positions unset.
                    try {
                        // Line count per type: 5 for game 14, 15 for game 15, and 9 for game 12.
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
                        // The icon image is one strip of symbolCount equal frames; the animation
                        // image holds frames of the same width.
                        iconWidth = images[1].getWidth() / symbolCount;
                        iconHeight = images[1].getHeight();
                        if (showAnimation) {
                            animationFrames = images[5].getWidth() / iconWidth;
                        }
                        linesWidth = images[12].getWidth();
                        // For game 15 the line strip image holds two halves, so only half its
                        // width is placed beside the reels; this must happen before linesX is
                        // computed.
                        if (gameType == 15) {
                            linesWidth /= 2;
                        }
                        reelsY = jackpotY + images[14].getHeight() + 3 + palette.length;
                        columnStep = iconWidth + 1;
                        // This centres the five reels: from the middle, go back two and a half
                        // icons plus their two 1-pixel gaps, then the palette border and the line
                        // strip. Example: width 320, iconWidth 40, palette length 4 and linesWidth
                        // 20 give 160 - 20 - 4 - 82 - 20 = 34, so reelsX is 54 and reelsStartX is
                        // 58.
                        linesX = this.tW / 2 - linesWidth - palette.length - 2 * (1 + iconWidth) - iconWidth / 2 + 0;
                        if (gameType == 15) {
                            linesWidth = images[12].getWidth() / 2;
                        }
                        linesHeight = images[12].getHeight();
                        if (gameType == 15) {
                            // Game 15 splits the strip into 15 bands after taking off linePadding
                            // at both ends; the other types always divide by 9, even game 14 with
                            // only 5 lines. Example: a strip 133 high with no padding gives 135/15
                            // - 2 = 7 for game 15 and 135/9 - 2 = 13 otherwise.
                            lineHeight = (linesHeight + 2 - 2 * linePadding) / lineCount - 2;
                        } else {
                            lineHeight = (linesHeight + 2) / 9 - 2;
                        }
                        rowStep = 2 + iconHeight;
                        columnStep = iconWidth + 1;
                        // Three rows of rowStep plus 4 pixels of frame.
                        reelsHeight = 3 * rowStep + 4;
                        reelsX = linesX + linesWidth;
                        reelsStartX = reelsX + palette.length;
                        // This is the right edge of the reels: the left strip, five icons without
                        // the column gaps, the palette border on both sides and 4 more pixels.
                        rightLinesX = linesX + linesWidth + iconWidth * 5 + palette.length * 2 + 4;
                        rightPanelX = rightLinesX;
                        // The image width cancels out, so this is always tW/2 + 1.
                        jackpotX = this.tW / 2 - images[14].getWidth() + images[14].getWidth() + 1;
                        panelY = jackpotY;
                        // This runs last, once every position it may read has been set.
                        layoutLines(z);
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
                        linesHeight = images[12].getHeight();
                        hints = RequestSender.split(TAP.strings[51], '_', 9);
                        payoutLabels = RequestSender.split(TAP.strings[53], '_', 6);
                        bonusLabels = RequestSender.split(TAP.strings[52], '_', 6);
                        lineCount = 8;
                        iconWidth = images[1].getWidth() / symbolCount;
                        iconHeight = images[1].getHeight();
                        if (showAnimation) {
                            animationFrames = images[5].getWidth() / iconWidth;
                        }
                        // The lines image is a strip of eight equal frames, one per line.
                        lineWidth = images[12].getWidth() / lineCount;
                        // The non-special symbols are shared among the columns, adding the
                        // remainder and one more. Example: 11 symbols, 2 special and 3 columns
                        // give 9/3 + 9%3 + 1 = 4.
                        symbolsPerReel = (symbolCount - specialSymbols) / columnCount + (symbolCount - specialSymbols) % columnCount + 1;
                        cellXs = new int[columnCount];
                        cellYs = new int[columnCount];
                        // There is one X per column plus a leading one left of the grid; the Y
                        // table has one more slot for the top edge.
                        lineMarkerXs = new int[columnCount + 1];
                        lineMarkerYs = new int[columnCount + 2];
                        int halfLineWidth = lineWidth / 2 + 1;
                        int halfLinesHeight = linesHeight / 2 - 1;
                        for (int column = 0; column < columnCount; column++) {
                            // The grid is 3 by 3, so columnCount also bounds the rows here; cellYs
                            // holds row tops starting at 90.
                            cellYs[column] = 90 + column * iconHeight;
                            cellXs[column] = this.tW / 2 - iconWidth - iconWidth / 2 + column * iconWidth - 1;
                            if (column == 0) {
                                // The first marker sits at the bottom edge of the grid; with the
                                // numbers above it is 90 + 120 - 9 = 201, and the last entry, set
                                // after the loop, is the top edge at 90 - 9 = 81.
                                lineMarkerYs[column] = 90 + columnCount * iconHeight - halfLinesHeight;
                                lineMarkerXs[column] = this.tW / 2 - iconWidth - iconWidth / 2 - halfLineWidth - 1;
                            }
                            // Rows are counted from the bottom, so column 0 gives the centre of
                            // the bottom row. With iconHeight 40 and halfLinesHeight 9, column 0
                            // is 90 + 120 - 20 - 9 = 181 and column 2 is 90 + 40 - 20 - 9 = 101.
                            lineMarkerYs[column + 1] = 90 + (columnCount - column) * iconHeight - iconHeight / 2 - halfLinesHeight;
                            lineMarkerXs[column + 1] = this.tW / 2 - iconWidth - halfLineWidth + column * iconWidth - 1;
                        }
                        lineMarkerYs[lineMarkerYs.length - 1] = 90 - halfLinesHeight;
                        panelY = 1 + images[4].getHeight() + 4 + yOffset;
                        layoutLines(z);
                        break;
                    }
                default:
                    break;
            }
            // Every type except 1 and 13 turns the bonus board off after layout.
            if (gameType != 13 && gameType != 1) {
                bonus.setActive(false);
            }
            // A type that sets no lineCount leaves this at -1; for the nine-line layout it is 8.
            activeLines = lineCount - 1;
        } catch (Exception ex) {}
    }
}
