package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import tap.TAP;

public class MenuController
{
   private TAP game;
   
   public MenuController(TAP game) {
      this.game = game;
   }
   
   public void handleCommand(int command, Display display) {
      switch(command) {
         case 1:
            try {
               this.game.form.flush();
            } catch (Exception e) {
               ;
            }
            break;
         case 31:
            this.showList();
            break;
         case 32:
            if(this.game.bonus == null) {
               this.game.refreshData(false);
            }

            this.showAlerts();
            break;
         case 35:
            if(this.game.skipSecond) {
               this.showInput();
            } else {
               this.game.navigate(34);
            }
            break;
         case 36:
         case 44:
         case 45:
            if(!this.game.levelLocked && command == 36) {
               this.showLocks();
            } else {
               this.showForm(command);
            }
            break;
         case 37:
            this.showMessage(this.game.text);
            break;
         case 40:
            this.game.heading = TAP.strings[67];
            this.showMessage(this.game.text);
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
            this.showText(TAP.strings[69]);
            break;
         case 52:
            this.showHelp();
            break;
         case 55:
            this.showMessage(TAP.formatText(20, new String[]{TAP.strings[179]}));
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
      if(this.game.modeOn) {
         this.game.modeOn = false;
         this.game.form.clear();
         this.game.form.savedIndex = this.game.form.currentIndex;
         this.game.form.showDialog(TAP.strings[165], TAP.strings[173], 77, TAP.strings[3], TAP.strings[2]);
      } else {
         try {
            TAP.loadLevel(this.game, Integer.parseInt(this.game.settings));
            this.game.refreshData(false);
         } catch (Exception e) {
            ;
         }

         this.game.modeOn = true;
         this.game.pendingTitle = null;
         this.game.setScreen(this.game.canvas);
         this.game.pendingTitle = TAP.strings[171];
         this.game.form.show();
      }

   }

   private void loadConfig() {
      this.game.form.hasItems = false;
      String[] split = RequestSender.split(this.game.settings, '_', -1);
      this.game.cols = Integer.parseInt(split[0]);
      this.game.rows = Integer.parseInt(split[1]);
      this.game.mode = Integer.parseInt(split[2]);
      this.game.gameCanvas = new GameCanvas(this.game.cols, this.game.mode);
   }

   private void showSettings() {
      this.game.form.startBlock(0);
      this.game.form.addText(this.game.text, false);
      this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showList() {
      int hiddenIndex = 0;
      if(!this.game.showAll) {
         hiddenIndex = Integer.parseInt(TAP.strings[130]);
      }
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[16], true);
      int count = 0;
      for (int i = 0; i < this.game.menuIds.length; ++i) {
         if((this.game.showAll || i != hiddenIndex) && (i != 1 || !this.game.skipSecond)) {
            this.addLine(this.game.menuIds[i]);
            ++count;
         }
      }
      this.addItems(count, this.game.rowPositions, this.game.rowLabelIds, false);
   }

    private void addItems(int startIndex, int[] indices, int[] labelIds, boolean addLastCommand) {
       if (indices.length == 0) {
          this.addBackCommands(addLastCommand);
       }
       this.game.form.display(this.game, false, false);
       for (int i = 0; i < indices.length; ++i) {
          this.game.form.startBlock(2);
          if (indices[i] > startIndex) {
             indices[i] = startIndex;
          }
          this.game.form.setSelected(indices[i]);
          this.addLine(this.game.labels[labelIds[i]]);
          boolean isLast = (i == indices.length - 1);
          if (isLast) {
             this.addBackCommands(addLastCommand);
          }
          this.game.form.display(this.game, false, false);
          if (isLast) {
             this.game.form.endGroup();
          }
          ++startIndex;
       }
       this.game.form.endList();
    }

   private void addBackCommands(boolean addSelectCommand) {
      this.game.form.addCommand(new Command(TAP.strings[11], 4, 1));
      if(addSelectCommand) {
         this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      }

   }

   // Lines prefixed with "*l*" are shown with a lock icon.
   private void addLine(String line) {
      if(line.startsWith("*l*")) {
         this.game.form.addImage("/lock.png", 0, line.substring("*l*".length()));
      } else {
         this.game.form.addLabel(line, true);
      }

   }

   private void showInfo(boolean singleCommand) {
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[70], true);
      this.game.form.addText(this.game.infoLines[1], false);
      if(this.game.infoLines[3].length() > 1) {
         this.game.form.addText(this.game.infoLines[3], false);
      }

      if(singleCommand) {
         this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      } else {
         this.game.form.addCommand(new Command(TAP.strings[3], 7, 1));
         this.game.form.addCommand(new Command(TAP.strings[2], 4, 1));
      }

      this.game.form.display(this.game, false, true);
   }

   private void showIcons() {
      Object unused = null;
      String title;
      if(this.game.hasPlayer) {
         title = TAP.strings[14] + " " + this.game.playerName;
      } else {
         title = this.game.heading;
      }

      this.game.form.startBlock(0);
      this.game.form.addText(title, true);
      this.game.form.addImage("/icon.png", 1, this.game.iconNames[0]);
      int count = 1;
      for (int i = 1; i < this.game.iconNames.length; ++i) {
         this.addLine(this.game.iconNames[i]);
         ++count;
      }
      this.addItems(count, this.game.iconPositions, this.game.iconLabelIds, false);
   }

   private void showAlerts() {
      this.game.form.startBlock(0);
      this.game.form.addAll(this.game.bonus);
      if(this.game.bonus != null && this.game.bonus.length > 0) {
         this.game.form.hasItems = true;
         this.game.form.currentIndex = this.game.form.lastIndex;
         this.game.form.show();
         if(this.game.form.currentIndex > 0) {
            this.game.form.layoutItems();
         }
      } else {
         this.game.form.hasItems = false;
      }

      this.game.form.display(this.game, false, true);
   }

   private void showText(String message) {
      this.game.form.startBlock(0);
      this.game.form.addText(this.game.heading, true);
      this.game.form.addText(message, false);
      this.game.form.addCommand(new Command(TAP.strings[2], 4, 1));
      this.game.form.addCommand(new Command(TAP.strings[3], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showHelp() {
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[182], true);
      this.game.form.addText(TAP.strings[183], false);
      this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      this.game.form.display(this.game, false, true);
      TAP.strings[183] = null;
      TAP.strings[182] = null;
   }

   private void showInput() {
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[12], true);
      this.game.form.addField(65536, 15, this.game.sliderValues, TAP.strings[65], true);
      this.game.form.addLabel(TAP.strings[12], true);
      this.game.form.addSeparator();
      this.game.form.addLabel(TAP.strings[150], false);
      this.game.form.addSeparator();
      this.game.form.addText(TAP.strings[19], false);
      this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showConfirm() {
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[67], true);
      this.game.form.addText(this.game.text, false);
      this.game.form.addCommand(new Command(TAP.strings[4], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showLocks() {
      this.game.form.startBlock(0);
      this.game.form.addText(TAP.strings[33], true);
      int count = 0;
      if(this.game.levelLocked) {
         this.game.form.addImage("/lock.png", 0, TAP.strings[17]);
         ++count;
      }

      for(int i = 18; i <= 18; ++i) {
         this.game.form.addImage("/lock.png", 0, TAP.strings[i]);
      }

      if(this.game.lockedB) {
         this.game.form.addImage("/lock.png", 0, TAP.strings[31]);
         ++count;
      }

      if(this.game.lockedC) {
         this.game.form.addImage("/lock.png", 0, TAP.strings[32]);
         ++count;
      }

      for(int i = 133; i <= 134; ++i) {
         this.game.form.addImage("/lock.png", 0, TAP.strings[i]);
         ++count;
      }

      this.game.form.addSeparator();
      this.game.form.addText(TAP.strings[22], false);
      this.addItems(count, this.game.lockPositions, this.game.lockLabelIds, true);
   }

   private void showForm(int command) {
      this.game.form.startBlock(0);
      switch(command) {
         case 36:
            this.game.form.addText(TAP.strings[17], true);
            this.game.form.addField(2, 6, this.game.numbers, TAP.strings[26], true);
            if(TAP.strings[186].indexOf(",") != -1) {
               this.game.form.addField('\u0000', TAP.parseNumbers(TAP.strings[187]), TAP.strings[117], 0, false);
               this.game.form.addSeparator();
            }

            this.game.form.addLabel(TAP.strings[149], true);
            break;
         case 44:
            this.game.form.addText(TAP.strings[32], true);
            this.game.form.addField(2, 25, this.game.nameValue, TAP.strings[27], true);
            this.game.form.addLabel(TAP.strings[4], true);
            break;
         case 45:
            this.game.form.addText(TAP.strings[31], true);
            this.game.form.addField(2, 25, "", TAP.strings[28], true);
            this.game.form.addField(2, 5, this.game.numbers, TAP.strings[29], true);
            this.game.form.addLabel(TAP.strings[4], true);
            break;
         default:
            break;
      }

      this.game.form.addSeparator();
      this.game.form.addText(TAP.strings[22], false);
      this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showMessage(String message) {
      this.game.form.startBlock(0);
      this.game.form.addText(this.game.heading, true);
      this.game.form.addText(message, false);
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showPrompt() {
      this.game.form.startBlock(0);
      this.game.form.addText(this.game.heading, true);
      this.game.form.addText(TAP.strings[21], false);
      this.game.form.addSeparator();
      this.game.form.addField('\u0003', 20, this.game.levelValues, TAP.strings[36], true);
      this.game.form.addLabel(TAP.strings[4], true);
      this.game.form.addCommand(new Command(TAP.strings[4], 4, 1));
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showDetails() {
      String title = TAP.strings[119];
      this.game.form.startBlock(0);
      this.game.form.addText(title, true);

      for(int i = 0; i < this.game.levelNames.length; ++i) {
         this.game.form.addLabel(this.game.levelNames[i], false);
      }

      this.game.form.addCommand(new Command(TAP.strings[11], 4, 1));
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }

   private void showItem() {
      this.game.form.startBlock(0);
      this.game.form.addText(this.game.levelNames[this.game.levelIndex], true);
      this.game.form.addText(this.game.levelTexts[this.game.levelIndex], false);
      this.game.form.addCommand(new Command(TAP.strings[0], 7, 1));
      this.game.form.display(this.game, false, true);
   }
}
