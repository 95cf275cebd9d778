/*
 * Runs the game-mode selection screen. Arrow keys or taps pick one of the one-, two- or
 * three-player modes, and the multiplayer modes switch to a join/create room list before another
 * screen opens. The constructor lays out both label lists and clears the shared player, seat and
 * room-client state in GameResources. update advances the arrow bounce that paintScreen draws
 * around the selected label. onKey and onPointerPress both set GameResources.gameMode to 1, 2 or 3
 * before RoomScreen or RoomSearchScreen is shown, but at different steps.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen with two button lists: the mode list (state 3) and the room list (states 1 and 2, which
 * differ only in the gameMode value they set). State 0 draws nothing and ignores pointer input.
 */
public final class MainMenu extends BaseScreen {
    /**
     * Registered as a command in the constructor; onCommand reacts to it.
     */
    private TextLabel backButton = new TextLabel("返回", 1, true, false);
    private Label[] modeButtons;
    /**
     * The one-, two- and three-player mode labels; a mode's index plus one becomes gameMode.
     */
    private String[] modeNames = {"单人模式", "双人模式", "三人模式"};
    /**
     * Horizontal shift of the arrows, stepped between -2 and 2 by update.
     */
    private int animOffset = 0;
    private Label[] roomButtons;
    /**
     * The join-room and create-room labels; index 0 opens RoomSearchScreen and index 1 opens
     * RoomScreen.
     */
    private String[] roomNames = {"加入房间", "创建房间"};
    private int state = 3;
    /**
     * Index into whichever list the state shows. DOWN raises it because both lists run from top to
     * bottom.
     */
    private int selected;

    public MainMenu() {
        super.addCommand(backButton, false);
        // The first label's bottom sits 5 pixels above the vertical center, and each further label
        // is fontHeight + 5 lower. Example: height 320 and fontHeight 16 give y values 139, 160
        // and 181.
        int startY = (Screen.height >> 1) - 5 - GameResources.fontHeight;
        this.modeButtons = new Label[this.modeNames.length];
        for (int i = 0; i < this.modeNames.length; i++) {
            this.modeButtons[i] = new Label(this.modeNames[i], GameResources.font, 0xFFFFFFFF);
            this.modeButtons[i].visible = true;
            // The left edge sits two fontWidth left of center, which centers a label four
            // fontWidth wide; each name here is four characters long.
            this.modeButtons[i].x = (Screen.width >> 1) - (GameResources.fontWidth << 1);
            this.modeButtons[i].y = startY;
            startY += GameResources.fontHeight + 5;
        }
        this.state = 3;
        this.roomButtons = new Label[2];
        for (int i = 0; i < 2; i++) {
            this.roomButtons[i] = new Label(this.roomNames[i], GameResources.font, 0xFFFFFFFF);
            this.roomButtons[i].visible = true;
            this.roomButtons[i].x = (Screen.width >> 1) - (GameResources.fontWidth << 1);
        }
        // The room labels sit 5 pixels above and below the center; with the numbers above they are
        // at 139 and 165.
        this.roomButtons[0].y = (Screen.height >> 1) - 5 - GameResources.fontHeight;
        this.roomButtons[1].y = (Screen.height >> 1) + 5;
        this.selected = 0;
        // Each new menu clears the shared seat and player counts and resets whichever room clients
        // exist, and the other seats, no longer counted, are no longer occupied; each client may
        // be null, hence the separate checks.
        GameResources.nextFreeSeatId = 0;
        GameResources.playerCount = 0;
        GameResources.readyCount = 0;
        if (GameResources.roomClient != null) {
            GameResources.roomClient.reset();
        }
        if (GameResources.secondaryRoomClient != null) {
            GameResources.secondaryRoomClient.reset();
            GameResources.secondaryRoomClient.occupied = false;
        }
        if (GameResources.tertiaryRoomClient != null) {
            GameResources.tertiaryRoomClient.reset();
            GameResources.tertiaryRoomClient.occupied = false;
        }
    }

    public final void update(FrameTime frame, long now) {
        super.update(frame, now);
        // Arrow bounce: counts 0..2, then -1..-2, then back to 0
        if (this.animOffset >= 0) {
            this.animOffset++;
            if (this.animOffset > 2) {
                this.animOffset = -1;
            }
        } else {
            this.animOffset--;
            if (this.animOffset < -2) {
                this.animOffset = 0;
            }
        }
    }

    public final void paintScreen(Graphics g) {
        switch (this.state) {
            case 0:
                return;

            case 1:
            case 2:
                // This arrow ends just left of the label. The copy turned 180 degrees starts just
                // right of it. The offsets have opposite signs, so the two arrows move toward and
                // away from each other.
                g.drawImage(GameResources.currentArrowImage, this.roomButtons[this.selected].x - 5 + this.animOffset, this.roomButtons[this.selected].y + (GameResources.fontHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
                g.drawRegion(GameResources.currentArrowImage, 0, 0, GameResources.currentArrowImage.getWidth(), GameResources.currentArrowImage.getHeight(), Sprite.TRANS_ROT180, (this.roomButtons[this.selected].x + this.roomButtons[this.selected].width) + 5 - this.animOffset, this.roomButtons[this.selected].y + (GameResources.fontHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                for (int i = 0; i < 2; i++) {
                    this.roomButtons[i].paint(g);
                }
                break;

            case 3:
                // Placing the anchor at y + fontHeight / 2 with VCENTER centers the arrows on the
                // selected mode label's text line.
                g.drawImage(GameResources.currentArrowImage, this.modeButtons[this.selected].x - 5 + this.animOffset, this.modeButtons[this.selected].y + (GameResources.fontHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
                g.drawRegion(GameResources.currentArrowImage, 0, 0, GameResources.currentArrowImage.getWidth(), GameResources.currentArrowImage.getHeight(), Sprite.TRANS_ROT180, (this.modeButtons[this.selected].x + this.modeButtons[this.selected].width) + 5 - this.animOffset, this.modeButtons[this.selected].y + (GameResources.fontHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                for (int i = 0; i < this.modeButtons.length; i++) {
                    this.modeButtons[i].paint(g);
                }
        }
    }

    public final void onCommand(TextLabel widget) {
        // Back returns to MainMenuScreen with argument 0; other commands are ignored.
        if (widget == this.backButton) {
            new MainMenuScreen(0).show();
        }
    }

    protected final void onKey(int keyCode, int gameAction, boolean hasAction) {
        if (hasAction) {
            switch (gameAction) {
                case Canvas.DOWN:
                    // The selection changes here without bounds checks; the wrap at the end of the
                    // method brings it back into range.
                    this.selected++;
                    break;

                case Canvas.UP:
                    this.selected--;
                    break;

                case Canvas.FIRE:
                    switch (this.state) {
                        case 3:
                            // gameMode is set to the chosen mode's position plus one: 1 here, then
                            // 2 or 3 in the room-list states.
                            if (this.selected == 0) {
                                GameResources.gameMode = 1;
                                new RoomScreen(true).show();
                            } else if (this.selected == 1) {
                                // The second and third modes open the room list only when
                                // GameResources.bluetoothAvailable is set. Otherwise a popup is shown and the
                                // state stays 3.
                                if (GameResources.bluetoothAvailable) {
                                    this.state = 1;
                                } else {
                                    // The popup tells the user that the phone's Java VM does not
                                    // support Bluetooth.
                                    MessagePopup.getInstance().show("抱歉！您的手机虚拟机不支持蓝牙，敬请关注新版本", null);
                                }
                            } else if (this.selected == 2) {
                                if (GameResources.bluetoothAvailable) {
                                    this.state = 2;
                                } else {
                                    MessagePopup.getInstance().show("抱歉！您的手机虚拟机不支持蓝牙，敬请关注新版本", null);
                                }
                            }
                            // Reset so the room list opens on its first entry. When a popup was
                            // shown, the mode list also returns to its first entry.
                            this.selected = 0;
                            break;

                        case 1:
                            // On the key path, gameMode 2 or 3 is set here, when a room choice is
                            // confirmed, and not when the mode is picked.
                            GameResources.gameMode = 2;
                            if (this.selected == 0) {
                                new RoomSearchScreen().show();
                            } else if (this.selected == 1) {
                                new RoomScreen(true).show();
                            }
                            break;

                        case 2:
                            GameResources.gameMode = 3;
                            if (this.selected == 0) {
                                new RoomSearchScreen().show();
                            } else if (this.selected == 1) {
                                new RoomScreen(true).show();
                            }
                            break;
                    }
                    break;
            }
        }
        // Wrap the selection around the list that is currently shown
        if (this.state == 3) {
            if (this.selected < 0) {
                this.selected = this.modeButtons.length - 1;
            } else if (this.selected >= this.modeButtons.length) {
                this.selected = 0;
            }
        } else if (this.selected < 0) {
            this.selected = this.roomNames.length - 1;
        } else if (this.selected >= this.roomNames.length) {
            this.selected = 0;
        }
    }

    protected final void onPointerPress(int x, int y) {
        switch (this.state) {
            case 0:
                return;

            case 1:
            case 2:
                // gameMode is left unchanged on this path.
                if (this.roomButtons[0].contains(x, y)) {
                    this.selected = 0;
                    new RoomSearchScreen().show();
                    return;
                }
                if (this.roomButtons[1].contains(x, y)) {
                    this.selected = 1;
                    new RoomScreen(true).show();
                    return;
                }
                break;

            case 3:
                // Unlike the key path, a tap sets gameMode as soon as the mode is picked, which is
                // why the room-list taps leave it alone. A tap that misses every label does
                // nothing.
                if (this.modeButtons[0].contains(x, y)) {
                    GameResources.gameMode = 1;
                    new RoomScreen(true).show();
                    return;
                } else if (this.modeButtons[1].contains(x, y)) {
                    if (GameResources.bluetoothAvailable) {
                        this.state = 1;
                        GameResources.gameMode = 2;
                        this.selected = 0;
                        return;
                    }
                    MessagePopup.getInstance().show("抱歉！您的手机虚拟机不支持蓝牙，敬请关注新版本", null);
                    return;
                } else if (this.modeButtons[2].contains(x, y)) {
                    if (GameResources.bluetoothAvailable) {
                        this.state = 2;
                        GameResources.gameMode = 3;
                        this.selected = 0;
                    } else {
                        MessagePopup.getInstance().show("抱歉！您的手机虚拟机不支持蓝牙，敬请关注新版本", null);
                    }
                }
        }
    }
}
