package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the SDK's full-screen panels: a clipped viewport that scrolls its children, moves a
 * focus cursor among the focusable ones (enabled) and shows the busy overlay while locked.
 */
abstract class BasePanel extends Widget {

    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int contentWidth;
    int contentHeight;
    /** Top and height of the scrolled viewport below the fixed headers. */
    int viewportTop;
    int viewportHeight;
    Widget cursorItem;
    /** Index of the focused action, counted over the focusable children before cursorItem. */
    int queueIndex;
    boolean locked;
    boolean busy;
    private final boolean bothAxes;
    private int scrollX;
    private int scrollY;
    private int lastPointerX;
    private int lastPointerY;

    BasePanel(int x, int y, int width, int height, boolean bothAxes) {
        panelX = screenX = x;
        panelY = screenY = y;
        panelWidth = this.width = width;
        panelHeight = this.height = height;
        this.bothAxes = bothAxes;
    }

    abstract void layoutItems();

    abstract void paintItems(Graphics g);

    /**
     * Lays the panel out again: resets the viewport, calls layoutItems, clamps the scroll and
     * focuses the first selectable child.
     */
    final void layout(int width, int height, boolean horizontal) {
        viewportTop = panelY;
        viewportHeight = panelHeight;
        layoutItems();
        scrollTo(scrollX, scrollY);
        cursorItem = null;
        queueIndex = -1;
        Vector items = children;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                if (canSelect(item)) {
                    setCursor(item);
                    break;
                }
            }
        }
    }

    final void paintContent(Graphics g) {
        if (isVisible()) {
            paintItems(g);
        }
    }

    /**
     * Scrolls to the given offsets, kept inside the content, and moves every child with them.
     */
    private void scrollTo(int x, int y) {
        int maxX = contentWidth - panelWidth;
        int maxY = contentHeight - viewportHeight;
        scrollX = bothAxes ? Math.max(0, Math.min(x, maxX)) : 0;
        scrollY = Math.max(0, Math.min(y, maxY));
        Vector items = children;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Widget child = (Widget) items.elementAt(i);
                child.relativeX = child.layoutX - scrollX;
                child.relativeY = child.layoutY - scrollY;
                child.updatePosition(false);
            }
        }
    }

    private void setCursor(Widget item) {
        cursorItem = item;
        queueIndex = 0;
        Vector items = children;
        for (int i = 0; i < items.size() && items.elementAt(i) != item; i++) {
            if (((Widget) items.elementAt(i)).enabled) {
                queueIndex++;
            }
        }
    }

    /**
     * True if the child is focusable, visible and wholly inside the viewport.
     */
    final boolean canSelect(Widget item) {
        if (!item.enabled || !item.isVisible()) {
            return false;
        }
        int y = item.getAbsoluteY();
        return y >= viewportTop && y + item.height <= viewportTop + viewportHeight;
    }

    /**
     * UP and DOWN move the focus, or scroll when no focusable child is in reach; a soft key closes
     * the panel. Returns whether the panel is still shown.
     */
    boolean handleKeyPressed(int keyCode) {
        if (locked) {
            return isVisible();
        }
        if (keyCode == -6 || keyCode == -7) {
            setVisible(false);
            return false;
        }
        moveCursor(Screen.getInstance().getGameAction(keyCode));
        return isVisible();
    }

    /**
     * Moves the focus to the next focusable child in the direction (UP, DOWN, LEFT, RIGHT game
     * actions), scrolling one step towards it.
     */
    final void moveCursor(int gameAction) {
        int direction;
        if (gameAction == Canvas.UP) {
            direction = -1;
        } else if (gameAction == Canvas.DOWN) {
            direction = 1;
        } else {
            if (bothAxes && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
                scrollTo(scrollX + (gameAction == Canvas.LEFT ? -20 : 20), scrollY);
            }
            return;
        }
        Vector items = children;
        int start = (items == null || cursorItem == null) ? -1 : items.indexOf(cursorItem);
        Widget next = null;
        if (items != null) {
            for (int i = start + direction; i >= 0 && i < items.size(); i += direction) {
                Widget item = (Widget) items.elementAt(i);
                if (item.enabled && item.isVisible()) {
                    next = item;
                    break;
                }
            }
        }
        if (next != null) {
            int y = next.getAbsoluteY();
            if (y < viewportTop) {
                scrollTo(scrollX, scrollY - Math.min(viewportTop - y, 20));
            } else if (y + next.height > viewportTop + viewportHeight) {
                scrollTo(scrollX, scrollY + Math.min(y + next.height - viewportTop - viewportHeight, 20));
            }
            if (canSelect(next)) {
                setCursor(next);
            }
        } else {
            scrollTo(scrollX, scrollY + direction * 20);
        }
        if (cursorItem != null && !canSelect(cursorItem)) {
            cursorItem = null;
            queueIndex = -1;
        }
    }

    /**
     * Starts a drag and focuses the focusable child under the point.
     */
    boolean handlePointerPressed(int x, int y) {
        lastPointerX = x;
        lastPointerY = y;
        Vector items = children;
        if (!locked && items != null) {
            for (int i = 0; i < items.size(); i++) {
                Widget item = (Widget) items.elementAt(i);
                if (canSelect(item) && item.containsPoint(x, y)) {
                    setCursor(item);
                    break;
                }
            }
        }
        return isVisible();
    }

    /**
     * Drag-scrolls the content with the pointer.
     */
    final void handlePointerDragged(int x, int y) {
        if (!locked) {
            scrollTo(scrollX + lastPointerX - x, scrollY + lastPointerY - y);
        }
        lastPointerX = x;
        lastPointerY = y;
    }

    /**
     * Locks the panel against input and shows the busy overlay, or unlocks it.
     */
    final void setLocked(boolean lock) {
        locked = lock;
        if (lock) {
            fadeLevel = 0;
            busyFrame = 0;
            UpdateThread.getInstance().add(this);
        } else {
            UpdateThread.getInstance().remove(this);
        }
    }

    void update(long time, FrameTime frame) {
        if (locked) {
            busyFrame = (busyFrame + 1) % 8;
            if (fadeLevel < 144) {
                fadeLevel += 16;
            }
            frame.include(panelX, panelY, panelX + panelWidth, panelY + panelHeight);
        }
    }

    /**
     * Panel chrome over the content: the scroll bar and, while locked, the busy overlay.
     */
    final void paintChildren(Graphics g) {
        if (contentHeight > viewportHeight && viewportHeight > 0) {
            int barX = panelX + panelWidth - 4;
            int thumb = Math.max(8, viewportHeight * viewportHeight / contentHeight);
            int thumbY = viewportTop + (viewportHeight - thumb) * scrollY / (contentHeight - viewportHeight);
            g.setColor(0x888888);
            g.fillRect(barX, viewportTop, 4, viewportHeight);
            g.setColor(0x00ccff);
            g.fillRect(barX, thumbY, 4, thumb);
        }
        if (locked) {
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            paintBusyOverlay(g);
        }
    }
}
