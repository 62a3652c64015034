package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * A full-screen canvas that paints the game from the state held in its fields. gameState2 picks
 * which screen paint draws.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    protected int frameColor = 661247;
    protected int borderColor = 2293538;
    protected int messageTextColor = 0;
    protected int messageBackColor = 11493405;
    protected int dialogColor = 1376256;
    protected int accentColor = -16740126;
    protected int shadeColor = -1006632960;
    /**
     * The number of entries in the palette is used as the frame thickness in pixels.
     */
    protected int[] palette = Tables.frameColors;
    protected int[] selectionFrame;
    public int viewX;
    public int screenWidth;
    /**
     * This holds width*100/height from the last layout. -1 means no layout has run yet.
     */
    public int selectedIndex = -1;
    public int screenHeight;

    /**
     * There are 26 image slots; paint reads indices 0 to 20.
     */
    protected Image[]   images = new Image[0x1a];
    protected Image[]   buttonImages = new Image[5];
    private int blinkPhase = 1;
    private boolean animating;
    private boolean[]   buttonEnabled = new boolean[5];
    private int leftMargin;
    private int reelY;
    private int baseY2;
    private int altY;
    private int reelX;
    private int barY;
    private int stopDelayA;
    private int hudTop;
    private int hudLeft;
    private int centerX2;
    private int[] columnXs;
    private int[] lineTypes;
    private int[] indexXs;
    private int[] payTable;
    public int betMultiplier = 1;
    public int betIndex = 0;
    /**
     * There is one entry per slot in the three-slot row, and a negative value uses lineTypes
     * instead.
     */
    private byte[]      cellStates = {1, 1, 1};

    protected String[] labels;
    protected String[] bonusLabels;
    protected String[]  labels2;

    protected Image highlightImage;

    protected Image backImage;

    protected int[] payoutValues;
    public byte columnCount;
    public byte rowCount = 3;
    protected int[] bonusLevels;
    protected int gameState2 = 9;
    protected int menuOffset = 0;

    protected boolean active = true;

    public byte betStep = 1;
    protected int roundIndex;
    protected int levelIndex = 0;
    protected int flashTimer = 0;
    protected boolean animated;
    protected boolean cancelled;
    protected boolean initialized;
    protected boolean showFrames;
    protected boolean blinkOn;
    protected boolean showWelcome = true;
    protected boolean overlayHidden;
    protected boolean framed;
    protected int cellWidth2;
    protected int cellHeight;
    protected int cellGap;
    protected int digitWidth;
    protected int boardOffsetX;
    protected int digitFrameWidth;
    protected int digitFrameHeight;
    protected int frameLeft;
    protected int frameRight;
    /**
     * Integer.MIN_VALUE marks this position as unset.
     */
    protected int anchorY = Integer.MIN_VALUE;
    protected int leftArrowX;
    protected int rightArrowX;
    protected int betY;
    protected int digitCount = 0;
    protected int arrowY;
    protected int jackpotWidth = 0;
    protected int leftDigitX;
    protected int boardX;
    protected int boardY;
    protected int rightDigitX;
    protected int balanceX;
    protected int infoY;
    /**
     * Integer.MIN_VALUE marks betX as not yet placed; paint fills it in on first use.
     */
    protected int betX = Integer.MIN_VALUE;
    protected int lineX = Integer.MIN_VALUE;
    protected int jackpotX;
    protected int jackpotY;
    protected int boxWidth = 0;
    protected int barThreshold = 0;
    protected int commandCount = 0;
    protected int cellX;
    protected int pageIndex = 0;
    protected int pageCount = 0;
    protected int labelWidth;
    protected int count;
    public int symbolCount;
    public int specialCount;
    public int cellHeight2;
    protected boolean[] covered;
    protected boolean showLines = true;
    protected int[][] reelStrips;
    protected int[][] answers;
    protected int[][] reelSymbols;
    protected int[][] hiddenSymbols;
    protected int[] baseX;
    protected int[] baseY3;
    protected int[] digitXs;
    protected int[] digitYs;
    protected int[] glyphWidths;
    protected int[] scrollRange;
    protected boolean highlightDigits;
    protected boolean hasLeftArrow;
    protected boolean hasRightArrow;
    protected boolean spinning;
    protected boolean showPopup;
    protected boolean bonusAvailable;
    protected boolean busy2;
    protected boolean waiting;
    protected boolean showNotice;

    protected TAP account;

    public Vector           commandList;

    protected String[] hints;

    protected SoftKeyMenu                   menu;

    protected int autoPlayCount = 0;
    protected int bonusY;
    protected BonusGame bonus;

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
                    g.drawImage(images[0],0,0,20);
                }
                // This runs on the first painted frame only. TAP.strings[97] is split on '_' into
                // commandCount+1 parts, and part 0 is skipped. With commandCount 3, parts 1 to 3
                // become hints[0] to hints[2], so hints must hold at least commandCount entries.
                if (!initialized)
                {
                    String[] strings=RequestSender.split(TAP.strings[97],'_',commandCount+1);
                    for (int i=1;i<=commandCount;i++)
                    {
                        hints[i-1]=strings[i];
                    }
                    for (int i=0;i<commandCount;i++)
                    {
                        barThreshold=Math.max(barThreshold,MenuCanvas.drawGlyphText(g,hints[i],0,0,true,MenuCanvas.menuFontImage,1,null,20));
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
                            g.drawImage(images[6],0,0,20);
                            g.drawImage(images[16],screenWidth/2,stopDelayA,17);
                            g.drawImage(images[13],screenWidth/4,leftMargin,33);
                            g.drawImage(images[13],3*(screenWidth/4),leftMargin,33);
                            g.drawImage(images[13],screenWidth/2,leftMargin,33);
                            account.canvas.drawNumberField(g,account.mainText,0,hudLeft,infoY,false,true,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,20,false,true);
                            // images[17] is repeated one pixel apart to form a strip. With a
                            // button width of 20, it runs from 11 px left to 11 px right of
                            // payTable[3] in 23 draws.
                            for (int c=1;c<buttonImages[3].getWidth()+4;c++)
                            {
                                g.drawImage(images[17],payTable[3]-buttonImages[3].getWidth()/2-2+c,barY,17);
                            }
                            if (buttonEnabled[4])
                            {
                                g.drawImage(buttonImages[4],payTable[4],altY,3);
                            }
                        }
                        else
                        {
                            g.drawImage(images[6],0,0,20);
                            g.drawImage(images[13],screenWidth/4,leftMargin,33);
                            g.drawImage(images[13],3*(screenWidth/4),leftMargin,33);
                            g.drawImage(images[13],screenWidth/2,leftMargin,33);
                            g.drawImage(images[5],payTable[2],altY,3);
                            int spare=0;
                            // Button 0 sits reelX below baseY2 and button 1 sits reelX above it.
                            // The other buttons sit on altY, all centred on their payTable x
                            // (anchor 3), and disabled buttons are skipped.
                            for (int btn=0;btn<buttonEnabled.length;btn++)
                            {
                                int yOffset;
                                if (btn==0)
                                {
                                    yOffset=reelX;
                                }
                                else if (btn==1)
                                {
                                    yOffset=-reelX;
                                }
                                else
                                {
                                    yOffset=0;
                                }
                                if (buttonEnabled[btn])
                                {
                                    g.drawImage(buttonImages[btn],payTable[btn],btn!=0&&btn!=1?altY:baseY2+yOffset,3);
                                }
                            }
                            if (betStep==7)
                            {
                                g.drawImage(images[14],blinkPhase*(screenWidth/4),leftMargin,33);
                            }
                            for (int col=0;col<columnXs.length;col++)
                            {
                                if (col==betIndex)
                                {
                                    g.drawImage(images[10],columnXs[col],anchorY,3);
                                }
                                else
                                {
                                    g.drawImage(images[9],columnXs[col],anchorY,3);
                                }
                                // The value returned by the first call is used as the text width,
                                // so the second call can centre the label on the column's x.
                                int textWidth=account.canvas.drawNumberField(g,account.itemTexts[col],0,columnXs[col],anchorY,true,true,false,images[15],null,account.fontMode,false,1,account.canvas.fontWidths,20,false,true);
                                account.canvas.drawNumberField(g,account.itemTexts[col],0,columnXs[col]-textWidth/2,anchorY-images[15].getHeight()/2,false,true,false,images[15],null,account.fontMode,false,1,account.canvas.fontWidths,20,false,true);
                            }
                            account.canvas.drawNumberField(g,account.mainText,0,hudLeft,infoY,false,true,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,20,false,true);
                            account.canvas.drawNumberField(g,betMultiplier,0,payTable[1],baseY2,false,false,false,images[11],null,account.fontMode,false,1,account.canvas.symbolWidths,3,false,true);
                            // Only a positive count is shown while nothing is pending; otherwise 0
                            // is drawn in the same place.
                            if (!waiting&&count>0)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,0,centerX2,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
                                account.canvas.drawNumberField(g,count,0,centerX2-countWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
                            }
                            else
                            {
                                int zeroWidth=account.canvas.drawNumberField(g,0,0,centerX2,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
                                account.canvas.drawNumberField(g,0,0,centerX2-zeroWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
                            }
                            int labelTextWidth=account.canvas.drawNumberField(g,labelWidth,0,hudTop,baseY2-images[12].getHeight()/2,true,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
                            account.canvas.drawNumberField(g,labelWidth,0,hudTop-labelTextWidth/2,baseY2-images[12].getHeight()/2,false,true,false,images[12],null,account.fontMode,false,1,account.canvas.digitWidths,20,false,true);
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
                            paintOverlay(g);
                            if (busy2)
                            {
                                MenuCanvas.drawDialog(g,account.overlayText,1,1,1,-1,-1,screenWidth,screenHeight,0,true,true,palette,-1,animated,MenuCanvas.backgroundPixels,null);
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
                        if (!bonus.running&&!bonusAvailable)
                        {
                            int betWidth=measureNumber(g,labelWidth,4,true,payoutValues);
                            int balanceWidth=measureNumber(g,account.mainText,4,true,null);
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
                            g.drawImage(images[4],balanceX,1,20);
                            account.canvas.drawNumberField(g,account.mainText,4,balanceX+images[4].getWidth()+2,infoY,false,true,highlightDigits,images[11],images[9],account.fontMode,false,0,null,20,false,true);
                            g.setColor(-16777216);
                            // State 15 draws frames 0 and 1 of the images[12] strip. The other
                            // states draw the whole image on both sides.
                            if (gameState2==15)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],leftDigitX,boardY,0,0,digitFrameWidth,digitFrameHeight,true);
                                MenuCanvas.drawImageClipped(g,images[12],rightDigitX,boardY,1,0,digitFrameWidth,digitFrameHeight,true);
                            }
                            else
                            {
                                g.drawImage(images[12],leftDigitX,boardY,20);
                                g.drawImage(images[12],rightDigitX,boardY,20);
                            }
                            // The frame is palette.length pixels thick on each side, so it starts
                            // that far above boardY and grows by twice that in height.
                            MenuCanvas.drawFrame(g,frameLeft,boardY-palette.length,frameRight-frameLeft,digitFrameHeight+2*palette.length,palette,true,false,dialogColor);
                            // Black is set again here so that the board fill below is black.
                            g.setColor(-16777216);
                            int frameOffset=0;
                            // With the frame drawn, the image below the board moves down by the
                            // frame thickness.
                            if (framed)
                            {
                                frameOffset=palette.length;
                            }
                            g.drawImage(images[16],screenWidth/2,boardY+frameOffset+digitFrameHeight+1,17);
                            int lineWidth;
                            // In states 12 and 14 the line box width comes from payoutValues[4].
                            // In state 15 it is measured from the number 14.
                            if (gameState2!=15)
                            {
                                lineWidth=payoutValues[4];
                            }
                            else
                            {
                                lineWidth=account.canvas.drawNumberField(g,14,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            }
                            int lineTextWidth=account.canvas.drawNumberField(g,levelIndex+1,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            int betTextWidth=account.canvas.drawNumberField(g,labelWidth,4,0,0,true,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            if (showFrames)
                            {
                                MenuCanvas.drawFrame(g,betX-selectionFrame.length,betY-selectionFrame.length,betWidth+2*selectionFrame.length,backImage.getHeight()+2*selectionFrame.length-1,selectionFrame,true,false,dialogColor);
                                MenuCanvas.drawFrame(g,lineX-selectionFrame.length,betY-selectionFrame.length,lineWidth+2*selectionFrame.length,backImage.getHeight()+2*selectionFrame.length-1,selectionFrame,true,false,dialogColor);
                            }
                            account.canvas.drawNumberField(g,labelWidth,4,betX+betWidth/2-betTextWidth/2,betY,false,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            account.canvas.drawNumberField(g,levelIndex+1,4,lineX+lineWidth/2-lineTextWidth/2,betY,false,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            // While flashTimer is below 8, images[17] takes the place of the
                            // count, which makes the count flash.
                            if (betStep==7&&count>0)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,20,false,true);
                                if (flashTimer<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,jackpotY,20);
                                }
                                else
                                {
                                    account.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,jackpotY+images[17].getHeight()-images[10].getHeight(),false,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,20,false,true);
                                }
                            }
                            else
                            {
                                // the jackpot grows with the time passed since it was last set
                                long jackpotNow=account.jackpot+(System.currentTimeMillis()-account.jackpotTime)*scrollRange[0]/scrollRange[1]/1000L;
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
                                    jackpotWidth=account.canvas.drawNumberField(g,account.jackpot,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,20,false,true);
                                    jackpotX=screenWidth/2-(images[14].getWidth()+jackpotWidth)/2;
                                }
                                g.drawImage(images[14],jackpotX,jackpotY,20);
                                account.canvas.drawNumberField(g,(int) jackpotNow,3,jackpotX+images[14].getWidth()+2,jackpotY,false,true,highlightDigits,images[10],images[8],4,false,0,null,20,false,true);
                            }
                            // The board background is columnCount cells with 1 px between them, so
                            // 5 cells of 40 px give 204 px. It is filled in black, the colour set
                            // just before the frame-offset step.
                            g.fillRect(boardX+boardOffsetX,boardY,columnCount*cellWidth2+(columnCount-1)*1,rowCount*cellHeight+4);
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
                                        MenuCanvas.drawImageClipped(g,images[1],cellX+cellGap,boardY+cellHeight*row+row*2,reelSymbols[col][row],0,cellWidth2,cellHeight,true);
                                    }
                                }
                            }
                            if (showLines)
                            {
                                drawLineMarker(g,levelIndex,4,false,false,0);
                            }
                            drawMarkers(g);
                            drawCounter(g);
                            if (hasLeftArrow)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,20);
                            }
                            if (hasRightArrow)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,20);
                            }
                            if (!overlayHidden)
                            {
                                drawTiles(g);
                            }
                            if (busy2)
                            {
                                MenuCanvas.drawDialog(g,account.overlayText,1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (showWelcome)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.strings[101]).append('_').append(TAP.strings[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (showNotice)
                            {
                                MenuCanvas.drawDialog(g,TAP.strings[144],1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                                // resetGame(true) is called from inside paint, so it runs on every
                                // repaint while the notice, autoplay count, phase 5 and more than
                                // one command all hold.
                                if (autoPlayCount>0&&betStep==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (autoPlayCount>0&&betStep==5&&commandList.size()>1)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.strings[106]).append(" ").append(autoPlayCount).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (betStep==7)
                            {
                                drawGrid(g);
                            }
                            if (betStep==6)
                            {
                                drawMessage(g,messageBackColor,messageTextColor);
                            }
                            if (showPopup&&!cancelled)
                            {
                                drawLevelNumber(g);
                            }
                            if (betStep==15)
                            {
                                MenuCanvas.drawDialog(g,TAP.strings[108],1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            // The soft-key menu is painted last so it stays above every dialog.
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        // The menu is painted before the result table, so the table is drawn over
                        // it.
                        if (bonusAvailable&&!cancelled)
                        {
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            drawResultTable(g);
                            break;
                        }
                        // Bonus stages 0 to 3 each have their own painter; any other stage draws
                        // nothing.
                        if (bonus.running)
                        {
                            switch (bonus.stage)
                            {
                                case 0:
                                    bonus.drawIntro(g);
                                    break;
                                case 1:
                                    bonus.drawPlay(g);
                                    break;
                                case 2:
                                    bonus.drawResult(g);
                                    break;
                                case 3:
                                    bonus.drawSummary(g);
                                    break;
                                default:
                                    break;
                            }
                            if (bonus.showMessage)
                            {
                                // In stage 0 the fixed TAP.strings[107] text replaces
                                // bonus.message, and break leaves the stage switch.
                                if (bonus.stage==0)
                                {
                                    String text="";
                                    MenuCanvas.drawDialog(g,TAP.strings[107],1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                                    break;
                                }
                                MenuCanvas.drawDialog(g,bonus.message,1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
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
                                                MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                                g.drawImage(images[20],baseX[col],baseY3[row],20);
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
                                                MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                            }
                                            else
                                            {
                                                MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                                g.drawImage(images[20],baseX[col],baseY3[row],20);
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
                            int betWidth=measureNumber(g,labelWidth,4,true,payoutValues);
                            int balanceWidth=measureNumber(g,account.mainText,4,true,null);
                            if (betX==Integer.MIN_VALUE)
                            {
                                betX=55-betWidth/2;
                            }
                            balanceX=screenWidth/2-(images[4].getWidth()+balanceWidth)/2;
                            g.drawImage(images[4],balanceX,1,20);
                            account.canvas.drawNumberField(g,account.mainText,4,balanceX+images[4].getWidth()+2,infoY,false,true,highlightDigits,images[11],images[9],account.fontMode,false,0,null,20,false,true);
                            int frameOffset=0;
                            if (framed)
                            {
                                frameOffset=palette.length;
                            }
                            // This reads baseY3[2], so there must be at least three rows.
                            g.drawImage(images[16],screenWidth/2,baseY3[2]+cellWidth2+frameOffset,17);
                            int betTextWidth=account.canvas.drawNumberField(g,labelWidth,4,0,0,true,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            int lineWidth=payoutValues[4];
                            int lineTextWidth=account.canvas.drawNumberField(g,levelIndex+1,4,0,0,true,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            if (showFrames)
                            {
                                MenuCanvas.drawFrame(g,betX-selectionFrame.length,betY-selectionFrame.length,betWidth+2*selectionFrame.length,backImage.getHeight()+2*selectionFrame.length-1,selectionFrame,true,false,dialogColor);
                                // In this state the line box has a fixed x of 196 rather than
                                // lineX.
                                MenuCanvas.drawFrame(g,196-selectionFrame.length,betY-selectionFrame.length,lineWidth+2*selectionFrame.length,backImage.getHeight()+2*selectionFrame.length-1,selectionFrame,true,false,dialogColor);
                            }
                            account.canvas.drawNumberField(g,levelIndex+1,4,196+lineWidth/2-lineTextWidth/2,betY,false,false,false,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            account.canvas.drawNumberField(g,labelWidth,4,betX+betWidth/2-betTextWidth/2,betY,false,true,highlightDigits,highlightImage,backImage,account.fontMode,false,0,payoutValues,20,false,true);
                            drawCounter(g);
                            if (hasLeftArrow)
                            {
                                g.drawImage(images[2],leftArrowX,arrowY,20);
                            }
                            if (hasRightArrow)
                            {
                                g.drawImage(images[3],rightArrowX,arrowY,20);
                            }
                            if (!overlayHidden)
                            {
                                drawTiles(g);
                            }
                            if (showLines)
                            {
                                drawLineMarker(g,levelIndex,4,false,false,0);
                            }
                            if (betStep==7)
                            {
                                drawGrid(g);
                            }
                            if (betStep==7)
                            {
                                int countWidth=account.canvas.drawNumberField(g,count,3,0,0,true,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,20,false,true);
                                if (flashTimer<8)
                                {
                                    g.drawImage(images[17],screenWidth/2-images[17].getWidth()/2,bonusY,20);
                                }
                                else
                                {
                                    account.canvas.drawNumberField(g,count,3,screenWidth/2-countWidth/2,bonusY+images[17].getHeight()-images[10].getHeight(),false,true,highlightDigits,images[10],images[8],account.fontMode,false,0,null,20,false,true);
                                }
                            }
                            // Each pass draws one label down the left edge and one along the
                            // bottom row. Tables.digitFrames needs 2*(columnCount+1) entries, for
                            // example 8 when columnCount is 3. digitXs and digitYs each need
                            // columnCount+1 entries.
                            for (int line=0;line<columnCount+1;line++)
                            {
                                MenuCanvas.drawImageClipped(g,images[12],digitXs[0]-1,digitYs[line],Tables.digitFrames[line],0,digitWidth,images[12].getHeight(),true);
                                MenuCanvas.drawImageClipped(g,images[12],digitXs[line],digitYs[digitYs.length-1]-1,Tables.digitFrames[line+columnCount+1],0,digitWidth,images[12].getHeight(),true);
                            }
                            if (betStep==7) {}
                            if (showWelcome)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.strings[101]).append('_').append(TAP.strings[102]).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (busy2)
                            {
                                int textWidth=MenuCanvas.drawGlyphText(g,account.overlayText,0,0,true,MenuCanvas.menuFontImage,1,null,20);
                                // The dialog width is capped at half the screen once the text
                                // passes half the screen minus the frame on both sides. For
                                // example, a 240 px screen with a 3-entry palette caps it beyond
                                // 114 px.
                                if (textWidth>screenWidth/2-2*palette.length)
                                {
                                    textWidth=screenWidth/2;
                                }
                                MenuCanvas.drawDialog(g,account.overlayText,textWidth,1,1,-1,-1,screenWidth,screenHeight,0,false,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            // resetGame(true) is called from inside paint, so it runs on every
                            // repaint while the notice, autoplay count, phase 5 and more than one
                            // command all hold.
                            if (showNotice)
                            {
                                MenuCanvas.drawDialog(g,TAP.strings[144],1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                                if (autoPlayCount>0&&betStep==5&&commandList.size()>1)
                                {
                                    resetGame(true);
                                }
                            }
                            else if (autoPlayCount>0&&betStep==5&&commandList.size()>1)
                            {
                                MenuCanvas.drawDialog(g,new StringBuffer().append(TAP.strings[106]).append(" ").append(autoPlayCount).toString(),1,1,1,-1,-1,screenWidth,screenHeight,0,blinkOn,true,palette,dialogColor,animated,MenuCanvas.backgroundPixels,null);
                            }
                            if (betStep==6)
                            {
                                drawMessage(g,messageBackColor,messageTextColor);
                            }
                            if (showPopup&&!cancelled)
                            {
                                drawLevelNumber(g);
                            }
                            menu.paint(g,-1,-16777216,images[7].getHeight(),screenHeight-images[7].getHeight(),commandList,null,false,3,4,images[7],images[13],images[7],images[13],images[11],images[9],null);
                            break;
                        }
                        // The bonus table shows symbol frames in row 0 and, in phase 1, text
                        // labels in rows 1 and 2.
                        if (bonusAvailable&&!cancelled)
                        {
                            g.drawImage(images[15],screenWidth/2-images[15].getWidth()/2,bonusY,20);
                            // These are offsets inside a cell. The upper label ends 1 px above the
                            // middle, the lower label starts 1 px below it, and a single label is
                            // centred. With cellHeight 40 and a glyph height of 10, they come to
                            // 9, 21 and 15.
                            int topOffset=cellHeight/2-1-images[18].getHeight();
                            int bottomOffset=cellHeight/2+1;
                            int middleOffset=cellHeight/2-images[18].getHeight()/2;
                            int halfWidth=cellWidth2/2;
                            int spare=0;
                            for (int row=0;row<columnCount;row++)
                            {
                                for (int col=0;col<rowCount;col++)
                                {
                                    int index=col+row*columnCount;
                                    // pageSlot numbers the column across pages: pageIndex 2 with
                                    // columnCount 3 puts column 1 at slot 7. Slots at or above
                                    // symbolCount-specialCount count as special.
                                    int pageSlot=col+pageIndex*columnCount;
                                    if (covered[index])
                                    {
                                        // Special slots in the middle column of row 0 use frame
                                        // symbolCount-2 instead of symbolCount-1.
                                        if (col==1&&row==0&&pageSlot>=symbolCount-specialCount)
                                        {
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],symbolCount-2,0,cellWidth2,cellHeight,true);
                                        }
                                        else if (row==0&&pageIndex<pageCount)
                                        {
                                            // Non-special slots in row 0 count down from
                                            // symbolCount-specialCount-1. With symbolCount 10 and
                                            // specialCount 2, slots 0, 1 and 2 show frames 7, 6
                                            // and 5, while special slots show symbolCount-1.
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],pageSlot>=symbolCount-specialCount?symbolCount-1:symbolCount-specialCount-pageSlot-1,0,cellWidth2,cellHeight,true);
                                        }
                                        else
                                        {
                                            MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],symbolCount-1,0,cellWidth2,cellHeight,true);
                                        }
                                    }
                                    else if (cellHeight2>0)
                                    {
                                        MenuCanvas.drawImageClipped(g,images[20],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                    }
                                    else
                                    {
                                        MenuCanvas.drawImageClipped(g,images[1],baseX[col],baseY3[row],hiddenSymbols[row][col],0,cellWidth2,cellHeight,true);
                                        g.drawImage(images[20],baseX[col],baseY3[row],20);
                                    }
                                    if (betStep==1)
                                    {
                                        // labels and bonusLabels are read at index-3, so row 1 of
                                        // a three-column grid maps to entries 0 to 2. This branch
                                        // is only entered for rows 1 and up, which keeps the index
                                        // non-negative there.
                                        if (row>=1&&pageSlot>=symbolCount-specialCount)
                                        {
                                            // The value returned by the measuring call is halved,
                                            // so the label is centred on the cell's middle at
                                            // baseX + cellWidth2/2.
                                            int topHalf=account.canvas.drawGlyphString(g,0,0,true,images[18],glyphWidths,1,labels[index-3])/2;
                                            int topX=baseX[col]+halfWidth-topHalf;
                                            int topY=baseY3[row]+topOffset;
                                            account.canvas.drawGlyphString(g,topX,topY,false,images[18],glyphWidths,1,labels[index-3]);
                                            int bottomHalf=account.canvas.drawGlyphString(g,0,0,true,images[18],glyphWidths,1,bonusLabels[index-3])/2;
                                            int bottomX=baseX[col]+halfWidth-bottomHalf;
                                            int bottomY=baseY3[row]+bottomOffset;
                                            account.canvas.drawGlyphString(g,bottomX,bottomY,false,images[18],glyphWidths,1,bonusLabels[index-3]);
                                        }
                                        else if (row==1&&pageIndex<pageCount)
                                        {
                                            int textHalf=account.canvas.drawGlyphString(g,0,0,true,images[18],glyphWidths,1,"x3")/2;
                                            int textX=baseX[col]+halfWidth-textHalf;
                                            int textY=baseY3[row]+middleOffset;
                                            account.canvas.drawGlyphString(g,textX,textY,false,images[18],glyphWidths,1,"x3");
                                        }
                                        else if (row==2&&pageIndex<pageCount)
                                        {
                                            int textHalf=account.canvas.drawGlyphString(g,0,0,true,images[18],glyphWidths,1,labels2[pageSlot])/2;
                                            int textX=baseX[col]+halfWidth-textHalf;
                                            int textY=baseY3[row]+middleOffset;
                                            account.canvas.drawGlyphString(g,textX,textY,false,images[18],glyphWidths,1,labels2[pageSlot]);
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
        catch(Exception ex_b0){}
    }

}
