package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import tap.TAP;

public class MenuController
{
   private TAP app;
   
   public MenuController(TAP app) {
      this.app = app;
   }
   
   public void showScreen(int screenId, Display display) {
      switch(screenId) {
         case 1:
            try {
               this.app.canvas.loadSplash();
            } catch (Exception e) {
               ;
            }
            break;
         case 31:
            this.showList();
            break;
         case 32:
            if(this.app.menuItems == null) {
               this.app.refreshMenu(false);
            }

            this.showMenuItems();
            break;
         case 35:
            if(this.app.requireAuth) {
               this.showInput();
            } else {
               this.app.showScreen(34);
            }
            break;
         case 36:
         case 44:
         case 45:
            if(!this.app.hasNicknameForm && screenId == 36) {
               this.app.showScreen(48);
            } else {
               this.showForm(screenId);
            }
            break;
         case 37:
            this.showMessage(this.app.serverText);
            break;
         case 40:
            this.app.selectedOption = TAP.stringTable[67];
            this.showMessage(this.app.serverText);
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
            this.showQuestion(TAP.stringTable[69]);
            break;
         case 52:
            this.showHelp();
            break;
         case 55:
            this.showMessage(TAP.formatString(20, new String[]{TAP.stringTable[179]}));
            break;
         case 56:
            this.showPlayerMenu();
            break;
         case 66:
            this.showInfo(true);
            break;
         case 67:
            this.showInfo(false);
            break;
         case 75:
            this.showNotice();
            break;
         case 76:
            this.startGame();
            break;
         case 77:
            this.confirmAndRemoveItem();
            break;
         default:
            break;
      }

   }

   private void confirmAndRemoveItem() {
      if(this.app.askBeforeRemove) {
         this.app.askBeforeRemove = false;
         this.app.canvas.removeAllCommands();
         this.app.canvas.rootSelection = this.app.canvas.selectedItem;
         this.app.canvas.showDialog(TAP.stringTable[165], TAP.stringTable[173], 77, TAP.stringTable[3], TAP.stringTable[2]);
      } else {
         try {
            TAP.deleteItemRecord(this.app, Integer.parseInt(this.app.targetText));
            this.app.refreshMenu(false);
         } catch (Exception e) {
            ;
         }

         this.app.askBeforeRemove = true;
         this.app.pendingText = null;
         this.app.goToScreen((byte) 32);
         this.app.pendingText = TAP.stringTable[171];
         this.app.canvas.showItemCommands();
      }

   }

   private void startGame() {
      this.app.canvas.iconGridShown = false;
      String[] parts = RequestSender.split(this.app.targetText, '_', -1);
      this.app.gameType = Integer.parseInt(parts[0]);
      this.app.screenId = Integer.parseInt(parts[1]);
      this.app.gameItemId = Integer.parseInt(parts[2]);
      this.app.currentScreen = new GameCanvas(this.app.gameType, this.app.gameItemId);
   }

   private void showNotice() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(this.app.serverText, false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showList() {
      int hiddenIndex = 0;
      if(!this.app.showAll) {
         hiddenIndex = Integer.parseInt(TAP.stringTable[130]);
      }
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[16], true);
      int count = 0;
      for (int i = 0; i < this.app.mainOptions.length; ++i) {
         if((this.app.showAll || i != hiddenIndex) && (i != 1 || !this.app.requireAuth)) {
            this.addLine(this.app.mainOptions[i]);
            ++count;
         }
      }
      this.addItems(count, this.app.mainExtraPositions, this.app.mainExtraTitleIds, false);
   }

    private void addItems(int startIndex, int[] indices, int[] labelIds, boolean withBack) {
       if (indices.length == 0) {
          this.addSelectCommands(withBack);
       }
       this.app.canvas.finishAndShow(this.app, false, false);
       for (int i = 0; i < indices.length; ++i) {
          this.app.canvas.clearCommandsAndStart(2);
          if (indices[i] > startIndex) {
             indices[i] = startIndex;
          }
          this.app.canvas.writeInt(indices[i]);
          this.addLine(this.app.extraRowTitles[labelIds[i]]);
          boolean isLast = (i == indices.length - 1);
          if (isLast) {
             this.addSelectCommands(withBack);
          }
          this.app.canvas.finishAndShow(this.app, false, false);
          if (isLast) {
             this.app.canvas.saveState();
          }
          ++startIndex;
       }
       this.app.canvas.refresh();
    }

   private void addSelectCommands(boolean withBack) {
      this.app.canvas.addCommand(new Command(TAP.stringTable[11], Command.OK, 1));
      if(withBack) {
         this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      }

   }

   // Lines prefixed with "*l*" are shown with a lock icon.
   private void addLine(String line) {
      if(line.startsWith("*l*")) {
         this.app.canvas.writeIconRow("/lock.png", 0, line.substring("*l*".length()));
      } else {
         this.app.canvas.writeSelectableRow(line, true);
      }

   }

   private void showInfo(boolean singleCommand) {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[70], true);
      this.app.canvas.writeTypedString(this.app.updatePrompt[1], false);
      if(this.app.updatePrompt[3].length() > 1) {
         this.app.canvas.writeTypedString(this.app.updatePrompt[3], false);
      }

      if(singleCommand) {
         this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      } else {
         this.app.canvas.addCommand(new Command(TAP.stringTable[3], Command.EXIT, 1));
         this.app.canvas.addCommand(new Command(TAP.stringTable[2], Command.OK, 1));
      }

      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showPlayerMenu() {
      String title;
      if(this.app.hasPlayer) {
         title = TAP.stringTable[14] + " " + this.app.playerName;
      } else {
         title = this.app.selectedOption;
      }

      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(title, true);
      this.app.canvas.writeIconRow("/icon.png", 1, this.app.memberOptions[0]);
      int count = 1;
      for (int i = 1; i < this.app.memberOptions.length; ++i) {
         this.addLine(this.app.memberOptions[i]);
         ++count;
      }
      this.addItems(count, this.app.memberExtraPositions, this.app.memberExtraTitleIds, false);
   }

   private void showMenuItems() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.setMenuItems(this.app.menuItems);
      if(this.app.menuItems != null && this.app.menuItems.length > 0) {
         this.app.canvas.iconGridShown = true;
         this.app.canvas.selectedItem = this.app.canvas.savedSelectedItem;
         this.app.canvas.showItemCommands();
         if(this.app.canvas.selectedItem > 0) {
            this.app.canvas.restoreSavedScroll();
         }
      } else {
         this.app.canvas.iconGridShown = false;
      }

      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showQuestion(String message) {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(this.app.selectedOption, true);
      this.app.canvas.writeTypedString(message, false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[2], Command.OK, 1));
      this.app.canvas.addCommand(new Command(TAP.stringTable[3], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showHelp() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[182], true);
      this.app.canvas.writeTypedString(TAP.stringTable[183], false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
      TAP.stringTable[183] = null;
      TAP.stringTable[182] = null;
   }

   private void showInput() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[12], true);
      this.app.canvas.writeInputField(TextField.PASSWORD, 15, this.app.password, TAP.stringTable[65], true);
      this.app.canvas.writeSelectableRow(TAP.stringTable[12], true);
      this.app.canvas.writeSeparator();
      this.app.canvas.writeSelectableRow(TAP.stringTable[150], false);
      this.app.canvas.writeSeparator();
      this.app.canvas.writeTypedString(TAP.stringTable[19], false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showConfirm() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[67], true);
      this.app.canvas.writeTypedString(this.app.serverText, false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showLocks() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(TAP.stringTable[33], true);
      int count = 0;
      if(this.app.hasNicknameForm) {
         this.app.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[17]);
         ++count;
      }

      for(int i = 18; i <= 18; ++i) {
         this.app.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[i]);
         ++count;
      }

      if(this.app.hasContactForm) {
         this.app.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[31]);
         ++count;
      }

      if(this.app.hasShareForm) {
         this.app.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[32]);
         ++count;
      }

      for(int i = 133; i <= 134; ++i) {
         this.app.canvas.writeIconRow("/lock.png", 0, TAP.stringTable[i]);
         ++count;
      }

      this.app.canvas.writeSeparator();
      this.app.canvas.writeTypedString(TAP.stringTable[22], false);
      this.addItems(count, this.app.accountExtraPositions, this.app.accountExtraTitleIds, true);
   }

   private void showForm(int screenId) {
      this.app.canvas.clearCommandsAndStart(0);
      switch(screenId) {
         case 36:
            this.app.canvas.writeTypedString(TAP.stringTable[17], true);
            this.app.canvas.writeInputField(TextField.NUMERIC, 6, this.app.numericPrefill, TAP.stringTable[26], true);
            if(TAP.stringTable[186].indexOf(",") != -1) {
               this.app.canvas.writeChoiceGroup('\u0000', TAP.splitCsv(TAP.stringTable[187]), TAP.stringTable[117], 0, false);
               this.app.canvas.writeSeparator();
            }

            this.app.canvas.writeSelectableRow(TAP.stringTable[149], true);
            break;
         case 44:
            this.app.canvas.writeTypedString(TAP.stringTable[32], true);
            this.app.canvas.writeInputField(TextField.NUMERIC, 25, this.app.shareText, TAP.stringTable[27], true);
            this.app.canvas.writeSelectableRow(TAP.stringTable[4], true);
            break;
         case 45:
            this.app.canvas.writeTypedString(TAP.stringTable[31], true);
            this.app.canvas.writeInputField(TextField.NUMERIC, 25, "", TAP.stringTable[28], true);
            this.app.canvas.writeInputField(TextField.NUMERIC, 5, this.app.numericPrefill, TAP.stringTable[29], true);
            this.app.canvas.writeSelectableRow(TAP.stringTable[4], true);
            break;
         default:
            break;
      }

      this.app.canvas.writeSeparator();
      this.app.canvas.writeTypedString(TAP.stringTable[22], false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showMessage(String message) {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(this.app.selectedOption, true);
      this.app.canvas.writeTypedString(message, false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showPrompt() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(this.app.selectedOption, true);
      this.app.canvas.writeTypedString(TAP.stringTable[21], false);
      this.app.canvas.writeSeparator();
      this.app.canvas.writeInputField('\u0003', 20, this.app.pinCode, TAP.stringTable[36], true);
      this.app.canvas.writeSelectableRow(TAP.stringTable[4], true);
      this.app.canvas.addCommand(new Command(TAP.stringTable[4], Command.OK, 1));
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showDetails() {
      String title = TAP.stringTable[119];
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(title, true);

      for(int i = 0; i < this.app.pageLabels.length; ++i) {
         this.app.canvas.writeSelectableRow(this.app.pageLabels[i], false);
      }

      this.app.canvas.addCommand(new Command(TAP.stringTable[11], Command.OK, 1));
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }

   private void showItem() {
      this.app.canvas.clearCommandsAndStart(0);
      this.app.canvas.writeTypedString(this.app.pageLabels[this.app.selectedGame], true);
      this.app.canvas.writeTypedString(this.app.gameUrls[this.app.selectedGame], false);
      this.app.canvas.addCommand(new Command(TAP.stringTable[0], Command.EXIT, 1));
      this.app.canvas.finishAndShow(this.app, false, true);
   }
}
