package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import tap.TAP;

/**
 * Game screen whose run loop drives every animation on its own thread. betStep picks the current
 * phase and gameState2 picks the game variant (1, 12, 13, 14 or 15). Every phase ends with
 * continue, so a phase repeats until something changes betStep.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
   protected int blueColor = 661247;
   protected int greenColor = 2293538;
   protected int brownColor = 11493405;
   protected int accentColor = -16740126;
   protected int overlayColor = -1006632960;
   protected int[] colors = Palette.colors;
   protected int[] tintColors;
   public int frameDelay;
   public int screenWidth;
   public int selectedIndex = -1;
   public int itemCount;
   protected int[][] colorPool;
   private int m_curFrame = 1;
   private boolean m_bIsAdding = true;
   private boolean animating;
   private int[] lineTypes;
   public int page = 1;
   /**
    * Per-cell state in the blinking reveal: 0 and 1 alternate while a cell blinks, and -1 means it
    * has stopped. The non-blinking reveal reuses the array for faces 0 to 5.
    */
   private byte[] cellStates = {1, 1, 1};
   public byte columnCount;
   public byte rowCount = 3;
   protected int[] cellWidths;
   protected final Random rand = new Random();
   public int level;
   protected int gameState2 = 9;
   protected int bottomMargin = 0;
   protected boolean active = true;
   public byte betStep = 1;
   protected int lastSymbolIndex = 0;
   protected int cursor2 = 0;
   protected int animTick2 = 0;
   protected int animIndex = 0;
   protected int cellFlash = 0;
   protected int dragY = 0;
   protected int flashStep = 0;
   protected boolean gameOver;
   protected boolean autoPlay;
   protected boolean needsRedraw;
   protected int animStep = 4;
   /**
    * Also used as the pause in milliseconds for phases 5 and 15. It is set to 2000 before an
    * automatic round.
    */
   protected int cellWidth;
   protected int boardOffsetY;
   protected int revealedCount = 0;
   protected int animStep2 = 0;
   protected int bonusValue = 0;
   protected int boardY2;
   protected int boardX2;
   protected int barHeight = 1;
   protected int boxWidth = 0;
   protected int menuIndex = 0;
   protected int barThreshold = 0;
   protected int barStep;
   protected int buttonY;
   protected int commandCount = 0;
   protected int minLevel = 1;
   protected int flashCycle;
   protected int animTick = 0;
   protected int bannerY;
   protected int cursor = 0;
   protected int labelWidth;
   protected int lastStake;
   protected int count;
   /**
    * One flag per board cell, true once revealed. Its length must stay columnCount * rowCount.
    */
   protected boolean[] covered;
   protected boolean[] bitGrid;
   protected boolean drawBackground = true;
   protected boolean drawForeground = true;
   protected int[][] boardValues;
   protected int[][] answers;
   protected int[][] cellValues2;
   protected int[][] cellTimers;
   protected int[][] cellOffsets;
   protected int[] payoutTable2;
   protected String[] cellValues;
   protected boolean hasMore;
   protected boolean isJackpot;
   protected boolean cancelled;
   protected boolean bonusAvailable;
   protected boolean isReelStopping;
   protected boolean waiting;
   protected boolean exitPending;
   protected boolean isBusy;
   protected boolean isSpinning;
   protected TAP account;
   public Vector commandList;
   protected int[] menuIconIds;
   protected Command betMaxCommand = new Command(TAP.strings[90], 4, 1);
   protected Command cmdReplay = new Command(TAP.strings[91], 4, 1);
   protected Command cancelCommand = new Command(TAP.strings[92], 4, 1);
   protected Command backCommand3 = new Command(TAP.strings[93], 4, 1);
   protected Command cmdScrollUp = new Command(TAP.strings[94], 4, 1);
   protected Command cmdScrollDown = new Command(TAP.strings[95], 4, 1);
   protected Command cmdHelp = new Command(TAP.strings[83], 4, 1);
   protected Command cmdSave = new Command(TAP.strings[82], 4, 1);
   protected Command closeCommand = new Command(TAP.strings[96], 4, 1);
   /**
    * Start of the current round; both reveal timers measure from here.
    */
   protected long elapsedTime;
   protected long lastPlayTime;
   protected int enteredBet = 2;
   /**
    * Remaining automatic rounds. beginRound decrements it, and 0 means none are queued.
    */
   protected int activeBet = 0;
   protected int animDelay;
   protected PuzzleBoard bonus;

   /**
    * Starts a round. It settles the stake against the balance, sends the bet request and hands the
    * run loop to phase 4. The request goes out before the balance is debited.
    */
   protected void beginRound() {
      this.isBusy = false;
      // In free play, a pending reset restores the starting balance before the stake is checked.
      if (this.account.freePlay && this.account.resetPending) {
         this.account.resetPending = false;
         this.account.balance = this.account.startingBalance;
      }

      // Reads as (not free play and the balance covers the stake) or (the balance covers a
      // positive stake). A zero stake in free play therefore takes the other branch, where it is
      // recomputed.
      if (!this.account.freePlay && this.account.balance >= this.labelWidth || this.account.balance >= this.labelWidth && this.labelWidth > 0) {
         this.lastStake = this.labelWidth;
         this.account.requestSender = new RequestSender();
         this.account.requestSender.sendFullRequest((byte)1, this.labelWidth, (byte)1, String.valueOf(this.lastSymbolIndex + 1), this.level, this.activeBet);
         this.account.balance -= this.labelWidth;
      } else {
         // Outside free play, a short balance is topped up by the amount parsed from
         // TAP.strings[122], minus the stake, so the round still goes ahead.
         if (!this.account.freePlay && this.labelWidth > this.account.balance) {
            this.account.balance = Integer.parseInt(TAP.strings[122]) + this.account.balance - this.labelWidth;
         } else {
            // stake only as many whole units of (lastSymbolIndex + 1) as the balance covers
            this.labelWidth = this.account.balance / (this.lastSymbolIndex + 1) * (this.lastSymbolIndex + 1);
            this.account.balance -= this.labelWidth;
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

      // Per-round counters are cleared before entering phase 4. isBusy stays false here, so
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
      this.isBusy = false;
      while (this.active) {
         switch (this.betStep) {
            case 1:
               this.confirmInput();
               try {
                  Thread.sleep(100L);
               } catch (Exception e1) {}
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
                              Thread.sleep(this.frameDelay);
                           } catch (Exception e1) {}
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
                           this.cellStates[0] = (byte)(Math.abs(this.rand.nextInt()) % 6);
                           this.cellStates[1] = (byte)(Math.abs(this.rand.nextInt()) % 6);
                           this.cellStates[2] = (byte)(Math.abs(this.rand.nextInt()) % 6);
                           try {
                              Thread.sleep(this.frameDelay);
                           } catch (Exception e1) {}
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
                              Thread.sleep(this.frameDelay);
                           } catch (Exception e1) {}
                           this.repaint(0, this.boardX2, this.screenWidth, this.boardY2 + this.boardOffsetY + 1);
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
                                 this.isBusy = false;
                                 this.resumeGame();
                                 // With no winning lines, no count and no bonus, the round either
                                 // queues the next automatic round (phase 5 after 2000 ms) or
                                 // returns to the menu once automatic play is done. Any win goes
                                 // to phase 7 instead.
                                 if (this.payoutTable2.length <= 0 && this.count <= 0 && !this.bonus.started) {
                                    if (this.activeBet > 0) {
                                       // A lone cancel command with cancelled set ends automatic
                                       // play instead of continuing it.
                                       if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.cancelled) {
                                          this.resetGame(true);
                                          this.cancelled = false;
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
                     } catch (Exception e1) {
                        continue;
                     }
                  case 13:
                     if (this.isRevealTimeUp()) {
                        int index = 0;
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
                           int cell = Math.abs(this.rand.nextInt() % (this.columnCount * this.rowCount));
                           while (this.covered[cell]) {
                              cell = Math.abs(this.rand.nextInt() % (this.columnCount * this.rowCount));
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
                              if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.cancelled) {
                                 this.resetGame(true);
                                 this.cancelled = false;
                                 this.cellWidth = 2000;
                              } else if (this.labelWidth > this.account.balance) {
                                 if (!this.account.freePlay) {
                                    this.account.balance = Integer.parseInt(TAP.strings[122]) + this.account.balance - this.labelWidth;
                                 } else {
                                    this.labelWidth = this.account.balance / (this.lastSymbolIndex + 1) * (this.lastSymbolIndex + 1);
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
                           this.isBusy = false;
                           this.revealedCount = 0;
                           this.covered = new boolean[this.columnCount * this.rowCount];
                        }
                     }
                     this.randomizeValues(true, 0);
                     try {
                        Thread.sleep(this.frameDelay);
                        this.refresh();
                        continue;
                     } catch (Exception e1) {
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
                     this.cancelled = false;
                  }
                  if (this.cancelled) {
                     this.resetGame(true);
                     this.cancelled = false;
                  } else if (this.bonusAvailable) {
                     this.bonusAvailable = false;
                     this.waiting = false;
                     this.betStep = 1;
                  } else if (!this.exitPending) {
                     this.beginRound();
                  }
               }
               try {
                  Thread.sleep(this.cellWidth);
               } catch (Exception e1) {}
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
                        } catch (Exception e1) {}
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
                     if (this.isJackpot) {
                        this.removeAllCommands();
                        this.addCommand(this.cmdSave);
                        this.addCommand(this.cmdHelp);
                     }
                     if (this.isJackpot && this.gameState2 == 13) {
                        this.covered = new boolean[this.columnCount * this.rowCount];
                        this.cursor = 0;
                        this.revealedCount = 0;
                        this.waiting = true;
                        this.gameOver = false;
                        this.betStep = 14;
                     } else if (this.isJackpot && this.gameState2 == 1) {
                        this.cursor = 0;
                     } else if (!this.hasMore) {
                        this.drawBackground = true;
                     }
                     if (this.needsRedraw) {
                        this.removeAllCommands();
                        this.addMenuCommands();
                        this.needsRedraw = false;
                     }
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e1) {}
                     this.refresh();
                     continue;
                  }
                  // menu bar slides up until it reaches its full height
                  if (this.barHeight < this.barThreshold) {
                     this.barHeight += this.boxWidth;
                     try {
                        Thread.sleep(50L);
                     } catch (Exception e1) {}
                     this.refresh();
                     continue;
                  }
                  // Both scroll commands present means the layout below is already done, so this
                  // only repaints.
                  if (this.commandList.contains(this.cmdScrollDown) && this.commandList.contains(this.cmdScrollUp)) {
                     try {
                        Thread.sleep(100L);
                     } catch (Exception e1) {}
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
                  int spacing = (this.barHeight - SpriteRenderer.menuFontImage.getHeight() * (this.commandCount - this.minLevel)) / (this.commandCount + 1 - this.minLevel);
                  this.barStep = SpriteRenderer.menuFontImage.getHeight() + spacing;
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
                              Thread.sleep(this.animDelay);
                           } catch (Exception e1) {}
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
                     if (this.account.pendingText.length() > 0) {
                        this.confirmInput();
                        continue;
                     }
                     if (this.activeBet > 0) {
                        this.waiting = true;
                        if (this.commandList.size() == 1 && this.commandList.firstElement() == this.cancelCommand && this.cancelled) {
                           this.resetGame(true);
                           this.cancelled = false;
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
                  Thread.sleep(this.animDelay * 2);
               } catch (Exception e1) {}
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
                  } catch (Exception e1) {}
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
                  int cell = Math.abs(this.rand.nextInt() % (this.columnCount * this.rowCount));
                  while (this.covered[cell]) {
                     cell = Math.abs(this.rand.nextInt() % (this.columnCount * this.rowCount));
                  }
                  this.covered[cell] = true;
                  this.lastPlayTime = System.currentTimeMillis();
                  this.revealedCount++;
               }
               if (this.revealedCount == this.columnCount * this.rowCount) {
                  this.betStep = 1;
                  this.waiting = false;
                  this.isBusy = false;
                  this.revealedCount = 0;
               }
               this.randomizeValues(true, 0);
               try {
                  Thread.sleep(this.frameDelay);
               } catch (Exception e1) {}
               this.refresh();
               continue;
            // Phase 15 keeps repainting at cellWidth millisecond intervals until betStep changes.
            case 15:
               try {
                  Thread.sleep(this.cellWidth);
               } catch (Exception e1) {}
               this.refresh();
               this.waiting = false;
               continue;
            default:
               continue;
         }
      }
   }

   /**
    * False while isBusy is false, whatever the time. Otherwise it turns true 2.5 s after the round
    * began.
    */
   protected boolean isRevealTimeUp() {
      return this.isBusy && System.currentTimeMillis() - this.elapsedTime > 2500L;
   }

   /**
    * Same rule as isRevealTimeUp with a 6 s limit.
    */
   protected boolean isLongTimeUp() {
      return this.isBusy && System.currentTimeMillis() - this.elapsedTime > 6000L;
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
         String[] array = RequestSender.split(value, '*', 6);
         int size = Integer.parseInt(array[0]);
         if (size > 0) {
            this.payoutTable2 = new int[size];
            this.cellValues = new String[size];
            this.cellValues = RequestSender.split(array[2], '^', size);
            for (int i = 0; i < size; i++) {
               this.payoutTable2[i] = Integer.parseInt(this.cellValues[i]);
            }
            this.cellValues = RequestSender.split(array[1], '^', size);
         } else {
            this.payoutTable2 = new int[0];
            this.cellValues = new String[0];
         }
         this.bonusValue = Integer.parseInt(array[4]);
         this.animStep2 = Integer.parseInt(array[3]);
         // hex mask with one bit per board cell, left-padded with zeros
         String bits = Integer.toBinaryString(Integer.parseInt(array[5], 16));
         StringBuffer temp = new StringBuffer();
         for (int i = 0; i < this.columnCount * this.rowCount - bits.length(); i++) {
            temp.append("0");
         }
         temp.append(bits);
         for (int i = 0; i < this.columnCount * this.rowCount; i++) {
            this.bitGrid[i] = temp.charAt(i) == '1';
         }
      } else if (value.length() > 1) {
         String[] array = RequestSender.split(value, '^', 2);
         int size = array[0].length() / 3;
         this.payoutTable2 = new int[size];
         this.cellValues = new String[size];
         this.cellOffsets = new int[size][this.columnCount];
         this.cellValues = RequestSender.split(array[1], '*', size);
         int line = 0;
         // each entry is a two-digit number followed by a character holding a column bit mask
         for (int j = 0; j < size * this.rowCount; j += this.rowCount) {
            StringBuffer temp = new StringBuffer();
            this.payoutTable2[line] = Integer.parseInt(array[0].substring(j, j + 2));
            // Example with 5 columns: a mask of binary 101 is padded to 00101, giving offsets 0,
            // 0, 1, 0, 1.
            String bits = Integer.toBinaryString(array[0].charAt(j + 2) - 58);
            for (int k = 0; k < this.columnCount - bits.length(); k++) {
               temp.append("0");
            }
            temp.append(bits);
            for (int k = 0; k < this.columnCount; k++) {
               this.cellOffsets[line][k] = Integer.parseInt(String.valueOf(temp.charAt(k)));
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
         String[] temp = RequestSender.split(value, '*', this.columnCount * this.rowCount);
         for (int i = 0; i < this.columnCount; i++) {
            for (int j = 0; j < this.rowCount; j++) {
               int k = this.rowCount * i + j;
               this.boardValues[i][j] = Integer.parseInt(temp[this.rowCount * i + j]);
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
   public void resetGame(boolean cancelLogout) {
      this.removeAllCommands();
      if (cancelLogout) {
         this.addMenuCommands();
         this.animDelay = 125;
         this.activeBet = 0;
         this.enteredBet = 2;
         this.betStep = 1;
         this.waiting = false;
         this.isSpinning = false;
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
               int ij = Math.abs(this.rand.nextInt() % 64);
               int rem = Math.abs(this.rand.nextInt() % 64);
               int rem2 = Math.abs(this.rand.nextInt() % 64);
               this.boardValues[i][0] = this.colorPool[i][ij];
               this.boardValues[i][1] = this.colorPool[i][rem];
               this.boardValues[i][2] = this.colorPool[i][rem2];
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][0] == this.cellValues2[i][2]) {
                  int rem3 = Math.abs(this.rand.nextInt() % 64);
                  this.boardValues[i][0] = this.colorPool[i][rem3];
               }
               while (this.boardValues[i][2] == this.boardValues[i][0] || this.boardValues[i][2] == this.boardValues[i][1]) {
                  int rem3 = Math.abs(this.rand.nextInt() % 64);
                  this.boardValues[i][2] = this.colorPool[i][rem3];
               }
            }
         }
      } else {
         for (int i = 0; i < this.columnCount; i++) {
            int ij = Math.abs(this.rand.nextInt() % 64);
            int rem = Math.abs(this.rand.nextInt() % 64);
            int rem2 = Math.abs(this.rand.nextInt() % 64);
            this.boardValues[i][0] = this.colorPool[i][ij];
            this.boardValues[i][1] = this.colorPool[i][rem];
            this.boardValues[i][2] = this.colorPool[i][rem2];
            // Variant 13 allows repeated values in a column. Other variants need at least three
            // distinct values in each pool row, or the redraw loop never ends.
            if (this.gameState2 != 13) {
               // redraw until the three values in the column differ
               while (this.boardValues[i][0] == this.boardValues[i][1] || this.boardValues[i][1] == this.boardValues[i][2] || this.boardValues[i][0] == this.boardValues[i][2]) {
                  int rem3 = Math.abs(this.rand.nextInt() % 64);
                  int rem4 = Math.abs(this.rand.nextInt() % 64);
                  int rem5 = Math.abs(this.rand.nextInt() % 64);
                  this.boardValues[i][0] = this.colorPool[i][rem3];
                  this.boardValues[i][1] = this.colorPool[i][rem4];
                  this.boardValues[i][2] = this.colorPool[i][rem5];
               }
            }
         }
      }
   }
}
