package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

/**
 * Canvas that picks per-column cell values, lays out one polyline per segment index and draws
 * those lines, their labels and side markers. Behaviour branches on gameState2: 1, 12, 14 and 15
 * share the column-value path, and 13 uses a square columnCount by columnCount grid.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

  protected int seedA = 661247;
  protected int seedB = 2293538;

  protected int fillColor = 0xFF0090E2;

  /**
   * One color per segment index, read as lineColors[seg], so no more than 15 segments can be
   * drawn.
   */
  protected int[] lineColors = new int[] {
    -1005939712, // 0
    -1006567425, // 1
    -989914369, // 2
    -993022208, // 3
    -989921280, // 4
    -996736863, // 5
    -1006624257, // 6
    -992052196, // 7
    -1000268544, // 8
    -1006204706, // 9
    -994791937, // 10
    -1004938703, // 11
    -1005419627, // 12
    -989861778, // 13
    -1000316832 // 14
  };

  public int screenWidth;
  public int screenHeight;

  protected int[][] colorPool;
  protected Image[] images = new Image[26];
  protected Image highlightImage;
  protected int[] payoutValues;

  public byte columnCount;
  public byte rowCount = 3;

  protected final Random random = new Random();

  protected int gameState2 = 9;

  protected int fontSize;
  protected int lastSymbolIndex = 0; 
  protected boolean hasBonusLevels;
  protected boolean flashing;

  protected int cellWidth2;
  protected int cellHeight;
  protected int digitWidth;

  protected int cellHeightGap;
  protected int boardOffsetY; 
  protected int left;
  protected int right;
  protected int leftPanelX;
  protected int boardY2;
  protected int reelsRightX;
  public int cellWidth3;
  public int cellHeight2;

  /**
   * Per segment, payoutTable holds the x coordinates and numbers the matching y coordinates of the
   * polyline points. drawSegment reads them as pairs.
   */
  protected int[][] payoutTable;
  protected int[][] numbers;
  protected int[][] answers;
  protected int[][] cellValues2;
  protected int[][] cellHighlights;
  protected int[] pointCounts;
  protected int[] labelX;

  protected int[] baseX;
  protected int[] baseY3;

  protected int[] boundsX;
  protected int[] boundsY;

  /**
   * A permutation of 0..8 that maps a segment index to its vertical marker slot in drawMarkers.
   * Outside state 15 this caps fontSize at 9.
   */
  protected int[] order = new int[] { 4, 2, 6, 0, 8, 1, 7, 3, 5 };

  protected TAP account;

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
          int idx0 = Math.abs(random.nextInt() % 64);
          int idx1 = Math.abs(random.nextInt() % 64);
          int idx2 = Math.abs(random.nextInt() % 64);
          answers[i][0] = colorPool[i][idx0];
          answers[i][1] = colorPool[i][idx1];
          answers[i][2] = colorPool[i][idx2];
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
              // abs(x % n) gives 0..n-1 here. cellWidth3 must be above 1 on the fallback path,
              // because at 1 the modulus is zero and throws ArithmeticException.
              if(cellHeight2 > 0) {
                cellHighlights[i][j] = Math.abs(random.nextInt() % cellHeight2);
              } else {
                cellHighlights[i][j] = Math.abs(random.nextInt() % (cellWidth3 - 1));
              }
            }
          }
        } else {
          for(int i = 0; i < columnCount; i++) {
            for(int j = 0; j < columnCount; j++) {
              answers[i][j] = Math.abs(random.nextInt() % (cellWidth3 - 1));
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
      int idx = 0;
      for (int colorIdx = 0; colorIdx < cellWidth3; colorIdx++) {
        int count = 0;
        while (count < (gameState2 == 1 ? GameTables.bonuses[col][colorIdx] : GameTables.stats[col][colorIdx])) {
          table[col][idx] = colorIdx;
          count++;
          idx++;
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
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = upperY;
                  payoutTable[seg][1] = right - 1;
                  numbers[seg][1] = upperY;
                  break;
                case 1:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = centerY + sign * margin;
                  payoutTable[seg][1] = right - 1;
                  numbers[seg][1] = centerY + sign * margin;
                  break;
                case 2:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = lowerY - sign * margin;
                  payoutTable[seg][1] = right - 1;
                  numbers[seg][1] = lowerY - sign * margin;
                  break;
                case 3:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = centerY - sign * margin;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = lowerY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = lowerY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = lowerY;
                  payoutTable[seg][4] = right - 1;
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
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = lowerY + sign * margin;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = centerY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = centerY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = centerY;
                  payoutTable[seg][4] = right - 1;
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
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = centerY;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = upperY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = upperY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = upperY;
                  payoutTable[seg][4] = right - 1;
                  numbers[seg][4] = centerY;
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]--) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]--;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 6:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = lowerY;
                  payoutTable[seg][1] = midX;
                  numbers[seg][1] = upperY;
                  payoutTable[seg][2] = midX;
                  numbers[seg][2] = upperY;
                  payoutTable[seg][3] = midX;
                  numbers[seg][3] = upperY;
                  payoutTable[seg][4] = right - 1;
                  numbers[seg][4] = lowerY;
                  for (; numbers[seg][1] != numbers[seg][0] || numbers[seg][3] != numbers[seg][4]; numbers[seg][3]++) {
                    payoutTable[seg][1]--;
                    numbers[seg][1]++;
                    payoutTable[seg][3]++;
                  }
                  break;
                case 7:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = upperY - sign * margin;
                  payoutTable[seg][1] = left + cellWidth2;
                  numbers[seg][1] = upperY - sign * margin;
                  payoutTable[seg][2] = left + cellWidth2;
                  numbers[seg][2] = upperY - margin;
                  payoutTable[seg][3] = right - cellWidth2;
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
                  payoutTable[seg][4] = right - cellWidth2;
                  numbers[seg][4] = upperY - sign * margin;
                  payoutTable[seg][5] = right - 1;
                  numbers[seg][5] = upperY - sign * margin;
                  break;
                case 8:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = upperY + sign * margin;
                  payoutTable[seg][1] = left + cellWidth2;
                  numbers[seg][1] = upperY + sign * margin;
                  payoutTable[seg][2] = left + cellWidth2;
                  numbers[seg][2] = upperY + margin;
                  payoutTable[seg][3] = right - cellWidth2;
                  numbers[seg][3] = upperY + margin;
                  for (; numbers[seg][2] != lowerY && numbers[seg][3] != lowerY; numbers[seg][3]++) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]++;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = right - cellWidth2;
                  numbers[seg][4] = upperY + sign * margin;
                  payoutTable[seg][5] = right - 1;
                  numbers[seg][5] = upperY + sign * margin;
                  break;
                case 9:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = centerY - margin;
                  payoutTable[seg][1] = left + cellWidth2 / 2;
                  numbers[seg][1] = centerY - margin;
                  payoutTable[seg][2] = left + cellWidth2 / 2;
                  numbers[seg][2] = centerY - margin;
                  payoutTable[seg][3] = right - cellWidth2 / 2;
                  numbers[seg][3] = centerY - margin;
                  for (; numbers[seg][2] != upperY && numbers[seg][3] != upperY; numbers[seg][3]++) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]++;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = right - cellWidth2 / 2;
                  numbers[seg][4] = centerY - margin;
                  payoutTable[seg][5] = right - 1;
                  numbers[seg][5] = centerY - margin;
                  break;
                case 10:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = lowerY + margin;
                  payoutTable[seg][1] = left + cellWidth2 / 2;
                  numbers[seg][1] = lowerY + margin;
                  payoutTable[seg][2] = left + cellWidth2 / 2;
                  numbers[seg][2] = lowerY + margin;
                  payoutTable[seg][3] = right - cellWidth2 / 2;
                  numbers[seg][3] = lowerY + margin;
                  for (; numbers[seg][2] != upperY && numbers[seg][3] != upperY; numbers[seg][3]--) {
                    payoutTable[seg][2]++;
                    numbers[seg][2]--;
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = right - cellWidth2 / 2;
                  numbers[seg][4] = lowerY + margin;
                  payoutTable[seg][5] = right - 1;
                  numbers[seg][5] = lowerY + margin;
                  break;
                case 11:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = centerY + margin;
                  payoutTable[seg][1] = left + cellWidth2 + cellWidth2 / 2;
                  numbers[seg][1] = centerY + margin;
                  payoutTable[seg][2] = right - cellWidth2 - cellWidth2 / 2;
                  numbers[seg][2] = lowerY - margin;
                  payoutTable[seg][3] = right - 1;
                  numbers[seg][3] = lowerY - margin;
                  break;
                case 12:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = lowerY - margin;
                  payoutTable[seg][1] = left + cellWidth2 + cellWidth2 / 2;
                  numbers[seg][1] = lowerY - margin;
                  payoutTable[seg][2] = right - cellWidth2 - cellWidth2 / 2;
                  numbers[seg][2] = centerY + margin;
                  payoutTable[seg][3] = right - 1;
                  numbers[seg][3] = centerY + margin;
                  break;
                case 13:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = upperY - margin;
                  payoutTable[seg][1] = left + cellWidth2 / 2;
                  numbers[seg][1] = upperY - margin;
                  payoutTable[seg][2] = left + cellWidth2 / 2;
                  numbers[seg][2] = upperY - margin;
                  payoutTable[seg][3] = right - cellWidth2 / 2;
                  numbers[seg][3] = upperY + margin;
                  // Points 2 and 3 walk separately, one to lowerY and the other to centerY, so the
                  // middle stretch slopes across rows.
                  for (; numbers[seg][2] != lowerY; numbers[seg][2]++) {
                    payoutTable[seg][2]++;
                  }
                  for (; numbers[seg][3] != centerY; numbers[seg][3]--) {
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = right - cellWidth2 / 2;
                  numbers[seg][4] = upperY + margin;
                  payoutTable[seg][5] = right - 1;
                  numbers[seg][5] = upperY + margin;
                  break;
                case 14:
                  payoutTable[seg][0] = left;
                  numbers[seg][0] = upperY + margin;
                  payoutTable[seg][1] = left + cellWidth2 / 2;
                  numbers[seg][1] = upperY + margin;
                  payoutTable[seg][2] = left + cellWidth2 / 2;
                  numbers[seg][2] = upperY + margin;
                  payoutTable[seg][3] = right - cellWidth2 / 2;
                  numbers[seg][3] = upperY - margin;
                  for (; numbers[seg][2] != centerY; numbers[seg][2]--) {
                    payoutTable[seg][2]++;
                  }
                  for (; numbers[seg][3] != lowerY; numbers[seg][3]++) {
                    payoutTable[seg][3]--;
                  }
                  payoutTable[seg][4] = right - cellWidth2 / 2;
                  numbers[seg][4] = upperY - margin;
                  payoutTable[seg][5] = right - 1;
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
  protected void drawSegment(Graphics g, int colorIndex, int thickness, boolean drawAll, boolean drawLabel, int labelStringId) {
    int drawX = 0;
    int drawY = 0;
    int textWidth = 0;
    int textHeight = 0;
    int dy = 0;
    int start = dy - (thickness / 2 - 1);
    int end = start + thickness;

    if(drawAll) {
      for(int i = start; i < end; i++) {
        int oldColor = g.getColor();
        g.setColor(lineColors[colorIndex]);
        for(int j = 0; j < pointCounts[colorIndex] - 1; j++) {
          // Lines with distinct x values are thickened by shifting in y. Vertical lines are
          // thickened by shifting in x. Zero-length pairs are skipped.
          if(payoutTable[colorIndex][j] != payoutTable[colorIndex][j + 1]) {
            g.drawLine(payoutTable[colorIndex][j],     numbers[colorIndex][j]     + i,
                       payoutTable[colorIndex][j + 1], numbers[colorIndex][j + 1] + i);
          } else if(numbers[colorIndex][j] != numbers[colorIndex][j + 1]) {
            g.drawLine(payoutTable[colorIndex][j]     + i, numbers[colorIndex][j],
                       payoutTable[colorIndex][j + 1] + i, numbers[colorIndex][j + 1]);
          }
        }
        if(drawLabel && labelStringId != 0) {
          Image labelImage = this.images[11];
          int[] fillValues = null;
          if(this.flashing && this.hasBonusLevels) {
            labelImage = this.highlightImage;
            fillValues = this.payoutValues;
          }
          // The return value serves as the label width for centering and for the background box.
          textWidth = this.account.font.drawText(g, labelStringId, 4, 0, 0, true, true, false, labelImage, null, 0, false, 0, fillValues, 20, false, true);
          switch(this.gameState2) {
            case 12:
            case 14:
            case 15:
              drawX = this.screenWidth / 2 - textWidth / 2;
              // The middle point anchors the label: index 1 of a 2-point line, and index 2, the
              // apex, of a 5-point line.
              drawY = numbers[colorIndex][pointCounts[colorIndex] / 2] - this.images[11].getHeight() / 2;
              break;
            case 13:
              if(payoutTable[colorIndex][0] != payoutTable[colorIndex][1]) {
                drawX = Math.min(payoutTable[colorIndex][1], payoutTable[colorIndex][0])
                        + Math.abs(payoutTable[colorIndex][1] - payoutTable[colorIndex][0]) / 2;
              } else {
                drawX = payoutTable[colorIndex][0];
              }
              // When segment 5's label fits, it keeps the line's x instead of centering on it.
              // Only a label too wide for the cell is pulled left.
              if(colorIndex == 5) {
                if(textWidth + 4 > this.cellWidth2 - this.digitWidth / 2) {
                  drawX = drawX - this.cellWidth2 / 2 + this.digitWidth / 2 + 2;
                }
              } else {
                drawX -= textWidth / 2;
              }
              if(numbers[colorIndex][0] != numbers[colorIndex][1]) {
                textHeight = Math.min(numbers[colorIndex][1], numbers[colorIndex][0])
                            + Math.abs(numbers[colorIndex][1] - numbers[colorIndex][0]) / 2;
              } else {
                textHeight = numbers[colorIndex][0];
              }
              drawY = textHeight - this.images[11].getHeight() / 2;
              break;
          }
          // The fill goes first so the outline and text sit on top of it. The padding is 2 px on
          // each side.
          g.setColor(this.fillColor);
          g.fillRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          g.setColor(this.lineColors[colorIndex]);
          g.drawRect(drawX - 2, drawY - 2, textWidth + 4, labelImage.getHeight() + 4);
          this.account.font.drawText(g, labelStringId, 4, drawX, drawY, false, true, false, labelImage, null, 0, false, 0, fillValues, 20, false, true);
        }
        // The caller's color is restored after every pass.
        g.setColor(oldColor);
      }
    } else {
      // Without drawAll, every segment up to and including colorIndex is drawn, with no labels.
      for(int seg = 0; seg < colorIndex + 1; seg++) {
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
   * Puts markers beside every segment after lastSymbolIndex. Anchor 6 is VCENTER|LEFT, and anchor
   * 20 is TOP|LEFT.
   */
  public void drawMarkers(Graphics g) {
    for(int i = this.lastSymbolIndex + 1; i < fontSize; i++) {
      if(this.gameState2 == 15) {
        g.drawImage(this.images[20], this.reelsRightX, numbers[i][numbers[i].length - 1], 6);
      } else {
        // The slot comes from order, not from the segment index. For example, i = 0 maps to slot
        // 4, so with cellHeightGap 10 the marker sits at boardY2 + 48.
        g.drawImage(this.images[20], this.leftPanelX,  this.boardY2 + this.order[i] * (2 + this.cellHeightGap), 20);
        g.drawImage(this.images[20], this.reelsRightX, this.boardY2 + this.order[i] * (2 + this.cellHeightGap), 20);
      }
    }
  }
}
