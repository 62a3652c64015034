package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tap.TAP;

public class MenuCanvas extends Canvas implements Runnable, CommandListener {
    public static final int[] highlightColors = new int[]{-5829621, -5888476, -5881795, -5875114, -5933712, -5927031};
    public static final int[] borderColors = new int[]{-12888543, -9798080, -6707617, -3617154};
    public static final int[] scrollColors = new int[]{-11711155, -6645094};
    public Vector commands = new Vector();
    public Vector savedCommands = new Vector();
    private Vector savedItems = new Vector();
    private Vector savedTypes = new Vector();
    private Vector savedChoiceModes = new Vector();
    private int savedElementCount = 0;
    private int loadingFrame = 0;
    public boolean needsRedraw = false;
    public int commandBarHeight;
    public int aspectPercent = -1;
    public int canvasHeight;
    public int canvasWidth;
    public int viewHeight;
    public final int scrollBarWidth;
    public final int arrowHeight;
    public final int logoBandHeight;
    public int scrollStep;
    public static final int[] charAdvances = new int[]{2, 6, 12, 9, 19, 10, 2, 5, 5, 8, 9, 4, 5, 2, 7, 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 2, 4, 10, 10, 10, 8, 14, 11, 10, 10, 11, 9, 8, 11, 11, 6, 7, 10, 8, 13, 11, 11, 10, 11, 11, 9, 10, 11, 10, 15, 10, 10, 9, 5, 7, 5, 10, 10, 3, 9, 9, 7, 9, 9, 6, 9, 9, 2, 5, 9, 2, 14, 9, 9, 9, 9, 6, 7, 6, 9, 8, 13, 9, 8, 8, 9, 2, 9, 12, 8, 9, 13};
    public static int[] charOffsets = new int[charAdvances.length];
    public static final int[] capitalWidths12 = new int[]{15, 13, 14, 12, 13, 12, 14, 14, 4, 11, 14, 15, 16, 15, 15, 15, 14, 15, 13, 19, 13, 14, 16, 12, 11, 15, 5, 5, 12};
    public static final int[] digitWidths12 = new int[]{13, 8, 13, 13, 14, 13, 14, 13, 14, 14, 6};
    public static final int[] smallDigitWidths12 = new int[]{9, 6, 9, 10, 11, 9, 10, 10, 9, 9, 4};
    public static final int[] defaultTallWidths = new int[]{6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2};
    public static final int[] capitalWidths13 = new int[]{14, 14, 14, 14, 13, 13, 13, 14, 8, 9, 14, 13, 16, 13, 13, 13, 14, 13, 14, 14, 13, 14, 18, 14, 14, 13, 7, 7, 13};
    public static final int[] digitWidths13 = new int[]{11, 7, 11, 11, 11, 11, 11, 10, 11, 11, 6};
    public static final int[] smallDigitWidths13 = new int[]{10, 6, 10, 11, 11, 10, 10, 11, 10, 10, 6};
    public int[] capitalOffsets;
    public int[] digitOffsets;
    public int[] smallDigitOffsets;
    public int[] tallOffsets;
    public int[] capitalWidths;
    public int[] digitWidths;
    public int[] smallDigitWidths;
    public int[] tallWidths;
    private int pendingCount = 0;
    private int defaultSpacing = 10;
    private int frameCounter = 0;
    private int tapCount = 0;
    private int lineIndex = 0;
    private int pageIndex = 1;
    private int tempValue = 0;
    private int minIndex = 0;
    private int maxIndex = 0;
    private int groupIndex = 0;
    private Image progressImage;
    private Image scrollArrowImage;
    public static Image menuFontImage;
    public static Image selectedFontImage;
    public static Image titleFontImage;
    public char[] currencySymbols = new char[]{'\u0000', '\u20ac', '$', '\u0000', '\u00a3', 'F'};
    private String statusText = null;
    private Image[] cachedImages;
    private boolean[] imageSent;
    private Vector itemValues;
    private Vector itemTypes;
    private Vector itemBounds;
    private Vector itemIndexes;
    private DataInputStream inputReader;
    private ByteArrayInputStream inputBuffer;
    private DataOutputStream outputWriter;
    private ByteArrayOutputStream outputBuffer;
    private int cursorX = 2;
    private int cursorY = 0;
    private int contentHeight = 0;
    private int pendingScroll = 0;
    private int thumbRatio;
    private int thumbHeight;
    private int thumbOffset;
    public int selectedItem = 0;
    private int itemCount = 0;
    private boolean inputEnabled;
    private boolean keyBusy;
    private boolean upHeld;
    private boolean downHeld;
    private Command editCommand;
    public Command okCommand;
    public Command exitCommand;
    public Command nextCommand;
    public Command quitCommand;
    public Command dismissCommand;
    public Command confirmCommand;
    public int screenState;
    private TAP midlet;
    private int elementCount;
    private int[] itemColumns;
    private int[] itemRows;
    private int[] borderTintColors = new int[]{2895660, 2961197, 9343842, 15331732};
    public boolean iconGridShown;
    public boolean promptMode;
    private String editText;
    private Graphics bufferGraphics;
    private Image bufferImage;
    private Vector groupStarts;
    private Vector groupEnds;
    private Vector choiceModes;
    private int groupCount;
    private int scrollY;
    private int minScrollY = 0;
    private int savedContentHeight;
    private int savedThumbPos;
    private int dragDelta;
    private boolean canScroll = false;
    private boolean isDragging = false;
    public CommandListener commandListener;
    private boolean nextShown = false;
    private int savedScrollY;
    private int savedThumbOffset;
    private int savedItemCount;
    public int savedSelectedItem;
    public int rootSelection;
    private boolean savedHasNumberPicker = false;
    private boolean quitOnBack;
    private boolean hasNumberPicker = false;
    private int pickerRow;
    private int pickerIndex;
    private int nextArrowX;
    private int prevArrowX;
    private int prevArrowWidth;
    private boolean replaceDigits = false;
    private int choiceNumber;
    public boolean ready = false;
    public int errorCode = 0;
    public Image logoImage;
    public Image splashTop;
    public Image splashBottom;
    public Image loadingImage;
    private int menuItemHeight;
    public boolean threadRunning;
    public final int scrollStepMin = Math.max(this.canvasWidth / 40, 4);
    private int animTicks = 0;
    private int animPhase = 0;
    private boolean screenReady = true;
    private Displayable returnScreen;
    private boolean useAltText;
    private String hintText = "";
    private boolean tryNextServer = false;
    private long lastKeyTime = -1L;
    private long lastCommandTime = -1L;
    public SoftKeyMenu commandBar;
    public ImageMenuItem[] menuItems = null;
    public int firstItemY = 0;
    public int lastItemY = 0;
    private boolean scrollable;
    private static final int[] selectionColors;
    private int canvasBottom;
    public static int[] backgroundPixels;

    static {
        // x offset of every glyph inside the font strip
        int offset = 0;
        for (int i = 1; i < charAdvances.length; i++) {
            offset += charAdvances[i - 1];
            charOffsets[i] = offset;
        }

        selectionColors = new int[]{2895660, 2961197, 9343842, 15331732};
    }

    public MenuCanvas(TAP midlet) {
        try {
            this.progressImage = Image.createImage("/progress.png");
            menuFontImage = Image.createImage("/menuFonts.png");
            this.scrollArrowImage = Image.createImage("/scrollArrows.png");
            this.logoImage = Image.createImage("/logo.png");
            int selectedBackground = -1;
            int titleBackground = -1;
            selectedFontImage = Image.createImage(recolorImage(menuFontImage, -13083579, selectedBackground));
            titleFontImage = Image.createImage(recolorImage(menuFontImage, -4268289, titleBackground));
        } catch (Exception e) {
        }

        this.setFullScreenMode(true);
        backgroundPixels = new int[Math.max(this.getWidth(), this.getHeight())];

        for (int i = 0; i < backgroundPixels.length; ++i) {
            backgroundPixels[i] = -1006632960;
        }

        this.logoBandHeight = this.logoImage.getHeight() + 2;
        this.scrollBarWidth = this.scrollArrowImage.getWidth() / 4;
        this.arrowHeight = this.scrollArrowImage.getHeight();
        this.menuItemHeight = menuFontImage.getHeight();
        this.scrollStep = this.menuItemHeight * 2;
        this.commandBarHeight = this.menuItemHeight + 0;
        this.itemBounds = new Vector();
        this.groupStarts = new Vector();
        this.groupEnds = new Vector();
        this.choiceModes = new Vector();
        this.itemIndexes = new Vector();
        this.itemTypes = new Vector();
        this.itemValues = new Vector();
        this.cachedImages = new Image[4];
        this.imageSent = new boolean[4];
        this.midlet = midlet;
        this.commandBar = new SoftKeyMenu(midlet, this, this, this, true);
    }

    public void createCommands() {
        this.quitCommand = new Command(TAP.stringTable[8], Command.EXIT, 1);
        this.nextCommand = new Command(TAP.stringTable[5], Command.OK, 1);
        this.editCommand = new Command(TAP.stringTable[10], Command.EXIT, 1);
        this.midlet.inputScreen = new TextInputScreen(this.midlet, null, menuFontImage.getHeight() + 2);
    }

    public void addCommand(Command command) {
        this.appendCommand(command);
        if (command.getCommandType() == Command.OK) {
            this.okCommand = command;
        } else if (command.getCommandType() == Command.EXIT) {
            this.exitCommand = command;
        }

    }

    public void appendCommand(Command command) {
        if (command != null && !this.commands.contains(command)) {
            this.commands.addElement(command);
        }

        this.commandBar.dirty = true;
    }

    public void prependCommand(Command command, boolean first) {
        if (command != null && !this.commands.contains(command)) {
            this.commands.insertElementAt(command, 0);
        }

        this.commandBar.dirty = true;
    }

    public void removeCommand(Command command) {
        this.commands.removeElement(command);
        this.commandBar.dirty = true;
    }

    public void removeAllCommands() {
        for (int i = this.commands.size() - 1; i >= 0; --i) {
            this.removeCommand((Command) this.commands.elementAt(i));
        }

    }

    public void paint(Graphics g) {
        this.setFullScreenMode(true);
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        if (this.aspectPercent == -1) {
            this.aspectPercent = this.canvasWidth * 100 / this.canvasHeight;
            this.midlet.canvas.canvasWidth = this.canvasWidth;
            this.midlet.canvas.canvasHeight = this.canvasHeight;
            if (this.iconGridShown) {
                this.selectedItem = this.rootSelection;
                this.restoreSavedScroll();
            } else {
                this.selectedItem = 0;
            }

            this.commandBar.initLayout();
        } else if (this.canvasWidth * 100 / this.canvasHeight != this.aspectPercent) {
            // screen was rotated: lay everything out again
            this.resetState(true);
            this.aspectPercent = this.canvasWidth * 100 / this.canvasHeight;
            this.midlet.canvas.canvasWidth = this.canvasWidth;
            this.midlet.canvas.canvasHeight = this.canvasHeight;
            if (this.commandBar.menuOpen) {
                this.commandBar.closeMenu();
            }

            this.commandBar.initLayout();
            this.thumbHeight = 0;
            this.refresh();
            return;
        }

        this.canvasBottom = this.canvasHeight - 0;
        if (this.screenReady) {
            try {
                this.viewHeight = this.canvasHeight - 6 - this.commandBarHeight - this.logoBandHeight;
                if (this.bufferImage == null || this.bufferImage.getHeight() != this.viewHeight) {
                    this.bufferImage = Image.createImage(this.canvasWidth, this.viewHeight);
                    this.bufferGraphics = this.bufferImage.getGraphics();
                }

                this.bufferGraphics.setColor(798211);
                this.bufferGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                this.bufferGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                switch (this.screenState) {
                    case 0:
                        if (!this.iconGridShown || this.selectedItem <= 0 && this.savedSelectedItem <= 0) {
                            this.scrollY = 0;
                            this.savedScrollY = 0;
                        }

                        try {
                            this.renderAll();
                            this.inputEnabled = true;
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        this.renderAll();
                        this.inputEnabled = true;
                        break;
                    case 2:
                        this.renderAll();
                        break;
                    case 4:
                        this.midlet.message = this.statusText == null ? TAP.stringTable[this.useAltText ? 35 : 114] : this.statusText;
                        this.cursorX = 1;
                        this.cursorY = 0;
                        break;
                    case 5:
                        g.setColor(-16777216);
                        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                        g.drawImage(this.logoImage, this.canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(this.splashTop, this.canvasWidth / 2, this.logoImage.getHeight() + this.canvasHeight / 14, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(this.splashBottom, this.canvasWidth / 2, this.canvasHeight - this.progressImage.getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
                        this.drawProgressBar(g, 0);
                        return;
                    default:
                        break;
                }

                g.setColor(798211);
                g.fillRect(0, 0, this.getWidth(), this.canvasHeight);
                g.drawImage(this.bufferImage, 0, this.logoBandHeight, Graphics.TOP | Graphics.LEFT);
                this.drawHeader(g);
                if (this.contentHeight - this.scrollY + 1 > this.viewHeight) {
                    this.computeScrollMetrics();
                    g.setColor(-16777216);
                    g.fillRect(this.canvasWidth - this.scrollBarWidth, this.logoBandHeight, this.scrollBarWidth, this.viewHeight);
                    g.setColor(15263976);
                    this.clampScroll();
                    g.fillRect(this.canvasWidth - this.scrollBarWidth + 1, this.logoBandHeight + this.arrowHeight + this.thumbOffset + 1, this.scrollBarWidth - 2, this.thumbHeight - 2);
                    g.fillRect(this.canvasWidth - this.scrollBarWidth + 2, this.logoBandHeight + this.arrowHeight + this.thumbOffset, this.scrollBarWidth - 4, this.thumbHeight);

                    for (int i = 0; i < scrollColors.length; ++i) {
                        g.setColor(scrollColors[i]);
                        g.drawLine(this.canvasWidth - this.scrollBarWidth + 2 + i, this.logoBandHeight + this.arrowHeight + this.thumbOffset, this.canvasWidth - this.scrollBarWidth + 2 + i, this.logoBandHeight + this.arrowHeight + this.thumbOffset + this.thumbHeight - 1);
                        g.drawLine(this.canvasWidth - i - 3, this.logoBandHeight + this.arrowHeight + this.thumbOffset, this.canvasWidth - i - 3, this.logoBandHeight + this.arrowHeight + this.thumbOffset + this.thumbHeight - 1);
                        g.drawLine(this.canvasWidth - this.scrollBarWidth + 1 + i, this.logoBandHeight + this.arrowHeight + this.thumbOffset + 1, this.canvasWidth - this.scrollBarWidth + 1 + i, this.logoBandHeight + this.arrowHeight + this.thumbOffset + 1 + this.thumbHeight - 3);
                        g.drawLine(this.canvasWidth - i - 2, this.logoBandHeight + this.arrowHeight + this.thumbOffset + 1, this.canvasWidth - i - 2, this.logoBandHeight + this.arrowHeight + this.thumbOffset + 1 + this.thumbHeight - 3);
                    }

                    if (this.upHeld) {
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight, 3, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.TOP | Graphics.LEFT);
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight + this.viewHeight, 0, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.BOTTOM | Graphics.LEFT);
                    } else if (this.downHeld) {
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight, 2, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.TOP | Graphics.LEFT);
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight + this.viewHeight, 1, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight, 2, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.TOP | Graphics.LEFT);
                        drawImageAligned(g, this.scrollArrowImage, this.canvasWidth - this.scrollBarWidth, this.logoBandHeight + this.viewHeight, 0, 0, this.scrollBarWidth, this.arrowHeight, true, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                boolean hideFooter = this.contentHeight - this.scrollY <= this.viewHeight && !this.iconGridShown || this.screenState == 4;
                if (!hideFooter) {
                    int footerTop = this.logoBandHeight + this.viewHeight + 1;
                    g.setColor(-15521011);
                    g.fillRect(0, footerTop, this.canvasWidth, this.canvasHeight - footerTop);
                    g.setColor(-16777216);
                    g.drawLine(0, footerTop, this.canvasWidth, footerTop);
                }

                if (this.commands.size() > 0) {
                    this.commandBar.paint(g, -1, -1, this.commandBarHeight, 0, this.commands, null, true, 1, 4, menuFontImage, menuFontImage, menuFontImage, menuFontImage, null, null, selectedFontImage);
                }
            } catch (Exception e) {
            }
        }

        if (this.screenState == 4) {
            this.drawLoading(g, 0);
        }

        if (this.midlet.pendingText != null && this.midlet.pendingText.length() > 0) {
            drawDialog(g, this.midlet.pendingText, 1, 1, 1, -1, -1, this.canvasWidth, this.canvasHeight, 0, false, true, selectionColors, 0, false, null, null);
        }

    }

    private void layoutItems(int index) {
        this.scrollable = this.contentHeight - this.scrollY >= this.viewHeight;
        int rowTop = 2;
        int row = 0;
        int rowWidth = 0;
        int rowItems = 0;
        int availableWidth = this.canvasWidth - (this.scrollable ? this.scrollArrowImage.getWidth() / 4 : 0);
        this.firstItemY = 0;
        this.lastItemY = 0;
        this.itemColumns = new int[this.menuItems.length];
        this.itemRows = new int[this.menuItems.length];
        int startY = this.cursorY;
        int maxPerRow = this.aspectPercent > 100 ? 4 : 3;

        for (int i = 0; i < this.menuItems.length; ++i) {
            int itemWidth = this.menuItems[i].computeWidth(selectionColors);
            if (rowWidth + itemWidth <= availableWidth && i + 1 != this.menuItems.length && rowItems != maxPerRow) {
                rowWidth += itemWidth;
                ++rowItems;
            } else {
                // close the current row and spread its items evenly
                boolean lastFits = i + 1 == this.menuItems.length && rowWidth + itemWidth < availableWidth && rowItems < maxPerRow;
                if (lastFits) {
                    rowWidth += itemWidth;
                }

                int extra = lastFits ? 1 : 0;
                int gap = (this.canvasWidth - rowWidth - (this.scrollable ? this.scrollArrowImage.getWidth() / 4 : 0)) / (rowItems + 1 + extra);
                int x = gap;
                int rowHeight = 0;

                for (int j = i - rowItems; j < i + extra; ++j) {
                    int height = this.menuItems[j].computeHeight(selectionColors) + 2;
                    rowHeight = rowHeight < height ? height : rowHeight;
                }

                int top = rowTop + (rowHeight - this.menuItems[0].icon.getHeight());
                this.cursorY += rowHeight - this.menuItems[0].icon.getHeight();
                int column = 0;

                for (int j = i - rowItems; j < i + extra; ++j) {
                    int width = this.menuItems[j].computeWidth(selectionColors);
                    if (j == 0) {
                        this.firstItemY = this.cursorY;
                    }

                    this.menuItems[j].posX = x + width / 2;
                    this.itemColumns[j] = column;
                    this.itemRows[j] = row;
                    this.menuItems[j].posY = top + rowHeight / 2 + this.scrollY;
                    x += gap + width;
                    ++column;
                }

                rowTop = top + rowHeight;
                this.cursorY += rowHeight;
                ++row;
                if (i + 1 == this.menuItems.length && !lastFits) {
                    // the last item did not fit and gets a row of its own
                    int itemsInLastRow = 1;
                    int lastWidth = itemWidth;
                    int lastHeight = this.menuItems[this.menuItems.length - 1].computeHeight(selectionColors) + 2;
                    int lastGap = (this.canvasWidth - lastWidth - (this.scrollable ? this.scrollArrowImage.getWidth() / 4 : 0)) / (itemsInLastRow + 1);
                    this.menuItems[this.menuItems.length - 1].posX = lastGap + this.menuItems[this.menuItems.length - 1].computeWidth(selectionColors) / 2;
                    this.itemColumns[this.menuItems.length - 1] = 0;
                    this.itemRows[this.menuItems.length - 1] = row;
                    this.menuItems[this.menuItems.length - 1].posY = rowTop + lastHeight / 2 + this.scrollY;
                    rowTop += lastHeight;
                    this.cursorY += lastHeight;
                }

                rowWidth = itemWidth;
                rowItems = 1;
            }
        }

        int lowestY = this.menuItems[0].posY;
        int totalHeight = this.menuItems[0].computeHeight(selectionColors) + 2;

        for (int i = 0; i < this.menuItems.length; ++i) {
            if (this.menuItems[i].posY > lowestY) {
                lowestY = this.menuItems[i].posY;
                totalHeight += this.menuItems[i].computeHeight(selectionColors) + 4;
            }
        }

        if (this.firstItemY != 0) {
            this.lastItemY = this.cursorY;
        }

        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i].icon.getWidth();
            if (i == this.selectedItem) {
                this.menuItems[i].paint(this.bufferGraphics, selectionColors);
            } else {
                this.menuItems[i].paint(this.bufferGraphics, null);
            }
        }

        this.itemBounds.addElement(new Integer(this.cursorX));
        this.itemBounds.addElement(new Integer(this.cursorY + this.logoBandHeight));
        this.itemBounds.addElement(new Integer(this.cursorY - startY));
        this.ensureSelectedVisible();
    }

    private void clampScroll() {
        if (this.scrollY < this.minScrollY) {
            this.scrollY = this.minScrollY;
        }

        if (this.isDragging) {
            this.thumbOffset -= this.dragDelta;
            if (this.thumbOffset + this.thumbHeight + 2 > this.viewHeight - 2 * this.arrowHeight) {
                this.thumbOffset = this.viewHeight - 2 * this.arrowHeight - this.thumbHeight;
                this.scrollY = this.minScrollY;
            } else if (this.thumbOffset < 5) {
                this.thumbOffset = 0;
                this.scrollY = 0;
            }
        } else if (this.scrollY == 0) {
            this.thumbOffset = 0;
        } else if (this.scrollY * -1 % this.scrollStep != 0 && (this.scrollY * -1 % this.scrollStep <= 0 || this.scrollY * -1 / this.scrollStep <= 0)) {
            if (this.itemBounds.size() > 0 && !this.iconGridShown) {
                int itemTop = ((Integer) this.itemBounds.elementAt(this.selectedItem * 3 + 1)).intValue() - 1;
                int thumbTop = this.logoBandHeight + this.arrowHeight + this.thumbOffset;
                if (this.downHeld && itemTop > thumbTop) {
                    this.thumbOffset += itemTop - thumbTop;
                } else if (this.upHeld && itemTop < thumbTop) {
                    this.thumbOffset = this.savedThumbPos - itemTop;
                    this.savedThumbPos = itemTop;
                } else if (this.savedScrollY == this.scrollY) {
                    this.scrollY += this.scrollY * -1 % this.scrollStep;
                    this.thumbOffset = this.thumbHeight * (this.scrollY * -1 / this.scrollStep);
                    if (this.thumbOffset + this.thumbHeight > this.viewHeight - this.arrowHeight || !this.canScroll) {
                        this.thumbOffset = this.viewHeight - 2 * this.arrowHeight - this.thumbHeight;
                    }
                }

                if (this.thumbOffset + this.thumbHeight > this.viewHeight - 2 * this.arrowHeight) {
                    this.thumbOffset = this.viewHeight - 2 * this.arrowHeight - this.thumbHeight;
                } else if (this.thumbOffset < 0) {
                    this.thumbOffset = 0;
                }
            } else if (this.contentHeight == this.viewHeight) {
                this.thumbOffset = this.viewHeight - 2 * this.arrowHeight - this.thumbHeight;
            }
        } else {
            this.thumbOffset = this.thumbHeight * (this.scrollY * -1 / this.scrollStep);
            if (this.thumbOffset + this.thumbHeight > this.viewHeight - this.arrowHeight || !this.canScroll) {
                this.thumbOffset = this.viewHeight - 2 * this.arrowHeight - this.thumbHeight;
            }
        }

        this.updateNumberMode();
    }

    /**
     * Reads one screen element from the incoming packet and stores it at the given position.
     * Returns 0 at the end marker, -1 for elements that are not shown and 1 otherwise.
     */
    private int readItem(int index) throws IOException {
        int type = Integer.parseInt(this.inputReader.readUTF());

        try {
            switch (type) {
                case 0: {
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    int mode = Integer.parseInt(this.inputReader.readUTF());
                    if (mode == TextField.NUMERIC) {
                        mode = TextField.PHONENUMBER;
                    }

                    Object[] field = new Object[5];
                    field[3] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    field[0] = this.inputReader.readUTF();
                    field[1] = this.inputReader.readUTF();
                    field[4] = new Boolean(this.inputReader.readBoolean());
                    field[2] = new Integer(mode);
                    this.itemValues.insertElementAt(field, index);
                    ++this.elementCount;
                    return 1;
                }
                case 1: {
                    byte[] data = new byte[Integer.parseInt(this.inputReader.readUTF())];
                    for (int read = 0; read < data.length; read += this.inputReader.read(data, read, data.length - read)) {
                    }

                    this.itemValues.insertElementAt(Image.createImage(data, 0, data.length), index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                }
                case 2:
                case 11: {
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    ++this.elementCount;
                    int mode = Integer.parseInt(this.inputReader.readUTF());
                    switch (mode) {
                        case 0:
                            mode = Choice.EXCLUSIVE;
                            break;
                        case 1:
                            mode = Choice.MULTIPLE;
                            break;
                        default:
                            break;
                    }

                    this.choiceModes.addElement(new Integer(mode));
                    ChoiceGroup group = new ChoiceGroup("", mode);
                    int optionCount = Integer.parseInt(this.inputReader.readUTF());

                    for (int i = 0; i < optionCount; ++i) {
                        group.append(this.inputReader.readUTF(), null);
                    }

                    int selected = Integer.parseInt(this.inputReader.readUTF());
                    group.setLabel(String.valueOf(selected));
                    if (selected < optionCount && selected >= 0) {
                        group.setSelectedIndex(selected, true);
                    }

                    this.itemValues.insertElementAt(group, index);
                    return 1;
                }
                case 3:
                case 9:
                case 12:
                    break;
                case 4:
                    break;
                case 17:
                case 18:
                case 5:
                case 14: {
                    String text = this.inputReader.readUTF();
                    this.itemValues.insertElementAt(text, index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                }
                case 6:
                    this.itemValues.insertElementAt("", index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                case 20:
                case 21:
                case 7: {
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    String text = this.inputReader.readUTF();

                    try {
                        byte[] data = new byte[Integer.parseInt(this.inputReader.readUTF())];
                        Object[] entry = new Object[2];
                        readFully(data, this.inputReader);
                        entry[0] = Image.createImage(data, 0, data.length);
                        entry[1] = text;
                        this.itemValues.insertElementAt(entry, index);
                        return 1;
                    } catch (Exception e) {
                        this.itemTypes.removeElementAt(index);
                        return -1;
                    }
                }
                case 8: {
                    String text = this.inputReader.readUTF();
                    int slot = Integer.parseInt(this.inputReader.readUTF());
                    Object[] entry = new Object[2];
                    if (this.cachedImages[slot] == null) {
                        byte[] data = new byte[Integer.parseInt(this.inputReader.readUTF())];
                        for (int read = 0; read < data.length; read += this.inputReader.read(data, read, data.length - read)) {
                        }

                        this.cachedImages[slot] = Image.createImage(data, 0, data.length);
                    }

                    entry[0] = this.cachedImages[slot];
                    entry[1] = text;
                    this.itemValues.insertElementAt(entry, index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                }
                case 10: {
                    this.hasNumberPicker = true;
                    Object[] field = new Object[5];
                    Object[] picker = new Object[9];
                    picker[1] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    picker[0] = this.inputReader.readUTF();
                    picker[2] = this.inputReader.readUTF();
                    picker[3] = this.inputReader.readUTF();
                    picker[4] = this.inputReader.readUTF();
                    picker[5] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    picker[6] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    picker[7] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    picker[8] = new Integer(Integer.parseInt(this.inputReader.readUTF()));
                    this.pickerIndex = index;
                    int mode = Integer.parseInt(this.inputReader.readUTF());
                    if (mode == Integer.MAX_VALUE) {
                        mode = TextField.DECIMAL;
                    }

                    field[3] = picker;
                    field[0] = picker[0];
                    field[1] = String.valueOf(picker[1]);
                    field[4] = new Boolean(true);
                    field[2] = new Integer(mode);
                    this.itemValues.insertElementAt(field, index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    ++this.elementCount;
                    return 1;
                }
                case 13:
                    this.inputReader.readUTF();
                    return -1;
                case 16:
                    this.midlet.currencyIndex = Integer.parseInt(this.inputReader.readUTF());
                    return -1;
                case 22:
                    this.statusText = this.inputReader.readUTF();
                    return -1;
                case 23: {
                    String url = this.inputReader.readUTF();
                    boolean exitAfter = this.inputReader.readBoolean();
                    boolean mustExit = this.midlet.platformRequest(url);
                    if (!exitAfter && !mustExit) {
                        return 1;
                    }

                    this.midlet.notifyDestroyed();
                    return 1;
                }
                case 24: {
                    String label = this.inputReader.readUTF();
                    String value = this.inputReader.readUTF();
                    int inputType = Integer.parseInt(this.inputReader.readUTF());
                    int minLength = Integer.parseInt(this.inputReader.readUTF());
                    int maxLength = Integer.parseInt(this.inputReader.readUTF());
                    boolean required = this.inputReader.readBoolean();
                    String blocked = this.inputReader.readUTF();
                    this.midlet.inputScreen.addEntry(new MenuItem(label, value, inputType, minLength, maxLength, required, blocked.toCharArray()));
                    return 1;
                }
                case 25: {
                    int count = Integer.parseInt(this.inputReader.readUTF());
                    this.menuItems = new ImageMenuItem[count];

                    for (int i = 0; i < count; ++i) {
                        int imageCount = Integer.parseInt(this.inputReader.readUTF());
                        Image[] images = new Image[imageCount];
                        int[] firstValues = new int[imageCount];
                        int[] secondValues = new int[imageCount];

                        for (int j = 0; j < imageCount; ++j) {
                            byte[] data = new byte[Integer.parseInt(this.inputReader.readUTF())];
                            readFully(data, this.inputReader);
                            images[j] = Image.createImage(data, 0, data.length);
                            firstValues[j] = this.inputReader.readInt();
                            secondValues[j] = this.inputReader.readInt();
                        }

                        int labelCount = this.inputReader.readInt();
                        String[] labels = new String[labelCount];
                        int[] labelValues = new int[labelCount];
                        String[] actions = new String[labelCount];

                        for (int j = 0; j < labelCount; ++j) {
                            labels[j] = this.inputReader.readUTF();
                            labelValues[j] = this.inputReader.readInt();
                            actions[j] = this.inputReader.readUTF();
                        }

                        this.menuItems[i] = new ImageMenuItem(images, firstValues, secondValues, labels, labelValues, actions);
                    }

                    this.itemValues.insertElementAt("", index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                }
                case 26:
                    this.itemValues.insertElementAt("", index);
                    this.itemTypes.insertElementAt(new Integer(type), index);
                    return 1;
                case 1000:
                    return 0;
                default:
                    return 1;
            }

            String text = this.inputReader.readUTF();
            this.itemValues.insertElementAt(text, index);
            this.itemTypes.insertElementAt(new Integer(type), index);
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void readFully(byte[] buffer, DataInputStream stream) {
        try {
            int offset = 0;

            while (offset < buffer.length) {
                int read = stream.read(buffer, offset, buffer.length - offset);
                if (read == -1) {
                    break;
                }

                offset += read;
            }

            if (buffer.length > 0 && offset == 0) {
                throw new Exception("read Bytes Array failed" + offset);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private synchronized void renderAll() {
        this.cursorX = 2;
        this.cursorY = this.scrollY;
        this.itemCount = 0;
        this.itemIndexes.removeAllElements();
        this.itemBounds.removeAllElements();
        this.groupStarts.removeAllElements();
        this.groupEnds.removeAllElements();
        this.groupCount = 0;
        this.choiceNumber = 0;
        this.pickerRow = 0;
        int count = this.itemValues.size();

        for (int i = 0; i < count; ++i) {
            int type = ((Integer) this.itemTypes.elementAt(i)).intValue();
            int startX = this.cursorX;
            switch (type) {
                case 0:
                    this.drawInputField(i);
                    this.itemIndexes.addElement(new Integer(i));
                    ++this.itemCount;
                    break;
                case 1: {
                    Image image = (Image) this.itemValues.elementAt(i);
                    this.bufferGraphics.drawImage(image, (this.canvasWidth - this.scrollBarWidth) / 2, this.cursorY, Graphics.TOP | Graphics.HCENTER);
                    this.cursorY += image.getHeight() + 3;
                    break;
                }
                case 11: {
                    // numbered list: draw "n)" before the options
                    ++this.choiceNumber;
                    this.cursorX = startX + drawGlyphText(this.bufferGraphics, String.valueOf(this.choiceNumber) + ")", startX, this.cursorY, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT) + 2;
                    drawGlyphText(this.bufferGraphics, String.valueOf(this.choiceNumber) + ")", startX, this.cursorY, false, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    this.cursorY += 5;
                }
                case 2: {
                    ChoiceGroup group = (ChoiceGroup) this.itemValues.elementAt(i);
                    this.bufferGraphics.setColor(-1);
                    this.groupStarts.addElement(new Integer(this.itemCount));
                    int option;

                    for (option = 0; option < group.size(); ++option) {
                        int boxWidth = 0;
                        if (type != 11) {
                            boxWidth = this.menuItemHeight + 4;
                            this.bufferGraphics.setColor(-1);
                            this.bufferGraphics.drawRect(this.cursorX, this.cursorY, this.menuItemHeight, this.menuItemHeight);
                            if (group.isSelected(option)) {
                                this.bufferGraphics.drawLine(this.cursorX, this.cursorY, this.cursorX + this.menuItemHeight, this.cursorY + this.menuItemHeight);
                                this.bufferGraphics.drawLine(this.cursorX, this.cursorY + this.menuItemHeight, this.cursorX + this.menuItemHeight, this.cursorY);
                            }
                        }

                        this.cursorX += boxWidth;
                        this.drawItemBackground(this.cursorX, this.cursorY - 1, this.canvasWidth, this.menuItemHeight, -526435, type, false, false, false);
                        String label = group.getString(option);
                        int height = 0;
                        int top = this.cursorY;
                        int selected = Integer.parseInt(group.getLabel());
                        if (label.trim().indexOf(32) == -1) {
                            height = this.drawTextItem(label, this.cursorX, this.cursorY - 1, type, selected == option, true, true, menuFontImage);
                        } else {
                            Vector lines = this.wrapString(label, this.canvasWidth - 8 - this.scrollBarWidth - boxWidth, menuFontImage);

                            for (int line = 0; line < lines.size(); ++line) {
                                height += this.drawTextItem((String) lines.elementAt(line), this.cursorX, this.cursorY - 1, type, selected == option, line == 0, line == lines.size() - 1, menuFontImage);
                            }
                        }

                        this.itemBounds.addElement(new Integer(this.cursorX));
                        this.itemBounds.addElement(new Integer(top + this.logoBandHeight));
                        this.itemBounds.addElement(new Integer(height));
                        this.itemIndexes.addElement(new Integer(i));
                        ++this.itemCount;
                        this.cursorX -= boxWidth;
                    }

                    this.groupEnds.addElement(new Integer(((Integer) this.groupStarts.elementAt(this.groupCount)).intValue() + option - 1));
                    ++this.groupCount;
                    this.cursorX = startX;
                    break;
                }
                case 3:
                case 4:
                case 12: {
                    int textHeight = 0;
                    String text = (String) this.itemValues.elementAt(i);
                    int savedX = this.cursorX;
                    if (type == 4) {
                        // first six characters hold the background colour
                        int color = (int) Long.parseLong("FF" + text.substring(0, 6), 16);
                        text = text.substring(6);
                        int previousColor = this.bufferGraphics.getColor();
                        this.bufferGraphics.setColor(color);
                        this.bufferGraphics.fillRect(0, this.cursorY, this.canvasWidth, titleFontImage.getHeight());
                        this.bufferGraphics.setColor(previousColor);
                        this.drawTextLine(text, titleFontImage);
                    } else if (type == 12) {
                        int width = drawGlyphText(this.bufferGraphics, text, this.cursorX, this.cursorY, true, titleFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                        this.cursorX = (this.canvasWidth - this.scrollBarWidth) / 2 - width / 2;
                    }

                    if (text.trim().indexOf(32) == -1) {
                        this.drawTextLine(text, titleFontImage);
                        textHeight += titleFontImage.getHeight() + 2;
                    } else {
                        Vector lines = this.wrapString(text, this.canvasWidth - 8 - this.scrollBarWidth, titleFontImage);

                        for (int line = 0; line < lines.size(); ++line) {
                            this.drawTextLine((String) lines.elementAt(line), titleFontImage);
                            textHeight += titleFontImage.getHeight() + 2;
                        }
                    }

                    this.cursorY += 5;
                    this.cursorX = savedX;
                    break;
                }
                case 5:
                case 14:
                case 17:
                case 18: {
                    int offset = 0;
                    String text = (String) this.itemValues.elementAt(i);
                    this.itemBounds.addElement(new Integer(this.cursorX));
                    this.itemBounds.addElement(new Integer(this.cursorY + this.logoBandHeight));
                    this.cursorY += offset;
                    this.itemIndexes.addElement(new Integer(i));
                    int height = 0;
                    if (type == 17 || type == 18) {
                        text = text.substring(text.indexOf(",") + 1);
                    }

                    if (text.trim().indexOf(32) == -1) {
                        height = this.drawTextItem(text, this.cursorX, this.cursorY - 1, type, false, true, true, menuFontImage);
                    } else {
                        Vector lines = this.wrapString(text, this.canvasWidth - 8 - this.scrollBarWidth, menuFontImage);

                        for (int line = 0; line < lines.size(); ++line) {
                            height += this.drawTextItem((String) lines.elementAt(line), this.cursorX, this.cursorY - 1, type, false, line == 0, line == lines.size() - 1, menuFontImage);
                        }
                    }

                    height += 0;
                    this.cursorY += 0 - offset;
                    this.itemBounds.addElement(new Integer(height));
                    ++this.itemCount;
                    break;
                }
                case 6:
                    this.bufferGraphics.setColor(-16777216);
                    this.cursorY += 3;
                    this.bufferGraphics.drawLine(0, this.cursorY, this.canvasWidth, this.cursorY);
                    this.cursorY += 4;
                    break;
                case 7:
                case 8:
                case 20:
                case 21: {
                    Object[] entry = (Object[]) this.itemValues.elementAt(i);
                    Image image = (Image) entry[0];
                    int available = this.canvasWidth - image.getWidth() - 10 - this.scrollBarWidth;
                    String text;
                    if (type != 20 && type != 21) {
                        text = (String) entry[1];
                    } else {
                        String raw = (String) entry[1];
                        text = raw.substring(raw.indexOf(",") + 1);
                    }

                    this.itemBounds.addElement(new Integer(this.cursorX));
                    this.itemBounds.addElement(new Integer(this.cursorY + this.logoBandHeight));
                    this.itemIndexes.addElement(new Integer(i));
                    if (available > drawGlyphText(this.bufferGraphics, text, 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT)) {
                        this.drawItemBackground(this.cursorX, this.cursorY - 1, this.canvasWidth, Math.max(image.getHeight() + 2, this.menuItemHeight), selectedFontImage != null ? -526435 : -15521011, type, false, true, true);
                        int textOffset = 0;
                        int imageOffset = 0;
                        if (image.getHeight() > this.menuItemHeight) {
                            textOffset = (image.getHeight() - this.menuItemHeight) / 2;
                            if ((image.getHeight() - this.menuItemHeight) % 2 != 0) {
                                ++textOffset;
                            }
                        } else {
                            imageOffset = this.menuItemHeight / 2 - image.getHeight() / 2;
                        }

                        this.bufferGraphics.drawImage(image, this.cursorX, this.cursorY + imageOffset, Graphics.TOP | Graphics.LEFT);
                        this.bufferGraphics.setColor(this.selectedItem == this.itemCount ? -5829621 : -1);
                        drawGlyphText(this.bufferGraphics, text, this.cursorX + image.getWidth() + 4, this.cursorY + textOffset, false, this.selectedItem == this.itemCount ? (selectedFontImage != null ? selectedFontImage : menuFontImage) : menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                        this.cursorY += Math.max(this.menuItemHeight, image.getHeight()) + 2;
                    } else {
                        int height = 0;
                        int savedX = this.cursorX;
                        int top = this.cursorY;
                        this.cursorX = image.getWidth() + 4;
                        Vector lines = this.wrapString(text, this.canvasWidth - 8 - this.cursorX - this.scrollBarWidth, menuFontImage);

                        for (int line = 0; line < lines.size(); ++line) {
                            height += this.drawTextItem((String) lines.elementAt(line), savedX, this.cursorY, type, false, line == 0, line == lines.size() - 1, menuFontImage);
                        }

                        this.cursorX = savedX;
                        int imageY = top + (this.cursorY - top) / 2 - image.getHeight() / 2;
                        this.bufferGraphics.drawImage(image, this.cursorX, imageY, Graphics.TOP | Graphics.LEFT);
                        this.cursorY = Math.max(this.cursorY, top + image.getHeight());
                    }

                    this.itemBounds.addElement(new Integer(Math.max(image.getHeight(), this.menuItemHeight)));
                    ++this.itemCount;
                    break;
                }
                case 9: {
                    String text = (String) this.itemValues.elementAt(i);
                    int textHeight = 0;
                    if (text.trim().indexOf(32) == -1) {
                        this.drawTitle(text, true);
                        textHeight += titleFontImage.getHeight() + 2;
                        break;
                    }

                    Vector lines = this.wrapString(text, this.canvasWidth - 8 - this.scrollBarWidth, titleFontImage);

                    for (int line = 0; line < lines.size(); ++line) {
                        this.drawTitle((String) lines.elementAt(line), line == lines.size() - 1);
                        textHeight += titleFontImage.getHeight() + 2;
                    }
                    break;
                }
                case 10: {
                    Object[] field = (Object[]) this.itemValues.elementAt(i);
                    Object[] picker = (Object[]) field[3];
                    int value = Integer.parseInt((String) field[1]);
                    long total = (long) ((Integer) picker[5]).intValue() * value / 100;
                    String amount = TAP.centsToString(String.valueOf(value));
                    amount = amount.endsWith(".00") ? amount.substring(0, amount.length() - 3) : amount;
                    this.drawWrappedText((String) picker[0], this.canvasWidth - 8 - this.scrollBarWidth, menuFontImage);
                    this.pickerRow = this.cursorY;
                    int fieldWidth = this.drawInputField(i);
                    this.bufferGraphics.setColor(-1);
                    this.prevArrowWidth = drawGlyphText(this.bufferGraphics, "<<", 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    this.nextArrowX = (this.canvasWidth - this.scrollBarWidth) / 2 + fieldWidth / 2 + 3;
                    this.prevArrowX = (this.canvasWidth - this.scrollBarWidth) / 2 - fieldWidth / 2 - 3 - this.prevArrowWidth;
                    drawGlyphText(this.bufferGraphics, "<<", this.prevArrowX, this.pickerRow, false, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    drawGlyphText(this.bufferGraphics, ">>", this.nextArrowX, this.pickerRow, false, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    String note = (String) picker[2];
                    if (!note.equals("")) {
                        this.drawWrappedText(note, this.canvasWidth - 8 - this.scrollBarWidth, menuFontImage);
                    }

                    String unit = (String) picker[3];
                    String totalText = TAP.centsToString(String.valueOf(total)) + unit;
                    int totalWidth = drawGlyphText(this.bufferGraphics, totalText, (this.canvasWidth - this.scrollBarWidth) / 2, this.cursorY, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    drawGlyphText(this.bufferGraphics, totalText, (this.canvasWidth - this.scrollBarWidth) / 2 - totalWidth / 2, this.cursorY, false, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
                    this.cursorY += this.menuItemHeight + 4;
                    this.itemIndexes.addElement(new Integer(i));
                    ++this.itemCount;
                    break;
                }
                case 25:
                case 26:
                    this.layoutItems(i);
                    break;
                default:
                    break;
            }
        }

        boolean repaintNeeded = false;
        if (this.contentHeight != this.cursorY) {
            this.contentHeight = this.cursorY;
            this.canScroll = this.contentHeight > this.viewHeight;
            if (this.scrollY == 0 && this.contentHeight > this.viewHeight) {
                this.minScrollY = -1 * (this.contentHeight - this.viewHeight);
            } else if (this.contentHeight > this.viewHeight) {
                int overflow = this.contentHeight - this.viewHeight;
                this.minScrollY = this.scrollY - overflow;
            } else if (this.contentHeight < this.viewHeight) {
                this.minScrollY = -1 * this.viewHeight;
            }

            if (this.scrollY == 0) {
                this.savedContentHeight = this.contentHeight;
            }

            if (this.iconGridShown) {
                repaintNeeded = true;
            }
        }

        this.computeScrollMetrics();
        if (repaintNeeded) {
            this.repaint();
        }

    }

    public void computeScrollMetrics() {
        try {
            int track = this.viewHeight - this.arrowHeight * 2;
            if (this.thumbHeight == 0) {
                this.thumbRatio = (this.contentHeight - this.scrollY) * 100 / track;
                this.thumbHeight = track * 100 / this.thumbRatio;
                int steps = track / this.thumbHeight;
                if (steps > 0) {
                    this.scrollStep = (this.contentHeight - this.scrollY - this.viewHeight) / steps;
                    if (this.iconGridShown) {
                        int firstY = this.menuItems[0].posY;

                        for (int i = 0; i < this.menuItems.length; ++i) {
                            if (firstY < this.menuItems[i].posY) {
                                this.scrollStep = this.menuItems[i].posY - firstY;
                                break;
                            }
                        }
                    }
                }
            }

            if (!this.scrollable && this.contentHeight - this.scrollY >= this.viewHeight) {
                this.scrollable = true;
                this.renderAll();
            }
        } catch (Exception e) {
        }

    }

    private int drawHeader(Graphics g) {
        g.setColor(-16777216);
        g.fillRect(0, 0, this.canvasWidth, this.logoImage.getHeight() + 2);
        g.drawImage(this.logoImage, this.canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        return this.logoImage.getHeight() + 2;
    }

    private void drawTitle(String text, boolean lastLine) {
        int height = this.menuItemHeight + 2;
        this.bufferGraphics.setColor(-15521011);
        this.bufferGraphics.fillRect(0, this.cursorY, this.canvasWidth, height);
        this.bufferGraphics.setColor(-1);
        int width = drawGlyphText(this.bufferGraphics, text, 0, 0, true, titleFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        drawGlyphText(this.bufferGraphics, text, (this.canvasWidth - this.scrollBarWidth) / 2 - width / 2, this.cursorY, false, titleFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        this.cursorY += height;
        if (lastLine) {
            this.bufferGraphics.setColor(-16777216);
            this.bufferGraphics.drawLine(0, this.cursorY - 1, this.canvasWidth, this.cursorY - 1);
        }

    }

    private void drawWrappedText(String text, int maxWidth, Image font) {
        if (text.trim().indexOf(32) == -1) {
            this.drawTextLine(text, font);
        } else {
            Vector lines = this.wrapString(text, maxWidth, font);

            for (int line = 0; line < lines.size(); ++line) {
                this.drawTextLine((String) lines.elementAt(line), font);
            }
        }

    }

    private int drawInputField(int index) {
        Object[] field = (Object[]) this.itemValues.elementAt(index);
        String value = (String) field[1];
        if (((Integer) this.itemTypes.elementAt(index)).intValue() == 10) {
            value = TAP.centsToString(value);
        }

        int mode = ((Integer) field[2]).intValue();
        StringBuffer shown = new StringBuffer();
        boolean placeholder = false;
        int width = drawGlyphText(this.bufferGraphics, value, 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        if (value.trim().equals("")) {
            value = TAP.stringTable[13];
            placeholder = true;
        }

        // 65536 marks a password field
        if (mode == TextField.PASSWORD && !placeholder) {
            shown.append("*****");
        } else {
            shown.append(value);
        }

        String ellipsis = "...";
        int ellipsisWidth = drawGlyphText(this.bufferGraphics, ellipsis, 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        boolean truncated = false;

        while (width > this.canvasWidth - 6 - this.scrollBarWidth) {
            String current = shown.toString();
            shown.delete(0, shown.length());
            shown.append(current.substring(0, current.length() - 5));
            width = drawGlyphText(this.bufferGraphics, shown.toString(), 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT) + ellipsisWidth;
            truncated = true;
        }

        if (truncated) {
            shown.append(ellipsis);
        } else if (width < 20) {
            String padded = "   " + shown.toString() + "   ";
            shown.delete(0, shown.length());
            shown.append(padded);
        }

        int textWidth = drawGlyphText(this.bufferGraphics, shown.toString(), 0, 0, true, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        int boxWidth = textWidth + 4;
        int boxTop = -1;
        this.bufferGraphics.setColor(-1);
        this.bufferGraphics.drawRect((this.canvasWidth - this.scrollBarWidth) / 2 - textWidth / 2 - 4, this.cursorY + boxTop, boxWidth + 4, this.menuItemHeight + 3);
        this.drawItemBackground((this.canvasWidth - this.scrollBarWidth) / 2 - textWidth / 2 - 2, this.cursorY, boxWidth, this.menuItemHeight, -15253735, 0, false, false, false);
        boolean selected = this.selectedItem == this.itemCount;
        this.bufferGraphics.setColor(selected ? 16743936 : -1);
        drawGlyphText(this.bufferGraphics, shown.toString(), (this.canvasWidth - this.scrollBarWidth) / 2 - textWidth / 2, this.cursorY + 1, false, menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        this.itemBounds.addElement(new Integer((this.canvasWidth - this.scrollBarWidth) / 2 - textWidth / 2));
        this.itemBounds.addElement(new Integer(this.cursorY + this.logoBandHeight));
        this.itemBounds.addElement(new Integer(this.menuItemHeight + 4));
        this.cursorY += this.menuItemHeight + 5;
        return boxWidth;
    }

    private void drawTextLine(String text, Image font) {
        drawGlyphText(this.bufferGraphics, text, this.cursorX, this.cursorY, false, font, 1, null, Graphics.TOP | Graphics.LEFT);
        this.cursorY += font.getHeight() + 2;
    }

    private int drawTextItem(String text, int x, int y, int type, boolean selectedOption, boolean topBorder, boolean bottomBorder, Image font) {
        this.drawItemBackground(x, y, this.canvasWidth, this.menuItemHeight, selectedFontImage != null ? -526435 : -15521011, type, selectedOption, topBorder, bottomBorder);
        if (selectedOption) {
            if (this.selectedItem == this.itemCount) {
                this.bufferGraphics.setColor(-5829621);
            } else {
                this.bufferGraphics.setColor(-1);
            }
        } else {
            this.bufferGraphics.setColor(this.selectedItem == this.itemCount ? -5829621 : -1);
        }

        drawGlyphText(this.bufferGraphics, text, this.cursorX, this.cursorY, false, selectedFontImage != null && this.selectedItem == this.itemCount ? selectedFontImage : menuFontImage, 1, null, Graphics.TOP | Graphics.LEFT);
        int height = font.getHeight() + 2;
        this.cursorY += height;
        return height;
    }

    private void drawItemBackground(int x, int y, int width, int height, int color, int type, boolean selectedOption, boolean topBorder, boolean bottomBorder) {
        int offset = 0;
        if (type == 11 && selectedOption) {
            this.bufferGraphics.setColor(-5829621);
            this.bufferGraphics.fillRect(x - 2, y - 1, width + 4, height);
            this.bufferGraphics.setColor(-1);
            if (this.selectedItem == this.itemCount) {
                this.bufferGraphics.fillRect(x - 2, y + offset, width + 4, height + 2);
            }
        }

        if (this.selectedItem == this.itemCount) {
            // input fields get the "next" command instead of "ok"
            switch (type) {
                case 0:
                case 10:
                    this.removeCommand(this.okCommand);
                    this.prependCommand(this.nextCommand, true);
                    this.nextShown = true;
                    break;
                default:
                    if (this.nextShown) {
                        this.removeCommand(this.nextCommand);
                        this.prependCommand(this.okCommand, true);
                        this.nextShown = false;
                    }
                    break;
            }

            this.bufferGraphics.setColor(color);
            this.bufferGraphics.fillRect(x - 2, y + offset, width + 4, height + 2);
            if (type == 0) {
                this.bufferGraphics.setColor(16743936);
                this.bufferGraphics.drawRect(x - 2, y + offset - 1, width + 4, height + 3);
            }

            int length = borderColors.length;

            for (int i = 0; i < length; ++i) {
                if (topBorder) {
                    this.bufferGraphics.setColor(borderColors[length - i - 1]);
                    this.bufferGraphics.drawLine(x - 2, y + offset - i, x + width + 4, y + offset - i);
                }

                if (bottomBorder) {
                    this.bufferGraphics.setColor(borderColors[length - i - 1]);
                    this.bufferGraphics.drawLine(x - 2, y + height + offset + 1 + i, x + width + 4, y + height + offset + 1 + i);
                }
            }
        }

    }

    public void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    private void decreaseValue(Object[] field, Object[] picker) {
        this.applyValue(field, picker, this.checkMinValue(field, picker, Integer.MIN_VALUE));
    }

    private void increaseValue(Object[] field, Object[] picker) {
        this.applyValue(field, picker, this.checkMaxValue(field, picker, Integer.MIN_VALUE));
    }

    private void applyValue(Object[] field, Object[] picker, int value) {
        if (value != Integer.MIN_VALUE) {
            picker[1] = new Integer(value);
            field[1] = String.valueOf(picker[1]);
            this.screenState = 2;
            this.refresh();
        }
    }

    public void keyReleased(int keyCode) {
        this.downHeld = false;
        this.upHeld = false;
        if (!this.isDragging) {
            this.refresh();
        }

    }

    public void keyPressed(int keyCode) {
        try {
            this.isDragging = false;
            long now = System.currentTimeMillis();
            if (now - this.lastKeyTime < 100L) {
                return;
            }

            this.lastKeyTime = now;
            boolean acquired = false;
            if (this.inputEnabled) {
                synchronized (this) {
                    if (!this.keyBusy) {
                        this.keyBusy = true;
                        acquired = true;
                    }
                }

                if (acquired) {
                    this.handleKey(keyCode);
                    this.keyBusy = false;
                }
            }
        } catch (Exception e) {
        }
    }

    private synchronized void handleKey(int keyCode) {
        int action = 0;
        this.commandBar.markKeyState(keyCode, this.commands);

        try {
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        try {
            if (this.isDragging && action != UP && action != DOWN) {
                return;
            }

            if (this.midlet.pendingText != null && this.midlet.pendingText.length() > 0) {
                this.commandBar.handleKey(keyCode, this.commands);
                return;
            }

            if (this.itemIndexes.size() > 0) {
                int itemIndex = ((Integer) this.itemIndexes.elementAt(this.selectedItem)).intValue();
                switch (((Integer) this.itemTypes.elementAt(itemIndex)).intValue()) {
                    case 10: {
                        // digit keys type straight into the number picker
                        Object[] field = (Object[]) this.itemValues.elementAt(this.pickerIndex);
                        Object[] picker = (Object[]) field[3];
                        if (keyCode <= KEY_NUM9 && keyCode >= KEY_NUM0) {
                            int value;
                            if (this.replaceDigits) {
                                this.replaceDigits = false;
                                value = (keyCode - KEY_NUM0) * 100;
                            } else {
                                value = ((Integer) picker[1]).intValue() * 10 + (keyCode - KEY_NUM0) * 100;
                            }

                            if (this.checkMinValue(field, picker, value) != Integer.MIN_VALUE) {
                                if (this.checkMaxValue(field, picker, value) == Integer.MIN_VALUE) {
                                    value = ((Integer) picker[8]).intValue();
                                }

                                picker[1] = new Integer(value);
                                field[1] = String.valueOf(value);
                                this.refresh();
                            }

                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            this.commandBar.handleKey(keyCode, this.commands);
            if (this.screenState == 3 || this.screenState == 4 || this.commandBar.menuOpen || this.midlet.pendingText != null && this.midlet.pendingText.length() != 0) {
                return;
            }

            switch (action) {
                case UP:
                    this.downHeld = false;
                    this.upHeld = true;
                    if (this.iconGridShown) {
                        this.moveSelection(action);
                        this.ensureSelectedVisible();
                    } else {
                        this.upHeld = true;
                        this.downHeld = false;
                        if (this.isDragging) {
                            this.thumbOffset = this.thumbOffset / this.thumbHeight * this.thumbHeight;
                            this.scrollY = -1 * (this.thumbOffset / this.thumbHeight) * this.scrollStep;
                            this.isDragging = false;
                            this.refresh();
                            return;
                        }

                        if (this.scrollY < 0) {
                            if (this.isPrevItemClipped()) {
                                if (!this.isDragging) {
                                    if (this.pendingScroll > 0) {
                                        this.scrollY += this.pendingScroll;
                                        this.pendingScroll = 0;
                                        if (this.scrollY > 0) {
                                            this.scrollY = 0;
                                        }
                                    } else {
                                        this.scrollY += this.scrollStep;
                                        if (this.scrollY > 0) {
                                            this.scrollY = 0;
                                        }
                                    }
                                }

                                if (this.selectedItem > 0 && this.isPrevItemVisible()) {
                                    --this.selectedItem;
                                    this.updateNumberMode();
                                }
                            } else if (this.selectedItem != 0) {
                                --this.selectedItem;
                                this.updateNumberMode();
                            }
                        } else if (this.selectedItem != 0) {
                            --this.selectedItem;
                            this.updateNumberMode();
                        }
                    }

                    this.screenState = 2;
                    this.refresh();
                    return;
                case LEFT:
                    if (this.iconGridShown) {
                        this.moveSelection(action);
                        this.ensureSelectedVisible();
                        this.refresh();
                    }

                    if (this.hasNumberPicker && this.isPickerVisible()) {
                        Object[] field = (Object[]) this.itemValues.elementAt(this.pickerIndex);
                        this.decreaseValue(field, (Object[]) field[3]);
                    }

                    return;
                case RIGHT:
                    if (this.iconGridShown) {
                        this.moveSelection(action);
                        this.ensureSelectedVisible();
                        this.refresh();
                        return;
                    }

                    if (this.hasNumberPicker && this.isPickerVisible()) {
                        Object[] field = (Object[]) this.itemValues.elementAt(this.pickerIndex);
                        this.increaseValue(field, (Object[]) field[3]);
                    }

                    return;
                case DOWN:
                    this.downHeld = true;
                    this.upHeld = false;
                    if (this.iconGridShown) {
                        this.moveSelection(action);
                        this.ensureSelectedVisible();
                    } else {
                        if (this.isDragging) {
                            this.thumbOffset = (this.thumbOffset / this.thumbHeight + 1) * this.thumbHeight;
                            if (this.thumbOffset > this.viewHeight - this.arrowHeight) {
                                this.thumbOffset = this.viewHeight - this.arrowHeight;
                            }

                            this.scrollY = -1 * (this.thumbOffset / this.thumbHeight) * this.scrollStep;
                            this.isDragging = false;
                            this.refresh();
                            return;
                        }

                        if (this.canScroll) {
                            this.moveDown();
                        } else if (this.selectedItem < this.itemCount - 1) {
                            ++this.selectedItem;
                            this.updateNumberMode();
                        }
                    }

                    this.screenState = 2;
                    this.refresh();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    private void moveSelection(int action) {
        switch (action) {
            case UP: {
                // nearest item in the same column of an upper row
                int column = this.itemColumns[this.selectedItem];
                int candidate = this.selectedItem;

                while (candidate > 0) {
                    --candidate;
                    if (column != this.itemColumns[candidate] && (candidate <= 0 || this.itemRows[this.selectedItem] <= this.itemRows[candidate] || this.itemRows[candidate - 1] >= this.itemRows[candidate] || this.itemColumns[candidate] >= column)) {
                        continue;
                    }

                    this.selectedItem = candidate;
                    if (this.itemRows[0] == this.itemRows[this.selectedItem]) {
                        this.scrollY = 0;
                    }

                    if (this.cursorY == this.viewHeight) {
                        int step = this.scrollStep + this.viewHeight % this.scrollStep;
                        if (-step < this.scrollY) {
                            this.scrollY = 0;
                            break;
                        }

                        this.scrollY += step;
                    }
                    break;
                }
                break;
            }
            case LEFT:
                if (this.selectedItem > 0) {
                    --this.selectedItem;
                }
                break;
            case RIGHT:
                if (this.selectedItem < this.menuItems.length - 1) {
                    ++this.selectedItem;
                }
                break;
            case DOWN: {
                // nearest item in the same column of a lower row
                int column = this.itemColumns[this.selectedItem];
                int candidate = this.selectedItem;

                while (candidate < this.menuItems.length - 1) {
                    ++candidate;
                    if (column != this.itemColumns[candidate] && (candidate >= this.itemRows.length - 1 || this.itemRows[this.selectedItem] >= this.itemRows[candidate] || this.itemRows[candidate + 1] >= this.itemRows[candidate] || this.itemColumns[candidate] >= column) && candidate != this.menuItems.length - 1) {
                        continue;
                    }

                    this.selectedItem = candidate;
                    if (this.itemRows[0] == this.itemRows[this.selectedItem]) {
                        this.scrollY = 0;
                    }
                    break;
                }
                break;
            }
            default:
                break;
        }

        this.showItemCommands();
    }

    private void ensureSelectedVisible() {
        if (this.contentHeight - this.scrollY > this.viewHeight) {
            int bottom = this.menuItems[this.selectedItem].posY + this.menuItems[this.selectedItem].icon.getHeight() / 2 + selectionColors.length;
            int top = this.menuItems[this.selectedItem].posY - this.menuItems[this.selectedItem].icon.getHeight() / 2 - selectionColors.length;
            if (bottom > this.viewHeight) {
                if (this.itemRows[this.selectedItem] == this.itemRows[this.itemRows.length - 1]) {
                    this.scrollY -= bottom - this.viewHeight;
                } else {
                    this.scrollY -= this.scrollStep;
                }

                this.clampScroll();
            } else if (top < 0) {
                this.scrollY += -top;
                if (this.scrollY * -1 <= 5) {
                    this.scrollY = 0;
                }

                this.clampScroll();
            }
        }

    }

    public void showItemCommands() {
        if (this.midlet.menuItems == null) {
            return;
        }

        this.midlet.menuItems[this.selectedItem].addCommands(this.midlet);
        this.commandBar.dirty = true;
    }

    private void moveDown() {
        try {
            if (this.itemCount == 0 || this.itemCount > 0 && this.selectedItem == this.itemCount - 1) {
                if (!this.isDragging) {
                    if (this.contentHeight - this.scrollStep > this.viewHeight) {
                        this.scrollY -= this.scrollStep;
                    } else {
                        this.pendingScroll = this.contentHeight - this.viewHeight;
                        this.scrollY -= this.pendingScroll;
                    }
                }
            } else if (this.selectedItem < this.itemCount - 1 && this.isNextItemClipped()) {
                if (!this.isDragging) {
                    if (this.contentHeight - this.scrollStep > this.viewHeight) {
                        this.scrollY -= this.scrollStep;
                    } else {
                        this.pendingScroll = this.contentHeight - this.viewHeight;
                        this.scrollY -= this.pendingScroll;
                    }
                }

                if (this.isNextItemVisible()) {
                    ++this.selectedItem;
                    this.updateNumberMode();
                }
            } else {
                ++this.selectedItem;
                this.updateNumberMode();
            }
        } catch (Exception e) {
        }

    }

    private boolean isNextItemVisible() {
        return ((Integer) this.itemBounds.elementAt((this.selectedItem + 1) * 3 + 1)).intValue() + ((Integer) this.itemBounds.elementAt((this.selectedItem + 1) * 3 + 2)).intValue() - this.scrollStep < this.logoBandHeight + this.viewHeight;
    }

    private boolean isPrevItemVisible() {
        return ((Integer) this.itemBounds.elementAt((this.selectedItem - 1) * 3 + 1)).intValue() + this.scrollStep >= this.logoBandHeight;
    }

    private void updateNumberMode() {
        if (this.itemIndexes.size() > 0) {
            int itemIndex = ((Integer) this.itemIndexes.elementAt(this.selectedItem)).intValue();
            this.replaceDigits = ((Integer) this.itemTypes.elementAt(itemIndex)).intValue() == 10;
        }

    }

    private int checkMinValue(Object[] field, Object[] picker, int value) {
        int current = ((Integer) picker[1]).intValue();
        int minimum = ((Integer) picker[7]).intValue();
        int candidate;
        if (value == Integer.MIN_VALUE) {
            candidate = current - ((Integer) picker[6]).intValue();
        } else {
            candidate = value;
        }

        return candidate >= minimum ? candidate : Integer.MIN_VALUE;
    }

    private int checkMaxValue(Object[] field, Object[] picker, int value) {
        int current = ((Integer) picker[1]).intValue();
        int maximum = ((Integer) picker[8]).intValue();
        int stepped = current + ((Integer) picker[6]).intValue();
        int candidate;
        if (value == Integer.MIN_VALUE) {
            candidate = current + ((Integer) picker[6]).intValue();
        } else {
            candidate = value;
        }

        return candidate <= maximum ? candidate : Integer.MIN_VALUE;
    }

    private boolean isPickerVisible() {
        return this.pickerRow >= 0 && this.pickerRow < this.viewHeight;
    }

    private boolean isNextItemClipped() {
        return ((Integer) this.itemBounds.elementAt((this.selectedItem + 1) * 3 + 1)).intValue() - 1 + (((Integer) this.itemBounds.elementAt((this.selectedItem + 1) * 3 + 2)).intValue() - 1) >= this.viewHeight + this.logoBandHeight;
    }

    private boolean isPrevItemClipped() {
        int top = -1;
        if (this.selectedItem > 0) {
            top = ((Integer) this.itemBounds.elementAt((this.selectedItem - 1) * 3 + 1)).intValue() - 1;
        }

        return top < this.logoBandHeight;
    }

    public void loadState(byte[] data, boolean readCommands, boolean keepSaved, boolean repaint, boolean skipHeader, boolean ignored) {
        this.inputBuffer = new ByteArrayInputStream(data);
        this.inputReader = new DataInputStream(this.inputBuffer);
        this.nextShown = false;
        this.screenState = 0;

        try {
            if (skipHeader) {
                this.inputReader.readByte();
            }

            int packetType = Integer.parseInt(this.inputReader.readUTF());
            this.itemIndexes.removeAllElements();
            this.choiceModes.removeAllElements();
            this.hasNumberPicker = false;
            switch (packetType) {
                case 4:
                    // form that is edited on the text input screen
                    if (this.midlet.screenId != 34) {
                        this.midlet.inputScreen.returnScreenId = this.midlet.screenId;
                    } else {
                        this.midlet.inputScreen.returnScreenId = 0;
                    }

                    this.screenState = 6;
                    this.midlet.inputScreen.clearEntries();
                    this.midlet.currentScreen = this.midlet.inputScreen;
                    this.midlet.display.setCurrent(this.midlet.currentScreen);
                    repaint = false;
                case 0: {
                    this.itemValues.removeAllElements();
                    this.itemTypes.removeAllElements();
                    this.statusText = null;
                    this.elementCount = 0;
                    if (this.iconGridShown) {
                        this.selectedItem = this.rootSelection;
                        if (this.selectedItem == 0) {
                            this.scrollY = 0;
                        }
                    } else {
                        this.selectedItem = 0;
                    }

                    this.thumbHeight = 0;
                    this.thumbOffset = 0;
                    this.dragDelta = 0;
                    this.isDragging = false;
                    int position = 0;

                    while (true) {
                        int result = this.readItem(position);
                        if (result == 0) {
                            if (readCommands) {
                                int commandCount = Integer.parseInt(this.inputReader.readUTF());

                                for (int i = 0; i < commandCount; ++i) {
                                    String label = this.inputReader.readUTF();
                                    boolean isOk = this.inputReader.readUTF().equals("t");
                                    this.addCommand(new Command(label, isOk ? Command.OK : Command.EXIT, 1));
                                }
                            }

                            if (!keepSaved) {
                                this.saveState();
                            }

                            if (packetType == 4) {
                                this.midlet.inputScreen.start();
                            }
                            break;
                        }

                        if (result > 0) {
                            position += result;
                        }
                    }
                    break;
                }
                case 2:
                    this.readItem(Integer.parseInt(this.inputReader.readUTF()));
                    break;
                default:
                    break;
            }

            this.inputBuffer.close();
            this.inputReader.close();
        } catch (Exception e) {
        }

        this.screenReady = true;
        this.inputEnabled = true;
        if (repaint) {
            this.refresh();
        }

    }

    public void saveState() {
        int size = this.commands.size();
        if (size > 0) {
            this.savedCommands.removeAllElements();
        }

        for (int i = 0; i < size; ++i) {
            this.savedCommands.addElement(this.commands.elementAt(i));
        }

        this.savedElementCount = this.elementCount;
        this.savedItems.removeAllElements();
        this.savedTypes.removeAllElements();
        this.savedChoiceModes.removeAllElements();

        for (int i = 0; i < this.itemValues.size(); ++i) {
            this.savedItems.addElement(this.itemValues.elementAt(i));
            this.savedTypes.addElement(this.itemTypes.elementAt(i));
        }

        for (int i = 0; i < this.choiceModes.size(); ++i) {
            this.savedChoiceModes.addElement(this.choiceModes.elementAt(i));
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        long minInterval = 50L;
        long now = System.currentTimeMillis();
        if (now - this.lastCommandTime < minInterval) {
            return;
        }

        this.lastCommandTime = now;
        this.inputEnabled = false;

        try {
            if (this.iconGridShown) {
                if (command.getCommandType() == Command.OK && this.midlet.menuItems[this.selectedItem].handleCommand(this.midlet, command.getLabel())) {
                    return;
                }

                if (this.midlet.pendingText != null && this.midlet.pendingText.length() > 0) {
                    return;
                }
            }

            if (command == this.confirmCommand) {
                if (this.promptMode) {
                    this.promptMode = false;
                }

                this.midlet.canvas.showLoading(false);
                this.midlet.goToScreen(this.midlet.pendingScreen);
                this.restoreSavedScroll();
            }

            if (command != this.okCommand && command != this.nextCommand) {
                if (command == this.editCommand) {
                    if (this.iconGridShown) {
                        this.midlet.pendingText = null;
                        this.showItemCommands();
                    } else {
                        ((TextBox) ((Object[]) this.itemValues.elementAt(((Integer) this.itemIndexes.elementAt(this.selectedItem)).intValue()))[0]).setString(this.editText);
                        this.screenState = 1;
                        Display.getDisplay(this.midlet).setCurrent(this);
                        this.refresh();
                    }
                } else if (command == this.dismissCommand) {
                    if (this.midlet.pendingRefresh) {
                        this.midlet.pendingRefresh = false;
                        this.iconGridShown = true;
                        this.midlet.canvas.resetPosition();
                    }

                    if (this.promptMode) {
                        this.promptMode = false;
                        // No on the remove dialog (77): back on the grid, and the next remove asks again.
                        this.midlet.askBeforeRemove = true;
                        this.midlet.screenId = 32;
                    }

                    if (this.tryNextServer && !this.midlet.quitPending) {
                        this.tryNextServer = false;
                        this.midlet.loadNextServer();
                    } else if (this.quitOnBack) {
                        this.midlet.notifyDestroyed();
                    } else {
                        // return to the screen that was shown before the message
                        this.midlet.restoring = true;
                        this.removeAllCommands();
                        this.restoreSavedScroll();
                        this.cursorY = this.scrollY;
                        this.itemCount = this.savedItemCount;
                        this.selectedItem = this.savedSelectedItem;
                        if (this.iconGridShown && this.itemColumns[0] == this.itemColumns[this.selectedItem]) {
                            this.scrollY = 0;
                        }

                        this.hasNumberPicker = this.savedHasNumberPicker;

                        for (int i = 0; i < this.savedCommands.size(); ++i) {
                            this.addCommand((Command) this.savedCommands.elementAt(i));
                        }

                        this.elementCount = this.savedElementCount;
                        this.itemValues.removeAllElements();
                        this.itemTypes.removeAllElements();

                        for (int i = 0; i < this.savedItems.size(); ++i) {
                            this.itemValues.addElement(this.savedItems.elementAt(i));
                            this.itemTypes.addElement(this.savedTypes.elementAt(i));
                        }

                        for (int i = 0; i < this.savedChoiceModes.size(); ++i) {
                            this.choiceModes.addElement(this.savedChoiceModes.elementAt(i));
                        }

                        this.screenState = 2;
                        this.screenReady = true;
                        this.refresh();
                    }

                    if (this.iconGridShown) {
                        this.restoreSavedScroll();
                        this.showItemCommands();
                    }

                    if (this.returnScreen != null) {
                        Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
                    }
                } else if (command == this.exitCommand) {
                    if (this.iconGridShown) {
                        this.iconGridShown = false;
                        this.savedSelectedItem = 0;
                        this.menuItems = null;
                    }

                    this.statusText = null;
                    this.commandListener.commandAction(command, this);
                }
            } else {
                this.sendSelection();
            }
        } catch (Exception e) {
            this.screenState = 2;
            Display.getDisplay(this.midlet).setCurrent(this);
        }

        this.inputEnabled = true;
    }

    public void confirmEdit() {
        MenuItem entry = (MenuItem) this.midlet.inputScreen.entries.elementAt(0);
        entry.field[1] = entry.value;
        if (entry.field[3] instanceof Object[]) {
            // number picker: keep the typed amount inside its limits
            Object[] picker = (Object[]) entry.field[3];
            int value = TAP.parseCents(entry.value);
            if (this.checkMinValue(entry.field, picker, value) != Integer.MIN_VALUE) {
                if (this.checkMaxValue(entry.field, picker, value) == Integer.MIN_VALUE) {
                    value = ((Integer) picker[8]).intValue();
                }
            } else {
                value = ((Integer) picker[7]).intValue();
            }

            picker[1] = new Integer(value);
            entry.field[1] = String.valueOf(value);
        }

        this.restoreScroll();
        if (this.selectedItem + 1 < this.itemCount) {
            ++this.selectedItem;
            this.scrollToSelected();
        }

        this.screenState = 2;
        this.midlet.currentScreen = this;
        this.midlet.display.setCurrent(this);
        this.refresh();
    }

    public void sendForm() {
        try {
            int size = this.midlet.inputScreen.entries.size();
            this.outputBuffer = new ByteArrayOutputStream();
            this.outputWriter = new DataOutputStream(this.outputBuffer);
            this.outputWriter.writeUTF("9");
            this.outputWriter.writeUTF("0");
            this.outputWriter.writeUTF(String.valueOf(size));
            this.outputWriter.writeUTF("0");

            for (int i = 0; i < size; ++i) {
                MenuItem entry = (MenuItem) this.midlet.inputScreen.entries.elementAt(i);
                switch (entry.inputType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        this.outputWriter.writeUTF(entry.value);
                        break;
                    case 5: {
                        String[] parts = RequestSender.split(entry.value, '^', -1);
                        this.outputWriter.writeUTF(parts[parts.length - 1]);
                        break;
                    }
                    default:
                        break;
                }
            }

            this.midlet.display.setCurrent(this);
            this.midlet.canvas.refresh();
            this.midlet.currentScreen = this;
            this.sendBytes(this.outputBuffer.toByteArray());
        } catch (Exception e) {
        }

    }

    public void sendSelection() {
        try {
            int current = this.selectedItem;
            int skipped = 0;
            if (this.groupCount > 0) {
                // the selection is an option of a choice group: toggle it
                for (int group = 0; group < this.groupCount; ++group) {
                    int start = ((Integer) this.groupStarts.elementAt(group)).intValue();
                    int end = ((Integer) this.groupEnds.elementAt(group)).intValue();
                    if (this.selectedItem > end) {
                        skipped += end - start;
                    } else if (this.selectedItem >= start) {
                        int option = this.selectedItem - start;
                        int flatIndex;
                        if (skipped != 0) {
                            flatIndex = current - (skipped - option);
                        } else {
                            flatIndex = current - option;
                        }

                        int itemIndex = ((Integer) this.itemIndexes.elementAt(this.selectedItem)).intValue();
                        int mode = ((Integer) this.choiceModes.elementAt(group)).intValue();
                        ChoiceGroup choices = (ChoiceGroup) this.itemValues.elementAt(itemIndex);
                        if (mode == Choice.EXCLUSIVE) {
                            choices.setSelectedIndex(option, true);
                            choices.setLabel(String.valueOf(option));
                            if (end < this.itemCount - 1) {
                                this.selectedItem = end + 1;
                                this.scrollToSelected();
                            }
                        } else if (choices.isSelected(option)) {
                            choices.setSelectedIndex(option, false);
                        } else {
                            choices.setSelectedIndex(option, true);
                        }

                        this.screenState = 2;
                        this.refresh();
                        return;
                    }
                }
            }

            int itemIndex = 0;
            String choiceId = "0";
            if (this.itemIndexes.size() > 0) {
                itemIndex = ((Integer) this.itemIndexes.elementAt(current)).intValue();
                int type = ((Integer) this.itemTypes.elementAt(itemIndex)).intValue();
                switch (type) {
                    case 0:
                    case 10: {
                        // open the text input screen for this field
                        String blocked = "";
                        Object[] field = (Object[]) this.itemValues.elementAt(itemIndex);
                        int mode = ((Integer) field[2]).intValue();
                        int inputType;
                        switch (mode) {
                            case TextField.EMAILADDR:
                                inputType = 7;
                                blocked = " ,\n";
                                break;
                            case TextField.NUMERIC:
                            case TextField.PHONENUMBER:
                                inputType = 2;
                                break;
                            case TextField.URL:
                                blocked = "\n";
                            default:
                                inputType = 1;
                                break;
                            case TextField.DECIMAL:
                                inputType = 8;
                                break;
                            case TextField.PASSWORD:
                                inputType = 3;
                                blocked = "\n";
                                break;
                        }

                        String value = (String) field[1];
                        this.saveScroll();
                        MenuItem entry;
                        if (type == 10) {
                            entry = new MenuItem((String) field[0], String.valueOf(Integer.parseInt(value)), 8, 1, 7, false, blocked.toCharArray());
                        } else {
                            entry = new MenuItem((String) field[0], value, inputType, 1, ((Integer) field[3]).intValue(), false, blocked.toCharArray());
                        }

                        entry.field = field;
                        this.midlet.inputScreen.editEntry(entry);
                        return;
                    }
                    case 17:
                    case 18: {
                        String raw = (String) this.itemValues.elementAt(itemIndex);
                        choiceId = raw.substring(0, raw.indexOf(","));
                        break;
                    }
                    case 20:
                    case 21: {
                        String raw = (String) ((Object[]) this.itemValues.elementAt(itemIndex))[1];
                        choiceId = raw.substring(0, raw.indexOf(","));
                        break;
                    }
                    default:
                        break;
                }
            }

            int choiceSlot = 0;
            this.inputEnabled = false;
            this.outputBuffer = new ByteArrayOutputStream();
            this.outputWriter = new DataOutputStream(this.outputBuffer);
            this.outputWriter.writeUTF("9");
            this.outputWriter.writeUTF(String.valueOf(current));
            this.outputWriter.writeUTF(String.valueOf(this.elementCount));
            this.outputWriter.writeUTF(choiceId);
            if (this.elementCount != 0) {
                int position = 0;

                for (int i = 0; i < this.itemTypes.size(); ++i) {
                    switch (((Integer) this.itemTypes.elementAt(i)).intValue()) {
                        case 0: {
                            Object[] field = (Object[]) this.itemValues.elementAt(i);
                            boolean required = ((Boolean) field[4]).booleanValue();
                            int selectedType = ((Integer) this.itemTypes.elementAt(itemIndex)).intValue();
                            String value = (String) field[1];
                            String label = (String) field[0];
                            if (required && selectedType != 14 && selectedType != 18 && selectedType != 21 && (value == null || value.equals(""))) {
                                // a required field is empty
                                this.selectedItem = position;
                                this.scrollToSelected();
                                this.closeStreams();
                                this.midlet.message = TAP.formatString(75, new String[]{label});
                                this.showMessage(TAP.stringTable[30], false, false, false, this.returnScreen);
                                return;
                            }

                            this.outputWriter.writeUTF((String) field[0]);
                            if (value == null) {
                                this.outputWriter.writeUTF("");
                            } else {
                                this.outputWriter.writeUTF(value);
                            }

                            ++position;
                            break;
                        }
                        case 11: {
                            ChoiceGroup choices = (ChoiceGroup) this.itemValues.elementAt(i);
                            if (Integer.parseInt(choices.getLabel()) == choices.size()) {
                                this.selectedItem = position;
                                this.scrollToSelected();
                                this.closeStreams();
                                this.midlet.message = TAP.stringTable[77];
                                this.showMessage(TAP.stringTable[30], false, false, false, this.returnScreen);
                                return;
                            }
                        }
                        case 2: {
                            ChoiceGroup choices = (ChoiceGroup) this.itemValues.elementAt(i);
                            int mode = ((Integer) this.choiceModes.elementAt(choiceSlot)).intValue();
                            switch (mode) {
                                case Choice.EXCLUSIVE:
                                    for (int option = 0; option < choices.size(); ++option) {
                                        if (choices.isSelected(option)) {
                                            this.outputWriter.writeUTF(String.valueOf(option));
                                            break;
                                        }
                                    }
                                    break;
                                case Choice.MULTIPLE:
                                    for (int option = 0; option < choices.size(); ++option) {
                                        this.outputWriter.writeUTF(String.valueOf(choices.isSelected(option)));
                                    }
                                    break;
                                default:
                                    break;
                            }

                            position += choices.size();
                            ++choiceSlot;
                            break;
                        }
                        case 10: {
                            String value = (String) ((Object[]) this.itemValues.elementAt(i))[1];
                            this.outputWriter.writeUTF(value);
                            ++position;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            this.sendBytes(this.outputBuffer.toByteArray());
        } catch (Exception e) {
        }

    }

    public String getItemText(int position) {
        int itemIndex = ((Integer) this.itemIndexes.elementAt(position)).intValue();
        int type = ((Integer) this.itemTypes.elementAt(itemIndex)).intValue();
        String text = "";
        switch (type) {
            case 5:
            case 14:
            case 17:
            case 18:
                text = (String) this.itemValues.elementAt(itemIndex);
                break;
            case 7:
            case 8:
                text = (String) ((Object[]) this.itemValues.elementAt(itemIndex))[1];
                break;
            default:
                break;
        }

        return text;
    }

    private void scrollToSelected() {
        int top = ((Integer) this.itemBounds.elementAt(this.selectedItem * 3 + 1)).intValue() - 1;
        int height = ((Integer) this.itemBounds.elementAt(this.selectedItem * 3 + 2)).intValue() - 1;
        int steps = 0;
        if (top + height > this.viewHeight + this.logoBandHeight) {
            int bottom = top + height;

            do {
                bottom -= this.scrollStep;
                ++steps;
            } while (bottom > this.viewHeight + this.logoBandHeight);

            this.scrollY -= steps * this.scrollStep;
            this.clampScroll();
        } else if (top < this.logoBandHeight) {
            int position = top - height;

            do {
                position += this.scrollStep;
                ++steps;
            } while (position < this.logoBandHeight);

            this.scrollY += steps * this.scrollStep;
            this.clampScroll();
        }

        this.updateNumberMode();
    }

    public int drawDigits(Graphics g, int x, int y, boolean measureOnly, Image font, int[] widths, int spacing, String text) {
        int width = 0;
        int offset = 0;
        int glyphWidth = 0;
        if (text.length() > 0 && font != null) {
            int[] offsets = new int[widths.length];
            int sum = 0;

            for (int i = 1; i < widths.length; ++i) {
                sum += widths[i - 1];
                offsets[i] = sum;
            }

            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    int digit = Integer.parseInt(String.valueOf(ch));
                    glyphWidth = widths[digit];
                    offset = offsets[digit];
                } else if (ch == 'x' || ch == 'X') {
                    glyphWidth = widths[widths.length - 1];
                    offset = offsets[offsets.length - 1];
                }

                if (!measureOnly) {
                    drawImageAligned(g, font, x + width, y, offset, 0, glyphWidth, font.getHeight(), false, Graphics.TOP | Graphics.LEFT);
                }

                width += glyphWidth + spacing;
            }

            width -= spacing;
        }

        return width;
    }

    /**
     * Draws an amount right-aligned at x, with two decimal places when withDecimals is set.
     * Returns the drawn width.
     */
    public int drawNumberField(Graphics g, int value, int fontKind, int x, int y, boolean measureOnly, boolean withDecimals, boolean withSymbol, Image digits, Image symbols, int symbolFrame, boolean skipLeadingZero, int spacing, int[] widths, int anchor, boolean uniform, boolean withPoint) {
        if (value < 0) {
            return 0;
        }

        int[] offsets = new int[0];
        if (uniform) {
            int glyphCount = withPoint ? 11 : 10;
            int glyphWidth = digits.getWidth() / glyphCount;
            offsets = new int[glyphCount];
            widths = new int[glyphCount];
            int sum = 0;
            offsets[0] = 0;

            for (int i = 1; i < glyphCount; ++i) {
                widths[i - 1] = glyphWidth;
                sum += widths[i - 1];
                offsets[i] = sum;
            }

            widths[widths.length - 1] = glyphWidth;
        } else if (widths == null) {
            switch (fontKind) {
                case 3:
                    offsets = this.digitOffsets;
                    widths = this.digitWidths;
                    break;
                case 4:
                    offsets = this.smallDigitOffsets;
                    widths = this.smallDigitWidths;
                    break;
                case 5:
                    offsets = this.tallOffsets;
                    widths = this.tallWidths;
                    break;
                default:
                    break;
            }
        } else {
            offsets = new int[widths.length];
            int sum = 0;

            for (int i = 1; i < widths.length; ++i) {
                sum += widths[i - 1];
                offsets[i] = sum;
            }
        }

        int cursor = 0;
        int remaining = value;
        int offset = 0;
        int width = 0;
        int digitCount = 0;
        int symbolWidth = 0;
        if (withSymbol && symbols != null) {
            symbolWidth = symbols.getWidth() / 3;
        }

        if (digits != null) {
            if (!measureOnly) {
                cursor = this.drawNumberField(g, value, fontKind, x, y, true, withDecimals, withSymbol, digits, symbols, symbolFrame, skipLeadingZero, spacing, widths, anchor, uniform, withPoint);
            }

            while (remaining != 0) {
                int digit = remaining % 10;
                remaining /= 10;
                if (withDecimals && digitCount == 2) {
                    int pointWidth;
                    if (withPoint) {
                        offset = offsets[10];
                        pointWidth = widths[10];
                    } else {
                        pointWidth = widths[1];
                    }

                    cursor -= pointWidth + spacing;
                    if (!measureOnly && withPoint) {
                        drawImageAligned(g, digits, x + cursor, y, offset, 0, pointWidth, digits.getHeight(), false, anchor);
                    }

                    width += pointWidth + spacing;
                }

                offset = offsets[digit];
                int digitWidth = widths[digit];
                cursor -= digitWidth + spacing;
                if (!measureOnly) {
                    drawImageAligned(g, digits, x + cursor, y, offset, 0, digitWidth, digits.getHeight(), false, anchor);
                }

                width += digitWidth + spacing;
                ++digitCount;
            }

            if (digitCount <= 2 && withDecimals) {
                // pad small amounts with leading zeros, e.g. 5 -> 0.05
                if (digitCount == 0) {
                    offset = offsets[0];
                    int zeroWidth = widths[0];
                    int zeroPosition = cursor - (zeroWidth + spacing);
                    if (!skipLeadingZero && digits != null) {
                        if (!measureOnly) {
                            drawImageAligned(g, digits, x + zeroPosition, y, offset, 0, zeroWidth, digits.getHeight(), false, anchor);
                        }

                        zeroPosition = zeroPosition - spacing - zeroWidth;
                    }

                    if (!measureOnly && digits != null) {
                        drawImageAligned(g, digits, x + zeroPosition, y, offset, 0, zeroWidth, digits.getHeight(), false, anchor);
                    }

                    width += 2 * (zeroWidth + spacing);
                    cursor = zeroPosition - spacing;
                }

                if (digitCount == 1 && !skipLeadingZero) {
                    offset = offsets[0];
                    int zeroWidth = widths[0];
                    cursor -= zeroWidth + spacing;
                    if (!measureOnly) {
                        drawImageAligned(g, digits, x + cursor, y, offset, 0, zeroWidth, digits.getHeight(), false, anchor);
                    }

                    width += zeroWidth + spacing;
                }

                int pointWidth;
                if (withPoint) {
                    offset = offsets[10];
                    pointWidth = widths[10];
                } else {
                    pointWidth = widths[1];
                }

                int pointPosition = cursor - (pointWidth + spacing);
                if (!measureOnly && withPoint) {
                    drawImageAligned(g, digits, x + pointPosition, y, offset, 0, pointWidth, digits.getHeight(), false, anchor);
                }

                int widthWithPoint = width + (pointWidth + spacing);
                int zeroOffset = offsets[0];
                int leadWidth = widths[0];
                int leadPosition = pointPosition - (leadWidth + spacing);
                if (!measureOnly) {
                    drawImageAligned(g, digits, x + leadPosition, y, zeroOffset, 0, leadWidth, digits.getHeight(), false, anchor);
                }

                width = widthWithPoint + (leadWidth + spacing);
            }

            if (withSymbol && symbols != null) {
                width += symbolWidth + spacing;
                if (!measureOnly) {
                    if (symbolFrame == 4) {
                        drawImageAligned(g, symbols, x, y, 0, 0, symbolWidth, symbols.getHeight(), true, anchor);
                    } else {
                        drawImageAligned(g, symbols, x, y, symbolFrame, 0, symbolWidth, symbols.getHeight(), true, anchor);
                    }
                }
            }
        }

        return width;
    }

    public static void drawRgbStrip(Graphics g, int x, int y, int width, int height, boolean processAlpha, int[] pixels) {
        for (int row = 0; row < height; ++row) {
            g.drawRGB(pixels, 0, width, x, y, width, 1, processAlpha);
            ++y;
        }

    }

    public static int wrapText(Graphics g, String text, Vector lines, int maxWidth, int spacing, Image font, int[] widths) {
        int fullWidth = drawGlyphText(g, text, 0, 0, true, menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT);
        int wordWidth = 0;
        int wordStart = 0;
        StringBuffer line = new StringBuffer();
        String word = "";
        if (fullWidth > maxWidth) {
            for (int i = 0; i < text.length(); ++i) {
                if ((text.charAt(i) == ' ' || text.charAt(i) == '\n') && i != text.length() - 1) {
                    word = text.substring(wordStart, i);
                    wordWidth = drawGlyphText(g, word, 0, 0, true, font != null ? font : menuFontImage, spacing, widths, Graphics.TOP | Graphics.LEFT);
                    if (wordWidth > maxWidth) {
                        maxWidth = wordWidth;
                    }

                    if (drawGlyphText(g, line.toString(), 0, 0, true, font != null ? font : menuFontImage, spacing, widths, Graphics.TOP | Graphics.LEFT) + wordWidth > maxWidth) {
                        lines.addElement(line.toString().trim());
                        line.delete(0, line.length());
                    }

                    line.append(word);
                    wordStart = i;
                }

                if (text.charAt(i) == '\n' && i != text.length() - 1) {
                    lines.addElement(line.toString().trim());
                    line.delete(0, line.length());
                    if (i < text.length() - 1 && (text.charAt(i) == '\r' || text.charAt(i) == '\n')) {
                        ++i;
                    }

                    wordStart = i;
                }
            }

            if (wordStart < text.length()) {
                word = text.substring(wordStart, text.length());
                wordWidth = drawGlyphText(g, word, 0, 0, true, font != null ? font : menuFontImage, spacing, widths, Graphics.TOP | Graphics.LEFT);
            }

            if (line.length() > 0) {
                int lineWidth = drawGlyphText(g, line.toString(), 0, 0, true, font != null ? font : menuFontImage, spacing, widths, Graphics.TOP | Graphics.LEFT);
                if (line.toString().charAt(0) == ' ') {
                    line.deleteCharAt(0);
                }

                if (lineWidth + wordWidth >= maxWidth && wordWidth > 1) {
                    lines.addElement(line.toString());
                    if (word.charAt(0) == ' ') {
                        lines.addElement(word.substring(1));
                    } else {
                        lines.addElement(word);
                    }
                } else {
                    lines.addElement(line.toString() + word);
                }
            } else if (wordWidth > 1) {
                if (word.charAt(0) == ' ') {
                    lines.addElement(word.substring(1));
                } else {
                    lines.addElement(word);
                }
            }

            return maxWidth;
        }

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                String part = text.substring(wordStart, i);
                line.append(part);
                wordStart = i + 1;
                lines.addElement(part);
            }
        }

        if (lines.size() == 0) {
            lines.addElement(text);
        } else {
            lines.addElement(text.substring(wordStart));
        }

        return maxWidth;
    }

    public static void drawBorder(Graphics g, int x, int y, int width, int height, int[] colors, boolean innerFromLast, boolean useFillColor, int fillColor) {
        if (colors != null && colors.length > 0) {
            int previousColor = g.getColor();
            int thickness;
            if (innerFromLast) {
                thickness = colors.length - 1;
            } else {
                thickness = colors.length;
            }

            if (fillColor != -1 && useFillColor) {
                g.setColor(fillColor);
            } else if (innerFromLast) {
                g.setColor(colors[thickness]);
            } else {
                g.setColor(colors[0]);
            }

            g.fillRect(x + thickness, y + thickness, width - 2 * thickness, height - 2 * thickness);

            for (int i = 0; i < (thickness == 0 && colors.length > 0 ? 1 : thickness); ++i) {
                // the outermost ring has cut corners
                int corner;
                if (i == 0) {
                    corner = 1;
                } else {
                    corner = 0;
                }

                g.setColor(colors[i]);
                g.drawLine(x + i + corner, y + i, x + width - i - 1 - corner, y + i);
                g.drawLine(x + i + corner, y + height - i - 1, x + width - i - 1 - corner, y + height - i - 1);
                g.drawLine(x + i, y + i + corner, x + i, y + height - i - corner);
                g.drawLine(x + width - i - 1, y + i + corner, x + width - i - 1, y + height - i - corner);
            }

            g.setColor(previousColor);
        }
    }

    /**
     * Draws text in a framed box; '_' in the text starts a new paragraph.
     * Returns the y below the last line.
     */
    public static int drawDialog(Graphics g, String text, int minWidth, int minHeight, int spacing, int left, int top, int areaWidth, int areaHeight, int extraHeight, boolean innerFromLast, boolean centerVertically, int[] frameColors, int fillColor, boolean shade, int[] shadePixels, Image font) {
        Vector lines = new Vector();
        int border = frameColors != null ? frameColors.length : 0;
        int maxTextWidth = areaWidth - 2 * (border + 0);
        int maxTextHeight = areaHeight - 2 * (border + 0);
        int textWidth = minWidth;
        int textY = 0;
        int textHeight = extraHeight;
        if (shade) {
            drawRgbStrip(g, 0, 0, areaWidth, areaHeight, true, shadePixels);
        }

        if (text != null) {
            String[] paragraphs = RequestSender.split(text, '_', -1);
            if (textWidth > maxTextWidth || textWidth <= 0) {
                textWidth = maxTextWidth;
            }

            if (minHeight > areaHeight) {
                textWidth = maxTextHeight;
            }

            for (int i = 0; i < paragraphs.length; ++i) {
                int width = Math.max(textWidth, drawGlyphText(g, paragraphs[i], 0, 0, true, font != null ? font : font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT));
                if (width > maxTextWidth) {
                    width = maxTextWidth;
                }

                textWidth = wrapText(g, paragraphs[i], lines, width, spacing, null, null);
            }

            int linesHeight;
            if (lines.size() > 1) {
                linesHeight = textHeight + lines.size() * ((font != null ? font : menuFontImage).getHeight() + 1);

                for (int i = 0; i < lines.size(); ++i) {
                    textWidth = Math.max(textWidth, drawGlyphText(g, lines.elementAt(i).toString(), 0, 0, true, font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT));
                }
            } else {
                linesHeight = textHeight + ((font != null ? font : menuFontImage).getHeight() + 1);
            }

            int boxWidth = textWidth + 2 * (border + 0);
            --linesHeight;
            int boxHeight = linesHeight + 2 * (border + 0);
            int centerX = left >= 0 ? left + boxWidth / 2 : areaWidth / 2;
            textY = top >= 0 ? top + border + 0 : areaHeight / 2 - (boxHeight > minHeight ? boxHeight : minHeight) / 2 + border + 0;
            drawBorder(g, centerX - boxWidth / 2, textY - border - 0, boxWidth, boxHeight > minHeight ? boxHeight : minHeight, frameColors, innerFromLast, true, fillColor);
            if (centerVertically) {
                int innerHeight = (boxHeight > minHeight ? boxHeight : minHeight) - 2 * (border + 0);
                int blockHeight = (lines.size() > 0 ? lines.size() : 1) * ((font != null ? font : menuFontImage).getHeight() + 1) - 1;
                textY = textY + innerHeight / 2 - blockHeight / 2;
            }

            if (lines.size() > 0) {
                for (int i = 0; i < lines.size(); ++i) {
                    int width = drawGlyphText(g, lines.elementAt(i).toString(), 0, 0, true, font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT);
                    drawGlyphText(g, lines.elementAt(i).toString(), centerX - width / 2, textY, false, font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT);
                    textY += (font != null ? font : menuFontImage).getHeight() + 1;
                }
            } else {
                drawGlyphText(g, text, centerX - drawGlyphText(g, text, 0, 0, true, font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT) / 2, textY, false, font != null ? font : menuFontImage, spacing, null, Graphics.TOP | Graphics.LEFT);
                textY += (font != null ? font : menuFontImage).getHeight() + 1;
            }
        }

        return textY;
    }

    /**
     * Draws text with a bitmap font strip starting at '!'; returns the width.
     * With measureOnly set nothing is drawn.
     */
    public static int drawGlyphText(Graphics g, String text, int x, int y, boolean measureOnly, Image font, int spacing, int[] widths, int anchor) {
        int width = 0;
        int height = font.getHeight();
        int[] offsets = new int[0];
        boolean customWidths = false;

        try {
            int firstChar = 33;
            int offset = 0;
            if (widths != null && widths.length > 0) {
                customWidths = true;
                offsets = new int[widths.length];
                int sum = 0;

                for (int i = 1; i < widths.length; ++i) {
                    sum += widths[i - 1];
                    offsets[i] = sum;
                }
            }

            for (int i = 0; i < text.length(); ++i) {
                int top = 0;
                int drawY = y;
                char ch = text.charAt(i);
                if (font != null) {
                    int glyphWidth;
                    switch (ch) {
                        case ' ':
                            glyphWidth = 4;
                            break;
                        case '\u0080':
                        case '\u20ac':
                            if (customWidths) {
                                offset = offsets[offsets.length - 2];
                                glyphWidth = widths[widths.length - 2];
                                break;
                            }

                            offset = charOffsets[charOffsets.length - 2];
                            glyphWidth = charAdvances[charAdvances.length - 2];
                            break;
                        case '\u0099':
                        case '\u2122':
                            if (customWidths) {
                                offset = offsets[offsets.length - 1];
                                glyphWidth = widths[widths.length - 1];
                                break;
                            }

                            offset = charOffsets[charOffsets.length - 1];
                            glyphWidth = charAdvances[charAdvances.length - 1];
                            break;
                        case '\u00a3':
                            if (customWidths) {
                                offset = offsets[offsets.length - 3];
                                glyphWidth = widths[widths.length - 3];
                                break;
                            }

                            offset = charOffsets[charOffsets.length - 3];
                            glyphWidth = charAdvances[charAdvances.length - 3];
                            break;
                        case '\u2013':
                            if (customWidths) {
                                offset = offsets[45 - firstChar];
                                glyphWidth = widths[45 - firstChar];
                                break;
                            }

                            offset = charOffsets[45 - firstChar];
                            glyphWidth = charAdvances[45 - firstChar];
                            break;
                        case '\u2019':
                            if (customWidths) {
                                offset = offsets[39 - firstChar];
                                glyphWidth = widths[39 - firstChar];
                                break;
                            }

                            offset = charOffsets[39 - firstChar];
                            glyphWidth = charAdvances[39 - firstChar];
                            break;
                        case '\u2026':
                            if (customWidths) {
                                offset = offsets[46 - firstChar];
                                glyphWidth = widths[46 - firstChar];
                                break;
                            }

                            offset = charOffsets[46 - firstChar];
                            glyphWidth = charAdvances[46 - firstChar];
                            break;
                        default: {
                            int glyph = ch - firstChar;
                            if (customWidths) {
                                if (glyph < widths.length && glyph >= 0) {
                                    offset = offsets[glyph];
                                    glyphWidth = widths[glyph];
                                    break;
                                }

                                continue;
                            }

                            if (glyph < charAdvances.length && glyph >= 0) {
                                offset = charOffsets[glyph];
                                glyphWidth = charAdvances[glyph];
                                break;
                            }

                            continue;
                        }
                    }

                    if (!measureOnly && ch != ' ') {
                        drawImageAligned(g, font, x + width, drawY, offset, top, glyphWidth, height, false, anchor);
                    }

                    width += glyphWidth + spacing;
                }
            }
        } catch (Exception e) {
        }

        return width;
    }

    public int drawNumberText(Graphics g, String text, int letterStyle, int digitStyle, int x, int y, boolean measureOnly, int amount, int anchor, Image lowerFont, Image upperFont, Image digitFont, Image symbols, int symbolFrame, int spacing) {
        int width = 0;
        int baseline = Math.max(lowerFont != null ? lowerFont.getHeight() : 0, upperFont != null ? upperFont.getHeight() : 0);

        try {
            int glyphHeight = upperFont != null ? upperFont.getHeight() : lowerFont.getHeight();
            int offset = 0;
            int glyphWidth = 0;

            for (int i = 0; i < text.length(); ++i) {
                int height = glyphHeight;
                int top = 0;
                char ch = text.charAt(i);
                if (lowerFont != null) {
                    if (ch == ' ') {
                        width += 4;
                        continue;
                    }

                    if (ch == ':') {
                        switch (letterStyle) {
                            case 1:
                                offset = 226;
                                glyphWidth = 2;
                                break;
                            case 2:
                                offset = 397;
                                glyphWidth = 8;
                                break;
                            case 3:
                                offset = this.capitalOffsets[this.capitalOffsets.length - 3];
                                glyphWidth = this.capitalWidths[this.capitalWidths.length - 3];
                                break;
                            default:
                                break;
                        }
                    } else if (ch == '!') {
                        switch (letterStyle) {
                            case 1:
                                offset = 228;
                                glyphWidth = 2;
                                break;
                            case 2:
                                offset = 405;
                                glyphWidth = 10;
                                break;
                            case 3:
                                offset = this.capitalOffsets[this.capitalOffsets.length - 2];
                                glyphWidth = this.capitalWidths[this.capitalWidths.length - 2];
                                break;
                            default:
                                break;
                        }
                    } else if (ch == '?') {
                        switch (letterStyle) {
                            case 1:
                                offset = 230;
                                glyphWidth = 7;
                                break;
                            case 2:
                                offset = 415;
                                glyphWidth = 14;
                                break;
                            case 3:
                                offset = this.capitalOffsets[this.capitalOffsets.length - 1];
                                glyphWidth = this.capitalWidths[this.capitalWidths.length - 1];
                                break;
                            default:
                                break;
                        }
                    } else if (ch == '.') {
                        switch (digitStyle) {
                            case 3:
                                offset = this.digitOffsets[10];
                                glyphWidth = this.digitWidths[10];
                                break;
                            case 4:
                                offset = this.smallDigitOffsets[10];
                                glyphWidth = this.smallDigitWidths[10];
                                break;
                            default:
                                break;
                        }
                    } else if (ch >= 'A' && ch <= 'Z') {
                        int glyph = text.charAt(i) - 65;
                        switch (letterStyle) {
                            case 2:
                            case 3:
                                offset = this.capitalOffsets[glyph];
                                glyphWidth = this.capitalWidths[glyph];
                                break;
                            default:
                                break;
                        }
                    } else if (ch >= 'a' && ch <= 'z') {
                        int glyph = text.charAt(i) - 97;
                        switch (letterStyle) {
                            case 2:
                            case 3:
                                offset = this.capitalOffsets[glyph];
                                glyphWidth = this.capitalWidths[glyph];
                                break;
                            default:
                                break;
                        }

                        if (!measureOnly) {
                            drawImageAligned(g, lowerFont, x + width, y + baseline, offset, top, glyphWidth, glyphHeight, false, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    } else if (ch >= '0' && ch <= '9') {
                        switch (digitStyle) {
                            case 3:
                                offset = this.digitOffsets[Integer.parseInt(String.valueOf(ch))];
                                glyphWidth = this.digitWidths[Integer.parseInt(String.valueOf(ch))];
                                break;
                            case 4:
                                offset = this.smallDigitOffsets[Integer.parseInt(String.valueOf(ch))];
                                glyphWidth = this.smallDigitWidths[Integer.parseInt(String.valueOf(ch))];
                                break;
                            default:
                                break;
                        }

                        height = digitFont.getHeight();
                    }
                }

                if (!measureOnly && (ch < 'a' || ch > 'z')) {
                    if (ch >= '0' && ch <= '9' && digitFont != null) {
                        drawImageAligned(g, digitFont, x + width, y, offset, top, glyphWidth, height, false, anchor);
                    } else if (ch == '.' && digitFont != null) {
                        drawImageAligned(g, digitFont, x + width, y, offset, top, glyphWidth, height, false, anchor);
                    } else if (upperFont != null) {
                        drawImageAligned(g, upperFont, x + width, y + baseline, offset, top, glyphWidth, height, false, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                width += glyphWidth + spacing;
            }

            if (amount != -1 && digitFont != null && symbols != null) {
                int amountWidth = this.drawNumberField(g, amount, digitStyle, x + width, y, true, true, true, digitFont, symbols, symbolFrame, false, spacing, null, anchor, false, true);
                if (!measureOnly && digitFont != null && symbols != null) {
                    this.drawNumberField(g, amount, digitStyle, x + width, y, false, true, true, digitFont, symbols, symbolFrame, false, 0, null, anchor, false, true);
                }

                width += amountWidth;
            }
        } catch (Exception e) {
        }

        return width;
    }

    protected static void drawImageClipped(Graphics g, Image image, int x, int y, int sourceX, int sourceY, int width, int height, boolean inFrames) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (inFrames) {
            g.drawImage(image, x - sourceX * width, y - sourceY * height, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x - sourceX, y - sourceY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected static void drawImageAligned(Graphics g, Image image, int x, int y, int sourceX, int sourceY, int width, int height, boolean inFrames, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        switch (anchor) {
            case Graphics.VCENTER | Graphics.HCENTER:
                g.clipRect(x - width / 2, y - height / 2, width, height);
                if (inFrames) {
                    g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX * width, y + image.getHeight() / 2 - height / 2 - sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX, y + image.getHeight() / 2 - height / 2 - sourceY, anchor);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                g.clipRect(x - width / 2, y, width, height);
                if (inFrames) {
                    g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX * width, y - sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX, y - sourceY, anchor);
                break;
            case Graphics.TOP | Graphics.LEFT:
                g.clipRect(x, y, width, height);
                if (inFrames) {
                    g.drawImage(image, x - sourceX * width, y - sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x - sourceX, y - sourceY, anchor);
                break;
            case Graphics.TOP | Graphics.RIGHT:
                g.clipRect(x - width, y, width, height);
                if (inFrames) {
                    g.drawImage(image, x + image.getWidth() - width - sourceX * width, y - sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x + image.getWidth() - width - sourceX, y - sourceY, anchor);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                g.clipRect(x - width / 2, y - height, width, height);
                if (inFrames) {
                    g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX * width, y + sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x + image.getWidth() / 2 - width / 2 - sourceX, y + sourceY, anchor);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                g.clipRect(x, y - height, width, height);
                if (inFrames) {
                    g.drawImage(image, x - sourceX * width, y + sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x - sourceX, y + sourceY, anchor);
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                g.clipRect(x - width, y - height, width, height);
                if (inFrames) {
                    g.drawImage(image, x + image.getWidth() - width - sourceX * width, y + sourceY * height, anchor);
                    break;
                }

                g.drawImage(image, x + image.getWidth() - width - sourceX, y + sourceY, anchor);
                break;
            default:
                break;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void showMessage(String title, boolean quitOnBack, boolean withOk, boolean tryNextServer, Displayable returnScreen) {
        try {
            this.tryNextServer = tryNextServer;
            this.returnScreen = returnScreen;
            this.clearCommandsAndStart(0);
            if (title != null && !title.trim().equals("")) {
                this.writeTypedString(title, true);
            }

            this.quitOnBack = quitOnBack;
            this.resetState(false);
            this.removeAllCommands();
            if (quitOnBack) {
                this.dismissCommand = new Command(TAP.stringTable[7] == null ? "Quit" : TAP.stringTable[7], Command.EXIT, 1);
            } else if (withOk) {
                this.dismissCommand = new Command(TAP.stringTable[4] == null ? "OK" : TAP.stringTable[4], Command.OK, 1);
            } else {
                this.dismissCommand = this.quitCommand;
            }

            // one text element per line of the message
            while (true) {
                int newline = this.midlet.message.indexOf(10);
                if (newline == -1) {
                    this.writeTypedString(this.midlet.message, false);
                    break;
                }

                this.writeTypedString(this.midlet.message.substring(0, newline), false);
                if (newline == this.midlet.message.length() - 1) {
                    break;
                }

                this.midlet.message = this.midlet.message.substring(newline + 1);
            }

            this.appendCommand(this.dismissCommand);
            this.finishAndShow(this.commandListener, true, true);
            this.screenState = 0;
            this.inputEnabled = true;
            Display.getDisplay(this.midlet).setCurrent(this);
            this.refresh();
        } catch (Exception e) {
        }

    }

    public void showDialog(String title, String message, int targetScreen, String dismissLabel, String confirmLabel) {
        try {
            this.promptMode = true;
            this.clearCommandsAndStart(0);
            if (title != null && !title.trim().equals("")) {
                this.writeTypedString(title, true);
            }

            this.resetState(false);
            this.midlet.message = message;
            this.midlet.pendingScreen = (byte) targetScreen;
            this.dismissCommand = new Command(dismissLabel, Command.EXIT, 1);
            this.confirmCommand = new Command(confirmLabel, Command.OK, 1);

            while (true) {
                int newline = this.midlet.message.indexOf(10);
                if (newline == -1) {
                    this.writeTypedString(this.midlet.message, false);
                    break;
                }

                this.writeTypedString(this.midlet.message.substring(0, newline), false);
                if (newline == this.midlet.message.length() - 1) {
                    break;
                }

                this.midlet.message = this.midlet.message.substring(newline + 1);
            }

            this.addCommand(this.confirmCommand);
            this.appendCommand(this.dismissCommand);
            this.finishAndShow(this.commandListener, true, true);
            this.screenState = 0;
            this.inputEnabled = true;
            Display.getDisplay(this.midlet).setCurrent(this);
            this.refresh();
        } catch (Exception e) {
        }

    }

    public void showLoading(boolean useAltText) {
        try {
            this.useAltText = useAltText;
            this.resetState(false);
            this.screenState = 4;
            (new Thread(this)).start();
            Display.getDisplay(this.midlet).setCurrent(this);
            this.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetState(boolean keepCommands) {
        if (!keepCommands) {
            for (int i = this.commands.size() - 1; i >= 0; --i) {
                this.removeCommand((Command) this.commands.elementAt(i));
            }

            this.canScroll = false;
            this.itemCount = 0;
            this.threadRunning = false;
        }

        this.contentHeight = 0;
        this.saveScroll();
        this.cursorY = 0;
        this.scrollY = 0;
        this.pendingScroll = 0;
        if (this.iconGridShown) {
            this.selectedItem = this.rootSelection;
        } else {
            this.selectedItem = 0;
        }

    }

    public void saveScroll() {
        if (this.scrollY < 0) {
            this.savedScrollY = this.scrollY;
            this.savedThumbOffset = this.thumbOffset;
        }

        this.savedItemCount = this.itemCount;
        this.savedSelectedItem = this.selectedItem;
        this.savedHasNumberPicker = this.hasNumberPicker;
    }

    public void restoreScroll() {
        this.scrollY = this.savedScrollY;
        this.itemCount = this.savedItemCount;
        this.selectedItem = this.savedSelectedItem;
        this.hasNumberPicker = this.savedHasNumberPicker;
        this.thumbOffset = this.savedThumbOffset;
    }

    public void loadAndShow(byte[] data, boolean keepSaved, boolean repaint) {
        this.closeStreams();
        this.loadState(data, false, keepSaved, repaint, false, false);
        if (this.screenState != 6) {
            Display.getDisplay(this.midlet).setCurrent(this);
        }

    }

    public void sendBytes(byte[] data) {
        try {
            this.midlet.handleSelection(data);
        } catch (Exception e) {
        }

    }

    public Vector wrapString(String text, int maxWidth, Image font) {
        Vector lines = new Vector();
        int[] breaks = new int[text.length()];
        StringBuffer chars = new StringBuffer(text);
        int breakIndex = 0;

        for (int i = 0; i < text.length(); ++i) {
            if (chars.charAt(i) == ' ' || text.charAt(i) == '\n') {
                breaks[breakIndex++] = i;
            }
        }

        int breakCount = breakIndex;
        int current = 0;
        StringBuffer line = new StringBuffer(text.substring(0, breaks[current]));

        for (; current < breakCount - 1; ++current) {
            String word = text.substring(breaks[current] + 1, breaks[current + 1]);
            if (!word.trim().equals("")) {
                if (drawGlyphText(this.bufferGraphics, line.toString() + ' ' + word, 0, 0, true, font, 1, null, Graphics.TOP | Graphics.LEFT) <= maxWidth && text.charAt(breaks[current]) != '\n') {
                    line.append(' ' + word);
                } else {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                    line.append(word);
                }
            }
        }

        String lastWord = text.substring(breaks[current] + 1);
        String joined = line.toString() + ' ' + lastWord;
        if (drawGlyphText(this.bufferGraphics, joined, 0, 0, true, font, 1, null, Graphics.TOP | Graphics.LEFT) <= maxWidth) {
            lines.addElement(joined);
        } else {
            lines.addElement(line.toString());
            lines.addElement(lastWord);
        }

        return lines;
    }

    public void clearCommandsAndStart(int packetType) {
        try {
            this.clearCommands();
            this.outputBuffer = new ByteArrayOutputStream();
            this.outputWriter = new DataOutputStream(this.outputBuffer);
            this.outputWriter.writeUTF(String.valueOf(packetType));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeInt(int value) {
        try {
            this.outputWriter.writeUTF(String.valueOf(value));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void reloadFromServer(boolean skipHeader) {
        this.clearCommands();
        this.loadState(this.midlet.inboundBytes, true, false, true, skipHeader, false);
    }

    private void clearCommands() {
        this.screenReady = false;
        this.threadRunning = false;

        for (int i = this.commands.size() - 1; i >= 0; --i) {
            this.removeCommand((Command) this.commands.elementAt(i));
        }

        this.nextShown = false;
        this.okCommand = null;
        this.exitCommand = null;
        this.replaceDigits = true;
    }

    public void writeTypedString(String text, boolean isTitle) {
        try {
            this.outputWriter.writeUTF(String.valueOf(isTitle ? 9 : 3));
            this.outputWriter.writeUTF(text);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeCenteredText(String text) {
        try {
            this.outputWriter.writeUTF(String.valueOf(12));
            this.outputWriter.writeUTF(text);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeIconRow(String path, int slot, String text) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            if (stream != null && stream.available() > 0) {
                this.outputWriter.writeUTF(String.valueOf(8));
                this.outputWriter.writeUTF(text);
                this.outputWriter.writeUTF(String.valueOf(slot));
                if (!this.imageSent[slot]) {
                    this.copyStream(stream);
                }

                this.imageSent[slot] = true;
            } else {
                this.writeSelectableRow(text, true);
            }

            if (stream != null) {
                stream.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void setMenuItems(ImageMenuItem[] menuItems) {
        try {
            this.outputWriter.writeUTF(String.valueOf(26));
            this.menuItems = menuItems;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void copyStream(InputStream stream) throws IOException {
        int available = stream.available();
        byte[] data = new byte[stream.available()];
        int total = 0;

        while (true) {
            total += stream.read(data, total, available);
            int more = stream.available();
            if (more <= 0) {
                this.outputWriter.writeUTF(String.valueOf(total));
                this.outputWriter.write(data);
                return;
            }

            available = more;
            byte[] grown = new byte[total + more];
            System.arraycopy(data, 0, grown, 0, total);
            data = grown;
        }
    }

    public void writeSeparator() {
        try {
            this.outputWriter.writeUTF(String.valueOf(6));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeSelectableRow(String text, boolean checkRequired) {
        try {
            this.outputWriter.writeUTF(String.valueOf(checkRequired ? 5 : 14));
            this.outputWriter.writeUTF(text);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeInputField(int mode, int maxLength, String value, String label, boolean required) {
        try {
            if (label != null) {
                this.writeCenteredText(label);
            }

            this.outputWriter.writeUTF(String.valueOf(0));
            this.outputWriter.writeUTF(String.valueOf(mode));
            this.outputWriter.writeUTF(String.valueOf(maxLength));
            this.outputWriter.writeUTF(label);
            this.outputWriter.writeUTF(value == null ? "" : value);
            this.outputWriter.writeBoolean(required);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void writeChoiceGroup(int mode, String[] options, String label, int selected, boolean numbered) {
        try {
            if (label != null) {
                this.writeCenteredText(label);
            }

            this.outputWriter.writeUTF(String.valueOf(numbered ? 11 : 2));
            this.outputWriter.writeUTF(String.valueOf(mode));
            this.outputWriter.writeUTF(String.valueOf(options.length));

            for (int i = 0; i < options.length; ++i) {
                this.outputWriter.writeUTF(options[i]);
            }

            this.outputWriter.writeUTF(String.valueOf(selected));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void closeStreams() {
        try {
            if (this.outputBuffer != null) {
                this.outputBuffer.close();
                this.outputBuffer = null;
            }

            if (this.outputWriter != null) {
                this.outputWriter.close();
                this.outputWriter = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void finishAndShow(CommandListener listener, boolean keepSaved, boolean repaint) {
        try {
            if (listener != null) {
                this.commandListener = listener;
            }

            this.outputWriter.writeUTF(String.valueOf(1000));
            this.loadAndShow(this.outputBuffer.toByteArray(), keepSaved, repaint);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void loadSplash() {
        this.screenState = 5;

        try {
            this.splashTop = Image.createImage("/splash1.png");
            this.splashBottom = Image.createImage("/splash2.png");
            this.loadingImage = Image.createImage("/loading_animation.png");
        } catch (Exception e) {
        }

        if (!this.midlet.appReady) {
            (new Thread(this)).start();
        }

        this.refresh();
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    public void drawProgressBar(Graphics g, int unused) {
        int tiles = 0;
        int step = 0;
        int tileWidth = 0;

        try {
            tileWidth = this.progressImage.getWidth();
            tiles = this.canvasWidth / tileWidth;
            step = tileWidth / 7;
        } catch (Exception e) {
        }

        try {
            int left = this.canvasWidth / 2 - (tiles * step * tileWidth + tileWidth) / 2;
            int top = this.canvasHeight - this.progressImage.getHeight() - 1;
            int shift = this.loadingFrame * step;

            for (int i = 0; i < tiles * step; ++i) {
                g.drawImage(this.progressImage, left + shift + i * tileWidth, top, Graphics.TOP | Graphics.LEFT);
            }

            drawImageClipped(g, this.progressImage, left, top, tileWidth - shift, 0, tileWidth, this.progressImage.getHeight(), false);
            drawImageClipped(g, this.progressImage, left + shift + tiles * step * tileWidth, top, 0, 0, tileWidth - shift, this.progressImage.getHeight(), false);
        } catch (Exception e) {
        }

    }

    public void drawLoading(Graphics g, int unused) {
        try {
            int centerX = this.canvasWidth / 2;
            int centerY = this.logoBandHeight + this.viewHeight / 2;
            int frameWidth = this.loadingImage.getWidth() / 8;
            int gap = this.viewHeight / 100;
            int textTop = this.logoBandHeight + this.viewHeight / 2 + this.loadingImage.getHeight() / 2 + gap;
            drawDialog(g, this.midlet.message, -1, -1, 1, -1, textTop, this.canvasWidth, this.viewHeight, 0, false, true, null, -1, false, null, null);
            drawImageAligned(g, this.loadingImage, centerX, centerY, this.loadingFrame, 0, frameWidth, this.loadingImage.getHeight(), true, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception e) {
        }

    }

    public void run() {
        if (!this.threadRunning) {
            this.threadRunning = true;

            while (this.threadRunning) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }

                if (this.screenState == 5) {
                    ++this.loadingFrame;
                    if (this.loadingFrame % 7 == 0 || this.loadingFrame > 7) {
                        this.loadingFrame = 0;
                    }
                } else {
                    --this.loadingFrame;
                    if (this.loadingFrame < 0) {
                        this.loadingFrame = 7;
                    }
                }

                this.refresh();
            }

            this.splashTop = null;
            this.splashBottom = null;
            this.animPhase = 0;
            this.animTicks = 0;
        }

    }

    public void buildOffsets() {
        this.capitalOffsets = new int[this.capitalWidths.length];
        int sum = 0;

        for (int i = 1; i < this.capitalWidths.length; ++i) {
            sum += this.capitalWidths[i - 1];
            this.capitalOffsets[i] = sum;
        }

        this.digitOffsets = new int[this.digitWidths.length];
        sum = 0;

        for (int i = 1; i < this.digitWidths.length; ++i) {
            sum += this.digitWidths[i - 1];
            this.digitOffsets[i] = sum;
        }

        this.smallDigitOffsets = new int[this.smallDigitWidths.length];
        sum = 0;

        for (int i = 1; i < this.smallDigitWidths.length; ++i) {
            sum += this.smallDigitWidths[i - 1];
            this.smallDigitOffsets[i] = sum;
        }

        this.tallOffsets = new int[this.tallWidths.length];
        sum = 0;

        for (int i = 1; i < this.tallWidths.length; ++i) {
            sum += this.tallWidths[i - 1];
            this.tallOffsets[i] = sum;
        }

    }

    /**
     * Paints every pixel that is not black, white, blue or transparent in the given colour;
     * the others become the background colour, or transparent when it is -1.
     */
    public static Image recolorImage(Image image, int color, int background) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int transparent = 0;
            int blue = 255;
            int white = -1;
            int black = -16777216;
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixels.length; ++i) {
                if (pixels[i] != transparent && pixels[i] != blue && pixels[i] != white && pixels[i] != black) {
                    pixels[i] = color;
                } else if (background != -1) {
                    pixels[i] = background;
                } else {
                    String hex = Integer.toHexString(pixels[i]);
                    if (hex.startsWith("ff000000") || hex.startsWith("ffffffff")) {
                        pixels[i] = Integer.parseInt("00" + hex.substring(2), 16);
                    }
                }
            }

            return Image.createRGBImage(pixels, width, height, true);
        } catch (Exception e) {
            return image;
        }
    }

    public void restoreSavedScroll() {
        if (this.savedScrollY != 0) {
            this.scrollY = this.savedScrollY;
            this.thumbOffset = this.savedThumbOffset;
            this.savedScrollY = 0;
        }

    }

    public void resetPosition() {
        this.scrollY = 0;
        this.savedScrollY = 0;
        this.selectedItem = 0;
        this.savedSelectedItem = 0;
        this.contentHeight = 0;
        this.cursorY = 0;
        this.scrollY = 0;
        this.pendingScroll = 0;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
