/*
 * Draws a bottom bar that holds one label per soft key, a popup CommandMenu behind each side, and
 * a title strip that either scrolls queued ticker text or shows the clock. addCommand puts a
 * side's first command straight on its soft key; a second command moves the first into that side's
 * menu and shows a menu opener instead, and removeCommand reverses this when one item is left.
 * Presses only mark state, while releases open menus or pass the chosen label to
 * owner.dispatchEvent. Fonts, fixed labels, the title strip and the ticker queue are static and
 * shared by every bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 状态栏类
 */
public final class MenuBar extends Control {

    // 字体
    static final Font FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font BOLD_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    // TextLabel reads these two while the labels below are created, so they come first.
    static final Font boldFont = BOLD_FONT;
    static final Font smallFont = FONT;
    /**
     * Plain small font, used to measure ticker widths and to draw the title strip.
     */
    private static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);// 标题文字使用的字体

    // 背景颜色
    private static GradientBar barBackground = new GradientBar(-12041112, -12294040);

    /**
     * Bold label height plus 4 px of border, so a font 16 px high gives 20. BaseScreen uses it to
     * place its banner just above the bar.
     */
    public static final int barHeight = BOLD_FONT.getHeight() + 4;

    /**
     * Each side gets its own select, cancel and menu labels because setLeftCommand and
     * setRightCommand rewrite a label's x and y, so one object cannot sit on both sides at once.
     */
    private static TextLabel selectCommand = new TextLabel("选择", -1, true, false);
    private static TextLabel cancelCommand = new TextLabel("取消", -1, true, false);
    private static TextLabel menuCommand = new TextLabel("菜单", -1, true, false);
    private static TextLabel altSelectCommand = new TextLabel("选择", -1, true, false);
    private static TextLabel altCancelCommand = new TextLabel("取消", -1, true, false);
    private static TextLabel altMenuCommand = new TextLabel("菜单", -1, true, false);

    /**
     * Built by the first bar constructed and reused by every later one.
     */
    private static HitBox titleArea;

    /**
     * Ticker state. scrollPos is the text's offset from titleArea.x and drops by 5 on each update;
     * scrollTextWidth is the text's width, used to tell when the text has left the strip.
     */
    private static String scrollText;
    private static int scrollTextWidth;
    private static int scrollPos;

    /**
     * Strings waiting to scroll, taken from the front in update while holding the queue's monitor.
     */
    private static Vector textQueue = new Vector();

    private CommandMenu leftMenu;
    private TextLabel leftCommand;
    /**
     * Holds the opposite side's label while a menu is open so that hideMenu can put it back; for
     * example, savedRightCommand is the right label hidden while the left menu shows.
     */
    private TextLabel savedLeftCommand;

    private CommandMenu rightMenu;
    private TextLabel rightCommand;
    private TextLabel savedRightCommand;

    public MenuBar() {
        this(null);
    }

    public MenuBar(Panel eventSink) {
        super(Screen.width, barHeight);
        x = 0;
        // The bar sits flush with the bottom of the screen.
        y = Screen.height - height;
        owner = eventSink;
        visible = true;

        this.leftMenu = new CommandMenu();
        leftMenu.x = x;
        leftMenu.nextY = y;
        this.rightMenu = new CommandMenu();
        rightMenu.x = x;
        rightMenu.nextY = y;

        if (titleArea == null) {
            // The strip spans the space between the two soft-key labels with 14 px of margin on
            // each side. With a width of 240 and a bold "菜单" 24 px wide, it gets width 240 - 48 -
            // 28 = 164 and x = 24 + 14 = 38, which also leaves 38 px on the right.
            titleArea = new HitBox(x, y, width - BOLD_FONT.stringWidth("菜单菜单") - 8 - 20, font.getHeight());
            titleArea.x = x + BOLD_FONT.stringWidth("菜单") + 4 + 10;
            // Centres the strip vertically in the bar.
            titleArea.y = y + ((height - titleArea.height) >> 1);
        }
    }

    /**
     * 注册命令
     */
    public final void addCommand(TextLabel cmd, boolean left) {
        if (cmd == null) {
            throw new NullPointerException("the menuBar add funs: the cmd is null!");
        }
        // parent is set even for a duplicate; a cmd that is already on the key or already in the
        // menu is otherwise ignored.
        cmd.parent = this;
        if (left) {
            // set or add in leftMenu
            if (leftCommand == null) {
                // A side's first command goes directly on the soft key.
                setLeftCommand(cmd);
            } else if (leftCommand != cmd && leftMenu.items.indexOf(cmd) < 0) {
                // On the second command, the current key label moves into the menu and the key
                // shows the opener. Adding A and then B leaves the menu as A, B with menuCommand
                // on the key, and a third command C is simply appended.
                if (leftMenu.isEmpty()) {
                    leftMenu.addItem(leftCommand);
                    setLeftCommand(menuCommand);
                }
                leftMenu.addItem(cmd);
            }
        } else {
            // set or add in rightMenu
            if (rightCommand == null) {
                setRightCommand(cmd);
            } else if (rightCommand != cmd && rightMenu.items.indexOf(cmd) < 0) {
                if (rightMenu.isEmpty()) {
                    rightMenu.addItem(rightCommand);
                    setRightCommand(altMenuCommand);
                }
                rightMenu.addItem(cmd);
            }
        }
    }

    /**
     * 删除命令
     */
    public final void removeCommand(TextLabel cmd, boolean left) {
        if (cmd == null) {
            throw new NullPointerException("the removed Commnand is null!");
        }
        // Removal is refused with an exception while either menu is open, so callers must let the
        // menu close first.
        if (leftMenu.open || rightMenu.open) {
            throw new IllegalArgumentException("error removeCommand");
        }
        if (left) {
            // If cmd is the key label itself, the key is emptied and the menu is left as it is.
            if (leftCommand == cmd) {
                leftCommand = null;
                return;
            }
            leftMenu.removeItem(cmd);

            // 只剩一项时不再需要菜单
            if (leftMenu.items.size == 1) {
                // When one item is left, it is taken out and put back on the soft key, undoing
                // addCommand. Removing B from A, B puts A back on the key and empties the menu.
                TextLabel label = leftMenu.pollItem(0);
                leftMenu.open = false;

                setLeftCommand(label);
            }
        } else {
            if (rightCommand == cmd) {
                rightCommand = null;
                return;
            }
            rightMenu.removeItem(cmd);

            // 只剩一项时不再需要菜单
            if (rightMenu.items.size == 1) {
                TextLabel label = rightMenu.pollItem(0);
                rightMenu.open = false;

                setRightCommand(label);
            }
        }
    }

    /**
     * 清空
     */
    public final void clear() {
        leftCommand = null;
        leftMenu.clear();
        rightCommand = null;
        rightMenu.clear();

        savedLeftCommand = null;
        savedRightCommand = null;

        // The open flags are reset as well, so a bar cleared during a menu is left with no menu
        // showing.
        leftMenu.open = false;
        rightMenu.open = false;
    }

    private final void setLeftCommand(TextLabel cmd) {
        this.leftCommand = cmd;
        if (leftCommand != null) {
            leftCommand.parent = this;
            // Left labels sit 2 px in from the bar's left edge and 2 px below its top.
            leftCommand.x = x + 2;
            leftCommand.y = y + 2;
        }
    }

    private final void setRightCommand(TextLabel cmd) {
        this.rightCommand = cmd;
        if (rightCommand != null) {
            rightCommand.parent = this;
            // Right-aligned 2 px from the bar's right edge, so a width of 240 and a 30 px label
            // give x = 208. The label's width must already be set when this is called.
            rightCommand.x = x + width - rightCommand.width - 2;
            rightCommand.y = y + 2;
        }
    }

    /**
     * 打开左或右菜单
     * @param left
     */
    private final void showMenu(boolean left) {
        // Opening a side puts select on that same side and cancel on the other. Pressing the same
        // soft key again then confirms and the other key closes, which is what handleKeyReleased
        // expects.
        if (left) {
            if (!leftMenu.open) {
                savedRightCommand = rightCommand;
                setLeftCommand(selectCommand);
                setRightCommand(altCancelCommand);
                leftMenu.open = true;
            }
        } else {
            if (!rightMenu.open) {
                savedLeftCommand = leftCommand;
                setLeftCommand(cancelCommand);
                setRightCommand(altSelectCommand);
                rightMenu.open = true;
            }
        }
    }

    /**
     * Restores the saved opposite label and puts the opener back on this side. open is cleared
     * even if the menu was not open.
     */
    private final void hideMenu(boolean left) {
        if (left) {
            if (leftMenu.open) {
                setRightCommand(savedRightCommand);
                setLeftCommand(menuCommand);
                TextLabel selectedItem = leftMenu.selectedItem;
                if (selectedItem != null) {
                    // 关闭时不处理选中项
                }
            }
            leftMenu.open = false;
        } else {
            if (rightMenu.open) {
                setLeftCommand(savedLeftCommand);
                setRightCommand(altMenuCommand);
                TextLabel selectedItem = rightMenu.selectedItem;
                if (selectedItem != null) {
                    // 关闭时不处理选中项
                }
            }
            rightMenu.open = false;
        }
    }

    private final CommandMenu activeMenu(boolean left) {
        TextLabel selectedItem = null;
        CommandMenu activeMenu = null;
        if (left) {
            activeMenu = leftMenu;
        } else {
            activeMenu = rightMenu;
        }
        if ((selectedItem = activeMenu.selectedItem) != null) {
            // 此处不处理选中项
        }
        return activeMenu;
    }

    public final void update(FrameTime frame, long now) {
        if (MenuBar.scrollText != null) {
            synchronized (MenuBar.textQueue) {
                // Each update moves the text 5 px left. With a titleArea.width of 164 and a 100 px
                // text, new text starts at 164 and after 53 updates sits at -101, when the next
                // string replaces it.
                MenuBar.scrollPos -= 5;
                // 当前字幕滚出后换下一条
                if (MenuBar.scrollPos + MenuBar.scrollTextWidth < 0) {
                    if (!MenuBar.textQueue.isEmpty()) {
                        String next = (String) MenuBar.textQueue.elementAt(0);
                        MenuBar.textQueue.removeElementAt(0);
                        MenuBar.scrollText = next;
                        MenuBar.scrollTextWidth = MenuBar.font.stringWidth(next);
                        // Each new string enters from the right edge of the strip.
                        MenuBar.scrollPos = MenuBar.titleArea.width;
                    } else {
                        // With the queue empty the ticker ends, and the bar stops receiving ticks
                        // until activate finds text again.
                        MenuBar.scrollText = null;
                        TickScheduler.unregister(this);
                    }
                }
            }
        } else {
            TickScheduler.unregister(this);
        }
        super.update(frame, now);

        frame.include(x, y, x + width, y + height);
    }

    /**
     * Registers for ticks only while text is scrolling, because update has nothing else to
     * animate.
     */
    public final void activate() {
        if (MenuBar.scrollText != null) {
            TickScheduler.register(this);
        } else {
            TickScheduler.unregister(this);
        }
    }

    /**
     * Stops ticks whatever the ticker state; the next activate decides again from scrollText.
     */
    public final void deactivate() {
        TickScheduler.unregister(this);
    }

    // 绘制状态栏
    protected final void drawContent(Graphics g) {
        final boolean menuOpen = (leftMenu.open || rightMenu.open);
        // While either menu is open, the whole screen is dimmed row by row before the bar and the
        // menu are drawn on top.
        if (menuOpen) {
            for (int i = 0; i < Screen.height; i++) {
                g.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
            }
        }

        // 画背景
        g.setColor(-13952237);
        g.drawLine(x, y, x + width, y);
        g.setColor(-5863564);
        g.drawLine(x, y + 1, x + width, y + 1);
        barBackground.paint(x, y + 2, width, height - 2, g, false);

        // 画按钮
        if (leftCommand != null) {
            leftCommand.paint(g);
        }

        if (rightCommand != null) {
            rightCommand.paint(g);
        }

        // 画菜单
        if (leftMenu.open) {
            leftMenu.paint(g);
        }

        if (rightMenu.open) {
            rightMenu.paint(g);
        }

        // 画标题
        g.setColor(-1);
        g.setFont(font);
        String text;
        if ((text = MenuBar.scrollText) != null) {
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipWidth = g.getClipWidth();
            final int clipHeight = g.getClipHeight();
            // Clipping to the strip keeps the scrolling text off the soft-key labels. The caller's
            // clip is saved first and restored afterwards so that later painting is not cut.
            g.setClip(titleArea.x, titleArea.y, titleArea.width, titleArea.height);
            g.drawString(text, titleArea.x + MenuBar.scrollPos, titleArea.y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            // With no ticker text, the clock is centred on the screen.
            g.drawString(GameResources.clock.getTimeText(), Screen.width >> 1, titleArea.y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 把输入事件分发到左右菜单(若有)的监听器.
     */
    public final boolean handleKeyPressed(int keyCode, int gameAction, boolean hasAction) {
        CommandMenu menu = null;
        // While a menu is open, the soft key on its own side acts as FIRE, matching the select
        // label shown there.
        if (leftMenu.open) {
            if (GameResources.isLeftSoftKeyCode(keyCode)) {
                hasAction = true;
                gameAction = Canvas.FIRE;
            }
            menu = activeMenu(true);
        } else if (rightMenu.open) {
            if (GameResources.isRightSoftKeyCode(keyCode)) {
                hasAction = true;
                gameAction = Canvas.FIRE;
            }
            menu = activeMenu(false);
        }
        if (menu != null) {
            if (hasAction && gameAction == Canvas.FIRE) {
                // 只有可用的选中项才响应确认
                if (menu.selectedItem != null && menu.selectedItem.lightText) {
                    menu.handleKey(gameAction, hasAction);
                }
            } else {
                menu.handleKey(gameAction, hasAction);
            }
            // Every key is consumed while a menu is open.
            return true;
        }
        // Soft keys are consumed on press even with no menu open; their action waits for the
        // release.
        if (GameResources.isLeftSoftKeyCode(keyCode) || GameResources.isRightSoftKeyCode(keyCode)) { // 吃掉软键事件
            return true;
        }
        return false;
    }

    public final boolean handleKeyReleased(int keyCode, int gameAction, boolean hasAction) {
        CommandMenu menu = null;
        if (leftMenu.open) {
            if (GameResources.isLeftSoftKeyCode(keyCode)) {
                hasAction = true;
                gameAction = Canvas.FIRE;
            } else if (GameResources.isRightSoftKeyCode(keyCode)) {
                // While this menu is open, the other side's soft key shows cancel, so its release
                // closes the menu without dispatching anything.
                hideMenu(true);
                return true;
            }
            menu = activeMenu(true);
        } else if (rightMenu.open) {
            if (GameResources.isRightSoftKeyCode(keyCode)) {
                hasAction = true;
                gameAction = Canvas.FIRE;
            } else if (GameResources.isLeftSoftKeyCode(keyCode)) {
                hideMenu(false);
                return true;
            }
            menu = activeMenu(false);
        }
        if (menu != null) {
            if (hasAction) {
                switch (gameAction) {
                    case Canvas.RIGHT:
                        if (menu.selectedItem != null && menu.selectedItem.lightText) {
                            // 暂不处理
                        }
                        break;

                    case Canvas.FIRE:
                        if (menu.selectedItem != null) {
                            TextLabel selectedItem;
                            if ((selectedItem = menu.selectedItem).lightText) {
                                // The menu is hidden before the item is dispatched. owner then
                                // sees the restored labels and can add or remove commands, which
                                // removeCommand refuses while a menu is open.
                                // hideMenu(leftMenu.open) closes whichever side is open.
                                hideMenu(leftMenu.open);
                                owner.dispatchEvent(selectedItem);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            return true;
        }
        if (GameResources.isLeftSoftKeyCode(keyCode)) {
            // With no menu open, a soft-key release opens that side's menu if it has items, or
            // otherwise dispatches the single key label. An empty side does nothing but the key is
            // still consumed.
            if (!leftMenu.isEmpty()) {
                showMenu(true);
            } else if (leftCommand != null) {
                owner.dispatchEvent(leftCommand);
            }
            return true;
        }
        if (GameResources.isRightSoftKeyCode(keyCode)) {
            if (!rightMenu.isEmpty()) {
                showMenu(false);
            } else if (rightCommand != null) {
                owner.dispatchEvent(rightCommand);
            }
            return true;
        }
        return false;
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction, boolean hasAction) {
        // Soft-key repeats are swallowed before the open-menu check, so they never reach a menu.
        if (GameResources.isLeftSoftKeyCode(keyCode) || GameResources.isRightSoftKeyCode(keyCode)) { // 吃掉软键事件
            return true;
        } else if (leftMenu.open) {
            activeMenu(true).handleKeyEvent(keyCode, gameAction, hasAction);
            return true;
        } else if (rightMenu.open) {
            activeMenu(false).handleKeyEvent(keyCode, gameAction, hasAction);
            return true;
        }
        return false;
    }

    public final boolean onPress(int rx, int ry) {
        CommandMenu activeMenu;
        activeMenu = null;

        if (leftCommand != null) {
            // A press on a soft-key label only marks it pressed; the action happens on release
            // inside the label.
            if (leftCommand.contains(rx, ry)) {
                leftCommand.pressed = true;
                return true;
            }
            leftCommand.pressed = false;
        }
        if (rightCommand != null) {
            if (rightCommand.contains(rx, ry)) {
                rightCommand.pressed = true;
                return true;
            }
            rightCommand.pressed = false;
        }

        // With a menu open, the press is always consumed, and pressed records whether it started
        // inside the menu.
        if (leftMenu.open) {
            activeMenu = activeMenu(true);
        } else if (rightMenu.open) {
            activeMenu = activeMenu(false);
        }

        if (activeMenu != null) {
            if (activeMenu.hitTest(rx, ry)) {
                activeMenu.onPress(rx, ry);
                activeMenu.pressed = true;
            } else {
                activeMenu.pressed = false;
            }
            return true;
        }

        return super.onPress(rx, ry);
    }

    public final boolean onRelease(int rx, int ry) {
        CommandMenu activeMenu;
        activeMenu = null;

        // A release after pressing a label is consumed even outside the label, so sliding off it
        // cancels.
        if (leftCommand != null && leftCommand.pressed) {
            if (leftCommand.contains(rx, ry)) {
                // With no menu open, the tap opens the menu or dispatches the label. With a menu
                // open, the tap is replayed through handleKeyReleased as a soft-key release, so it
                // confirms or cancels just as the key would.
                if (!(leftMenu.open || rightMenu.open)) {
                    if (!leftMenu.isEmpty()) {
                        showMenu(true);
                    } else {
                        owner.dispatchEvent(leftCommand);
                    }
                } else {
                    // 按左软键释放处理
                    handleKeyReleased(-6, 0, true);
                }
            }
            return true;
        }
        if (rightCommand != null && rightCommand.pressed) {
            if (rightCommand.contains(rx, ry)) {
                if (!(rightMenu.open || leftMenu.open)) {
                    if (!rightMenu.isEmpty()) {
                        showMenu(false);
                    } else {
                        owner.dispatchEvent(rightCommand);
                    }
                } else {
                    // 按右软键释放处理
                    handleKeyReleased(-7, 0, true);
                }
            }
            return true;
        }

        if (leftMenu.open) {
            activeMenu = activeMenu(true);
        } else if (rightMenu.open) {
            activeMenu = activeMenu(false);
        }

        if (activeMenu != null) {
            // If the press started inside the menu, the selected item fires only when its
            // lightText is set and the gesture was not a drag. If the press started outside, the
            // menu closes.
            if (activeMenu.pressed) {
                activeMenu.onRelease(rx, ry);
                if (activeMenu.selectedItem != null && !activeMenu.dragged) {
                    TextLabel selectedItem;
                    if ((selectedItem = activeMenu.selectedItem).lightText) {
                        hideMenu(leftMenu.open);
                        owner.dispatchEvent(selectedItem);
                    }
                }
            } else {
                hideMenu(leftMenu.open);
            }
            return true;
        }

        return super.onRelease(rx, ry);
    }

    public final boolean handlePointerDragged(int rx, int ry) {
        if (leftMenu.open) {
            // Drags go only to the open menu and are consumed; otherwise false lets the caller
            // handle them.
            activeMenu(true).pointerDragged(rx, ry);
            return true;
        } else if (rightMenu.open) {
            activeMenu(false).pointerDragged(rx, ry);
            return true;
        }
        return false;
    }
}
