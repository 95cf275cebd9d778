package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import midlet.LandlordMidlet;

/**
 * The one canvas of the game: it paints the active panel (a popup over its parent) and
 * passes every key and pointer event to it.
 */
public final class Screen extends Canvas {

    public static int width;
    public static int height;
    public static Screen canvas;

    public Panel currentScreen;

    /**
     * Creates the canvas, reads its size and makes it the current displayable.
     */
    public static void init(LandlordMidlet midlet, boolean fullScreen) {
        canvas = new Screen();
        canvas.setFullScreenMode(fullScreen);
        width = canvas.getWidth();
        height = canvas.getHeight();
        canvas.display();
    }

    public static Screen getInstance() {
        return canvas;
    }

    public void display() {
        GameResources.midlet.setCurrent(this);
    }

    /**
     * The old panel is hidden before the new one is shown; the same panel is only repainted.
     */
    public void setScreen(Panel panel) {
        Panel old = currentScreen;
        if (old != panel) {
            if (old != null) {
                old.onHide();
            }
            currentScreen = panel;
            if (panel != null) {
                panel.onShow();
            }
        }
        repaint();
    }

    protected void paint(Graphics g) {
        Panel panel = currentScreen;
        if (panel != null) {
            // A popup dims the whole screen, so the panel under it is painted first.
            if (panel.pushOnBack && panel.parent != null) {
                panel.parent.paint(g);
            }
            panel.paint(g);
        }
    }

    /**
     * Returns the game action of a key, or -1 when the key has none.
     */
    private int gameActionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    protected void keyPressed(int keyCode) {
        Panel panel = currentScreen;
        if (panel != null) {
            int action = gameActionOf(keyCode);
            panel.keyPressed(keyCode, action < 0 ? 0 : action, action >= 0);
        }
    }

    protected void keyReleased(int keyCode) {
        Panel panel = currentScreen;
        if (panel != null) {
            int action = gameActionOf(keyCode);
            panel.keyReleased(keyCode, action < 0 ? 0 : action, action >= 0);
        }
    }

    protected void keyRepeated(int keyCode) {
        Panel panel = currentScreen;
        if (panel != null) {
            int action = gameActionOf(keyCode);
            panel.keyRepeated(keyCode, action < 0 ? 0 : action, action >= 0);
        }
    }

    protected void pointerPressed(int x, int y) {
        Panel panel = currentScreen;
        if (panel != null) {
            panel.pointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        Panel panel = currentScreen;
        if (panel != null) {
            panel.pointerReleased(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        Panel panel = currentScreen;
        if (panel != null) {
            panel.pointerDragged(x, y);
        }
    }
}
