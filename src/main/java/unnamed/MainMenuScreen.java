/*
 * Shows a five-row main menu with swinging arrows beside the highlighted row, and turns key,
 * pointer and command events into screen changes, a role-reset confirmation, an exit, or a
 * background update check. The first instance built in a run decides whether a check starts at
 * once or a reminder is raised. The reminder dialog's OK then comes back through onCommand, which
 * tells dialogs apart by their message text. While checking is true, paintScreen dims the screen
 * and animates a progress message.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends BaseScreen {

    private TextLabel exitCommand = new TextLabel("退出", 1, true, false);
    private TextLabel helpCommand = new TextLabel("帮助", 2, true, false);

    /**
     * Y of the first row, chosen so that the middle row lands at the screen's vertical centre.
     */
    private int menuTop;
    private int selectedIndex = 0;

    /**
     * itemCount drives the labels, the key wrap-around and the pointer hit loop. menuNames must
     * hold at least that many entries, in the order activateItem switches on.
     */
    private int itemCount = 5;
    private String[] menuNames = {"开始游戏", "游戏设置", "角色信息", "创建角色", "检查更新"};
    private Label[] menuItems;

    /**
     * Horizontal swing of both arrows in pixels, cycling through 1, 2, -1, -2, 0 across updates.
     */
    private int arrowOffset = 0;

    /**
     * Static, so only the first MainMenuScreen of the process runs the update-check decision.
     */
    private static boolean firstRun = true;
    /**
     * Shared flag read through isCheckPending and cleared through clearCheckPending.
     */
    private static boolean checkPending = true;
    public boolean checking = false;
    // Set by the constructor; the seven-day reminder is raised once the menu shows, so the
    // caller's show() does not replace it.
    private boolean remindPending = false;

    /**
     * Counter for the trailing dots of the progress message; it advances on each paint, not on
     * each update.
     */
    private int dotFrame;

    public MainMenuScreen(int initialIndex) {
        addCommand(exitCommand, false);
        addCommand(helpCommand, true);

        // Becomes the highlighted row and indexes menuItems when painting, so it is expected to
        // lie in 0..itemCount-1.
        this.selectedIndex = initialIndex;
        // With itemCount 5 the offset is two row pitches. For example, height 320 and fontHeight
        // 16 give 160 - 2*21 = 118, so rows sit at 118, 139, 160, 181 and 202, and row 2 is
        // centred.
        this.menuTop = (Screen.height / 2) - ((itemCount >> 1) * (GameResources.fontHeight + 5));
        menuItems = new Label[itemCount];
        for (int i = 0; i < itemCount; i++) {
            menuItems[i] = new Label(menuNames[i], GameResources.font, -1);
            // Centre minus two font widths, which centres a label four font widths wide. A width
            // of 240 and a fontWidth of 12 give x = 96.
            menuItems[i].x = (Screen.width >> 1) - (GameResources.fontWidth << 1);
            menuItems[i].y = menuTop + ((GameResources.fontHeight + 5) * i);
            menuItems[i].visible = true;
        }

        if (firstRun) {
            firstRun = false;
            // A count of 0 or less means no check has been recorded, so a check starts right
            // away.
            if (GameResources.updateCheckCount <= 0) {
                startUpdateCheck(true);
            } else {
                // 距上次检查更新是否已满七天
                TimeClock now = new TimeClock();
                TimeClock lastCheckTime = GameResources.clock;
                boolean overdue = false;
                // Being more than one apart in the year field counts as overdue without comparing
                // days. Otherwise days are approximated with 360-day years and 30-day months: a
                // last check at month 2, day 25 against month 3, day 3 of the same year gives 90 +
                // 3 - 85 = 8, which is at least 7.
                if (now.year > lastCheckTime.year + 1) {
                    overdue = true;
                } else if ((now.year - lastCheckTime.year) * 360L + now.month * 30L + now.day - (lastCheckTime.month * 30L + lastCheckTime.day) >= 7) {
                    overdue = true;
                }
                if (overdue) {
                    remindPending = true;
                }
            }
        }

        DeviceInfo.refresh();
    }

    public final void onShow() {
        super.onShow();
        if (remindPending) {
            remindPending = false;
            ConfirmDialog.getInstance(this).setMessage("您离上一次检查更新已经超过七天，是否检查更新？");
        }
    }

    public final void update(FrameTime frame, long now) {
        super.update(frame, now);

        // 箭头左右摆动
        if (arrowOffset >= 0) {
            arrowOffset++;
            if (arrowOffset > 2) {
                arrowOffset = -1;
            }
        } else {
            arrowOffset--;
            if (arrowOffset < -2) {
                arrowOffset = 0;
            }
        }
    }

    public final void paintScreen(Graphics g) {
        // The left arrow is right-anchored 5 px left of the label. The right arrow is the same
        // image rotated 180° and left-anchored 5 px past the label. arrowOffset moves the two in
        // opposite directions, so they swing toward and away from the text together.
        g.drawImage(GameResources.currentArrowImage, menuItems[selectedIndex].x - 5 + arrowOffset, menuItems[selectedIndex].y + (GameResources.fontHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
        g.drawRegion(GameResources.currentArrowImage, 0, 0, GameResources.currentArrowImage.getWidth(), GameResources.currentArrowImage.getHeight(), Sprite.TRANS_ROT180, menuItems[selectedIndex].x + menuItems[selectedIndex].width + 5 - arrowOffset, menuItems[selectedIndex].y + (GameResources.fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);

        for (int i = 0; i < itemCount; i++) {
            menuItems[i].paint(g);
        }

        if (checking) {
            // Draws the mask image once per pixel row so that it covers the full screen height.
            for (int i = 0; i < Screen.height; i++) {
                g.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(-1);
            g.setFont(GameResources.font);

            String text = "正在检查更新";
            // Cases 0 to 3 add that many dots and advance the counter. At 4 the default resets it
            // to 0 and shows no dots, so the text cycles over five paints.
            switch (dotFrame) {
                case 0:
                    text += "";
                    dotFrame++;
                    break;
                case 1:
                    text += ".";
                    dotFrame++;
                    break;
                case 2:
                    text += "..";
                    dotFrame++;
                    break;
                case 3:
                    text += "...";
                    dotFrame++;
                    break;
                default:
                    dotFrame = 0;
                    break;
            }
            g.drawString(text, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void onKey(int keyCode, int gameAction, boolean hasAction) {
        switch (gameAction) {
            case Canvas.UP:
                selectedIndex--;
                break;
            case Canvas.DOWN:
                selectedIndex++;
                break;
            case Canvas.FIRE:
                activateItem();
                break;
            case Canvas.LEFT:
                selectedIndex = 0;
                break;
            case Canvas.RIGHT:
                selectedIndex = itemCount - 1;
                break;
            default:
                break;
        }
        // Stepping past either end wraps: UP from row 0 gives 4, and DOWN from row 4 gives 0.
        if (selectedIndex < 0) {
            selectedIndex = itemCount - 1;
        } else if (selectedIndex >= itemCount) {
            selectedIndex = 0;
        }
    }

    public final void onPointerPress(int rx, int ry) {
        for (int i = 0; i < itemCount; i++) {
            // Every row that contains the point is activated; the loop does not stop at the first
            // hit.
            if (menuItems[i].contains(rx, ry)) {
                selectedIndex = i;
                activateItem();
            }
        }
    }

    private void activateItem() {
        switch (selectedIndex) {
            case 0:
                new MainMenu().show();
                break;
            case 1:
                new AudioSettingsScreen().show();
                break;
            case 2:
                new StatsScreen().show();
                break;
            case 3:
                // Only asks for confirmation. The role screen opens from onCommand when OK is
                // pressed on this message.
                ConfirmDialog.getInstance(this).setMessage("原角色信息将丢失，是否继续？");
                break;
            case 4:
                // A count of 0 or less requests a first check, the same test the constructor uses.
                if (GameResources.updateCheckCount <= 0) {
                    startUpdateCheck(true);
                } else {
                    startUpdateCheck(false);
                }
                break;
            default:
                break;
        }
    }

    public final void onCommand(TextLabel clickedItem) {
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance(this);
        // OK branches on the dialog's current message, so each message literal here must match the
        // one passed to setMessage.
        if (clickedItem == ConfirmDialog.okButton) {
            confirmDialog.dismiss();
            if (confirmDialog.messageLabel.text == "原角色信息将丢失，是否继续？") {
                GameResources.midlet.setCurrent(new CreateRoleBox());
            } else if (confirmDialog.messageLabel.text == "确定退出？") {
                GameResources.midlet.exitApp();
            } else if (confirmDialog.messageLabel.text == "存在新版本，是否下载？") {
                if (UpdateInfo.url != null) {
                    try {
                        // On a successful request the app exits. Any Throwable from the request or
                        // the exit falls back to the same popup that is shown when no URL is
                        // known.
                        GameResources.midlet.platformRequest(UpdateInfo.url);
                        GameResources.midlet.exitApp();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.gamestudio.example", null);
                    }
                } else {
                    MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.gamestudio.example", null);
                }
            } else if (confirmDialog.messageLabel.text == "您离上一次检查更新已经超过七天，是否检查更新？") {
                if (GameResources.updateCheckCount <= 0) {
                    startUpdateCheck(true);
                } else {
                    startUpdateCheck(false);
                }
            }
        } else if (clickedItem == ConfirmDialog.cancelButton) {
            confirmDialog.dismiss();
        } else if (clickedItem == exitCommand) {
            // Exit is confirmed first; the actual exitApp call happens in the OK branch above.
            confirmDialog.setMessage("确定退出？");
        } else if (clickedItem == helpCommand) {
            new HelpScreen().show();
        }
    }

    public final void startUpdateCheck(boolean firstCheck) {
        // The check runs on a new thread so that painting and input continue; the task receives
        // this screen and the first-check flag.
        new Thread(new UpdateCheckTask(this, firstCheck)).start();
    }

    static boolean isCheckPending() {
        return checkPending;
    }

    /**
     * Clears the shared flag for all instances and returns false.
     */
    static boolean clearCheckPending(boolean flag) {
        checkPending = false;
        return false;
    }
}
