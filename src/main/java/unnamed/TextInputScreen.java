/*
 * Runs a full-screen form on a Canvas that steps through a Vector of MenuItem entries one at a
 * time, editing each by its inputType: multi-tap text, digits, a masked secret typed twice, a date
 * over a placeholder, a pick list, a read-only view, an e-mail address or an amount. start loads
 * the font and the current entry and launches a worker thread that animates the screen in, blinks
 * the caret and masks secret characters. keyPressed changes text, maskedText, caretPos or
 * listSelection. commandAction validates the input, stores it in MenuItem.value and moves between
 * entries through loadCurrent, or hands the result to the menu canvas.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

public class TextInputScreen extends Canvas implements Runnable, CommandListener {
    public final int typeLetters = 0;
    public final int typeText = 1;
    public final int typeNumber = 2;
    public final int typeSecret = 3;
    public int screenWidth;
    public int screenHeight;
    public int aspectPercent = -1;
    /**
     * Length of each row in keyRows. The constructor rebuilds both from the string table;
     * layoutInput copies rows by these lengths and takes the digit row length from index 3.
     */
    public int[] keyRowLengths = new int[] { 11, 11, 11, 10 };
    /**
     * Rows of activeKeyRows in use: 3 when fullAlphabet is set, 1 when digitsOnly is set,
     * otherwise 4. isBlocked searches only these rows.
     */
    public int activeRowCount;
    /**
     * Screen id for app.showScreen when exit is chosen outside editing; 0 lets app.purchased pick
     * the screen instead. Reset to 0 after exit and after an entry is stored.
     */
    public int returnScreenId = 0;
    /**
     * Cleared to 0 together with returnScreenId on exit and after an entry is stored.
     */
    public int pendingAction = 0;
    protected TAP app;
    private Thread worker;
    /**
     * Form entries in the order they are asked; currentIndex selects the one loadCurrent shows,
     * and commandAction writes results back into its value.
     */
    public Vector entries;
    /**
     * Choices of a list entry: the part of item.value before '^', split on '*'. itemCenters and
     * itemHeights are allocated to the same length in loadCurrent.
     */
    private String[] listItems;
    private int[] itemCenters;
    private int[] itemHeights;
    /**
     * Extra characters isBlocked rejects on top of the row check. updateAllowedChars sets it per
     * caret position in date mode and to the letter and punctuation set in amount mode.
     */
    private char[] excludedChars;
    private int currentIndex = 0;
    /**
     * Selected list index, or -1 for none. loadCurrent reads it from the number after '^' in
     * item.value.
     */
    private int listSelection = -1;
    private String hint;
    /**
     * inputType of the current entry, copied by loadCurrent. paint uses list drawing for 5,
     * centred drawing for 4 and single-line drawing for every other value.
     */
    private int mode;
    /**
     * Longest text that keyPressed appends to, taken from item.count. Date mode forces 5 or 10,
     * the placeholder length, so keys there overwrite rather than append.
     */
    private int maxLength = 0;
    protected boolean running = false;
    /**
     * While true, paint draws only the background, header and soft key bar; run clears it once the
     * scroll-in finishes.
     */
    protected boolean animatingIn = true;
    /**
     * Set by clearEntries so that the next keyReleased only clears this flag and leaves shift and
     * the held flags as they are.
     */
    public boolean ignoreRelease;
    /**
     * When true, the next updateCommands rebuilds doneCommand and exitCommand before choosing soft
     * keys, and clears it. start, exit and loading the first entry set it.
     */
    protected boolean commandsStale;
    /**
     * paint returns at once until start has loaded the font and the first entry.
     */
    protected boolean ready = false;
    /**
     * Text shown and edited. In secret mode each character except possibly the last is '*', its
     * plain value moved to maskedText; in date mode it holds the placeholder being overwritten.
     */
    public StringBuffer text;
    /**
     * Plain characters of a secret entry, in order, one for each '*' in text. Masking moves a
     * character here; deleting a '*' also removes the last one here.
     */
    public StringBuffer maskedText;
    /**
     * Set when the pressed character is found on the active rows and cleared on release;
     * keyReleased drops a one-shot shift only while it is set.
     */
    private boolean keyHeld;
    private boolean shiftOn;
    /**
     * true makes shift apply to one character. '#' turning shift on clears it, so shift stays on
     * until '#' again; releasing key code -50 sets it back.
     */
    private boolean shiftAutoOff = true;
    private boolean spaceHeld;
    private boolean clearHeld;
    private boolean okHeld;
    /**
     * Toggled by run every 250 ms; paint draws the caret only while it is true, and secret masking
     * happens on the ticks that turn it off.
     */
    private boolean cursorBlink = false;
    /**
     * digitsOnly, fullAlphabet and readOnly are set by loadCurrent from mode and cleared by
     * resetState; layoutInput reads the first two to pick the key rows.
     */
    private boolean digitsOnly;
    private boolean fullAlphabet;
    private boolean readOnly;
    private boolean allowExtra;
    /**
     * spaceBlocked and newlineBlocked are set when isBlocked rejects those characters, and forced
     * on in modes 3, 4 and 7.
     */
    private boolean spaceBlocked;
    private boolean newlineBlocked;
    /**
     * While true, the next key press only dismisses the dialog; paint draws message over the
     * screen when it is not null.
     */
    public boolean showingMessage;
    /**
     * Dialog text from the string table. It goes back to null only when a key dismisses it, and
     * commandAction moves on only while it is null.
     */
    private String message;
    /**
     * true when the screen is wider than it is tall and the entry is not digits-only; set by
     * layoutInput.
     */
    public boolean scrollable;
    /**
     * Row and column in activeKeyRows of the last pressed character; editCaret writes the
     * character found there.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Scroll-in position, raised by 25 every 10 ms tick in run until it reaches screenHeight -
     * usableHeight, which equals softkeyHeight once the screen is measured.
     */
    private int scrollOffset = 0;
    private Image headerImage;
    /**
     * White-on-black recolour of the menu font used for all glyph drawing here. loadFontImage
     * creates it and releaseFontImage drops it after done.
     */
    private Image glyphImage;
    /**
     * Height of glyphImage; text lines are spaced lineHeight + 2 apart.
     */
    private int lineHeight;
    /**
     * textX and textY place the centred date text; layoutInput and drawChrome set textY to centre
     * one line in the content area.
     */
    private int textX;
    private int textY;
    /**
     * Caret position computed while drawing; the caret is a vertical line lineHeight tall starting
     * at (caretX, caretY).
     */
    private int caretX = 1;
    private int caretY;
    /**
     * contentHeight is the space between header and soft key bar; usableHeight is everything above
     * the soft key bar.
     */
    private int contentHeight;
    private int usableHeight;
    /**
     * Time of the last multi-tap press. A press within 1000 ms of it may cycle the last character
     * instead of adding one; run clears the choice strip and masks secret characters once 1000 ms
     * pass.
     */
    protected long lastKeyTime;
    /**
     * In date mode, the index in text of the next digit to write; it jumps over the '/' positions
     * 2 and 5. resetState sets it to 0, and other modes leave it there.
     */
    private int caretPos = 0;
    private int maskDelay = 0;
    /**
     * Default keyboard rows: three letter and punctuation rows, then the digit row. The
     * constructor replaces them from the string table when it parses.
     */
    public char[][] keyRows = new char[][] {
            { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', '-' },
            { 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '@', '_' },
            { 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '.', '+', '&' },
            { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' } };
    /**
     * Characters per phone key in cycling order: index 0 for key 1 up to index 8 for key 9, and
     * index 9 for key 0. Each group ends with its digit, and key 0 offers space first.
     */
    public static final char[][] multiTapKeys = {
            { ',', '.', '@', '-', '_', '+', '1' },
            { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' },
            { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' },
            { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' }, { ' ', '0' } };
    /**
     * Rows that isBlocked and the cursor search use, copied from keyRows by layoutInput. In amount
     * mode it is the digit row plus a trailing '.'.
     */
    private char[][] activeKeyRows = new char[][] {
            { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', '-' },
            { 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '@', '_' },
            { 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '.', '+' },
            { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' } };
    /**
     * Choices of the last multi-tap key, drawn as a strip under the caret and filled by
     * loadKeyGroup with the group's unblocked characters. Emptied when a character does not fit,
     * on clear, and after 1000 ms without a key.
     */
    private StringBuffer pendingChars;
    /**
     * Character last entered by multi-tap, after shift; its cell in the strip is drawn darker.
     */
    private char lastChar;
    /**
     * Widest advance among the multiTapKeys characters other than space, computed in the
     * constructor; each strip cell is this plus 6 pixels wide.
     */
    private int maxCharWidth = 0;
    /**
     * Soft key commands. backCommand, clearCommand and forwardCommand come from the constructor;
     * doneCommand and exitCommand are made by updateCommands.
     */
    public Command backCommand;
    public Command exitCommand;
    public Command clearCommand;
    public Command forwardCommand;
    public Command doneCommand;
    public static final int[] charWidths = { 4, 6, 8, 7, 13, 9, 3, 4, 4, 5, 8, 2, 5, 4,
            4, 8, 5, 8, 8, 9, 7, 8, 8, 8, 8, 2, 3, 8, 8, 9, 8, 15, 11, 9, 11,
            10, 9, 8, 11, 8, 3, 8, 11, 8, 11, 10, 11, 10, 12, 11, 9, 9, 10, 10,
            15, 11, 9, 9, 4, 6, 4, 8, 9, 2, 8, 8, 8, 9, 8, 5, 9, 8, 2, 4, 8,
            3, 12, 9, 9, 8, 9, 6, 7, 5, 8, 9, 13, 8, 8, 8, 5, 2, 7, 7, 8, 9,
            13 };
    /**
     * Year from the device clock when the screen is built.
     */
    public final int currentYear;
    private SoftKeyMenu commandBar;
    /**
     * true while editEntry is editing one existing item: secret entries skip the second pass, done
     * calls confirmEdit instead of sendForm, and exit does not switch screens through
     * app.showScreen. Exit and done clear it.
     */
    private boolean isEditing = false;
    /**
     * Pixels above the text area, including the one-pixel separator: header image height + 1, plus
     * 4 + font height per hint line.
     */
    public int headerHeight = 1;
    /**
     * Height of the soft key band, barHeight + 2; the band's top line is drawn at screenHeight -
     * softkeyHeight + 2.
     */
    public final int softkeyHeight;
    /**
     * Commands shown on the soft key bar. addCommand ignores null and duplicates; each change sets
     * commandBar.dirty so the bar is marked for update.
     */
    public Vector commands = new Vector();
    private int[] keyCounters = new int[4];
    private boolean[] keyFlags = new boolean[4];

    /**
     * Key rows come from TAP.stringTable[158], a comma list of row lengths, and TAP.stringTable[157], all
     * row characters joined together. Lengths "11,11,11,10" use 43 characters. On any failure the
     * remaining defaults stay.
     */
    public TextInputScreen(TAP app, Image header, int barHeight) {
        entries = new Vector();
        this.app = app;

        try {
            // Each part is one row length; the characters for all rows follow each other in one
            // joined string, read with a running index.
            String[] parts = RequestSender.split(TAP.stringTable[158], ',', -1);
            if (parts.length > 0) {
                int index = 0;
                String keys = TAP.stringTable[157];
                keyRowLengths = new int[parts.length];
                keyRows = new char[parts.length][];

                for (int row = 0; row < parts.length; ++row) {
                    keyRowLengths[row] = Integer.parseInt(parts[row]);
                    keyRows[row] = new char[keyRowLengths[row]];

                    for (int col = 0; col < keyRowLengths[row]; ++col) {
                        // index is where this row starts in the joined string: with lengths
                        // 11,11,11,10, row 2 starts at 22 and row 3 at 33.
                        keyRows[row][col] = keys.charAt(index + col);
                    }

                    index += keyRowLengths[row];
                }

                // charAdvances is indexed from character code 33, so '!' is entry 0 and 'a' (97)
                // is entry 64. Space, code 32, is skipped since it would give index -1. This runs
                // only when the row list parsed into at least one part.
                char offset = 33;

                for (int i = 0; i < TextInputScreen.multiTapKeys.length; ++i) {
                    for (int j = 0; j < TextInputScreen.multiTapKeys[i].length; ++j) {
                        if (TextInputScreen.multiTapKeys[i][j] != ' ' && maxCharWidth < MenuCanvas.charAdvances[TextInputScreen.multiTapKeys[i][j] - offset]) {
                            maxCharWidth = MenuCanvas.charAdvances[TextInputScreen.multiTapKeys[i][j] - offset];
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        // currentYear is final, so it is assigned here, outside the try blocks, on every path.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        currentYear = cal.get(Calendar.YEAR);

        // Without a header image the text starts one pixel down, just under the separator drawn at
        // row 0.
        if (header != null) {
            headerImage = header;
            headerHeight = headerImage.getHeight() + 1;
            caretY = headerHeight;
        } else {
            headerHeight = 1;
            caretY = 1;
        }

        softkeyHeight = barHeight + 2;
        text = new StringBuffer();

        // If one of these fails, the commands made before it stay and commandBar stays null.
        try {
            backCommand = new Command(TAP.stringTable[0], Command.EXIT, 1);
            clearCommand = new Command(TAP.stringTable[165], Command.EXIT, 1);
            forwardCommand = new Command(TAP.stringTable[1], Command.OK, 1);
            commandBar = new SoftKeyMenu(app, app.canvas, this, this, true);
        } catch (Exception e) {
        }
    }

    /**
     * Called after done; loadFontImage makes a new image on the next start.
     */
    private void releaseFontImage() {
        glyphImage = null;
        System.gc();
    }

    /**
     * If createImage fails, glyphImage keeps its old value; when that is null, getHeight throws
     * into the outer catch and lineHeight is left unchanged.
     */
    private void loadFontImage() {
        try {
            try {
                glyphImage = Image.createImage(MenuCanvas.recolorImage(MenuCanvas.menuFontImage, 0xFF000000, 0xFFFFFFFF));
            } catch (Exception ex) {
            }

            lineHeight = glyphImage.getHeight();
        } catch (Exception e) {
        }
    }

    /**
     * Runs from loadCurrent once the mode flags are set. Before the first paint screenHeight is
     * still 0; paint calls loadCurrent again after measuring, which reruns this with real sizes.
     * Example: height 320, softkeyHeight 22 and headerHeight 30 give contentHeight 268 and textY
     * 164 minus half the font height.
     */
    private void layoutInput() {
        // Amount mode gets one extra key so that '.' can follow the digits.
        int extra = mode == 8 ? 1 : 0;
        // This allows one hint line at the menu font height; drawChrome recomputes headerHeight
        // when the hint wraps.
        headerHeight = (headerImage != null ? headerImage.getHeight() + 1 : 0) + (hint != null ? 4 + MenuCanvas.menuFontImage.getHeight() : 0);
        scrollable = aspectPercent > 100 && !digitsOnly;

        try {
            if (fullAlphabet) {
                activeRowCount = 3;
                activeKeyRows = new char[activeRowCount][];

                for (int row = 0; row < activeRowCount; ++row) {
                    activeKeyRows[row] = new char[keyRowLengths[row]];
                    System.arraycopy(keyRows[row], 0, activeKeyRows[row], 0, keyRowLengths[row]);
                }
            } else if (digitsOnly) {
                activeRowCount = 1;
                int len = keyRowLengths[3] + extra;
                activeKeyRows = new char[activeRowCount][];
                activeKeyRows[0] = new char[len];
                System.arraycopy(keyRows[keyRows.length - 1], 0, activeKeyRows[0], 0, keyRowLengths[keyRowLengths.length - 1]);
                // Example: a digit row of length 10 gives len 11 and the row "1234567890.".
                if (mode == 8) {
                    activeKeyRows[0][len - 1] = '.';
                }
            } else {
                activeRowCount = 4;
                activeKeyRows = new char[activeRowCount][];

                for (int row = 0; row < keyRows.length; ++row) {
                    activeKeyRows[row] = new char[keyRowLengths[row]];
                    System.arraycopy(keyRows[row], 0, activeKeyRows[row], 0, keyRowLengths[row]);
                }
            }

            contentHeight = screenHeight - softkeyHeight - headerHeight;
            textY = headerHeight + contentHeight / 2 - glyphImage.getHeight() / 2;
            usableHeight = screenHeight - softkeyHeight;
        } catch (Exception e) {
        }
    }

    /**
     * Empties the form; entries are then added with addEntry, or by editEntry, before start.
     */
    public void clearEntries() {
        entries.removeAllElements();
        ignoreRelease = true;
    }

    public void addEntry(MenuItem entry) {
        entries.addElement(entry);
    }

    public void start() {
        // ready stays false while the entry loads, so paint draws nothing half set up. Starting
        // begins at the first entry, and commandsStale lets updateCommands make fresh done and
        // exit commands.
        ready = false;

        try {
            loadFontImage();
            commandsStale = true;
            currentIndex = 0;
            loadCurrent(false);
            ready = true;
        } catch (Exception e) {
        }

        try {
            // A fresh worker is started on each call; run shows how an earlier one ends.
            worker = new Thread(this);
            running = true;
            worker.start();
        } catch (Exception e) {
        }
    }

    public void addCommand(Command cmd) {
        if (cmd != null && !commands.contains(cmd)) {
            commands.addElement(cmd);
        }

        // Marked dirty even when cmd was null or already present.
        commandBar.dirty = true;
    }

    public void removeCommand(Command cmd) {
        commands.removeElement(cmd);
        commandBar.dirty = true;
    }

    public void removeAllCommands() {
        // Walks backwards because removeCommand shrinks the Vector.
        for (int i = commands.size() - 1; i >= 0; --i) {
            removeCommand((Command) commands.elementAt(i));
        }
    }

    /**
     * Draws the chrome, then, once the scroll-in is over, the entry body, caret, choice strip and
     * any dialog, in that order, so the dialog lies on top. Exceptions are swallowed, so a drawing
     * failure leaves a partial frame.
     */
    public void paint(Graphics g) {
        if (!ready) {
            return;
        }

        try {
            // Full-screen mode is requested on every paint; the sizes read right after it are the
            // ones the layout uses.
            setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();

            // aspectPercent is width * 100 / height, for example 240x320 gives 75. -1 means the
            // screen is not measured yet. The value is shared with the menu canvas.
            if (aspectPercent == -1) {
                aspectPercent = screenWidth * 100 / screenHeight;
                app.canvas.aspectPercent = aspectPercent;
                app.canvas.canvasWidth = screenWidth;
                app.canvas.canvasHeight = screenHeight;
                loadCurrent(false);
                commandBar.initLayout();
            } else if (screenWidth * 100 / screenHeight != aspectPercent) {
                app.display.setCurrent(app.canvas);
                app.display.setCurrent(app.inputScreen);
                aspectPercent = screenWidth * 100 / screenHeight;
                app.canvas.aspectPercent = aspectPercent;
                app.canvas.canvasWidth = screenWidth;
                app.canvas.canvasHeight = screenHeight;
                loadCurrent(true);
                commandBar.initLayout();
                commandBar.dirty = true;
            }

            drawChrome(g);

            if (!animatingIn) {
                switch (mode) {
                    case 5:
                        drawListItems(g);
                        break;
                    case 4:
                        drawCentered(g);
                        break;
                    default:
                        drawSingleLine(g);
                        break;
                }

                // Read-only entries show no caret.
                if (!readOnly && cursorBlink) {
                    g.setColor(0xFF000000);
                    g.drawLine(caretX, caretY, caretX, caretY + lineHeight);
                }

                // Each choice is drawn in its own cell. Amount mode shows the strip only when
                // exactly two choices remain, as with key 1 offering '.' and '1' when the entry
                // blocks neither.
                if (pendingChars.length() > 0) {
                    boolean show = true;
                    if (mode == 8 && pendingChars.length() != 2) {
                        show = false;
                    }

                    if (show) {
                        // Example: three choices with maxCharWidth 9 give cells 15 wide and a
                        // strip 45 wide, starting at x 98 on a 240-wide screen; charX is the
                        // centre of each cell.
                        int cellWidth = maxCharWidth + 6;
                        int cellHeight = glyphImage.getHeight() + 6;
                        int totalWidth = pendingChars.length() * cellWidth;
                        int startX = screenWidth / 2 - totalWidth / 2;
                        int charX = startX + cellWidth / 2;
                        // The strip row starts 4 pixels below the caret line, and baseY is its
                        // vertical centre.
                        int baseY = caretY + lineHeight + 4 + lineHeight / 2;

                        for (int i = 0; i < pendingChars.length(); ++i) {
                            g.setColor(0xFF000000);
                            g.fillRect(startX + i * cellWidth, baseY - cellHeight / 2, cellWidth, cellHeight);
                            // Compared after shift, since lastChar holds the shifted character.
                            if ((shiftOn ? Character.toUpperCase(pendingChars.charAt(i)) : pendingChars.charAt(i)) == lastChar) {
                                g.setColor(0xA8ADA6);
                            } else {
                                g.setColor(0xC3CAC1);
                            }

                            g.fillRect(startX + i * cellWidth + 1, baseY - cellHeight / 2 + 1, cellWidth - 2, cellHeight - 2);
                            if (shiftOn) {
                                MenuCanvas.drawGlyphText(g, String.valueOf(Character.toUpperCase(pendingChars.charAt(i))), charX, baseY, false, glyphImage, 2, null, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                MenuCanvas.drawGlyphText(g, String.valueOf(pendingChars.charAt(i)), charX, baseY, false, glyphImage, 2, null, Graphics.VCENTER | Graphics.HCENTER);
                            }

                            charX += cellWidth;
                        }
                    }
                }

                if (showingMessage) {
                    if (message != null) {
                        MenuCanvas.drawDialog(g, message, 1, 1, 1, -1, -1, screenWidth, screenHeight, 0, true, true, MenuCanvas.highlightColors, 0xC3CAC1, true, MenuCanvas.backgroundPixels, glyphImage);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * serviceRepaints makes the repaint finish before this returns, unlike the plain repaint in
     * run.
     */
    public void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Paints background, header image, hint, separator and soft key band. For a wrapped hint it
     * also updates headerHeight, contentHeight and textY, which the rest of the same paint then
     * uses.
     */
    private void drawChrome(Graphics g) {
        g.setColor(0xC3CAC1);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (headerImage != null) {
            g.drawImage(headerImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }

        // A hint that wraps onto several lines grows headerHeight on every paint and pushes textY
        // down to match.
        if (hint != null) {
            Vector hints = new Vector();
            MenuCanvas.wrapText(g, hint, hints, screenWidth, 1, glyphImage, null);
            // Hint lines start 3 pixels below the header image, or at y 2 without one, and are
            // spaced font height + 4 apart.
            int y = headerImage != null ? headerImage.getHeight() + 3 : 2;
            int w = 0;

            if (hints.size() > 1) {
                for (int i = 0; i < hints.size(); ++i) {
                    // The call with the flag true yields the line width w; the second call draws
                    // the line centred with it.
                    w = MenuCanvas.drawGlyphText(g, (String) hints.elementAt(i), 0, 0, true, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    MenuCanvas.drawGlyphText(g, (String) hints.elementAt(i), screenWidth / 2 - w / 2, y, false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    y += glyphImage.getHeight() + 4;
                }

                // Example: a 20-pixel header image, a 10-pixel font and a hint on two lines give
                // 21 + 14 * 2 = 49.
                headerHeight = (headerImage != null ? headerImage.getHeight() + 1 : 0) + (4 + glyphImage.getHeight()) * hints.size();
                contentHeight = usableHeight - headerHeight;
                textY = headerHeight + contentHeight / 2 - glyphImage.getHeight() / 2;
            } else {
                w = MenuCanvas.drawGlyphText(g, hint, 0, 0, true, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
                MenuCanvas.drawGlyphText(g, hint, screenWidth / 2 - w / 2, y, false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(0xFF000000);
        // Separator under the header. headerHeight counts this one-pixel line.
        g.drawLine(0, headerHeight - 1, screenWidth, headerHeight - 1);
        g.setColor(0xC3CAC1);
        g.fillRect(0, screenHeight - softkeyHeight + 2, screenWidth, softkeyHeight);
        g.setColor(0xFF000000);
        g.drawLine(0, screenHeight - softkeyHeight + 2, screenWidth, screenHeight - softkeyHeight + 2);
        // The bar is painted only when some command is set; updateCommands normally adds one on
        // each side.
        if (commands.size() > 0) {
            commandBar.paint(g, -1, -1, softkeyHeight, 0, commands,
                    null, true, 1, 4, glyphImage, glyphImage, glyphImage, glyphImage, null, null, MenuCanvas.selectedFontImage);
        }
    }

    /**
     * Wraps the text to the screen width and draws it from the top of the content area, leaving
     * the caret after the last line. If the last line is too wide, or, outside mode 6, the lines
     * run below the soft key bar, one character per paint is cut from the end of text. Example:
     * lineHeight 10, headerHeight 30 and usableHeight 298 allow 22 lines, since 23 * 12 + 30 =
     * 306.
     */
    private void drawSingleLine(Graphics g) {
        Vector lines = new Vector();
        MenuCanvas.wrapText(g, text.toString(), lines, screenWidth - 2, 1, null, null);
        int lineWidth = MenuCanvas.drawGlyphText(g, lines.elementAt(lines.size() - 1).toString(), 1, 0, true, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
        if (text.length() > 0 && (lineWidth > screenWidth - 2 || mode != 6 && lines.size() * (lineHeight + 2) + headerHeight > usableHeight)) {
            text.deleteCharAt(text.length() - 1);
            lines = new Vector();
            MenuCanvas.wrapText(g, text.toString(), lines, screenWidth - 2, 1, null, null);
        }

        if (lines.size() > 1) {
            for (int i = 0; i < lines.size(); ++i) {
                // caretX ends 2 pixels past the end of each drawn line, so after the loop it
                // follows the last one.
                caretX = 2 + MenuCanvas.drawGlyphText(g, lines.elementAt(i).toString(), 1, headerHeight + i * (lineHeight + 2), false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
                caretY = headerHeight + i * (lineHeight + 2);
            }
        } else {
            caretX = 2 + MenuCanvas.drawGlyphText(g, text.toString(), 1, headerHeight, false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
            caretY = headerHeight;
        }
    }

    /**
     * Measures the text, centres it horizontally at textY, then places the caret 1 pixel before
     * the end of the first caretPos characters. Example: "12/YY" with caretPos 3 puts the caret
     * just after "12/".
     */
    private void drawCentered(Graphics g) {
        int w = MenuCanvas.drawGlyphText(g, text.toString(), textX, textY, true, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
        textX = screenWidth / 2 - w / 2;
        MenuCanvas.drawGlyphText(g, text.toString(), textX, textY, false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
        caretX = textX + MenuCanvas.drawGlyphText(g, text.toString().substring(0, caretPos), 0, 0, true, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT) - 1;
        caretY = textY;
    }

    /**
     * Each item is wrapped and followed by a rule. itemCenters gets the vertical centre of the item
     * and itemHeights its height. The check box side is screenWidth / 20, for example 12 px at
     * width 240. The selected item gets an X.
     */
    private void drawListItems(Graphics g) {
        int currentY = headerHeight + 2;

        for (int i = 0; i < listItems.length; ++i) {
            int startY = currentY;
            // Each item gets 2 pixels of padding above and below its lines. Example: one line with
            // lineHeight 10 gives itemHeights 14 and a centre 7 pixels below its start.
            currentY += 2;

            Vector lines = new Vector();
            MenuCanvas.wrapText(g, listItems[i], lines, screenWidth - 2, 1, null, null);

            for (int j = 0; j < lines.size(); ++j) {
                MenuCanvas.drawGlyphText(g, lines.elementAt(j).toString(), screenWidth / 20 + 6, currentY, false, glyphImage, 1, null, Graphics.TOP | Graphics.LEFT);
                currentY += lineHeight + 2;
            }

            g.drawLine(0, currentY, screenWidth, currentY);
            itemHeights[i] = currentY - startY;
            itemCenters[i] = startY + itemHeights[i] / 2;
            // The check box runs from x 2 to 2 plus its side and is centred on the item; the X
            // joins its opposite corners.
            g.drawRect(2, itemCenters[i] - screenWidth / 20 / 2, screenWidth / 20, screenWidth / 20);

            if (i == listSelection) {
                g.drawLine(2, itemCenters[i] - screenWidth / 20 / 2, screenWidth / 20 + 2, itemCenters[i] + screenWidth / 20 / 2);
                g.drawLine(2, itemCenters[i] + screenWidth / 20 / 2, screenWidth / 20 + 2, itemCenters[i] - screenWidth / 20 / 2);
            }

            currentY += 2;
        }
    }

    /**
     * Ends a key press: clears the held flags and repaints. A one-shot shift (shiftAutoOff true)
     * is turned off here when the press entered a character found on the rows.
     */
    public void keyReleased(int keyCode) {
        if (ignoreRelease) {
            ignoreRelease = false;
        } else {
            if (keyCode == -50) {
                shiftAutoOff = true;
            }

            if (shiftOn && shiftAutoOff && keyHeld) {
                shiftOn = false;
            }

            okHeld = false;
            keyHeld = false;
            clearHeld = false;
            spaceHeld = false;
            refreshScreen();
        }
    }

    /**
     * Dispatches by state: an open dialog eats the key; mode 6 only forwards it to the soft key
     * bar; mode 5 moves the list selection; other modes enter characters directly or by multi-tap
     * and then, for most keys, pass the key to the soft key bar. Exceptions during entry are
     * swallowed, so the bar still gets the key.
     */
    public void keyPressed(int keyCode) {
        int gameAction = 0;

        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
        }

        // Index of the digit row in activeKeyRows: 0 when only the digit row is active, otherwise
        // 3.
        int digitRow = digitsOnly ? 0 : 3;

        if (showingMessage) {
            showingMessage = false;
            message = null;
            refreshScreen();
        } else if (mode == 6) {
            // '5', space, 'j' and 'a' are not passed on to the soft key bar
            if (keyCode != Canvas.KEY_NUM5 && keyCode != 32 && keyCode != 106 && keyCode != 97) {
                commandBar.handleKey(keyCode, commands);
            }
        } else if (mode == 5) {
            // UP and DOWN wrap around, and from -1 UP selects the last item and DOWN the first.
            // With three items, UP from 0 selects 2 and DOWN from 2 selects 0.
            gameAction = 0;

            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception ex) {
            }

            switch (gameAction) {
                case Canvas.UP:
                    if (listSelection != -1) {
                        if (listSelection > 0) {
                            --listSelection;
                        } else {
                            listSelection = listItems.length - 1;
                        }
                    } else {
                        listSelection = listItems.length - 1;
                    }
                    break;
                case Canvas.DOWN:
                    if (listSelection != -1) {
                        if (listSelection < listItems.length - 1) {
                            ++listSelection;
                        } else {
                            listSelection = 0;
                        }
                    } else {
                        listSelection = 0;
                    }
                    break;
                default:
                    break;
            }

            if (keyCode != Canvas.KEY_NUM5 && keyCode != 32 && keyCode != 106 && keyCode != 97) {
                commandBar.markKeyState(keyCode, commands);
                commandBar.handleKey(keyCode, commands);
            }

            refreshScreen();
        } else {
            char pressedChar = '~';

            try {
                int group = -1;
                switch (keyCode) {
                    // '#' toggles shift and enters nothing, leaving group at -1.
                    case Canvas.KEY_POUND:
                        if (shiftOn) {
                            shiftOn = false;
                        } else {
                            shiftOn = true;
                            shiftAutoOff = false;
                        }
                        break;
                    // group is the multiTapKeys index for this key.
                    case Canvas.KEY_NUM1:
                        group = 0;
                        break;
                    case Canvas.KEY_NUM2:
                        group = 1;
                        break;
                    case Canvas.KEY_NUM3:
                        group = 2;
                        break;
                    case Canvas.KEY_NUM4:
                        group = 3;
                        break;
                    case Canvas.KEY_NUM5:
                        group = 4;
                        break;
                    case Canvas.KEY_NUM6:
                        group = 5;
                        break;
                    case Canvas.KEY_NUM7:
                        group = 6;
                        break;
                    case Canvas.KEY_NUM8:
                        group = 7;
                        break;
                    case Canvas.KEY_NUM9:
                        group = 8;
                        break;
                    case Canvas.KEY_NUM0:
                        group = 9;
                        break;
                    default:
                        break;
                }

                // Digit-only modes other than amount map each key straight to one digit of
                // activeKeyRows[digitRow]. With the default digit row, KEY_NUM1 gives '1' and
                // KEY_NUM0 gives '0'. There is no cycling in that case.
                if (group > -1 || (digitsOnly && group > -1 && mode != 8)) {
                    if (digitsOnly && mode != 8) {
                        pressedChar = activeKeyRows[digitRow][group];
                        if (isBlocked(pressedChar)) {
                            return;
                        }

                        // Direct digits are dropped once maxLength is reached. In date mode text
                        // already holds maxLength characters, so nothing is appended and editCaret
                        // below writes the digit.
                        if (text.length() < maxLength) {
                            text.append(pressedChar);
                            updateCommands();
                        }
                    } else if (System.currentTimeMillis() - lastKeyTime < 1000L) {
                        if (text.length() > 0) {
                            char last = text.charAt(text.length() - 1);

                            // A masked last character is looked up by its plain value in
                            // maskedText.
                            if (mode == 3 && last == '*') {
                                last = maskedText.charAt(maskedText.length() - 1);
                            }

                            for (int i = 0; i < multiTapKeys[group].length - (fullAlphabet ? 1 : 0); ++i) {
                                if (last == multiTapKeys[group][i]) {
                                    // At the group's last character the cycle wraps to index 0,
                                    // skipping blocked characters the same way as the step below.
                                    if (i == multiTapKeys[group].length - 1) {
                                        i = 0;
                                        pressedChar = multiTapKeys[group][i];
                                        while (isBlocked(pressedChar)) {
                                            if (i == multiTapKeys[group].length - 1) {
                                                i = 0;
                                            } else {
                                                ++i;
                                            }

                                            pressedChar = multiTapKeys[group][i];
                                        }

                                        if (shiftOn) {
                                            pressedChar = Character.toUpperCase(pressedChar);
                                            if (shiftAutoOff) {
                                                shiftOn = false;
                                            }
                                        }

                                        lastChar = pressedChar;

                                        break;
                                    }

                                    pressedChar = multiTapKeys[group][++i];
                                    while (isBlocked(pressedChar)) {
                                        if (i == multiTapKeys[group].length - 1) {
                                            i = 0;
                                        } else {
                                            ++i;
                                        }

                                        pressedChar = multiTapKeys[group][i];
                                    }

                                    if (shiftOn) {
                                        pressedChar = Character.toUpperCase(pressedChar);
                                        if (shiftAutoOff) {
                                            shiftOn = false;
                                        }
                                    }

                                    lastChar = pressedChar;

                                    break;
                                }
                            }
                        }

                        // No match, for example because the last character came from another key:
                        // a new character is started from the group's first unblocked one, unless
                        // text is full.
                        if (pressedChar == '~') {
                            if (text.length() >= maxLength) {
                                return;
                            }

                            int i = 0;
                            pressedChar = multiTapKeys[group][i];

                            while (isBlocked(pressedChar)) {
                                if (i == multiTapKeys[group].length - 1) {
                                    i = 0;
                                } else {
                                    ++i;
                                }

                                pressedChar = multiTapKeys[group][i];
                            }

                            if (shiftOn) {
                                pressedChar = Character.toUpperCase(pressedChar);
                                if (shiftAutoOff) {
                                    shiftOn = false;
                                }
                            }

                            // Only a newly started character refills the strip; cycling keeps the
                            // current one.
                            this.loadKeyGroup(group);
                            lastChar = pressedChar;
                        } else if (text.length() > 0) {
                            // A masked character that is cycled leaves maskedText as well.
                            if (mode == 3 && text.charAt(text.length() - 1) == '*') {
                                maskedText.deleteCharAt(maskedText.length() - 1);
                            }
                            text.deleteCharAt(text.length() - 1);
                        }

                        // Before a new character is appended in secret mode, the previous plain
                        // character is masked and saved in maskedText.
                        if (text.length() < maxLength) {
                            if (mode == 3 && text.length() > 0) {
                                if (text.charAt(text.length() - 1) != '*') {
                                    maskedText.append(text.charAt(text.length() - 1));
                                    text.setCharAt(text.length() - 1, '*');
                                }
                            }

                            text.append(pressedChar);
                            updateCommands();
                        } else {
                            // At maxLength the character is not added and the strip is emptied.
                            pendingChars = new StringBuffer();
                        }

                        lastKeyTime = System.currentTimeMillis();
                    } else if (text.length() < maxLength) {
                        int i = 0;
                        for (pressedChar = multiTapKeys[group][i]; isBlocked(pressedChar); pressedChar = multiTapKeys[group][i]) {
                            if (i == multiTapKeys[group].length - 1) {
                                i = 0;
                            } else {
                                ++i;
                            }
                        }

                        if (shiftOn) {
                            pressedChar = Character.toUpperCase(pressedChar);
                            if (shiftAutoOff) {
                                shiftOn = false;
                            }
                        }

                        this.loadKeyGroup(group);
                        lastChar = pressedChar;

                        if (text.length() < maxLength) {
                            if (mode == 3 && text.length() > 0) {
                                if (text.charAt(text.length() - 1) != '*') {
                                    maskedText.append(text.charAt(text.length() - 1));
                                    text.setCharAt(text.length() - 1, '*');
                                }
                            }

                            text.append(pressedChar);
                            updateCommands();
                        } else {
                            pendingChars = new StringBuffer();
                        }

                        lastKeyTime = System.currentTimeMillis();
                    }

                    // In mode 7 a space press returns here, after the space was appended, so the
                    // soft key bar does not get this key. Otherwise spaceHeld is set until
                    // release.
                    if (pressedChar == ' ') {
                        if (mode == 7) {
                            return;
                        }

                        spaceHeld = true;
                        refreshScreen();
                    }

                    // Finds the pressed character on the key rows to set cursorRow and cursorCol,
                    // scanning all rows in digit layouts and all but the last otherwise. An
                    // uppercase character does not match the lowercase rows.
                    for (int keyRow = 0; keyRow < activeRowCount - (digitsOnly ? 0 : 1); ++keyRow) {
                        for (int keyCol = 0; keyCol < activeKeyRows[keyRow].length; ++keyCol) {
                            if (pressedChar == activeKeyRows[keyRow][keyCol]) {
                                cursorRow = keyRow;
                                cursorCol = keyCol;
                                keyHeld = true;
                                refreshScreen();
                            }
                        }
                    }

                    // Date mode writes the digit at caretPos instead of appending it.
                    if (mode == 4) {
                        editCaret(pressedChar, false);
                    }
                }
            } catch (Exception ex) {
            }

            if (keyCode != Canvas.KEY_NUM5 && keyCode != 32 && keyCode != 106 && keyCode != 97) {
                commandBar.markKeyState(keyCode, commands);
                commandBar.handleKey(keyCode, commands);
            }
        }
    }

    /**
     * Rebuilds the soft keys for the current entry. Right: forward on every entry but the last; on
     * the last, done, except on the first pass of a secret entry outside editing, which shows
     * forward. Left: clear when there is something to delete, else back after the first entry,
     * else exit if one exists. Example: a first-entry date still at "MM/YY" gets exit on the left.
     */
    private void updateCommands() {
        try {
            removeAllCommands();
            MenuItem item = (MenuItem) entries.elementAt(currentIndex);

            // With several entries the done and exit labels come from the menu canvas's OK and EXIT
            // commands. Single-entry editing falls back to TAP.stringTable[9] and TAP.stringTable[10].
            if (entries.size() > 1 && commandsStale) {
                for (int i = 0; i < app.canvas.commands.size(); ++i) {
                    int type = ((Command) app.canvas.commands.elementAt(i)).getCommandType();
                    if (type == Command.OK) {
                        doneCommand = new Command(((Command) app.canvas.commands.elementAt(i)).getLabel(), type, 1);
                    } else if (type == Command.EXIT) {
                        exitCommand = new Command(((Command) app.canvas.commands.elementAt(i)).getLabel(), type, 1);
                    }
                }
            } else if (commandsStale && isEditing) {
                if (exitCommand == null) {
                    exitCommand = new Command(TAP.stringTable[10], Command.EXIT, 1);
                }

                if (doneCommand == null) {
                    doneCommand = new Command(TAP.stringTable[9], Command.OK, 1);
                }
            }

            commandsStale = false;
            if (entries.size() > 0) {
                if (currentIndex == entries.size() - 1) {
                    if (mode == 3 && !isEditing && (item.value == null || item.value.length() == 0)) {
                        addCommand(forwardCommand);
                    } else if (doneCommand != null) {
                        addCommand(doneCommand);
                    }
                } else {
                    addCommand(forwardCommand);
                }

                // Clear is offered when text has characters, except in modes 5, 4 and 6; date mode
                // decides by caretPos instead, since its placeholder keeps text full.
                if (text.length() > 0 && mode != 5 && mode != 4 && mode != 6 || mode == 4 && caretPos > 0) {
                    addCommand(clearCommand);
                } else if (currentIndex > 0) {
                    addCommand(backCommand);
                } else if (exitCommand != null) {
                    addCommand(exitCommand);
                }
            }

            commandBar.dirty = true;
        } catch (Exception e) {
        }
    }

    /**
     * Example: key 2 in the three-row layout with nothing blocked gives "abc", since the digit row
     * is not active there.
     */
    private void loadKeyGroup(int group) {
        pendingChars = new StringBuffer();

        for (int i = 0; i < multiTapKeys[group].length; ++i) {
            if (!isBlocked(multiTapKeys[group][i])) {
                pendingChars.append(multiTapKeys[group][i]);
            }
        }
    }

    /**
     * Handles every soft key. Back saves the current input and steps back; exit returns to the
     * menu canvas; clear deletes one character; forward and done mask any last secret character,
     * validate, store into item.value, then advance or finish the form.
     */
    public void commandAction(Command cmd, Displayable source) {
        try {
            MenuItem item = (MenuItem) entries.elementAt(currentIndex);

            if (cmd != forwardCommand && cmd != doneCommand) {
                if (cmd == backCommand) {
                    if (currentIndex >= 0) {
                        switch (mode) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                                // Back saves typed text for modes 0, 1, 2, 4 and 7 and the
                                // selection for lists; amount and secret input are not saved.
                                item.value = new String(text.toString());
                                break;
                            case 5: {
                                String[] parts = RequestSender.split(item.value, '^', -1);
                                item.value = new String(parts[0] + '^' + String.valueOf(listSelection));
                                break;
                            }
                            default:
                                break;
                        }

                        item = (MenuItem) entries.elementAt(currentIndex);

                        // On the confirmation pass of a secret entry, back clears the stored value
                        // and reloads the same entry at its first pass; otherwise it goes to the
                        // previous entry.
                        if (mode == 3 && item.value != null && item.value.length() > 0) {
                            item.value = new String();
                        } else {
                            --currentIndex;
                        }

                        item = (MenuItem) entries.elementAt(currentIndex);
                        resetState();
                        loadCurrent(false);
                        refreshScreen();
                    }
                } else if (cmd == exitCommand) {
                    // Outside editing the app switches screens first; with returnScreenId set, the
                    // exit command is also passed on to app.commandAction.
                    if (!isEditing) {
                        if (returnScreenId != 0) {
                            app.showScreen(returnScreenId);
                            app.commandAction(cmd, source);
                        } else if (app.purchased) {
                            app.showScreen(56);
                        } else {
                            app.showScreen(31);
                        }
                    }

                    isEditing = false;
                    pendingAction = 0;
                    returnScreenId = 0;
                    commandsStale = true;
                    // The menu canvas gets aspectPercent -1, the unmeasured value, and running
                    // false ends the worker loop.
                    app.canvas.aspectPercent = -1;
                    app.currentScreen = app.canvas;
                    app.display.setCurrent(app.canvas);
                    app.canvas.refresh();
                    running = false;
                } else if (cmd == clearCommand) {
                    clearHeld = true;
                    // In date mode clear is a backspace over the placeholder; in other modes it
                    // deletes the last character, together with its plain value if it was masked.
                    if (mode == 4 && caretPos > 0) {
                        editCaret(' ', true);
                    } else if (text.length() > 0 && mode != 4) {
                        if (mode == 3) {
                            if (text.charAt(text.length() - 1) == '*') {
                                maskedText.deleteCharAt(maskedText.length() - 1);
                            }
                        }

                        text.deleteCharAt(text.length() - 1);
                    }

                    updateCommands();
                    // The strip is emptied; lastKeyTime is untouched, so a key within 1000 ms may
                    // still cycle the new last character.
                    pendingChars = new StringBuffer();
                    app.canvas.refresh();
                }
            } else {
                // Masks the last plain secret character before validation, so maskedText holds the
                // whole secret.
                if (mode == 3 && text.length() > 0) {
                    if (text.charAt(text.length() - 1) != '*') {
                        maskedText.append(text.charAt(text.length() - 1));
                        text.setCharAt(text.length() - 1, '*');
                    }
                }

                // An empty field is refused only for entries with required set.
                if (text.length() == 0 && item.required) {
                    message = TAP.stringTable[164];
                    showingMessage = true;
                    refreshScreen();
                } else if (text.length() < item.minLength) {
                    // Example: minLength 4 replaces "{0}" in the message with "4". The message
                    // must contain "{0}"; without it indexOf gives -1 and substring throws into
                    // the catch.
                    String msg = TAP.stringTable[160];
                    int index = msg.indexOf("{0}");
                    message = msg.substring(0, index) + item.minLength + msg.substring(index + 3);
                    showingMessage = true;
                    refreshScreen();
                } else {
                    switch (mode) {
                        case 0:
                        case 1:
                        case 2:
                            item.value = new String(text.toString());
                            break;
                        // Secret mode asks twice. On the first pass the value is empty: the masked
                        // text is stored and the same entry is reloaded, showing the second part
                        // of the title. On the second pass the text must equal the stored value,
                        // or TAP.stringTable[159] is shown and both buffers are cleared. Editing skips
                        // the second pass.
                        case 3: {
                            if (text.length() > 0 && text.charAt(text.length() - 1) != '*') {
                                maskedText.append(text.charAt(text.length() - 1));
                                text.setCharAt(text.length() - 1, '*');
                                break;
                            }

                            if (item.value != null && item.value.length() > 0 && !isEditing) {
                                if (!item.value.equals(maskedText.toString())) {
                                    message = TAP.stringTable[159];
                                    showingMessage = true;
                                    maskedText = new StringBuffer();
                                    text = new StringBuffer();
                                    updateCommands();
                                    refreshScreen();
                                }
                            } else {
                                item.value = new String(maskedText.toString());
                                if (!isEditing) {
                                    loadCurrent(false);
                                    refreshScreen();
                                    return;
                                }
                            }
                            break;
                        }
                        case 4: {
                            String input = text.toString();
                            // An entry that is not required may be left at its untouched "MM/YY" or
                            // "DD/MM/YYYY" placeholder.
                            if ((!item.required && (input.equals("MM/YY") || input.equals("DD/MM/YYYY")))
                                    || isValidDate()) {
                                item.value = new String(input);
                            } else {
                                message = TAP.stringTable[163];
                                showingMessage = true;
                                refreshScreen();
                            }
                            break;
                        }
                        case 5:
                            // A list entry needs a selection only if it is required. The choice is
                            // stored as "<items>^<index>".
                            if (listSelection != -1 && listSelection < listItems.length || !item.required) {
                                String[] parts = RequestSender.split(item.value, '^', -1);
                                item.value = new String(parts[0] + '^' + String.valueOf(listSelection));
                            } else {
                                message = TAP.stringTable[161];
                                showingMessage = true;
                                refreshScreen();
                            }
                            break;
                        case 7:
                            // Mode 7 accepts empty text when the entry is not required, or text
                            // that passes isValidEmail.
                            if (item.required && text.length() == 0) {
                                message = TAP.stringTable[164];
                            } else if (text.length() == 0 || isValidEmail()) {
                                item.value = new String(text.toString());
                            } else {
                                message = TAP.stringTable[162];
                                showingMessage = true;
                                refreshScreen();
                            }
                            break;
                        case 8:
                            // Amount input is normalised by storeAmount, which shows no message.
                            storeAmount(item);
                            break;
                        default:
                            break;
                    }

                    // A message set by any check above stops here, so the entry stays open until
                    // the dialog is dismissed and input is confirmed again.
                    if (!showingMessage && message == null) {
                        // Done ends the form: an edit goes to confirmEdit, a new form to sendForm
                        // with currentIndex reset. The worker stops and the font image is
                        // released.
                        if (cmd == doneCommand) {
                            if (isEditing) {
                                isEditing = false;
                                app.canvas.confirmEdit();
                            } else {
                                currentIndex = 0;
                                app.canvas.sendForm();
                            }
                            running = false;
                            releaseFontImage();
                        } else {
                            // Forward moves to the next entry.
                            advance();
                        }

                        pendingAction = 0;
                        returnScreenId = 0;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Normalises the typed amount to two decimals and stores it in item.value. It returns at the
     * first '.', so anything past the two characters after that dot is dropped. Examples: "12"
     * gives "12.00", "12." gives "12.00", "12.5" gives "12.50", ".5" gives "0.50", "12.345" gives
     * "12.34". Empty text leaves the value unchanged.
     */
    private void storeAmount(MenuItem item) {
        boolean added = false;
        StringBuffer amount = new StringBuffer();
        try {
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == '.') {
                    // A leading '.' gets a '0' before it.
                    if (amount.length() == 0) {
                        amount.append("0");
                    }

                    amount.append(text.charAt(i));

                    if (i == text.length() - 1) {
                        amount.append("00");
                        added = true;
                    } else if (i == text.length() - 2 && text.charAt(i + 1) != '.') {
                        amount.append(text.charAt(i + 1));
                        amount.append("0");
                        added = true;
                    } else if (i == text.length() - 3 && text.charAt(i + 1) != '.' && text.charAt(i + 2) != '.') {
                        amount.append(text.charAt(i + 1));
                        amount.append(text.charAt(i + 2));
                        added = true;
                    } else if (i == text.length() - 2 && text.charAt(i + 1) == '.') {
                        amount.append("00");
                        added = true;
                    } else if (i == text.length() - 3 && (text.charAt(i + 1) == '.' || text.charAt(i + 2) == '.')) {
                        if (text.charAt(i + 1) == '.') {
                            amount.append('0');
                        } else {
                            amount.append(text.charAt(i + 1));
                        }

                        if (text.charAt(i + 2) == '.') {
                            amount.append('0');
                        } else {
                            amount.append(text.charAt(i + 2));
                        }

                        added = true;
                    } else {
                        amount.append(text.charAt(i + 1));
                        amount.append(text.charAt(i + 2));
                        added = true;
                    }
                } else {
                    amount.append(text.charAt(i));
                }

                if (added) {
                    item.value = new String(amount.toString());

                    return;
                }
            }

            // Reached only when no '.' was found, since every dot branch sets added and returns.
            if (amount.length() > 0) {
                amount.append(".00");
                item.value = new String(amount.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves to the next entry and reloads it; commandAction calls it after storing a value on
     * forward.
     */
    private void advance() {
        if (currentIndex < entries.size()) {
            ++currentIndex;
        }

        resetState();
        loadCurrent(false);
        refreshScreen();
    }

    /**
     * keepInput true keeps the typed text, masked text and list selection across the resetState
     * below. paint uses this when the screen shape changes.
     */
    public void loadCurrent(boolean keepInput) {
        try {
            if (entries == null || entries.size() == 0) {
                return;
            }

            String savedText = null;
            int savedSelection = -1;
            String savedMasked = null;
            // Input is saved before resetState clears it.
            if (keepInput) {
                savedSelection = listSelection;
                savedText = text.toString();
                savedMasked = maskedText.toString();
            }
            resetState();
            MenuItem item = (MenuItem) this.entries.elementAt(currentIndex);
            int previousMode = mode;
            mode = item.inputType;
            maxLength = item.count;
            // A secret title is split on '*': the first part is the hint while the value is empty,
            // the second once the first pass has stored it. Example: title "A*B" shows "A", then
            // "B". Editing shows the whole title.
            if (mode == 3 && !isEditing) {
                if (item.value == null || item.value.length() == 0) {
                    hint = RequestSender.split(item.title, '*', -1)[0];
                } else {
                    hint = RequestSender.split(item.title, '*', -1)[1];
                }
            } else {
                hint = item.title;
            }
            if (mode == 4) {
                // place the caret after the last digit already filled in
                for (int j = 0; j < item.value.length(); j++) {
                    // Example: value "12/YY" leaves caretPos at 3, just past the '/'. "MM/YY"
                    // leaves it at 0. "05/MM/YYYY" gives 3. Positions 0 and 1 count as filled
                    // unless they hold the placeholder letter. From position 3 on, only non-'Y'
                    // characters move the caret.
                    if (item.value.length() == 5) {
                        if (j != 0 && j != 1 || item.value.charAt(j) == 'M') {
                            if (j > 2 && item.value.charAt(j) != 'Y') {
                                caretPos = j + 1;
                            }
                        } else if (j == 1) {
                            caretPos = j + 2;
                        } else {
                            caretPos = j + 1;
                        }
                    } else if (item.value.length() == 10) {
                        if (j != 0 && j != 1 || item.value.charAt(j) == 'D') {
                            if (j != 3 && j != 4 || item.value.charAt(j) == 'M') {
                                if (j > 5 && item.value.charAt(j) != 'Y') {
                                    caretPos = j + 1;
                                }
                            } else if (j == 4) {
                                caretPos = j + 2;
                            } else {
                                caretPos = j + 1;
                            }
                        } else if (j == 1) {
                            caretPos = j + 2;
                        } else {
                            caretPos = j + 1;
                        }
                    }
                }
            }
            switch (mode) {
                // A list entry falls through into the read-only case, so readOnly is set and no
                // caret is drawn.
                case 5: {
                    String[] labelParts = RequestSender.split(item.value, '^', -1);
                    listItems = RequestSender.split(labelParts[0], '*', -1);
                    if (labelParts.length > 1) {
                        listSelection = Integer.parseInt(labelParts[1]);
                    } else {
                        listSelection = -1;
                    }
                    itemCenters = new int[listItems.length];
                    itemHeights = new int[listItems.length];
                }
                case 6:
                    readOnly = true;
                    break;
                case 2:
                // Digit and amount modes set digitsOnly and fall through to the editable case, as
                // mode 0 does after setting fullAlphabet.
                case 8:
                    digitsOnly = true;
                case 3:
                    readOnly = false;
                    break;
                case 0:
                    fullAlphabet = true;
                case 1:
                    readOnly = false;
                    break;
                // Date mode starts from a placeholder: counts up to 5 give "MM/YY", larger counts
                // "DD/MM/YYYY". A stored value replaces it below.
                case 4:
                    digitsOnly = true;
                    text = new StringBuffer();
                    if (maxLength <= 5) {
                        maxLength = 5;
                        text.append("MM/YY");
                    } else {
                        maxLength = 10;
                        text.append("DD/MM/YYYY");
                    }
                    readOnly = false;
                    break;
                default:
                    break;
            }
            // layoutInput needs the mode flags set just above.
            layoutInput();
            // A stored value prefills the text, except for secret entries, which start empty on
            // both passes.
            if (item.value != null && item.value.length() > 0 && item.inputType != 3) {
                text = new StringBuffer();
                text.append(item.value);
                // Amount values in cents are shown with a '.' before the last two digits, for
                // example "1250" shows as "12.50". A value that storeAmount stored holds its '.'.
                if (mode == 8 && item.value.indexOf('.') == -1) {
                    text = new StringBuffer(TAP.centsToString(item.value));
                }
            }
            // Loading the first entry makes updateCommands rebuild done and exit.
            if (currentIndex == 0) {
                commandsStale = true;
            }
            updateCommands();
            // updateAllowedChars runs after mode, caretPos and the prefilled text are set, since
            // it reads all three.
            updateAllowedChars();
            if (keepInput) {
                text = new StringBuffer();
                text.append(savedText);
                maskedText.append(savedMasked);
                listSelection = savedSelection;
            }
            // A changed mode forces a full re-measure: the next paint sees aspectPercent -1 and
            // calls loadCurrent(false) again, which finds the mode unchanged and stops there.
            if (previousMode != mode) {
                aspectPercent = -1;
                refreshScreen();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears per-entry input and flags; mode, listSelection, currentIndex and the commands are
     * left as they are.
     */
    public void resetState() {
        digitsOnly = false;
        fullAlphabet = false;
        readOnly = false;
        listItems = null;
        text = new StringBuffer();
        maskedText = new StringBuffer();
        pendingChars = new StringBuffer();
        hint = null;
        caretPos = 0;
        maxLength = 0;
    }

    /**
     * Rejects a character when its lowercase form is on no active row (space and newline
     * excepted), when it is in excludedChars, or when it is in the entry's blockedChars. Example:
     * in the digit-only layout 'a' is rejected and '5' passes unless excluded. The last two lists
     * compare the character as given, not lowercased.
     */
    public boolean isBlocked(char ch) {
        MenuItem item = (MenuItem) entries.elementAt(currentIndex);
        boolean onKeyRows = false;

        if (ch == ' ' || ch == '\n') {
            onKeyRows = true;
        } else {
            for (int i = 0; i < activeRowCount; i++) {
                for (int j = 0; j < activeKeyRows[i].length; j++) {
                    if (Character.toLowerCase(ch) == activeKeyRows[i][j]) {
                        onKeyRows = true;
                    }
                }
            }
        }

        if (!onKeyRows) {
            return true;
        } else {
            if (excludedChars != null) {
                for (int k = 0; k < excludedChars.length; k++) {
                    if (excludedChars[k] == ch) {
                        return true;
                    }
                }
            }

            if (item.blockedChars != null) {
                for (int l = 0; l < item.blockedChars.length; l++) {
                    if (item.blockedChars[l] == '\uFFFF') {
                        allowExtra = true;
                    }

                    if (item.blockedChars[l] == ch) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public void updateAllowedChars() {
        // Resets the flags and exclusions before probing. The isBlocked calls below then see only
        // the entry's own item.blockedChars.
        allowExtra = false;
        spaceBlocked = false;
        newlineBlocked = false;
        excludedChars = null;

        // Space and newline always count as being on the key rows. isBlocked is therefore true for
        // them only when item.blockedChars lists them.
        if (isBlocked('\n')) {
            newlineBlocked = true;
        }

        if (isBlocked(' ')) {
            spaceBlocked = true;
        }

        switch (mode) {
            case 3:
            case 7:
                spaceBlocked = true;
                newlineBlocked = true;
                break;
            case 4:
                // Date digits are limited by caret position. Short form: month tens 0 or 1, and
                // after '1' only 0 to 2. Long form: day tens 0 to 3, after '3' only 0 or 1; month
                // as in the short form; year starts with 1 or 2, then 9 after 1 and 0 after 2,
                // giving 19xx or 20xx. A month "00" passes here and is refused by isValidDate.
                if (maxLength == 5) {
                    switch (caretPos) {
                        case 0:
                            excludedChars = new char[] { '2', '3', '4', '5', '6', '7', '8', '9' };
                            break;
                        case 1:
                            if (text.charAt(caretPos - 1) == '1') {
                                excludedChars = new char[] { '3', '4', '5', '6', '7', '8', '9' };
                            } else {
                                excludedChars = null;
                            }
                            break;
                        // skip '/'
                        case 3:
                        case 4:
                            excludedChars = null;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (caretPos) {
                        case 0:
                            excludedChars = new char[] { '4', '5', '6', '7', '8', '9' };
                            break;
                        case 1:
                            if (text.charAt(caretPos - 1) == '3') {
                                excludedChars = new char[] { '2', '3', '4', '5', '6', '7', '8', '9' };
                            } else {
                                excludedChars = null;
                            }
                            break;
                        // skip '/'
                        case 3:
                            excludedChars = new char[] { '2', '3', '4', '5', '6', '7', '8', '9' };
                            break;
                        case 4:
                            if (text.charAt(caretPos - 1) == '1') {
                                excludedChars = new char[] { '3', '4', '5', '6', '7', '8', '9' };
                            } else {
                                excludedChars = null;
                            }
                            break;
                        // skip '/'
                        case 6:
                            excludedChars = new char[] { '0', '3', '4', '5', '6', '7', '8', '9' };
                            break;
                        case 7:
                            if (text.charAt(caretPos - 1) == '1') {
                                excludedChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8' };
                            } else if (text.charAt(caretPos - 1) == '2') {
                                excludedChars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9' };
                            }
                            break;
                        case 8:
                        case 9:
                            excludedChars = null;
                            break;
                        default:
                            break;
                    }
                }

                // Date mode also blocks space and newline and sets allowExtra.
                allowExtra = true;
                spaceBlocked = true;
                newlineBlocked = true;
                break;
            case 8:
                // Amount mode excludes the letters and punctuation of the first three rows, so '.'
                // and the digits remain.
                excludedChars = new char[] {
                        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
                        '-', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
                        '@', '_', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '+', '&' };
                break;
            default:
                excludedChars = null;
                break;
        }
    }

    /**
     * backspace true steps back over a '/' and restores the placeholder letter (D, M or Y) at
     * that position. backspace false writes the key at cursorRow/cursorCol and jumps over a
     * '/'. Example on "MM/YY" with caretPos 3: a backspace goes to 1 and sets text[1] to 'M'.
     */
    private void editCaret(char ch, boolean backspace) {
        if (backspace) {
            if (maxLength == 5) {
                // Stepping back from 3 lands on 1, past the '/'. commandAction backspaces only
                // when caretPos > 0, so caretPos does not go below 0 on that path.
                if (caretPos == 3) {
                    caretPos--;
                }

                caretPos--;

                switch (caretPos) {
                    case 0:
                    case 1:
                        text.setCharAt(caretPos, 'M');
                        break;
                    case 3:
                    case 4:
                        text.setCharAt(caretPos, 'Y');
                        break;
                    default:
                        break;
                }
            } else {
                if (caretPos == 3 || caretPos == 6) {
                    caretPos--;
                }

                caretPos--;

                switch (caretPos) {
                    case 0:
                    case 1:
                        text.setCharAt(caretPos, 'D');
                        break;
                    case 3:
                    case 4:
                        text.setCharAt(caretPos, 'M');
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        text.setCharAt(caretPos, 'Y');
                        break;
                    default:
                        break;
                }
            }

            updateAllowedChars();
        } else {
            // At the end of the field further digits are ignored.
            if (caretPos == text.length()) {
                return;
            }

            // The character comes from cursorRow and cursorCol, which keyPressed set from the
            // pressed key just before. Example: on "MM/YY" at 0, '1' then '2' give "12/YY" with
            // caretPos 3.
            text.setCharAt(caretPos, activeKeyRows[cursorRow][cursorCol]);
            caretPos++;

            if (maxLength == 5) {
                if (caretPos == 2) {
                    caretPos++;
                }
            } else if (caretPos == 2 || caretPos == 5) {
                caretPos++;
            }

            // Commands and limits are refreshed because caretPos decides whether clear is offered
            // and which digits come next.
            updateCommands();
            updateAllowedChars();
        }
    }

    public boolean isValidEmail() {
        int atIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '@') {
                atIndex = i;
            }

            if (text.charAt(i) == '.') {
                if (atIndex != -1) {
                    if (i > atIndex + 1 && i + 1 < text.length()) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Checks that every non-separator position is a digit, then parses the fields. The short form
     * has no day, so only month 1 to 12 is checked there. Long form: day 1 to 31, February up to
     * 29, and 29 only when the year divides by 4; 30-day months refuse 31. Example: "29/02/2023"
     * fails and "29/02/2024" passes.
     */
    public boolean isValidDate() {
        for (int i = 0; i < text.length(); i++) {
            // Positions 2 and 5 hold the '/' and are skipped.
            if (i == 2 || i == 5) {
                i++;
            }

            if (text.charAt(i) > '9' || text.charAt(i) < '0') {
                return false;
            }
        }

        int day = 0;
        int month = 0;
        int year = 0;

        try {
            if (maxLength == 5) {
                month = Integer.parseInt(text.toString().substring(0, 2));
                year = Integer.parseInt(text.toString().substring(3, 5));
            } else {
                day = Integer.parseInt(text.toString().substring(0, 2));
                month = Integer.parseInt(text.toString().substring(3, 5));
                year = Integer.parseInt(text.toString().substring(6, 10));
            }
        } catch (Exception ex) {
            return false;
        }

        if (maxLength != 5) {
            if (day == 0 || month == 0) {
                return false;
            }
        } else if (month == 0) {
            return false;
        }

        if (day > 31 || month > 12) {
            return false;
        } else if (month == 2 && day > 29) {
            return false;
        } else if (month == 2 && year % 4 != 0 && day == 29) {
            return false;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            if (day == 31) {
                return false;
            }
        }

        return true;
    }

    /**
     * Worker loop: during the scroll-in it ticks every 10 ms; afterwards, every 250 ms it toggles
     * the caret, may mask a secret character, and clears the strip once 1000 ms pass without a
     * key. It stops when exit or done clears running.
     */
    public void run() {
        try {
            // A worker that start() has replaced stops too.
            while (running && worker == Thread.currentThread()) {
                if (animatingIn) {
                    scrollOffset += 25;

                    // The scroll-in ends only once screenHeight is known, which paint sets; before
                    // that the offset keeps growing.
                    if (scrollOffset >= screenHeight - usableHeight) {
                        if (screenHeight > 0) {
                            animatingIn = false;
                            scrollOffset = screenHeight - usableHeight;
                        }
                    }

                    Thread.sleep(10L);
                    refreshScreen();
                } else {
                    if (cursorBlink) {
                        cursorBlink = false;
                        // In secret mode, after 1000 ms without a key, the last plain character is
                        // masked on a caret-off tick. maskDelay postpones this by whole
                        // ticks.
                        if (mode == 3 && System.currentTimeMillis() - lastKeyTime > 1000L) {
                            if (maskDelay > 0) {
                                maskDelay--;
                            } else if (text.length() > 0) {
                                if (text.charAt(text.length() - 1) != '*') {
                                    maskedText.append(text.charAt(text.length() - 1));
                                    text.setCharAt(text.length() - 1, '*');
                                    refreshScreen();
                                }
                            }
                        }
                    } else {
                        cursorBlink = true;
                    }

                    if (pendingChars.length() > 0 && System.currentTimeMillis() - lastKeyTime >= 1000L) {
                        pendingChars = new StringBuffer();
                    }

                    Thread.sleep(250L);
                    // repaint only queues a paint, so the worker does not wait for drawing here.
                    repaint();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the screen for one existing item: entries is replaced by it, isEditing changes secret
     * handling, the done and exit labels and what those commands do, and start loads the item and
     * launches the worker before the screen is made current.
     */
    public void editEntry(MenuItem item) {
        clearEntries();
        entries.addElement(item);
        isEditing = true;
        start();
        app.currentScreen = this;
        app.display.setCurrent(this);
        refreshScreen();
    }
}
