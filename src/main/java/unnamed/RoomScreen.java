/*
 * Shows the waiting room before a match: the local seat at the bottom and up to two other seats at
 * the upper left and right, each with an avatar, a ready badge for non-creators and a name. It
 * prepares the shared seats in GameResources, offers ready, cancel or start depending on the local
 * player's role, and sends READY, NOREADY, GAMESTART and exit messages through
 * GameResources.roomClient. update checks roomClient every frame for flags set elsewhere: a host
 * exit or a game start.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RoomScreen extends BaseScreen
{
  private TextLabel startButton = new TextLabel("开始", 3, true, false);
  private TextLabel cancelButton = new TextLabel("取消", 2, true, false);
  private TextLabel readyButton = new TextLabel("准备", 1, true, false);
  private TextLabel backButton = new TextLabel("返回", 4, true, false);
  private TextLabel infoButton = new TextLabel("玩家信息", 5, true, false);
  private Image waitingImage;
  private Image headImage;
  private Image notReadyImage;
  /**
   * Keeps update from starting the game more than once for this screen.
   */
  private boolean started;

  public RoomScreen(boolean host)
  {
    this.started = false;
    // A missing image only prints a trace and leaves that field null.
    try {
      this.waitingImage = Image.createImage("/waitingdesk.png");
      this.headImage = Image.createImage("/head.png");
      this.notReadyImage = Image.createImage("/noready.png");
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // Mode 2 resets one placeholder seat, and only when hosting; mode 1 resets two; each is marked
    // non-human and joined with seat -1, and other modes leave the seats as they are.
    switch (GameResources.gameMode) {
    case 2:
      if (host) {
        if (GameResources.secondaryRoomClient == null) {
          GameResources.secondaryRoomClient = new PlayerSeat(false);
        }
        GameResources.secondaryRoomClient.isHuman = false;
        GameResources.secondaryRoomClient.reset();
        GameResources.secondaryRoomClient.joinSeat(-1);
      }
      break;
    case 1:
      if (GameResources.secondaryRoomClient == null) {
        GameResources.secondaryRoomClient = new PlayerSeat(false);
      }
      GameResources.secondaryRoomClient.isHuman = false;
      GameResources.secondaryRoomClient.reset();
      GameResources.secondaryRoomClient.joinSeat(-1);
      if (GameResources.tertiaryRoomClient == null) {
        GameResources.tertiaryRoomClient = new PlayerSeat(false);
      }
      GameResources.tertiaryRoomClient.isHuman = false;
      GameResources.tertiaryRoomClient.reset();
      GameResources.tertiaryRoomClient.joinSeat(-1);
    }
    // Only the host creates and connects a new local seat; a joining player's roomClient must
    // already exist, since it is read just below.
    if (host) {
      GameResources.roomClient = new PlayerSeat(true);
      GameResources.roomClient.info = GameResources.role;
      GameResources.roomClient.connect();
    }
    super.addCommand(this.backButton, true);
    super.addCommand(this.infoButton, true);
    // The creator gets start; others get cancel if already ready, else ready.
    if (GameResources.roomClient.isCreator)
      super.addCommand(this.startButton, false);
    else if (GameResources.roomClient.ready)
      super.addCommand(this.cancelButton, false);
    else
      super.addCommand(this.readyButton, false);
  }

  public final void onShow()
  {
    super.onShow();
    BaseScreen.positionAdBanner(true);
  }

  public final void onHide() {
    super.onHide();
    BaseScreen.positionAdBanner(false);
  }

  public final void paintScreen(Graphics g)
  {
    g.drawImage(this.waitingImage, GameResources.screenWidth / 2, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    // -1 sets every color bit, so text is white.
    g.setColor(-1);
    g.setFont(GameResources.font);
    if (GameResources.roomClient != null) {
      // headImage holds 34x35 avatars side by side: x 34 marks the room creator, x 0 anyone else.
      if (GameResources.roomClient.isCreator)
        g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2, GameResources.screenHeight / 2 + 74, Graphics.HCENTER | Graphics.VCENTER);
      else {
        g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2, GameResources.screenHeight / 2 + 74, Graphics.HCENTER | Graphics.VCENTER);
      }
      if (!GameResources.roomClient.isCreator) {
        // notReadyImage holds 34x20 badges: x 34 when ready, x 68 when not; the creator gets no
        // badge.
        if (GameResources.roomClient.ready)
          g.drawRegion(this.notReadyImage, 34, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 30, GameResources.screenHeight / 2 + 35, Graphics.HCENTER | Graphics.VCENTER);
        else {
          g.drawRegion(this.notReadyImage, 68, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 30, GameResources.screenHeight / 2 + 35, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      // The local name comes from GameResources.role, not from roomClient.info.
      g.drawString(GameResources.role.name, GameResources.screenWidth / 2 + 20, GameResources.screenHeight / 2 + 40, Graphics.TOP | Graphics.LEFT);
    }

    if ((GameResources.secondaryRoomClient != null) && (GameResources.secondaryRoomClient.occupied)) {
      if (GameResources.secondaryRoomClient.isCreator)
        g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 69, GameResources.screenHeight / 2 - 34, Graphics.HCENTER | Graphics.VCENTER);
      else {
        g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 69, GameResources.screenHeight / 2 - 34, Graphics.HCENTER | Graphics.VCENTER);
      }
      if (!GameResources.secondaryRoomClient.isCreator) {
        if (GameResources.secondaryRoomClient.ready)
          g.drawRegion(this.notReadyImage, 34, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 45, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        else {
          g.drawRegion(this.notReadyImage, 68, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 - 45, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      g.drawString(GameResources.secondaryRoomClient.info.name, GameResources.screenWidth / 2 - 70, GameResources.screenHeight / 2 - 60, Graphics.TOP | Graphics.LEFT);
    }

    if ((GameResources.tertiaryRoomClient != null) && (GameResources.tertiaryRoomClient.occupied)) {
      if (GameResources.tertiaryRoomClient.isCreator)
        g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2 + 65, GameResources.screenHeight / 2 - 34, Graphics.HCENTER | Graphics.VCENTER);
      else {
        g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.screenWidth / 2 + 65, GameResources.screenHeight / 2 - 34, Graphics.HCENTER | Graphics.VCENTER);
      }
      if (!GameResources.tertiaryRoomClient.isCreator) {
        if (GameResources.tertiaryRoomClient.ready)
          g.drawRegion(this.notReadyImage, 34, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 + 55, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        else {
          g.drawRegion(this.notReadyImage, 68, 0, 34, 20, Sprite.TRANS_NONE, GameResources.screenWidth / 2 + 55, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      g.drawString(GameResources.tertiaryRoomClient.info.name, GameResources.screenWidth / 2 + 50, GameResources.screenHeight / 2 - 60, Graphics.TOP | Graphics.LEFT);
    }
  }

  private final void toggleReady(boolean readyPressed)
  {
    // Flips roomClient.ready, moves readyCount by one to match and tells the others, tagging the
    // message with the seat id.
    if (GameResources.roomClient.ready) {
      GameResources.roomClient.ready = false;
      GameResources.readyCount--;
      GameResources.roomClient.sendMessage("NOREADY:" + GameResources.roomClient.seatId);
    }
    else {
      GameResources.roomClient.ready = true;
      GameResources.readyCount++;
      GameResources.roomClient.sendMessage("READY:" + GameResources.roomClient.seatId);
    }
    // The button swap follows which button was pressed, not the new ready state.
    if (readyPressed) {
      super.removeCommand(this.readyButton, false);
      super.addCommand(this.cancelButton, false);
    } else {
      super.removeCommand(this.cancelButton, false);
      super.addCommand(this.readyButton, false);
    }
  }

  public final void onCommand(TextLabel cmdButton)
  {
    if (cmdButton == this.startButton) {
      // Starting needs at least 3 players and a readyCount of 2, e.g. 3 players with readyCount 1
      // gets the wait prompt.
      if (GameResources.playerCount < 3) {
        MessagePopup.getInstance().show("人数不够", null);
        return;
      }
      if (GameResources.readyCount < 2) {
        MessagePopup.getInstance().show("请等待玩家准备好", null);
        return;
      }
      GameResources.roomClient.sendMessage("GAMESTART");
      // The game screen is created once and reused for later games.
      if (GameResources.screen == null) {
        GameResources.screen = new GameScreen();
      }
      GameResources.screen.startGame();
      GameResources.screen.show();
    }
    else if (cmdButton == this.readyButton) {
      toggleReady(true);
    } else if (cmdButton == this.cancelButton) {
      toggleReady(false);
    } else if (cmdButton == this.infoButton) {
      GameManager.getInstance().show();
    } else if (cmdButton == this.backButton) {
      ConfirmDialog.getInstance(this).setMessage("确定退出房间?");
    } else {
      // Any other command is taken as a button of the shared confirm dialog, which is dismissed
      // whichever it was.
      ConfirmDialog confirm = ConfirmDialog.getInstance(this);
      confirm.dismiss();
      if (cmdButton == ConfirmDialog.okButton) {
        // Reference comparison: it matches only when the label holds the very String given to
        // setMessage; equal literals are one interned instance.
        if (confirm.messageLabel.text == "确定退出房间?")
        {
          // The creator ends the room with CREATEREXIT, a guest sends PLAYEREXIT with its seat id;
          // each returns to the menu and starts its own delayed task thread.
          if (GameResources.roomClient.isCreator) {
            GameResources.roomClient.sendMessage("CREATEREXIT");
            new MainMenuScreen(0).show();
            new Thread(new DelayedExitTask(this)).start();
            return;
          }
          GameResources.roomClient.sendMessage("PLAYEREXIT:" + GameResources.roomClient.seatId);
          new Thread(new DelayedTask(this)).start();
          new MainMenuScreen(0).show();
        }
      }
    }
  }

  public final void update(FrameTime time, long timeMillis)
  {
    super.update(time, timeMillis);
    // A host exit is handled once: the flag is cleared, a popup leads back to the menu and the
    // seat leaves the room.
    if (GameResources.roomClient.exitRequested) {
      GameResources.roomClient.exitRequested = false;
      MessagePopup.getInstance().show("房主退出,游戏结束", new MainMenuScreen(0));
      GameResources.roomClient.leaveRoom();
    }
    if ((GameResources.roomClient.gameStarted) && (!this.started)) {
      this.started = true;
      // The creator already started its game in onCommand, so only guests start it here.
      if (!GameResources.roomClient.isCreator) {
        if (GameResources.screen == null) {
          GameResources.screen = new GameScreen();
        }
        GameResources.screen.startGame();
        GameResources.screen.show();
      }
    }
  }
}
