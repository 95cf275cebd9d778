/*
 * Shows the room search. While the shared roomClient searches, a centred label and an
 * elapsed-seconds counter are drawn, and each room passed to addRoom is listed. The player picks a
 * room with keys plus the enter command, or by tapping a row; either way the join goes through
 * roomClient.joinSeat. State 1 means searching and enterRoomSelection switches to state 2, while
 * the end command sets a stopping flag that blocks input until enterRoomSelection or resetSearch
 * clears it. onCommand answers confirm dialogs by matching their message, either restarting the
 * search or returning to the main menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RoomSearchScreen extends BaseScreen {
   private TextLabel backCommand = new TextLabel("返回", 1, true, false);
   private TextLabel endCommand = new TextLabel("结束", 2, true, false);
   private TextLabel enterCommand = new TextLabel("进入", 3, true, false);
   private boolean stopping;
   private Label searchLabel;
   private int screenState;
   private int selectedIndex;
   private Vector roomNames;
   private long searchStartTime;
   private final Position spinnerPosition;
   private int listTop;
   private int listLeft;
   private int arrowOffset = 0;
   private int dotsPhase;

   public RoomSearchScreen() {
      this.searchLabel = new Label("搜索房间中...", GameResources.font, -1);
      this.searchLabel.centered = true;
      this.searchLabel.x = Screen.width - this.searchLabel.width >> 1;
      this.searchLabel.y = Screen.height - this.searchLabel.height >> 1;
      // The counter sits just below the label, 12 px right of centre; drawTimer adds further
      // digits leftwards from there.
      this.spinnerPosition = new Position((Screen.width >> 1) + 12, this.searchLabel.y + this.searchLabel.height + 4);
      this.resetSearch();
   }

   private void resetSearch() {
      if (GameResources.roomClient == null) {
         GameResources.roomClient = new PlayerSeat(true);
      }

      GameResources.roomClient.info = GameResources.role;
      GameResources.roomClient.reset();
      // The seat is reused across searches, refreshed with the current role, reset and
      // disconnected before each new search.
      GameResources.roomClient.disconnect();
      this.searchStartTime = System.currentTimeMillis();
      this.screenState = 1;
      this.selectedIndex = 0;
      super.clearCommands();
      super.addCommand(this.backCommand, false);
      if (this.roomNames == null) {
         this.roomNames = new Vector();
      }

      this.roomNames.removeAllElements();
      this.stopping = false;
      this.listTop = 0;
      // Integer.MAX_VALUE makes the first addRoom set listLeft to its own centred position.
      this.listLeft = Integer.MAX_VALUE;
   }

   public final void update(FrameTime frameTime, long time) {
      super.update(frameTime, time);
      // swing the selection arrow back and forth
      if (this.arrowOffset >= 0) {
         // Successive values run 1, 2, -1, -2, 0 and repeat, so the arrow stays within two pixels
         // of its rest point.
         ++this.arrowOffset;
         if (this.arrowOffset > 2) {
            this.arrowOffset = -1;
         }
      } else {
         --this.arrowOffset;
         if (this.arrowOffset < -2) {
            this.arrowOffset = 0;
         }
      }

   }

   public final void paintScreen(Graphics g) {
      int count = this.roomNames.size();
      if (count > 0) {
         g.setFont(GameResources.font);
         g.setColor(-1);
         g.drawString("房间数 " + count, this.listLeft, this.listTop - 2, Graphics.BOTTOM | Graphics.LEFT);

         for(int index = 0; index < count; ++index) {
            if (index == this.selectedIndex) {
               // Rows are fontHeight + 2 apart; the arrow is right-aligned 5 px left of the list
               // and vertically centred on the selected row.
               g.drawImage(GameResources.currentArrowImage, this.listLeft - 5 + this.arrowOffset, this.listTop + index * (GameResources.fontHeight + 2) + (GameResources.fontHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
            }

            g.drawString((String)this.roomNames.elementAt(index), this.listLeft, this.listTop + index * (GameResources.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
         }
      } else if (this.screenState == 1) {
         this.searchLabel.paint(g);
         GameResources.drawTimer(System.currentTimeMillis() - this.searchStartTime, g, this.spinnerPosition.x, this.spinnerPosition.y);
      }

      if (this.stopping) {
         // The mask image is drawn once per pixel row of the view, from viewY downwards.
         for(int row = 0; row < GameResources.viewHeight; ++row) {
            g.drawImage(GameResources.blackMaskImage, GameResources.viewX, GameResources.viewY + row, Graphics.TOP | Graphics.LEFT);
         }

         g.setColor(-1);
         g.setFont(GameResources.font);
         String message = "结束搜索中";
         // dotsPhase advances once per paint, showing 0 to 3 dots; the default case shows none and
         // restarts at 0, making a five-frame cycle.
         switch(this.dotsPhase) {
         case 0:
            message = message + "";
            ++this.dotsPhase;
            break;
         case 1:
            message = message + ".";
            ++this.dotsPhase;
            break;
         case 2:
            message = message + "..";
            ++this.dotsPhase;
            break;
         case 3:
            message = message + "...";
            ++this.dotsPhase;
            break;
         default:
            this.dotsPhase = 0;
         }

         g.drawString(message, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.TOP);
      }
   }

   public final void addRoom(String roomName) {
      roomName = "房间: " + roomName;
      this.roomNames.addElement(roomName);
      super.addCommand(this.endCommand, true);
      // The list is recentred vertically as it grows, and listLeft keeps the smallest centred left
      // edge, so names align under the widest one. On a 240 px screen, names 100 and 140 px wide
      // give 70, then 50.
      this.listTop = Screen.height - (GameResources.fontHeight + 2) * this.roomNames.size() >> 1;
      int left = Screen.width - GameResources.font.stringWidth(roomName) >> 1;
      if (this.listLeft > left) {
         this.listLeft = left;
      }

   }

   public final void enterRoomSelection() {
      this.stopping = false;
      // With at least one room the first is selected and enter is offered; with none, the retry
      // dialog appears.
      super.removeCommand(this.endCommand, true);
      this.screenState = 2;
      if (this.roomNames.size() > 0) {
         this.selectedIndex = 0;
         super.addCommand(this.enterCommand, true);
      } else {
         ConfirmDialog.getInstance(this).setMessage("房间为空，重新搜索？");
      }
   }

   private void joinSelectedRoom() {
      GameResources.roomClient.joinSeat(this.selectedIndex);
   }

   public final void onKeyRelease(int action, boolean hasAction) {
      if (!this.stopping) {
         int count = this.roomNames.size();
         if (count <= 0) {
            return;
         }

         // Up and down wrap around the list; moving the selection never joins, which needs the
         // enter command.
         if (hasAction) {
            switch(action) {
            case Canvas.UP:
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = count - 1;
               }
               break;
            case Canvas.DOWN:
               ++this.selectedIndex;
               if (this.selectedIndex >= count) {
                  this.selectedIndex = 0;
               }
            }
         }

      }
   }

   protected final void onPointerRelease(int pointerY) {
      if (!this.stopping) {
         int count = this.roomNames.size();
         if (count > 0 && pointerY >= this.listTop) {
            // With fontHeight 14, a tap 40 px below listTop hits row 40 / 16 = 2; tapping a listed
            // row joins at once.
            int index = (pointerY - this.listTop) / (GameResources.fontHeight + 2);
            if (index >= 0 && index < count) {
               this.selectedIndex = index;
               this.joinSelectedRoom();
            }

         }
      }
   }

   public final void onCommand(TextLabel command) {
      if (command == this.backCommand) {
         ConfirmDialog.getInstance(this).setMessage("确定退出房间？");
      } else {
         ConfirmDialog dialog;
         if (command == this.endCommand) {
            // A second end press while stopping does nothing.
            if (!this.stopping) {
               this.stopping = true;
               PlayerSeat client = GameResources.roomClient;
               if (client.connection != null) {
                  client.connection.stop();
               }

               return;
            }
         } else if (command == this.enterCommand) {
            this.joinSelectedRoom();
         } else {
            // Messages are compared with == against string literals, which matches only when the
            // message was set from an identical literal, since Java interns literals.
            if ((dialog = ConfirmDialog.getInstance(this)).messageLabel.text == "确定退出房间？") {
               if (command == ConfirmDialog.okButton) {
                  // Leaves the room before the main menu replaces this screen.
                  GameResources.roomClient.leaveRoom();
                  (new MainMenuScreen(0)).show();
               } else if (command == ConfirmDialog.cancelButton) {
                  dialog.dismiss();
               }

            } else if (dialog.messageLabel.text == "房间为空，重新搜索？") {
               if (command == ConfirmDialog.okButton) {
                  dialog.dismiss();
                  // Retry closes the old connection before resetSearch starts afresh; cancel
                  // returns to the main menu.
                  GameResources.roomClient.close();
                  this.resetSearch();
               } else if (command == ConfirmDialog.cancelButton) {
                  (new MainMenuScreen(0)).show();
               }

            } else if (dialog.messageLabel.text == "房间已满！重新搜索？") {
               // The full-room and game-started dialogs are handled the same way as the empty-room
               // one.
               if (command == ConfirmDialog.okButton) {
                  dialog.dismiss();
                  GameResources.roomClient.close();
                  this.resetSearch();
               } else if (command == ConfirmDialog.cancelButton) {
                  (new MainMenuScreen(0)).show();
               }

            } else if (dialog.messageLabel.text == "游戏开始了！重新搜索？") {
               if (command == ConfirmDialog.okButton) {
                  dialog.dismiss();
                  GameResources.roomClient.close();
                  this.resetSearch();
               } else if (command == ConfirmDialog.cancelButton) {
                  (new MainMenuScreen(0)).show();
               }

            }
         }
      }
   }
}
