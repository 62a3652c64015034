package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

import tap.TAP;

public class GameCanvas extends Canvas implements Runnable, CommandListener {

    protected int fontSize;
    protected boolean flipped;

    protected int baseOffset = 0;

    protected int chipY;

    // Drawing coordinates
    protected int drawX = Integer.MIN_VALUE;
    protected int anchorY = Integer.MIN_VALUE;
    protected int centerX;

    public int screenHeight;   // Screen dimensions
    public int screenWidth;

    public Vector commandList;   // Context menu commands

    protected int gameState2 = 9;

    protected SoftKeyMenu menu;

    protected Command backCommand = new Command(TAP.strings[88], Command.OK, 1);

    protected Command maxBetCommand = new Command(TAP.strings[89], Command.OK, 1);

    protected Command backCommand2 = new Command(TAP.strings[87], Command.OK, 1);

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

    protected int seedA = 661247;

    private void layoutElements(boolean arg) {
        // Integer.MIN_VALUE marks an unset position, so values set earlier are kept.
        if (cursorX2 == Integer.MIN_VALUE) cursorX2 = 212;
        if (drawX == Integer.MIN_VALUE) drawX = gameState2 == 13 ? 154 : 172;
        if (gameState2 == 13) centerX = 119;
        else if (gameState2 != 13) centerX = 120;
        else centerX = screenWidth / 2;
        // baseY must be set first because boardY and chipY are centred on it, e.g. baseY 276 and
        // an image 40 high gives 256.
        baseY = (gameState2 == 13 ? 276 : boardY2 + boardOffsetY) + baseOffset;
        boardY = baseY - images[11].getHeight() / 2;
        chipY = baseY - images[2].getHeight() / 2;
        if (flipped) {
            if (anchorY == Integer.MIN_VALUE) anchorY = 4;
            // Adds to anchorY on every call with arg true, so repeated calls keep moving it down.
            if (arg) anchorY += baseY + fontSize * (images[22].getHeight() / 2 + 1) / 2;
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
            final Command c = (Command) commandList.elementAt(i);
            removeCommand(c);
        }
    }

    public void addMenuCommands() {
        // Repeated calls add nothing twice, since addCommand skips duplicates.
        if (gameState2 != 1) addCommand(backCommand);
        addCommand(backCommand2);
        addCommand(maxBetCommand);
    }

    protected Image[] images = new Image[26];

    protected int boardY;

    protected int boardOffsetY;

    protected int boardY2;

    protected int cursorX2 = Integer.MIN_VALUE;
    protected int borderColor = 11493405;
    protected int seedB = 2293538;
    protected int baseY;

}
