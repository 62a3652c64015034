package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * Canvas that loads a skin from a byte blob and draws number fields with the loaded images.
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
  protected int[] palette = GameTables.palette;
  protected int[] bonusLevels;
  protected int[] lineColors = { -1005939712, -1006567425, -989914369, -993022208, -989921280, -996736863, -1006624257, -992052196, -1000268544, -1006204706, -994791937, -1004938703, -1005419627, -989861778, -1000316832 };
  public int screenWidth;
  public int screenHeight;
  protected Image[] images = new Image[26];
  private boolean animating;
  private int leftMargin;
  private int reelY;
  private int baseY2;
  private int altY;
  private int reelX;
  private int barY;
  private int stopDelayA;
  private int padding;
  private int hudTop;
  private int hudLeft;
  private int centerX2;
  private int gapWidth;
  private int[] indexXs;
  private int[] payTable;
  protected int[] cellWidths;
  public int level;
  protected int gameState2 = 9;
  protected int chipStyle;
  protected boolean animated;
  protected boolean hasBonusLevels;
  protected boolean flashing;
  protected boolean showAnimation = true;
  protected boolean hideHints;
  protected boolean flipped;
  protected int extraParam;
  protected int drawX = Integer.MIN_VALUE;
  protected int anchorY = Integer.MIN_VALUE;
  protected int baseOffset = 0;
  protected int anchorX;
  protected int anchorY2;
  protected int infoY;
  protected int cursorX = Integer.MIN_VALUE;
  protected int cursorX2 = Integer.MIN_VALUE;
  protected int boardX2;
  public int cellWidth3;
  public int cellHeight2;
  protected int[] columnWidths;
  protected boolean autoPlay2;
  private int arrowUpX;
  private int arrowUpY;
  protected TAP account;
  protected PuzzleBoard bonus;

  /**
   * Parses a skin blob in one fixed order. Legacy blobs are those without the version header; for
   * them, some images, fonts and column widths come from bundled resources.
   */
  protected void loadSkin(byte[] paramArrayOfByte)
  {
    try
    {
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
    DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
    try
    {
      // This byte is unused but must be read to keep the stream aligned. Every read below follows
      // the skin layout in order, so any reorder shifts all later fields.
      localDataInputStream.readByte();

      this.level = localDataInputStream.readByte();
      int i = 0;
      int k = 0;
      int m = 0;
      int n = 0;

      String str1 = localDataInputStream.readUTF();
      if (str1.startsWith("skinVersion:"))
      {
        // substring(13) skips the 12-character prefix plus one more character. A non-numeric rest
        // throws NumberFormatException, which aborts the whole load.
        Integer.parseInt(str1.substring(13));
      }
      else
      {
        // skin data without a version header
        n = 1;
        // n marks legacy mode for the rest of this method.
        i = 4;
      }
      this.gameState2 = localDataInputStream.readByte();

      // This length-prefixed block is read and dropped only to advance the stream.
      byte[] arrayOfByte4 = allocate(localDataInputStream.readInt(), localByteArrayInputStream);
      MenuCanvas.readFully(arrayOfByte4, localDataInputStream);
      byte b1 = localDataInputStream.readByte();
      // A positive byte overrides the default. Zero or negative uses a per-state default, and
      // states 2 to 11 keep the current value.
      if (b1 > 0) {
        this.cellWidth3 = b1;
      } else {
        switch (this.gameState2)
        {
        case 1:
          this.cellWidth3 = 6;

          break;
        case 12:
        case 14:
        case 15:
          this.cellWidth3 = 13;

          break;
        case 13:
          this.cellWidth3 = 11;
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
      this.cellHeight2 = localDataInputStream.readByte();

      this.flashing = localDataInputStream.readBoolean();
      this.chipStyle = localDataInputStream.readByte();

      // Legacy skins carry four fewer image lengths, but two extra slots are added below for
      // resource images. Example: state 12 legacy reads 22 lengths into an images array of 24;
      // state 1 legacy reads 14 into 16; versioned skins read 26, or 18 for state 1, with no extra
      // slots.
      int i2 = (this.gameState2 == 1 ? 18 : 26) - i;

      int[] localObject2 = new int[i2];

      // Legacy mode adds two slots so that 22 and 23 can be filled from resources.
      this.images = new Image[i2 + (n != 0 ? 2 : 0)];
      switch (this.gameState2)
      {
      case 12:
      case 14:
      case 15:
        // Legacy skins have no lengths for slots 22 and 23, so they are always filled from bundled
        // resources.
        if (n == 0) break;
        this.images[22] = Image.createImage("/12coin.png");

        this.images[23] = Image.createImage("/12chipDigits.png");

        break;
      case 13:
        if (n == 0) break;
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
      for (int i3 = 0; i3 < i2; i3++) {
        localObject2[i3] = localDataInputStream.readInt();
      }
      // A length of zero means the image comes from a bundled resource, or nothing for state 1;
      // any other length means that many PNG bytes follow inline. The inline blocks must appear in
      // the same order as their nonzero lengths.
      for (int i3 = 0; i3 < i2; i3++) {
        if (localObject2[i3] == 0)
        {
          if (this.gameState2 == 1) continue;
          switch (i3)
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
            if (n != 0) {
              m = 1;
              this.account.menuCanvas.digitWidths = (this.gameState2 == 13 ? MenuCanvas.fontAdvancesF : MenuCanvas.fontAdvancesB);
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
              if (n != 0) {
                k = 1;
                this.columnWidths = GameTables.spacings;
              }

              this.images[18] = Image.createImage("/12digitswithx.png");

              break;
            case 13:
              if (n != 0) {
                k = 1;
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
              this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 13 : 12).append("arrowUp.png").toString()); } catch (Exception localException) {
              // The other state's arrow is tried as a fallback. If both fail, the slot stays null.
              try { this.images[24] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 12 : 13).append("arrowUp.png").toString());
              }
              catch (Exception localException1)
              {
              }
            }
            break;
          case 25:
            if (!this.flipped) break;
            try {
              this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 13 : 12).append("arrowDown.png").toString()); } catch (Exception localException2) {
              try { this.images[25] = Image.createImage(new StringBuffer().append("/").append(this.gameState2 == 13 ? 12 : 13).append("arrowDown.png").toString());
              }
              catch (Exception localException3)
              {
              }
            }
            break;
          } } else { byte[] arrayOfByte1 = allocate(localObject2[i3], localByteArrayInputStream);
          MenuCanvas.readFully(arrayOfByte1, localDataInputStream);
          this.images[i3] = Image.createImage(arrayOfByte1, 0, localObject2[i3]);
        }
      }

      byte b2 = localDataInputStream.readByte();
      // Counts are signed bytes, so each list holds at most 127 entries. A count over 127 reads as
      // negative and the array allocation throws.
      this.lineColors = new int[b2];
      for (int i3 = 0; i3 < b2; i3++) {
        this.lineColors[i3] = localDataInputStream.readInt();
      }

      this.borderColor = localDataInputStream.readInt();

      this.frameCounter = localDataInputStream.readInt();

      this.seedA = localDataInputStream.readInt();

      this.seedB = localDataInputStream.readInt();

      this.accentColor = localDataInputStream.readInt();

      this.shadowColor = localDataInputStream.readInt();

      this.hasBonusLevels = localDataInputStream.readBoolean();
      if (this.hasBonusLevels) {
        byte b3 = localDataInputStream.readByte();
        this.bonusLevels = new int[b3];
        for (int i4 = 0; i4 < b3; i4++) {
          this.bonusLevels[i4] = localDataInputStream.readInt();
        }
      }
      this.animated = localDataInputStream.readBoolean();
      if (this.gameState2 == 1) {
        this.animating = localDataInputStream.readBoolean();
      }
      byte b4 = localDataInputStream.readByte();
      this.palette = new int[b4];
      for (int i5 = 0; i5 < b4; i5++) {
        this.palette[i5] = localDataInputStream.readInt();
      }
      byte b5 = localDataInputStream.readByte();
      this.account.menuCanvas.payTable = new int[b5];
      for (int i6 = 0; i6 < b5; i6++) {
        this.account.menuCanvas.payTable[i6] = localDataInputStream.readInt();
      }

      byte b6 = localDataInputStream.readByte();
      this.account.menuCanvas.symbolWidths = new int[b6];
      // For state 1 an empty list falls back to the shared advance table. Elsewhere an empty list
      // leaves a zero-length array.
      if ((b6 == 0) && (this.gameState2 == 1)) this.account.menuCanvas.symbolWidths = MenuCanvas.fontAdvancesC;
      for (int i7 = 0; i7 < b6; i7++) {
        this.account.menuCanvas.symbolWidths[i7] = localDataInputStream.readInt();
      }
      byte b7 = localDataInputStream.readByte();
      // In legacy mode m is set when slot 10 loads, and the built-in digit table is kept. The
      // stream values are still read so later fields stay aligned.
      if (m == 0) this.account.menuCanvas.digitWidths = new int[b7];
      if ((b7 == 0) && (this.gameState2 == 1)) this.account.menuCanvas.digitWidths = MenuCanvas.fontAdvancesB;
      for (int i8 = 0; i8 < b7; i8++) {
        int i9 = localDataInputStream.readInt();
        if (m == 0) { this.account.menuCanvas.digitWidths[i8] = i9; }
      }
      byte b8 = localDataInputStream.readByte();
      this.account.menuCanvas.capitalWidths = new int[b8];
      for (int i9 = 0; i9 < b8; i9++) {
        this.account.menuCanvas.capitalWidths[i9] = localDataInputStream.readInt();
      }
      // Runs only after all four width tables for this skin are in place.
      this.account.menuCanvas.buildOffsets();
      for (int i9 = 0; i9 < b8; i9++);
      byte b9 = localDataInputStream.readByte();
      this.cellWidths = new int[b9];
      for (int i10 = 0; i10 < b9; i10++) {
        this.cellWidths[i10] = localDataInputStream.readInt();
      }
      byte b10 = localDataInputStream.readByte();
      // Same rule as the digit widths: after slot 18 picks a built-in table, the stream values are
      // consumed but dropped.
      if (k == 0) this.columnWidths = new int[b10];
      for (int i10 = 0; i10 < b10; i10++) {
        int i11 = localDataInputStream.readInt();
        if (k == 0) { this.columnWidths[i10] = i11; }
      }
      // Integer.MIN_VALUE in the stream means keep the current value. The same applies to the next
      // two fields and to the fill color below.
      int i10 = localDataInputStream.readInt();
      if (i10 != -2147483648) {
        this.baseOffset = i10;
      }
      i10 = localDataInputStream.readInt();
      if (i10 != -2147483648) {
        this.anchorX = i10;
      }
      i10 = localDataInputStream.readInt();
      if (i10 != -2147483648) {
        this.anchorY2 = i10;
      }
      // Layout tail by state: state 1 has 14 layout ints after its pay table. State 15 has one
      // extra int and then shares the 12 and 14 layout. Other states have no tail.
      switch (this.gameState2) {
      case 1:
        byte b11 = localDataInputStream.readByte();
        this.payTable = new int[b11];
        for (int i11 = 0; i11 < b11; i11++) {
          this.payTable[i11] = localDataInputStream.readInt();
        }
        this.altY = localDataInputStream.readInt();
        this.padding = localDataInputStream.readInt();
        this.centerX2 = localDataInputStream.readInt();
        this.hudTop = localDataInputStream.readInt();
        this.hudLeft = localDataInputStream.readInt();
        this.infoY = localDataInputStream.readInt();
        this.gapWidth = localDataInputStream.readInt();
        this.leftMargin = localDataInputStream.readInt();
        this.reelY = localDataInputStream.readInt();
        this.baseY2 = localDataInputStream.readInt();
        this.anchorY = localDataInputStream.readInt();
        this.barY = localDataInputStream.readInt();
        this.stopDelayA = localDataInputStream.readInt();
        this.reelX = localDataInputStream.readInt();
        break;
      case 15:
        this.extraParam = localDataInputStream.readInt();
      case 12:
      case 14:
        this.boardX2 = localDataInputStream.readInt();
        this.bonus = new PuzzleBoard(this);
        this.bonus.mode = localDataInputStream.readByte();
        int i11 = 0;
        this.bonus.initialIndex = localDataInputStream.readByte();
        // Mode sets how many bonus images follow: 3 for mode 0, 2 for modes 1 to 3, none
        // otherwise.
        switch (this.bonus.mode) {
        case 0:
          i11 = 3;

          break;
        case 1:
          i11 = 2;

          break;
        case 2:
          i11 = 2;

          break;
        case 3:
          i11 = 2;
        case 4:
        }
        this.bonus.images = new Image[i11];
        for (int i12 = 0; i12 < i11; i12++) {
          int i13 = localDataInputStream.readInt();
          // A length of zero or less means no bytes follow and the slot stays null.
          if (i13 > 0) {
            byte[] arrayOfByte2 = allocate(i13, localByteArrayInputStream);
            MenuCanvas.readFully(arrayOfByte2, localDataInputStream);
            this.bonus.images[i12] = Image.createImage(arrayOfByte2, 0, i13);
          }
        }
        this.bonus.title = localDataInputStream.readUTF();

        String str3 = localDataInputStream.readUTF();
        this.bonus.labels = RequestSender.split(str3, '_', 4);
        switch (this.bonus.mode) {
        case 0:
          byte b12 = localDataInputStream.readByte();
          this.bonus.sizes = new int[b12];
          for (int i13 = 0; i13 < b12; i13++) {
            this.bonus.sizes[i13] = localDataInputStream.readInt();
          }
          byte b13 = localDataInputStream.readByte();
          this.bonus.startX = new int[b13];
          for (int i14 = 0; i14 < b13; i14++) {
            this.bonus.startX[i14] = localDataInputStream.readInt();
          }
          byte b14 = localDataInputStream.readByte();
          this.bonus.targetX = new int[b14];
          for (int i15 = 0; i15 < b14; i15++) {
            this.bonus.targetX[i15] = localDataInputStream.readInt();
          }
          byte b15 = localDataInputStream.readByte();
          this.bonus.targetY = new int[b15];
          for (int i16 = 0; i16 < b15; i16++) {
            this.bonus.targetY[i16] = localDataInputStream.readInt();
          }

          break;
        case 1:
          this.bonus.fillColor = localDataInputStream.readInt();

          this.bonus.outlineColor = localDataInputStream.readInt();

          this.bonus.diameter = localDataInputStream.readInt();

          // One count covers both lists: all x offsets come first, then all heights.
          byte b16 = localDataInputStream.readByte();
          this.bonus.offsetsX = new int[b16];
          this.bonus.heights = new int[b16];
          for (int i17 = 0; i17 < b16; i17++) {
            this.bonus.offsetsX[i17] = localDataInputStream.readInt();
          }
          for (int i17 = 0; i17 < b16; i17++) {
            this.bonus.heights[i17] = localDataInputStream.readInt();
          }
          byte b17 = localDataInputStream.readByte();
          this.bonus.itemWidths = new int[b17];
          for (int i18 = 0; i18 < b17; i18++) {
            this.bonus.itemWidths[i18] = localDataInputStream.readInt();
          }
          byte b18 = localDataInputStream.readByte();
          this.bonus.frameWidths = new int[b18];
          for (int i19 = 0; i19 < b18; i19++) {
            this.bonus.frameWidths[i19] = localDataInputStream.readInt();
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
          this.bonus.boxX = localDataInputStream.readInt();

          this.bonus.boxY = localDataInputStream.readInt();

          this.bonus.boxWidth = localDataInputStream.readInt();

          this.bonus.boxHeight = localDataInputStream.readInt();

          byte b20 = localDataInputStream.readByte();
          this.bonus.columnXs = new int[b20];
          for (int i23 = 0; i23 < b20; i23++) {
            this.bonus.columnXs[i23] = localDataInputStream.readInt();
          }
          byte b21 = localDataInputStream.readByte();
          this.bonus.rowYs = new int[b21];
          for (int i24 = 0; i24 < b21; i24++) {
            this.bonus.rowYs[i24] = localDataInputStream.readInt();
          }
          byte b22 = localDataInputStream.readByte();
          this.bonus.markerXs = new int[b22];
          for (int i25 = 0; i25 < b22; i25++) {
            this.bonus.markerXs[i25] = localDataInputStream.readInt();
          }
          // The marker Ys reuse the marker X count; no separate count is stored.
          this.bonus.markerYs = new int[b22];
          for (int i26 = 0; i26 < b22; i26++) {
            this.bonus.markerYs[i26] = localDataInputStream.readInt();
          }

          break;
        case 3:
          this.bonus.gridSize = localDataInputStream.readByte();
          byte b19 = localDataInputStream.readByte();
          // All x values come first, then all y values.
          this.bonus.slotPositions = new int[b19][2];
          for (int i20 = 0; i20 < b19; i20++) {
            this.bonus.slotPositions[i20][0] = localDataInputStream.readInt();
          }
          for (int i21 = 0; i21 < b19; i21++) {
            this.bonus.slotPositions[i21][1] = localDataInputStream.readInt();
          }
          this.bonus.shakeDelay = localDataInputStream.readInt();

          this.bonus.scale = localDataInputStream.readInt();

          this.bonus.autoMove = localDataInputStream.readBoolean();
          // The index range is present only when autoMove is set, and the random range only when
          // its flag is set.
          if (this.bonus.autoMove) {
            this.bonus.minIndex = localDataInputStream.readByte();
            this.bonus.maxIndex = localDataInputStream.readByte();
          }
          this.bonus.randomDelayEnabled = localDataInputStream.readBoolean();
          if (this.bonus.randomDelayEnabled) {
            this.bonus.randomMin = localDataInputStream.readInt();
            this.bonus.randomRange = localDataInputStream.readInt();
          }
        }
      }if (n == 0) {
        try {
          this.hideHints = localDataInputStream.readBoolean();
          this.flipped = localDataInputStream.readBoolean();

          int i22 = localDataInputStream.readInt();
          if (i22 != -2147483648) this.fillColor = i22; else {
            this.fillColor = -16740126;
          }
          this.drawX = localDataInputStream.readInt();

          this.anchorY = localDataInputStream.readInt();

          this.cursorX = localDataInputStream.readInt();

          this.cursorX2 = localDataInputStream.readInt();
          if (this.flipped) {
            this.arrowUpX = localDataInputStream.readInt();
            // These coordinates appear in the stream only for flipped skins.
            if (this.arrowUpX == -2147483648) this.arrowUpX = (this.gameState2 == 13 ? 0 : 0);
            this.arrowUpY = localDataInputStream.readInt();
            if (this.arrowUpY == -2147483648) this.arrowUpY = (this.gameState2 == 13 ? 0 : 0);
          }
        }
        catch (EOFException localEOFException)
        {
          System.out.println("in EOFException!!!");
        }
      }
    } finally {
      // Each close is attempted separately, and close failures are ignored.
      try {
        localByteArrayInputStream.close();
      }
      catch (Exception localException4) {
      }
      try {
        localDataInputStream.close();
      }
      catch (Exception localException5)
      {
      }
    }
    }
    catch (Throwable undeclared)
    {
      // Any Throwable, including checked stream errors, goes through rethrow, so loadSkin declares
      // no exceptions.
      throw rethrow(undeclared);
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

  public int drawNumber(Graphics g, int cents, int x, boolean centeredCurr, int[] paramArrayOfInt) {
    int result = 0;
    String str = String.valueOf(cents);
    StringBuffer localStringBuffer = new StringBuffer();
    // Only the character count of cents is kept: 1234 gives 4444, and -5 gives 44. Ten or more
    // characters exceed int range and parseInt throws.
    for (int i = 0; i < str.length(); i++) {
      localStringBuffer.append(4);
    }
    // Style 3 uses the large digits and currency images, style 4 the small ones. Any other style
    // draws nothing and returns 0.
    switch (x) {
    case 3:
      result = this.account.menuCanvas.drawNumberField(g, Integer.parseInt(localStringBuffer.toString()), x, 0, 0, true, true, (this.autoPlay2) && (centeredCurr), this.images[10], this.images[8], this.account.numberGap, false, 0, paramArrayOfInt, 20, false, true);

      break;
    case 4:
      result = this.account.menuCanvas.drawNumberField(g, Integer.parseInt(localStringBuffer.toString()), x, 0, 0, true, true, (this.autoPlay2) && (centeredCurr), this.images[11], this.images[9], this.account.numberGap, false, 0, paramArrayOfInt, 20, false, true);
    case 5:
    }

    return result;
  }
}
