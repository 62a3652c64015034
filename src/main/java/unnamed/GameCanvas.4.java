package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * Canvas for the betting game. It draws the chip stack and routes key presses, key releases and
 * soft-key commands according to gameState2, betStep and the editable, cancelled and waiting
 * flags.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    protected int seedA = 661247;

    protected int seedB = 2293538;

    protected int frameCounter = 0;

    protected int borderColor = 11493405;

    protected int accentColor = 1376256;

    protected int fillColor = -16740126;

    protected int shadowColor = -1006632960;

    protected int[] lineColors = {
        -1005939712, -1006567425, -989914369, -993022208, -989921280,
        -996736863, -1006624257, -992052196, -1000268544, -1006204706,
        -994791937, -1004938703, -1005419627, -989861778, -1000316832
    };

    public int cellIndex;

    public int screenWidth;

    /** -1 means nothing is selected. */
    public int selectedIndex = -1;

    public int screenHeight;

    protected Image[] images = new Image[26];

    protected Image[] buttonImages = new Image[5];

    /** Pressed state of the bet buttons: [0] = down, [1] = up, [2] = confirm, [3] = right soft key, [4] = left soft key. */
    private boolean[] buttonEnabled = new boolean[5];

    private int[] columnXs;

    public int betMultiplier = 1;

    public int betIndex = 0;

    protected String[] itemNames;

    protected int[] itemValues;

    public byte columnCount;

    public byte rowCount = 3;

    protected int[] cellWidths;

    protected final Random random = new Random();

    protected int gameState2 = 9;

    protected boolean active = true;

    public byte betStep = 1;

    protected int fontSize;

    protected int lastSymbolIndex = 0;

    protected int creditBalance;

    protected int cursor2 = 0;

    protected boolean animated;

    protected boolean gameOver;

    protected boolean autoPlay;

    protected boolean needsRedraw;

    protected boolean gambleMode;

    protected boolean introShowing = true;

    /** Stack is drawn vertically when set, horizontally otherwise. */
    protected boolean flipped;

    protected int cellWidth;

    protected int drawX = Integer.MIN_VALUE;

    protected int anchorY = Integer.MIN_VALUE;

    protected int revealedCount = 0;

    protected int menuIndex = 0;

    protected int commandCount = 0;

    protected int minLevel = 1;
    protected int cursor = 0;
    protected int cursorLimit = 0;

    protected int labelWidth;

    protected int creditLow;

    protected int lastStake;

    protected int count;

    protected int levelCurrent;

    protected boolean[] covered;

    protected boolean drawBackground = true;

    protected boolean drawForeground = true;

    protected boolean hasFlag;

    protected boolean downHeld;

    protected boolean hasLeftArrow;

    protected boolean hasRightArrow;

    protected boolean cancelled;

    protected boolean bonusAvailable;

    protected boolean autoPlay3;

    protected boolean isJackpot;

    protected boolean busy2;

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

    protected String statusText;

    protected String lastResultCode;

    protected MenuController menu;

    protected Command backCommand = new Command(TAP.strings[88], 4, 1);
    protected Command maxBetCommand = new Command(TAP.strings[89], 4, 1);
    protected Command backCommand2 = new Command(TAP.strings[87], 4, 1);
    protected Command betMaxCommand = new Command(TAP.strings[90], 4, 1);
    protected Command cmdReplay = new Command(TAP.strings[91], 4, 1);
    protected Command cancelCommand = new Command(TAP.strings[92], 4, 1);
    protected Command backCommand3 = new Command(TAP.strings[93], 4, 1);
    protected Command cmdScrollUp = new Command(TAP.strings[94], 4, 1);
    protected Command cmdScrollDown = new Command(TAP.strings[95], 4, 1);
    protected Command cmdHelp = new Command(TAP.strings[83], 4, 1);
    protected Command cmdSave = new Command(TAP.strings[82], 4, 1);
    protected Command okCommand = new Command(TAP.strings[10], 4, 1);
    protected Command closeCommand = new Command(TAP.strings[96], 4, 1);
    protected Command payoutCommand = new Command("payout table", 4, 1);
    protected Command exitCommand = new Command("exit", 4, 1);

    protected long lastTick;

    protected int enteredBet = 2;

    protected int activeBet = 0;

    protected int frameDelay;

    public boolean ready;

    protected long lastActionTime;

    protected BonusGame bonus;

    private boolean ignoreKeyUp;

    protected void drawOverlay(final Graphics graphics) {}

    /**
     * Draws the chip stack for the current bet, with the up/down arrow hints in vertical layout.
     */
    private void drawChipStack(final Graphics graphics) {
        // In vertical layout the anchor 33 (HCENTER|BOTTOM) makes chips grow upward from anchorY.
        // Each chip sits half a chip height plus 1 above the last, so they overlap. For example, a
        // 20 px chip gives an 11 px step.
        if (this.flipped) {
            graphics.drawImage(this.images[22], this.drawX, this.anchorY, 33);
            // Draws lastSymbolIndex + 1 chips over the base chip. When i is 0 the chip lands on
            // the base position, so the stack shows exactly lastSymbolIndex + 1 chips.
            for (int i = 0; i < this.lastSymbolIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.drawX, this.anchorY - i * (this.images[22].getHeight() / 2 + 1), 33);
            }
            // Arrow hints are hidden while cancelled is set. The up arrow wins when both
            // hasLeftArrow and hasRightArrow are set.
            if (!this.cancelled) {
                if (this.hasLeftArrow && this.images[24] != null) {
                    graphics.drawImage(this.images[24], this.drawX, this.upArrowY, 33);
                }
                else if (this.hasRightArrow && this.images[25] != null) {
                    // Anchor 17 (HCENTER|TOP) hangs the down arrow below downArrowY, unlike the
                    // bottom-anchored up arrow.
                    graphics.drawImage(this.images[25], this.drawX, this.downArrowY, 17);
                }
            }
        }
        else {
            // In horizontal layout the anchor 20 (TOP|LEFT) makes chips extend right by half a
            // chip width plus 1 each.
            graphics.drawImage(this.images[22], this.drawX, this.anchorY, 20);
            for (int i = 0; i < this.lastSymbolIndex + 1; i++) {
                graphics.drawImage(this.images[22], this.drawX + i * (this.images[22].getWidth() / 2 + 1), this.anchorY, 20);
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
    protected void keyReleased(int n) {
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
            this.dispatchKey(false, n);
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
            final int isSoftKey = (n == -6 || n == -7) ? 1 : 0;
            // getGameAction can throw for unmapped key codes. The action then stays 0 and matches
            // no case.
            try {
                if (isSoftKey == 0) {
                    gameAction = this.getGameAction(n);
                }
            }
            catch (Exception ex2) {}
            if (!this.waiting) {
                if (this.bonus.dirty) {
                    this.bonus.keyPressed(gameAction);
                }
                else if (this.editable) {
                    this.menu.handleKey(n, this.commandList);
                }
                else {
                    switch (gameAction) {
                        // Action 1 is Canvas.UP. In bet entry enteredBet cycles through 2..99, so
                        // 99 + 1 wraps to 2.
                        case 1: {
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
                                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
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
                            this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
                            this.hasLeftArrow = false;
                            break;
                        }
                        case 2: {
                            this.hasFlag = false;
                            break;
                        }
                        case 5: {
                            this.downHeld = false;
                            break;
                        }
                        // Action 6 is Canvas.DOWN. In bet entry 2 - 1 wraps to 99.
                        case 6: {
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
                                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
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
                    if (gameAction == 8 && this.betStep == 6) {
                        n = -6;
                    }
                    // In bet entry key 53 ('5') is kept from the menu. Any key the menu handles
                    // skips the refresh below.
                    if ((this.cancelled && n != 53) || !this.cancelled) {
                        refreshNeeded = 0;
                        this.menu.handleKey(n, this.commandList);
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
    protected void keyPressed(int n) {
        if (this.introShowing) {
            if (this.hasPayouts) {
                this.hasPayouts = false;
            }
            return;
        }
        // A pending account message takes priority over every game key. The press confirms it, and
        // ignoreKeyUp marks the release to be swallowed.
        if (!this.bonus.dirty && this.account.pendingMessage.length() > 0 && !this.busy2) {
            this.ignoreKeyUp = true;
            this.confirmInput();
            return;
        }
        final int softKey = (n == -6 || n == -7) ? 1 : 0;
        // In gameState2 1 a press adjusts the bet and flags a button. Soft keys and FIRE only
        // flag; their actions run on release.
        if (this.gameState2 == 1) {
            if (n == -7) {
                this.buttonEnabled[3] = true;
            }
            else if (n == -6) {
                this.buttonEnabled[4] = true;
            }
            else {
                int gameAction = 0;
                try {
                    if (softKey == 0) {
                        gameAction = this.getGameAction(n);
                    }
                }
                catch (Exception ex) {}
                switch (gameAction) {
                    case 1: {
                        // betMultiplier stays in 1..5.
                        if (this.betMultiplier < 5) {
                            this.buttonEnabled[1] = true;
                            ++this.betMultiplier;
                            // The shown stake is multiplier times level. For example, multiplier 3
                            // at level 10 gives 30.
                            this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (this.betMultiplier > 1) {
                            this.buttonEnabled[0] = true;
                            --this.betMultiplier;
                            this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.betIndex > 0) {
                            --this.betIndex;
                            this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case 5: {
                        // betIndex is bounded by columnXs.length here but indexes betLevels.
                        // columnXs must be no longer than betLevels for this index to stay valid.
                        if (this.betIndex < this.columnXs.length - 1) {
                            ++this.betIndex;
                            this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                            break;
                        }
                        break;
                    }
                    case 8: {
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
            this.dispatchKey(true, n);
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
                    gameAction = this.getGameAction(n);
                }
            }
            catch (Exception ex) {}
            if (this.gameState2 == 1) {
                if (gameAction == 1 || n == 50) {
                    if (this.betMultiplier < 5) {
                        ++this.betMultiplier;
                    }
                    this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == 6 || n == 56) {
                    if (this.betMultiplier > 1) {
                        --this.betMultiplier;
                    }
                    this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction == 2 || n == 52) {
                    if (this.betIndex > 0) {
                        --this.betIndex;
                    }
                    this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                    this.repaint();
                    return;
                }
                if (gameAction != 5 && n != 54) {
                    return;
                }
                if (this.betIndex < this.account.betLevels.length - 1) {
                    ++this.betIndex;
                }
                this.labelWidth = this.betMultiplier * this.account.betLevels[this.betIndex];
                this.repaint();
                return;
            }
            if (!this.editable) {
                // Digit keys 48..57 are '0'..'9'. Each digit shifts the previous last digit into
                // the tens place. For example, 7 then '3' gives 73, and then '5' gives 35.
                if (this.cancelled) {
                    // digit keys shift a new digit into the two-digit bet entry
                    switch (n) {
                        case 48: {
                            this.enteredBet = this.enteredBet % 10 * 10;
                            break;
                        }
                        case 49: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 1;
                            break;
                        }
                        case 50: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 2;
                            break;
                        }
                        case 51: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 3;
                            break;
                        }
                        case 52: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 4;
                            break;
                        }
                        case 53: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 5;
                            break;
                        }
                        case 54: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 6;
                            break;
                        }
                        case 55: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 7;
                            break;
                        }
                        case 56: {
                            this.enteredBet = this.enteredBet % 10 * 10 + 8;
                            break;
                        }
                        case 57: {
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
                    if (gameAction == 1) {
                        this.hasLeftArrow = true;
                    }
                    if (gameAction == 6) {
                        this.hasRightArrow = true;
                    }
                }
                else {
                    switch (gameAction) {
                        case 8: {
                            // The same FIRE-to-soft-key mapping as on release, applied before
                            // markKeyState.
                            if (this.betStep == 6) {
                                n = -6;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (this.betStep == 1 || this.betStep == 7) {
                                this.hasLeftArrow = true;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (this.betStep == 1 || this.betStep == 7) {
                                this.hasRightArrow = true;
                                break;
                            }
                            break;
                        }
                        // LEFT lowers the bet level and stops at index 0. account.betLevelIndex is
                        // kept equal to creditBalance.
                        case 2: {
                            if (this.betStep != 6) {
                                if (!this.cancelled) {
                                    this.autoPlay = true;
                                    this.hasFlag = true;
                                }
                                if (!this.cancelled && (this.betStep == 1 || this.betStep == 7)) {
                                    if (this.creditBalance > 0) {
                                        --this.creditBalance;
                                        this.account.betLevelIndex = this.creditBalance;
                                        if (this.gameState2 != 1) {
                                            this.drawForeground = true;
                                            this.cursor2 = this.cellWidths.length - 1;
                                            this.betStep = 9;
                                        }
                                    }
                                    // Recomputed even at the lower bound, so the stake follows the
                                    // current chip count.
                                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case 5: {
                            if (this.betStep != 6) {
                                this.autoPlay = false;
                                this.downHeld = true;
                                if (!this.cancelled && (this.betStep == 1 || this.betStep == 7)) {
                                    // RIGHT raises the bet level up to the last entry of
                                    // betLevels.
                                    if (this.creditBalance < this.account.betLevels.length - 1) {
                                        ++this.creditBalance;
                                        this.account.betLevelIndex = this.creditBalance;
                                        if (this.gameState2 != 1) {
                                            this.drawForeground = true;
                                            this.cursor2 = 1;
                                            this.betStep = 9;
                                        }
                                    }
                                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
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
            this.menu.markKeyState(n, this.commandList);
            this.refresh();
        }
        catch (Exception ex2) {}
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
    public void loadGameState(String s, final boolean b) {
        // The message is split on '_' into at most 10 fields. Fields 0 to 9 are read, so a shorter
        // message throws and falls back to the home screen.
        try {
            final String[] split = RequestSender.split(s, '_', 10);
            // When b is true, the intro is hidden unless the previous state was 80.
            if (b && this.gameState != 80) {
                this.introShowing = false;
            }
            // The state code lives in field 6. Codes 99, 80 and 88 are handled below, and any
            // other code only sets busy.
            this.gameState = Byte.parseByte(split[6]);
            // A field 9 of "." leaves the session unchanged. With b set, the session is never
            // updated.
            if (!split[9].equals(".") && !b) {
                this.account.updateSession(split[9]);
            }
            // In state 99 with a dirty bonus, the bonus result is credited to the real or demo
            // balance by account mode. Unlike state 88, this happens whether or not b is set.
            if (this.gameState == 99) {
                if (this.bonus.dirty) {
                    this.bonus.gameOver = true;
                    this.bonus.pendingScore = Integer.parseInt(split[4]);
                    this.bonus.coinsEarned = Integer.parseInt(split[7]);
                    if (this.account.realMoney) {
                        this.account.realBalance += this.bonus.pendingScore;
                    }
                    else {
                        this.account.demoBalance += this.bonus.pendingScore;
                    }
                    this.bonus.messageMode = Integer.parseInt(split[8]);
                }
                else {
                    this.applyStateFields(split, b);
                    this.loadValues(split[8], b);
                    this.loadState(split[7]);
                }
            }
            else if (this.gameState == 80) {
                this.bonus.started = true;
                this.applyStateFields(split, b);
                this.loadValues(split[8], b);
                this.loadState(split[7]);
            }
            else if (this.gameState == 88) {
                this.bonus.dirty = true;
                this.bonus.pendingScore = Integer.parseInt(split[4]);
                this.bonus.coinsEarned = Integer.parseInt(split[7]);
                // With b set, the 88 payout is recorded but not added to the balance.
                if (!b) {
                    if (this.account.realMoney) {
                        this.account.realBalance += this.bonus.pendingScore;
                    }
                    else {
                        this.account.demoBalance += this.bonus.pendingScore;
                    }
                }
                this.bonus.messageMode = Integer.parseInt(split[8]);
            }
            // busy is set only when the whole message parsed.
            this.busy = true;
        }
        catch (Exception ex) {
            // Any parse or field error leaves this screen for the home screen.
            this.account.showScreen(this.account.homeScreen, false);
        }
    }

    /**
     * Load all game status fields shared by main data payloads.
     */
    protected void applyStateFields(final String[] array, final boolean resetMode) {
        try {
            if (Integer.parseInt(array[0]) != this.gameState2) {}
            // A mode of 1 while real money is on, or 2 while it is off, is rejected by throwing,
            // so the caller shows the home screen.
            if ((Integer.parseInt(array[2]) == 1 && this.account.realMoney) || (Integer.parseInt(array[2]) == 2 && !this.account.realMoney)) {
                throw new Exception();
            }
            this.creditLow = Integer.parseInt(array[3]);
            this.count = Integer.parseInt(array[4]);
            // In reset mode the account balance is left alone and the stake is taken from
            // creditLow.
            if (!resetMode) {
                this.account.setBalance(Integer.parseInt(array[5]));
            }
            else {
                this.labelWidth = this.creditLow;
            }
            this.lastResultCode = array[7];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void spin() {
        this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
        this.waiting = false;
        this.bonus.started = true;
        this.showResultMenu(false);
        this.lastActionTime = System.currentTimeMillis();
    }

    protected void resumeGame() {
        this.waiting = false;
        this.account.returnFromGame(true);
    }

    /**
     * Reset the bet and update the display accordingly.
     */
    protected void resetBet() {
        // When demo play has run out of both demo balance and credit, both are refilled from the
        // number in strings[122].
        try {
            if (!this.account.realMoney && this.account.demoBalance == 0 && this.account.credit == 0) {
                final TAP account = this.account;
                final int parseInt = Integer.parseInt(TAP.strings[122]);
                account.demoBalance = parseInt;
                account.credit = parseInt;
            }
            // This reduces to: real money and (balance below lastStake or lastStake below
            // levelCurrent). A stake under the minimum is raised to levelCurrent when the balance
            // covers it. Otherwise levelCurrent is stored as requiredStake.
            if (this.account.realMoney && (!this.account.realMoney || this.account.realBalance < this.lastStake || this.lastStake < this.levelCurrent)) {
                if (this.account.realBalance >= this.levelCurrent && this.lastStake < this.levelCurrent) {
                    this.labelWidth = this.levelCurrent;
                }
                else {
                    this.account.requiredStake = this.levelCurrent;
                }
            }
            else {
                this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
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
                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
                }
                // A typed bet whose stake exceeds credit is dropped and the game reset. Otherwise
                // the typed value becomes activeBet.
                if (command == this.backCommand2 && this.cancelled && this.labelWidth > this.account.credit) {
                    this.frameDelay = 75;
                    this.resetGame(true);
                    this.cancelled = false;
                }
                else if (command == this.backCommand2 && this.cancelled) {
                    this.activeBet = this.enteredBet;
                    this.frameDelay = 75;
                    this.cancelled = false;
                    this.labelWidth = this.account.betLevels[this.creditBalance] * (this.lastSymbolIndex + 1);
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
                    if (this.account.openTarget(this.account.primaryTarget, this.account.primaryLabel)) {
                        return;
                    }
                }
                else if (command == this.account.secondaryCommand) {
                    this.resetInput();
                    if (this.account.openTarget(this.account.secondaryTarget, this.account.secondaryLabel)) {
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
                            if (this.account.realMoney) {
                                b = false;
                                this.startLevel(48);
                                break;
                            }
                            // An unregistered player is sent to level 62 and a setup request goes
                            // out before anything else.
                            if (!this.account.registered) {
                                b = false;
                                this.account.connection.registrationRequested = true;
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
                        final int n = 0;
                        this.startLevel(32);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
}
