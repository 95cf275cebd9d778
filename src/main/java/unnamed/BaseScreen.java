package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen base for screens. All of them share one background image and one ad banner.
 */
public abstract class BaseScreen extends Panel implements ButtonListener {

    private static Image background;

    static DeviceInfo adBanner;

    public BaseScreen() {
        super(0, 0, Screen.width, Screen.height);
        eventHandler = this;

        // Loaded once for every screen. If loading fails, background stays null and only the solid
        // fill is painted.
        if (background == null) {
            try {
                background = Image.createImage("/background.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Created for the first screen only. Later screens reuse it and just make it visible
        // again.
        if (adBanner == null) {
            adBanner = DeviceInfo.create(new Controller());
            if (!Screen.getInstance().hasPointerEvents()) {
                adBanner.setHotKey(Canvas.KEY_NUM1, 1);
            }
            adBanner.getBanner().setDelay(0x3c);
        } else {
            adBanner.setEnabled(true);
        }

        // Placed again on every construction, because the shared instance may have been moved by
        // positionAdBanner(true).
        positionAdBanner(false);
    }

    protected static void positionAdBanner(boolean hidden) {
        if (hidden) {
            adBanner.setBounds(0, 0, Screen.width);
        } else {
            // Sits directly above the MenuBar. For example, a height of 320, a barHeight of 20 and
            // an adBanner height of 30 give y = 270.
            adBanner.setBounds(0, Screen.height - MenuBar.barHeight - adBanner.getHeight(), Screen.width);
        }
    }

    protected final void paint(Graphics g) {
        // The ad banner is painted last so it appears above all screen content.
        paintContent(g);
        paintOverlay(g);
        adBanner.paint(g);
    }

    public final void paintContent(Graphics g) {
        g.setColor(-16236456);
        g.fillRect(0, 0, Screen.width, Screen.height);
        if (background != null) {
            g.drawImage(background, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        paintScreen(g);
    }

    public abstract void paintScreen(Graphics g);

    public void update(FrameTime frame, long now) {
        super.update(frame, now);

        frame.include(0, 0, Screen.width, Screen.height);
    }

    public void onShow() {
        super.onShow();
        TickScheduler.register(this);
    }

    public void onHide() {
        super.onHide();
        TickScheduler.unregister(this);
    }

    /**
     * 处理消息对话框/菜单选项的触发事件
     */
    public void onCommand(TextLabel clickedItem) {
    }

    protected final void keyPressed(int keyCode, int gameAction, boolean hasAction) {
        // Every input event is offered to the ad banner first. The screen receives only events
        // it declines.
        if (!adBanner.onKeyPressed(keyCode)) {
            super.keyPressed(keyCode, gameAction, hasAction);
        }
    }

    protected final void keyReleased(int keyCode, int gameAction, boolean hasAction) {
        if (!adBanner.onKeyReleased(keyCode)) {
            super.keyReleased(keyCode, gameAction, hasAction);
        }
    }

    protected final void keyRepeated(int keyCode, int gameAction, boolean hasAction) {
        if (!adBanner.onKeyRepeated(keyCode)) {
            super.keyRepeated(keyCode, gameAction, hasAction);
        }
    }

    protected final void pointerPressed(int rx, int ry) {
        if (!adBanner.onPointerPressed(rx, ry)) {
            super.pointerPressed(rx, ry);
        }
    }

    protected final void pointerReleased(int rx, int ry) {
        if (!adBanner.onPointerReleased(rx, ry)) {
            super.pointerReleased(rx, ry);
        }
    }

    protected final void pointerDragged(int rx, int ry) {
        if (!adBanner.onPointerDragged(rx, ry)) {
            super.pointerDragged(rx, ry);
        }
    }
}
