package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

import tap.TAP;

public class GameCanvas
    extends Canvas
    implements Runnable, CommandListener {
  private static final int GAME_STATE_WILD_GEM = 9;
  private static final int GAME_STATE_LOTTERY_SETTINGS = 12;
  protected int seedA = 661247;
  protected int seedB = 2293538;
  protected int[] palette = GameTables.paletteB;
  public int screenWidth;
  public int screenHeight;
  protected Image[] images = new Image[26];
  protected Image[] buttonImages = new Image[5];

  public int betMultiplier = 1;
  public int betIndex = 0;
  protected Image highlightImage;
  protected Image backImage;
  protected int gameState2 = GAME_STATE_WILD_GEM;
  protected boolean active = true;
  public byte screenMode = 1;
  protected int offsetX = 0;
  protected int offsetY = 0;
  protected boolean flashing;
  protected boolean gambleMode;
  protected int anchorY = Integer.MIN_VALUE;
  protected int animTick = 0;
  protected int count;

  protected boolean drawBackground = true;
  protected boolean autoPlay3;
  protected boolean busy2;
  protected boolean isReelStopping;
  protected boolean waiting;
  protected boolean busy;
  protected boolean editable = true;
  protected boolean hasMore;
  protected TAP account;
  protected Command cmdReplay = new Command(TAP.strings[91], 4, 1);
  protected Command backCommand3 = new Command(TAP.strings[93], 4, 1);
  protected int activeBet = 0;
  public boolean ready;
  protected PuzzleBoard bonus;

  public void clearImages() {
    for (int i = 0; i < this.images.length; i++) {
      this.images[i] = null;
    }
    // Bonus images are released only in the lottery settings state, and button images only in
    // state 1.
    if (this.gameState2 == GAME_STATE_LOTTERY_SETTINGS) {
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
    this.offsetX = 0;
    this.offsetY = 0;
    this.isReelStopping = false;
    // Re-entering the bonus state resets its selection, so the current selection is saved first
    // and restored afterwards.
    if (this.bonus.dirty) {
      // re-enter the bonus state but keep the current selection
      int selected = this.bonus.selected;
      this.bonus.enterState(true);
      this.bonus.selected = selected;
      this.screenMode = 12;
    }
    else {
      this.screenMode = 1;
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
    this.account.menu.refresh();
    this.account.show(this.account.currentScreen, false);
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
    this.account.session.selectedIndex = -1;
    this.account.loadLevel( (byte) level);
  }
  catch (Exception e1) {}
}

/**
 * Shows the pending message commands, if a message is set.
 */
protected void confirmInput() {
  // Nothing happens when the message is empty or while screen mode 4 is showing.
  if (this.account.message.length() > 0) {
    if (this.screenMode == 4) {
      return;
    }
    this.busy2 = true;
    this.editable = true;
    this.waiting = false;
    this.removeAllCommands();
    this.screenMode = 1;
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
  this.account.message = "";
  this.account.messageTitle = "";
  this.account.messageDetail = "";
  this.editable = false;
  this.autoPlay3 = false;
  this.autoPlay3 = false;
  this.screenMode = 1;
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
