package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import tap.TAP;

public class MenuController
{
   private TAP game;
   
   public MenuController(TAP app) {
      this.game = app;
   }
   
   public void handleCommand(int screenId, Display display) {
      switch(screenId) {
         case 1:
            try {
               this.game.canvas.loadSplash();
            } catch (Exception e) {
               ;
            }
            break;
         case 31:
            this.showList();
            break;
         case 32:
            if(this.game.menuItems == null) {
               this.game.refreshMenu(false);
            }

            this.showAlerts();
            break;
         case 35:
            if(this.game.requireAuth) {
               this.showInput();
            } else {
               this.game.showScreen(34);
            }
            break;
         case 36:
         case 44:
         case 45:
            if(!this.game.hasNicknameForm && screenId == 36) {
               this.game.showScreen(48);
            } else {
               this.showForm(screenId);
            }
            break;
         case 37:
            this.showMessage(this.game.serverText);
            break;
         case 40:
            this.game.selectedOption = TAP.stringTable[67];
            this.showMessage(this.game.serverText);
            break;
         case 41:
            this.showDetails();
            break;
         case 42:
            this.showItem();
            break;
         case 47:
            this.showConfirm();
            break;
         case 48:
            this.showLocks();
            break;
         case 49:
            this.showPrompt();
            break;
         case 50:
            this.showText(TAP.stringTable[69]);
            break;
         case 52:
            this.showHelp();
            break;
         case 55:
            this.showMessage(TAP.formatString(20, new String[]{TAP.stringTable[179]}));
            break;
         case 56:
            this.showIcons();
            break;
         case 66:
            this.showInfo(true);
            break;
         case 67:
            this.showInfo(false);
            break;
         case 75:
            this.showSettings();
            break;
         case 76:
            this.loadConfig();
            break;
         case 77:
            this.toggleMode();
            break;
         default:
            break;
      }

   }

   private void toggleMode() {
      if(this.game.askBeforeRemove) {
         this.game.askBeforeRemove = false;
         this.game.canvas.removeAllCommands();
         this.game.canvas.rootSelection = this.game.canvas.selectedItem;
         this.game.canvas.showDialog(TAP.stringTable[165], TAP.stringTable[173], 77, TAP.stringTable[3], TAP.stringTable[2]);
      } else {
         try {
            TAP.deleteItemRecord(this.game, Integer.parseInt(this.game.targetText));
            this.game.refreshMenu(false);
         } catch (Exception e) {
            ;
         }

         this.game.askBeforeRemove = true;
         this.game.pendingText = null;
         this.game.goToScreen((byte) 32);
         this.game.pendingText = TAP.stringTable[171];
         this.game.canvas.showItemCommands();
      }

   }

   private void loadConfig() {
      this.game.canvas.iconGridShown = false;
      String[] parts = RequestSender.split(this.game.targetText, '_', -1);
      this.game.gameType = Integer.parseInt(parts[0]);
      this.game.screenId = Integer.parseInt(parts[1]);
      this.game.gameItemId = Integer.parseInt(parts[2]);
      this.game.currentScreen = new GameCanvas(this.game.gameType, this.game.gameItemId);
   }

   private void showSettings() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(this.game.serverText, false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showList() {
      int hiddenIndex = 0;
      if(!this.game.showAll) {
         hiddenIndex = Integer.parseInt(TAP.stringTable[130]);
      }
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[16], true);
      int count = 0;
      for (int i = 0; i < this.game.mainOptions.length; ++i) {
         if((this.game.showAll || i != hiddenIndex) && (i != 1 || !this.game.requireAuth)) {
            this.addLine(this.game.mainOptions[i]);
            ++count;
         }
      }
      this.addItems(count, this.game.mainExtraPositions, this.game.mainExtraTitleIds, false);
   }

    private void addItems(int startIndex, int[] indices, int[] labelIds, boolean withBack) {
       if (indices.length == 0) {
          this.addBackCommands(withBack);
       }
       this.game.canvas.finishAndShow(this.game, false, false);
       for (int i = 0; i < indices.length; ++i) {
          this.game.canvas.clearCommandsAndStart(2);
          if (indices[i] > startIndex) {
             indices[i] = startIndex;
          }
          this.game.canvas.writeInt(indices[i]);
          this.addLine(this.game.extraRowTitles[labelIds[i]]);
          boolean isLast = (i == indices.length - 1);
          if (isLast) {
             this.addBackCommands(withBack);
          }
          this.game.canvas.finishAndShow(this.game, false, false);
          if (isLast) {
             this.game.canvas.saveState();
          }
          ++startIndex;
       }
       this.game.canvas.refresh();
    }

   private void addBackCommands(boolean withBack) {
      this.game.canvas.addCommand(new Command(TAP.stringTable[11], Command.OK, 1));
      if(withBack) {
         this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      }

   }

   // Lines prefixed with "*l*" are shown with a lock icon.
   private void addLine(String line) {
      if(line.startsWith("*l*")) {
         this.game.canvas.writeIconRow("/lock.png", 0, line.substring("*l*".length()));
      } else {
         this.game.canvas.writeSelectableRow(line, true);
      }

   }

   private void showInfo(boolean singleCommand) {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[70], true);
      this.game.canvas.writeTypedString(this.game.updatePrompt[1], false);
      if(this.game.updatePrompt[3].length() > 1) {
         this.game.canvas.writeTypedString(this.game.updatePrompt[3], false);
      }

      if(singleCommand) {
         this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      } else {
         this.game.canvas.addCommand(new Command(TAP.stringTable[3], Command.EXIT, 1));
         this.game.canvas.addCommand(new Command(TAP.stringTable[2], Command.OK, 1));
      }

      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showIcons() {
      String title;
      if(this.game.hasPlayer) {
         title = TAP.stringTable[14] + " " + this.game.playerName;
      } else {
         title = this.game.selectedOption;
      }

      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(title, true);
      this.game.canvas.writeIconRow("/icon.png", 1, this.game.memberOptions[0]);
      int count = 1;
      for (int i = 1; i < this.game.memberOptions.length; ++i) {
         this.addLine(this.game.memberOptions[i]);
         ++count;
      }
      this.addItems(count, this.game.memberExtraPositions, this.game.memberExtraTitleIds, false);
   }

   private void showAlerts() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.setMenuItems(this.game.menuItems);
      if(this.game.menuItems != null && this.game.menuItems.length > 0) {
         this.game.canvas.iconGridShown = true;
         this.game.canvas.selectedItem = this.game.canvas.savedSelectedItem;
         this.game.canvas.showItemCommands();
         if(this.game.canvas.selectedItem > 0) {
            this.game.canvas.restoreSavedScroll();
         }
      } else {
         this.game.canvas.iconGridShown = false;
      }

      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showText(String message) {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(this.game.selectedOption, true);
      this.game.canvas.writeTypedString(message, false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[2], Command.OK, 1));
      this.game.canvas.addCommand(new Command(TAP.stringTable[3], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showHelp() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[182], true);
      this.game.canvas.writeTypedString(TAP.stringTable[183], false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
      TAP.stringTable[183] = null;
      TAP.stringTable[182] = null;
   }

   private void showInput() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[12], true);
      this.game.canvas.writeInputField(TextField.PASSWORD, 15, this.game.password, TAP.stringTable[65], true);
      this.game.canvas.writeSelectableRow(TAP.stringTable[12], true);
      this.game.canvas.writeSeparator();
      this.game.canvas.writeSelectableRow(TAP.stringTable[150], false);
      this.game.canvas.writeSeparator();
      this.game.canvas.writeTypedString(TAP.stringTable[19], false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showConfirm() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[67], true);
      this.game.canvas.writeTypedString(this.game.serverText, false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showLocks() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(TAP.stringTable[33], true);
      int count = 0;
      if(this.game.hasNicknameForm) {
         this.game.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[17]);
         ++count;
      }

      for(int i = 18; i <= 18; ++i) {
         this.game.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[i]);
         ++count;
      }

      if(this.game.hasContactForm) {
         this.game.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[31]);
         ++count;
      }

      if(this.game.hasShareForm) {
         this.game.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[32]);
         ++count;
      }

      for(int i = 133; i <= 134; ++i) {
         this.game.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[i]);
         ++count;
      }

      this.game.canvas.writeSeparator();
      this.game.canvas.writeTypedString(TAP.stringTable[22], false);
      this.addItems(count, this.game.accountExtraPositions, this.game.accountExtraTitleIds, true);
   }

   private void showForm(int screenId) {
      this.game.canvas.clearCommandsAndStart(0);
      switch(screenId) {
         case 36:
            this.game.canvas.writeTypedString(TAP.stringTable[17], true);
            this.game.canvas.writeInputField(TextField.NUMERIC, 6, this.game.numericPrefill, TAP.stringTable[26], true);
            if(TAP.stringTable[186].indexOf(",") != -1) {
               this.game.canvas.writeChoiceGroup('\u0000', TAP.splitCsv(TAP.stringTable[187]), TAP.stringTable[117], 0, false);
               this.game.canvas.writeSeparator();
            }

            this.game.canvas.writeSelectableRow(TAP.stringTable[149], true);
            break;
         case 44:
            this.game.canvas.writeTypedString(TAP.stringTable[32], true);
            this.game.canvas.writeInputField(TextField.NUMERIC, 25, this.game.shareText, TAP.stringTable[27], true);
            this.game.canvas.writeSelectableRow(TAP.stringTable[4], true);
            break;
         case 45:
            this.game.canvas.writeTypedString(TAP.stringTable[31], true);
            this.game.canvas.writeInputField(TextField.NUMERIC, 25, "", TAP.stringTable[28], true);
            this.game.canvas.writeInputField(TextField.NUMERIC, 5, this.game.numericPrefill, TAP.stringTable[29], true);
            this.game.canvas.writeSelectableRow(TAP.stringTable[4], true);
            break;
         default:
            break;
      }

      this.game.canvas.writeSeparator();
      this.game.canvas.writeTypedString(TAP.stringTable[22], false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showMessage(String message) {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(this.game.selectedOption, true);
      this.game.canvas.writeTypedString(message, false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showPrompt() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(this.game.selectedOption, true);
      this.game.canvas.writeTypedString(TAP.stringTable[21], false);
      this.game.canvas.writeSeparator();
      this.game.canvas.writeInputField('\u0003', 20, this.game.pinCode, TAP.stringTable[36], true);
      this.game.canvas.writeSelectableRow(TAP.stringTable[4], true);
      this.game.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showDetails() {
      String title = TAP.stringTable[119];
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(title, true);

      for(int i = 0; i < this.game.pageLabels.length; ++i) {
         this.game.canvas.writeSelectableRow(this.game.pageLabels[i], false);
      }

      this.game.canvas.addCommand(new Command(TAP.stringTable[11], Command.OK, 1));
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }

   private void showItem() {
      this.game.canvas.clearCommandsAndStart(0);
      this.game.canvas.writeTypedString(this.game.pageLabels[this.game.selectedGame], true);
      this.game.canvas.writeTypedString(this.game.gameUrls[this.game.selectedGame], false);
      this.game.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.game.canvas.finishAndShow(this.game, false, true);
   }
}
