/*
 * Keeps a pop-up list of TextLabel items that stacks upward from the bottom of the usable area,
 * which is Screen.height minus MenuBar.barHeight. It tracks one selected item and scrolls every
 * item together when the list is taller than that area. addItem, removeItem and clear keep the
 * stacking position nextY and the menu's y, height and width. handleKey, onPress and
 * pointerDragged move the selection and write one shared offsetY into all items. drawContent reads
 * these values each frame, widens items when needed and draws the selection last, highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CommandMenu extends Control {
    /**
     * Returned by handleKeyEvent; nothing in this class writes it.
     */
    boolean open;
    TextLabel selectedItem;
    ItemVector items;
    private int selectedIndex;
    /**
     * Top edge of the item placed most recently; the next item goes directly above it. clear and
     * removeItem reset it to the bottom of the usable area.
     */
    int nextY;
    /**
     * Set when the menu width grows, so that the next drawContent copies the new width into every
     * item once.
     */
    private boolean widthChanged = false;
    /**
     * When set, drawContent widens the menu to its widest item on every frame.
     */
    boolean autoWidth = false;
    private int pressX;
    private int pressY;
    /**
     * Scroll offset at the moment of the press; pointerDragged adds the vertical drag distance to
     * it.
     */
    private int scrollStart;

    public CommandMenu() {
        super(Screen.width / 3, 0);
        this.visible = true;
        this.items = new ItemVector();
    }

    protected final void drawContent(Graphics g) {
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        TextLabel item;
        if (this.autoWidth) {
            int widest = 0;
            for (int i = 0; i < this.items.size; i++) {
                item = (TextLabel) this.items.get(i);
                if (widest < item.width) {
                    widest = item.width;
                }
            }
            if (this.width < widest) {
                this.width = widest;
                this.widthChanged = true;
            }
        }
        // This runs after autoWidth growth or after addItem widened the menu, so every row spans
        // the full menu width.
        if (this.widthChanged) {
            this.widthChanged = false;
            for (int i = 0; i < this.items.size; i++) {
                item = (TextLabel) this.items.get(i);
                item.width = this.width;
            }
        }
        // Fills the area inside the one-pixel border that is drawn next.
        g.setColor(-8893648);
        g.fillRect(this.x + 1, this.y + 1, this.width - 1, this.height - 1);
        g.setColor(-16777216);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        // The caller's clip is saved so it can be restored after items are clipped to the menu
        // bounds; items scrolled outside the menu are cut off.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        g.setClip(this.x, this.y, this.width, this.height);
        if (this.items.size > 0) {
            for (int i = 0; i < this.items.size; i++) {
                item = (TextLabel) this.items.get(i);
                // The selected item is skipped here and painted after its highlight below.
                if (this.selectedIndex != i) {
                    item.paint(g);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // The selected item is drawn last, highlighted, and only when fully on screen
        if (this.selectedItem != null && this.selectedItem.offsetY + this.selectedItem.y >= 0 && (this.selectedItem.offsetY + this.selectedItem.y) + this.selectedItem.height <= Screen.height - MenuBar.barHeight) {
            g.setColor(-13312);
            // The highlight is inset by one pixel on each side so the border stays visible, and
            // its y includes the shared scroll offset.
            g.fillRect(this.x + 1, (this.selectedItem.offsetY + this.selectedItem.y) + 1, this.width - 2, this.selectedItem.height - 2);
            this.selectedItem.paint(g);
        }
    }

    /**
     * Restacks every item upward from nextY, which the caller must set first, and clears the
     * scroll offset. Example: nextY 300 and three items 20 high give y values 280, 260 and 240,
     * and a menu y of 240. When the stack is taller than the area, y is clamped at 0.
     */
    protected final void layoutItems() {
        TextLabel item = null;
        for (int i = 0; i < this.items.size; i++) {
            item = (TextLabel) this.items.get(i);
            item.x = this.x;
            item.y = this.nextY - item.height;
            this.nextY = item.y;
            item.offsetY = 0;
        }
        super.y = this.nextY;
        if (super.y < 0) {
            super.y = 0;
        }
    }

    /**
     * All items scroll together; each item is drawn and hit-tested at y plus offsetY.
     */
    private void setScrollOffset(int offset) {
        TextLabel item = null;
        for (int i = 0; i < this.items.size; i++) {
            item = (TextLabel) this.items.get(i);
            item.offsetY = offset;
        }
    }

    public final void addItem(TextLabel item) {
        this.items.add(item);
        item.parent = this;
        // The first item added becomes the selection.
        if (this.selectedItem == null) {
            this.selectedItem = item;
            this.selectedIndex = 0;
            this.selectedItem.offsetY = 0;
        }
        // Items stack upwards from the current bottom position
        item.x = this.x;
        item.y = this.nextY - item.height;
        // Copying the selection's offset keeps a new item in step with the current scroll.
        item.offsetY = this.selectedItem.offsetY;
        this.nextY = item.y;
        this.height += item.height;
        // A wider item widens the menu, and widthChanged makes drawContent stretch the older
        // items. A narrower item is stretched to the menu width.
        if (this.width < item.width) {
            this.width = item.width;
            this.widthChanged = true;
        } else {
            item.width = this.width;
        }
        // Example: with a usable area of 300 and items 20 high, the sixteenth item would make the
        // height 320. The height stays at 300 and the menu starts at y 0, and the rest is reached
        // by scrolling.
        if (this.height > Screen.height - MenuBar.barHeight) {
            this.height = Screen.height - MenuBar.barHeight;
            super.y = 0;
            return;
        }
        super.y = this.nextY;
    }

    public final boolean isEmpty() {
        if (this.items.size <= 0) {
            return true;
        }
        return false;
    }

    public final boolean hitTest(int x, int y) {
        return super.contains(x, y);
    }

    public final void removeItem(TextLabel item) {
        int i = this.items.remove(item);
        // Only a non-negative index from remove counts as a removal; otherwise nothing changes.
        if (i >= 0) {
            // When the selected item is removed, the selection moves to index 0, or to -1 when the
            // list is now empty.
            if (this.selectedItem == item) {
                if (this.items.size > 0) {
                    this.selectedIndex = 0;
                    this.selectedItem = (TextLabel) this.items.get(this.selectedIndex);
                } else {
                    this.selectedItem = null;
                    this.selectedIndex = -1;
                }
            } else if (i < this.selectedIndex) {
                this.selectedIndex--;
            }
            // Relays out from the bottom of the usable area, which also resets the scroll to 0.
            this.nextY = Screen.height - MenuBar.barHeight;
            layoutItems();
            // The items' extent, capped at the usable area as in addItem.
            this.height = (Screen.height - MenuBar.barHeight) - super.y;
        }
    }

    /**
     * Removes and returns the item at index 0, the bottom-most one. It goes through removeItem so
     * that the selection and layout are updated.
     */
    public final TextLabel pollItem(int n) {
        TextLabel item = (TextLabel) this.items.get(0);
        removeItem(item);
        return item;
    }

    /**
     * Empties the menu and puts both nextY and y at the bottom of the usable area, so the next
     * addItem stacks from there.
     */
    public final void clear() {
        this.items.clear();
        this.selectedItem = null;
        this.selectedIndex = -1;
        this.height = 0;
        this.nextY = Screen.height - MenuBar.barHeight;
        super.y = this.nextY;
    }

    /**
     * Items stack upward, so UP raises the index. Nothing happens unless hasAction is true.
     */
    public final boolean handleKey(int gameAction, boolean hasAction) {
        boolean res = false;
        if (hasAction) {
            switch (gameAction) {
                case Canvas.UP:
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.items.size) {
                        this.selectedIndex = 0;
                        this.selectedItem = (TextLabel) this.items.get(this.selectedIndex);
                        // When the selection wraps to the bottom item and that item lies below the
                        // usable area, the offset shifts so its bottom meets the limit. Example:
                        // offset 40, y 280, height 20 and limit 300 give a bottom of 340 and a new
                        // offset of 40 + 300 - 340 = 0.
                        int selectedBottom = (this.selectedItem.offsetY + this.selectedItem.y) + this.selectedItem.height;
                        int limit = Screen.height - MenuBar.barHeight;
                        if (selectedBottom > limit) {
                            setScrollOffset((this.selectedItem.offsetY + limit) - selectedBottom);
                        }
                    } else {
                        this.selectedItem = (TextLabel) this.items.get(this.selectedIndex);
                        // An item above the top of the screen is scrolled down so its top sits at
                        // 0; an offset of -y cancels its laid-out y.
                        if (this.selectedItem.offsetY + this.selectedItem.y < 0) {
                            setScrollOffset(-this.selectedItem.y);
                        }
                    }
                    res = true;
                    break;

                case Canvas.DOWN:
                    this.selectedIndex--;
                    // Wrapping from index 0 selects the topmost item, which may have to be
                    // scrolled into view from above.
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.items.size - 1;
                        this.selectedItem = (TextLabel) this.items.get(this.selectedIndex);
                        if (this.selectedItem.offsetY + this.selectedItem.y < 0) {
                            setScrollOffset(-this.selectedItem.y);
                        }
                    } else {
                        this.selectedItem = (TextLabel) this.items.get(this.selectedIndex);
                        // Uses the same bottom alignment as the UP wrap case.
                        int selectedBottom = (this.selectedItem.offsetY + this.selectedItem.y) + this.selectedItem.height;
                        int limit = Screen.height - MenuBar.barHeight;
                        if (selectedBottom > limit) {
                            setScrollOffset((this.selectedItem.offsetY + limit) - selectedBottom);
                        }
                    }
                    res = true;
                    break;

                // FIRE is claimed but changes nothing. Any other action returns false.
                case Canvas.FIRE:
                    res = true;
                    break;
            }
        }
        return res;
    }

    public final boolean handleKeyEvent(int keyCode, int gameAction, boolean hasAction) {
        // FIRE presses are not forwarded. The return value is the open flag, not handleKey's
        // result.
        if (!hasAction || gameAction != Canvas.FIRE) {
            handleKey(gameAction, hasAction);
        }
        return this.open;
    }

    /**
     * Records where the press started and the scroll at that moment. dragged stays false until the
     * pointer moves far enough to count as a drag. selectedItem must be non-null here.
     */
    public final boolean onPress(int x, int y) {
        boolean res = false;
        if (contains(x, y)) {
            this.pressX = x;
            this.pressY = y;
            this.pressed = true;
            this.dragged = false;
            // All items share one offset, so the selected item's value stands for the whole list.
            this.scrollStart = this.selectedItem.offsetY;
            TextLabel item = null;
            for (int i = 0; i < this.items.size; i++) {
                item = (TextLabel) this.items.get(i);
                // The hit test uses the on-screen position, y plus the scroll offset, and it skips
                // the item that is already selected.
                if (this.selectedIndex != i && Util.containsPoint(item.x, item.offsetY + item.y, item.width, item.height, x, y)) {
                    this.selectedItem = item;
                    this.selectedIndex = i;
                    res = true;
                    break;
                }
            }
            // Any press inside the menu is claimed, whether or not it selected a new item.
            res = true;
        }
        return res;
    }

    /**
     * Claims the release only when onPress has recorded a press.
     */
    public final boolean onRelease(int x, int y) {
        boolean res = false;
        if (this.pressed) {
            res = true;
        }
        return res;
    }

    public final boolean pointerDragged(int x, int y) {
        boolean res = false;
        if (this.pressed) {
            int dx = x - this.pressX;
            int dy = y - this.pressY;
            // Movement beyond 5 pixels counts as a drag
            if (dx < -5 || dx > 5 || dy < -5 || dy > 5) {
                this.dragged = true;
            }
            // Drag scrolling applies only when the menu fills the whole usable area.
            if (this.height >= Screen.height - MenuBar.barHeight) {
                // Dragging down, which is a positive dy, moves the items down.
                int offset = this.scrollStart + dy;
                Control item = (Control) this.items.get(0);
                // Offset 0 keeps the bottom item at its laid-out position. A smaller offset would
                // lift that item above the limit, so the offset is reset to 0.
                if (offset + item.y + item.height < Screen.height - MenuBar.barHeight) {
                    offset = 0;
                }
                item = (Control) this.items.get(this.items.size - 1);
                // The item at the last index is the topmost, and its top may not go below 0.
                // Example: with a limit of 300, twenty items 20 high put it at y -100, so offsets
                // stay within 0..100, and a drag of 150 from 0 is clamped to 100.
                if (offset + item.y > 0) {
                    offset = -item.y;
                }
                setScrollOffset(offset);
            }
            res = true;
        }
        return res;
    }
}
