package unnamed;

/**
 * Singleton scrolling panel: fixed header items at the top, a footer pinned at the bottom, and
 * between them a clipped list. The list holds a special item, two extra items and up to five row
 * groups, each with an optional header.
 */
public final class BoardPanel extends unnamed.BasePanel
{
    unnamed.Item topItem;
    private unnamed.Painter topRenderer;
    unnamed.Item bottomItem;
    private unnamed.Painter bottomRenderer;
    unnamed.ProgressItem specialItem;
    unnamed.Item extraItemA;
    unnamed.Item extraItemB;
    unnamed.Item firstRowItem;
    unnamed.Item secondRowItem;
    unnamed.Item thirdRowItem;
    unnamed.Item fourthRowItem;
    unnamed.Item[] rowOneItems;
    unnamed.Item[] rowTwoItems;
    unnamed.Item[] rowThreeItems;
    unnamed.Item[] rowFourItems;
    unnamed.Item[] rowFiveItems;
    unnamed.Item footerItem;
    final java.util.Vector actionQueue;
    final unnamed.QueueEntry emptyAction;
    static unnamed.BoardPanel instance;

    private BoardPanel(int columns, int rows, int width, int height)
    {
        super(5, 5, width, height, false);
        // emptyAction's key -1 matches no case in handleQueuedAction.
        this.emptyAction = new unnamed.QueueEntry(-1, null);
        actionQueue = new java.util.Vector();
    }

    /**
     * width and height only matter on the first call; later calls return the existing panel
     * unchanged.
     */
    static final unnamed.BoardPanel getInstance(int width, int height)
    {
        if (instance == null)
        {
            instance = new unnamed.BoardPanel(5, 5, width, height);
        }
        return instance;
    }

    final void setVisible(boolean active)
    {
        super.setVisible(active);
        if (super.isVisible())
        {
            unnamed.UpdateThread updater = unnamed.UpdateThread.getInstance();
            // Items are re-added to the update thread only when textWidth exceeds width; on hide
            // both are removed unconditionally.
            if (topItem != null && topItem.textWidth > topItem.width)
            {
                updater.add(topItem);
            }
            if (bottomItem != null && bottomItem.textWidth > bottomItem.width)
            {
                updater.add(bottomItem);
            }
            return;
        }
        unnamed.UpdateThread updater = unnamed.UpdateThread.getInstance();
        if (topItem != null)
        {
            updater.remove(topItem);
        }
        if (bottomItem != null)
        {
            updater.remove(bottomItem);
        }
    }

    final void setBackground(javax.microedition.lcdui.Image image)
    {
        if (specialItem != null)
        {
            specialItem.setSource(image, null);
            // Re-measures at the panel width minus a 3 px margin on each side, matching relativeX
            // = 3 in layoutItems.
            specialItem.handlePointer(panelWidth - 6, -1, true);
            // Both contentHeight and every child after the first grow by the item's full new
            // height.
            contentHeight += specialItem.height;
            if (children != null)
            {
                int size = children.size();
                Object o = null;
                // shift the remaining children down below the resized item
                for (int i = 1; i < size; i++)
                {
                    unnamed.Widget child = (unnamed.Widget)children.elementAt(i);
                    unnamed.Widget child2 = child;
                    // index and relativeY are kept equal, as layoutItems does.
                    child.relativeY = child.index += specialItem.height;
                }
            }
            specialItem.setVisible(true);
            super.updatePosition(true);
        }
    }

    final void layoutItems()
    {
        // topItem and bottomItem are fixed headers. They take screen space from cursorY and
        // availableHeight, which BasePanel resets before each layout. They are not counted in
        // contentHeight.
        contentWidth = panelWidth;
        contentHeight = 0;
        // offset is the running y of the scrolled items; it also starts below the header heights.
        int offset = 0;
        if (topItem != null && topItem.isVisible())
        {
            topItem.screenX = panelX;
            topItem.screenY = cursorY;
            topItem.padding = 2;
            topItem.handlePointer(panelWidth, -1, true);
            offset += topItem.height;
            cursorY += topItem.height;
            availableHeight -= topItem.height;
        }
        if (bottomItem != null && bottomItem.isVisible())
        {
            bottomItem.screenX = panelX;
            bottomItem.screenY = cursorY;
            bottomItem.padding = 2;
            bottomItem.handlePointer(panelWidth, -1, true);
            offset += bottomItem.height;
            cursorY += bottomItem.height;
            availableHeight -= bottomItem.height;
        }
        if (this.specialItem != null)
        {
            this.specialItem.relativeX = this.specialItem.spacing = 3;
            // The special item is positioned even when hidden, but only takes space when visible.
            this.specialItem.relativeY = this.specialItem.index = offset;
            if (this.specialItem.isVisible())
            {
                this.specialItem.handlePointer(panelWidth - 6, -1, true);
                offset += this.specialItem.height;
                contentHeight += this.specialItem.height;
            }
        }
        // extraItemA's visibility decides both items. extraItemB must be non-null whenever
        // extraItemA is visible, and it is placed above extraItemA.
        if (this.extraItemA != null && this.extraItemA.isVisible())
        {
            this.extraItemB.padding = 1;
            this.extraItemB.handlePointer(panelWidth - 6, -1, true);
            this.extraItemB.relativeX = this.extraItemB.spacing = 3;
            this.extraItemB.relativeY = this.extraItemB.index = offset;
            int nextOffset = offset + this.extraItemB.height;
            contentHeight += this.extraItemB.height;
            this.extraItemA.padding = 2;
            this.extraItemA.handlePointer(panelWidth - 6, -1, true);
            this.extraItemA.relativeX = this.extraItemA.spacing = 3;
            this.extraItemA.relativeY = this.extraItemA.index = nextOffset;
            offset = nextOffset + this.extraItemA.height;
            contentHeight += this.extraItemA.height;
        }
        unnamed.Item[] rowItems = null;
        Object o = null;
        unnamed.Widget rowHead = null;
        // each row group is laid out as an optional header followed by its items
        for (int rowIndex = 0; rowIndex < 5; rowIndex++)
        {
            switch (rowIndex)
            {
                case 0:
                    if ((rowItems = this.rowOneItems) != null)
                    {
                        rowHead = this.firstRowItem;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 1:
                    if ((rowItems = this.rowTwoItems) != null)
                    {
                        // rowHead still holds group 0's header here, so firstRowItem appears above
                        // only the first of these two groups that is present.
                        if (rowHead == null)
                        {
                            rowHead = this.firstRowItem;
                        }
                        else
                        {
                            rowHead = null;
                        }
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 2:
                    if ((rowItems = this.rowThreeItems) != null)
                    {
                        rowHead = this.secondRowItem;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 3:
                    if ((rowItems = this.rowFourItems) != null)
                    {
                        rowHead = this.thirdRowItem;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 4:
                    if ((rowItems = this.rowFiveItems) != null)
                    {
                        rowHead = this.fourthRowItem;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
            }
            if (rowItems == null)
            {
                continue;
            }
            if (rowHead != null)
            {
                ((unnamed.Item)rowHead).padding = 2;
                rowHead.handlePointer(panelWidth - 6, -1, true);
                rowHead.relativeX = rowHead.spacing = 3;
                rowHead.relativeY = rowHead.index = offset;
                offset += rowHead.height;
                contentHeight += rowHead.height;
            }
            for (int itemIndex = 0; itemIndex < rowItems.length; itemIndex++)
            {
                unnamed.Widget rowItem = rowItems[itemIndex];
                unnamed.Widget rowItem2 = rowItem;
                // Null slots in a row array are skipped and take no space.
                if (rowItem != null)
                {
                    ((unnamed.Item)rowItem2).padding = 2;
                    rowItem2.handlePointer(panelWidth - 6, -1, true);
                    rowItem2.relativeX = rowItem2.spacing = 3;
                    rowItem2.relativeY = rowItem2.index = offset;
                    offset += rowItem2.height;
                    contentHeight += rowItem2.height;
                }
            }
        }
        if (footerItem != null && footerItem.isVisible())
        {
            footerItem.handlePointer(panelWidth, -1, true);
            footerItem.screenX = panelX;
            // The footer is pinned to the panel's bottom edge and removes its height from the
            // scroll area.
            footerItem.screenY = panelY + height - footerItem.height;
            availableHeight -= footerItem.height;
        }
    }

    final void paintItems(javax.microedition.lcdui.Graphics graphics)
    {
        Object o = null;
        unnamed.Widget top;
        if ((top = this.topItem) != null)
        {
            int absX = top.getAbsoluteX();
            int absY = top.getAbsoluteY();
            int w = top.width;
            int h = top.height;
            javax.microedition.lcdui.Graphics gfx = graphics;
            int heightCopy = h;
            int widthCopy = w;
            int yCopy = absY;
            int xCopy = absX;
            unnamed.BoardPanel board = this;
            // Renderers are created on first paint and reused afterwards.
            if (this.topRenderer == null)
            {
                board.topRenderer = new unnamed.GradientBar(-1640453, -5911074);
            }
            board.topRenderer.paint(xCopy, yCopy, widthCopy, heightCopy, gfx, true);
            gfx.setColor(-1052689);
            // Two 1-px lines close the header bar: a lighter one in the second-to-last row and a
            // darker one in the last.
            gfx.drawLine(xCopy, yCopy + heightCopy - 2, xCopy + widthCopy - 1, yCopy + heightCopy - 2);
            gfx.setColor(-7829368);
            gfx.drawLine(xCopy, yCopy + heightCopy - 1, xCopy + widthCopy - 1, yCopy + heightCopy - 1);
            top.paintContent(graphics);
        }
        unnamed.Widget bottom;
        if ((bottom = this.bottomItem) != null)
        {
            int absX = bottom.getAbsoluteX();
            int absY = bottom.getAbsoluteY();
            int w = bottom.width;
            int h = bottom.height;
            javax.microedition.lcdui.Graphics gfx = graphics;
            int heightCopy = h;
            int widthCopy = w;
            int yCopy = absY;
            int xCopy = absX;
            unnamed.BoardPanel board = this;
            if (this.bottomRenderer == null)
            {
                board.bottomRenderer = new unnamed.GradientBar(-3217424, -1);
            }
            board.bottomRenderer.paint(xCopy, yCopy, widthCopy, heightCopy, gfx, true);
            bottom.paintContent(graphics);
        }
        unnamed.Widget footer;
        // The footer is painted before the clip is narrowed, so the scroll area does not cut it
        // off.
        if ((footer = this.footerItem) != null)
        {
            footer.paintContent(graphics);
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the scroll area so scrolled items do not draw over the headers or footer; the
        // caller's clip is restored at the end.
        graphics.setClip(panelX, cursorY, panelWidth, availableHeight);
        int i = 0;
        int size = this.children.size();
        for (int index = 0; index < size; index++)
        {
            unnamed.Widget item;
            // The cursor item is skipped here and drawn last with its highlight, so it stays on
            // top.
            if ((item = (unnamed.Widget)this.children.elementAt(index)) == null ||
                item == this.cursorItem ||
                !item.isVisible())
            {
                continue;
            }
            int highlight = 0;
            // Group headers (extraItemB and the four row heads) get a filled background.
            if (item == this.extraItemB)
            {
                highlight = 1;
            }
            else if (item == this.firstRowItem)
            {
                highlight = 1;
            }
            else if (item == this.secondRowItem)
            {
                highlight = 1;
            }
            else if (item == this.thirdRowItem)
            {
                highlight = 1;
            }
            else if (item == this.fourthRowItem)
            {
                highlight = 1;
            }
            if (highlight != 0)
            {
                graphics.setColor(-12085295);
                graphics.fillRect(item.getAbsoluteX(), item.getAbsoluteY(), item.width, item.height);
            }
            item.paintContent(graphics);
        }
        unnamed.Widget cursor;
        if ((cursor = this.cursorItem) != null)
        {
            graphics.setColor(-4002818);
            graphics.fillRect(cursor.getAbsoluteX(), cursor.getAbsoluteY(), cursor.width, cursor.height);
            cursor.paintContent(graphics);
        }
        super.paintChildren(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void handleQueuedAction()
    {
        unnamed.QueueEntry entry = null;
        int size = this.actionQueue.size();
        int index;
        // An out-of-range queueIndex does nothing.
        if ((index = this.queueIndex) >= 0 && index < size)
        {
            entry = (unnamed.QueueEntry)this.actionQueue.elementAt(index);
            // key decides the type of entry.value: 0 and 1 hold an ItemAction, 2 a ResultAction, 3
            // a ChoiceAction, 4 a ChoiceResultAction. A mismatched value throws
            // ClassCastException.
            switch (entry.key)
            {
                case 0:
                    {
                        unnamed.ItemAction item = (unnamed.ItemAction)entry.value;
                        int state = unnamed.DeviceInfo.mainApp.getItemState(item.address);
                        // The report is sent once per entry, and only when the state is 1 or 2.
                        // State 1 activates the controller, 2 deactivates it, and any other state
                        // leaves it alone.
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                unnamed.AdRegistry.getInstance().report(0, item.address);
                            }
                        }
                        if (state == 1)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(true);
                        }
                        else if (state == 2)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(false);
                        }
                        break;
                    }
                case 1:
                    {
                        unnamed.ItemAction item = (unnamed.ItemAction)entry.value;
                        unnamed.DeviceInfo.mainApp.showScreen(unnamed.ScreenFactory.create(null, item, entry.marked));
                        break;
                    }
                case 2:
                    {
                        unnamed.ResultAction result = (unnamed.ResultAction)entry.value;
                        unnamed.AdStatus status = unnamed.AdStatus.getInstance();
                        if (!entry.marked)
                        {
                            entry.marked = true;
                            unnamed.AdRegistry.getInstance().report(2, result.id);
                        }
                        // Locking stops further key and pointer handling by this panel until it is
                        // unlocked.
                        this.setLocked(true);
                        status.staticMapUrl = result.url;
                        status.latitude = result.title;
                        status.longitude = result.text;
                        status.setStatus(6, true);
                        break;
                    }
                case 3:
                    {
                        unnamed.ChoiceAction choice = (unnamed.ChoiceAction)entry.value;
                        int state = unnamed.DeviceInfo.mainApp.getItemStateByKey(choice.url);
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                unnamed.AdRegistry.getInstance().report(3, choice.id);
                            }
                        }
                        if (state == 1)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(true);
                        }
                        else if (state == 2)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(false);
                        }
                        break;
                    }
                case 4:
                    {
                        unnamed.ChoiceResultAction choice = (unnamed.ChoiceResultAction)entry.value;
                        int state = unnamed.DeviceInfo.mainApp.getItemStateByKey(choice.text);
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                unnamed.AdRegistry.getInstance().report(4, choice.id);
                            }
                        }
                        if (state == 1)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(true);
                        }
                        else if (state == 2)
                        {
                            unnamed.DeviceInfo.mainApp.controller.setActive(false);
                        }
                        break;
                    }
            }
        }
    }

    private void handleLastAction()
    {
        // The last queue entry must hold a CardAction; an empty queue makes lastElement throw
        // NoSuchElementException.
        unnamed.QueueEntry entry = (unnamed.QueueEntry)this.actionQueue.lastElement();
        unnamed.CardAction card = (unnamed.CardAction)entry.value;
        unnamed.DeviceInfo.mainApp.showScreen(unnamed.ScreenFactory.create(card, null, entry.marked));
    }

    final boolean handleKeyPressed(int keyCode)
    {
        // Returns the visibility before handling, whether or not an action ran.
        boolean visible = super.isVisible();
        if (super.isVisible())
        {
            super.handleKeyPressed(keyCode);
            if (!this.locked)
            {
                unnamed.Controller controller = unnamed.DeviceInfo.mainApp.controller;
                // Without pointer input, repeating lastKeyCode while focusIndex is set opens the
                // last action. Otherwise only FIRE (game action 8) acts on the cursor item.
                if (Screen.getInstance().hasPointerEvents() ||
                    unnamed.DeviceInfo.mainApp.focusIndex < 0 ||
                    keyCode != unnamed.DeviceInfo.mainApp.lastKeyCode)
                {
                    unnamed.Controller controller2 = unnamed.DeviceInfo.mainApp.controller;
                    int gameKey = keyCode;
                    unnamed.Controller controller3 = controller2;
                    switch (Screen.getInstance().getGameAction(gameKey))
                    {
                        case 8:
                            unnamed.Widget cursor;
                            if ((cursor = this.cursorItem) != null)
                            {
                                if (this.canSelect(cursor))
                                {
                                    this.handleQueuedAction();
                                }
                            }
                            break;
                    }
                }
                else
                {
                    this.handleLastAction();
                }
            }
        }
        return visible;
    }

    final boolean handlePointerPressed(int x, int y)
    {
        boolean visible = super.isVisible();
        if (super.isVisible())
        {
            super.handlePointerPressed(x, y);
            // Taps are ignored while busy or locked; a tap on the visible footer takes precedence
            // over the cursor item.
            if (!this.busy && !this.locked)
            {
                unnamed.Widget footer;
                if ((footer = this.footerItem) != null &&
                    footer.isVisible() &&
                    footer.containsPoint(x, y))
                {
                    this.handleLastAction();
                }
                else
                {
                    unnamed.Widget cursor;
                    if ((cursor = this.cursorItem) != null &&
                        cursor.containsPoint(x, y))
                    {
                        if (this.canSelect(cursor))
                        {
                            this.handleQueuedAction();
                        }
                    }
                }
            }
        }
        return visible;
    }
}
