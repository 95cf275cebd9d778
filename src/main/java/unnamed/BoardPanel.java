/*
 * Lays out and paints a scrolling board of items and turns selections on it into actions.
 * layoutItems places the title and subtitle at the top and the footer at the bottom, shrinking the
 * viewport for each. It then stacks the image, the text and the five row groups at relative
 * offsets inside the viewport. paintItems draws those fixed parts first, then clips to the
 * viewport for the list and paints the cursor item last. Key and pointer handlers act on the
 * cursor item through handleQueuedAction, which reads the actionQueue entry at queueIndex, or open
 * the final queued entry through handleLastAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton scrolling panel: fixed header items at the top, a footer pinned at the bottom, and
 * between them a clipped list. The list holds an image item, a text item under its header and up
 * to five row groups, each with an optional header.
 */
public final class BoardPanel extends BasePanel
{
    Item titleItem;
    /**
     * Created on the first paint and reused afterwards; subtitleRenderer works the same way for
     * the subtitle.
     */
    private Painter titleRenderer;
    Item subtitleItem;
    private Painter subtitleRenderer;
    ProgressItem imageItem;
    Item textItem;
    Item textHeader;
    Item contactHeader;
    Item mapHeader;
    Item linkHeader;
    Item moreHeader;
    /**
     * Each row group array may be null, which skips the whole group and its header, or hold null
     * slots, which are skipped and take no space.
     */
    Item[] callItems;
    Item[] smsItems;
    Item[] mapItems;
    Item[] linkItems;
    Item[] moreItems;
    Item footerItem;
    /**
     * handleQueuedAction reads the entry at queueIndex and handleLastAction the final entry; each
     * entry's key decides the type its value is cast to.
     */
    final Vector actionQueue;
    final QueueEntry emptyAction;
    static BoardPanel instance;

    private BoardPanel(int x, int y, int width, int height)
    {
        // BasePanel receives the position (5, 5) whatever x and y are, plus the given width and
        // height.
        super(5, 5, width, height, false);
        this.emptyAction = new QueueEntry(-1, null);
        actionQueue = new Vector();
    }

    /**
     * Creates the panel on the first call only; later calls ignore their width and height and
     * return the existing instance unchanged.
     */
    static final BoardPanel getInstance(int width, int height)
    {
        if (instance == null)
        {
            instance = new BoardPanel(5, 5, width, height);
        }
        return instance;
    }

    final void setVisible(boolean active)
    {
        super.setVisible(active);
        // The showing branch returns early, so the removal below runs only when the panel ends up
        // hidden.
        if (super.isVisible())
        {
            UpdateThread updater = UpdateThread.getInstance();
            // Items are re-added to the update thread only when textWidth exceeds width; on hide
            // both are removed unconditionally.
            if (titleItem != null && titleItem.textWidth > titleItem.width)
            {
                updater.add(titleItem);
            }
            if (subtitleItem != null && subtitleItem.textWidth > subtitleItem.width)
            {
                updater.add(subtitleItem);
            }
            return;
        }
        UpdateThread updater = UpdateThread.getInstance();
        if (titleItem != null)
        {
            updater.remove(titleItem);
        }
        if (subtitleItem != null)
        {
            updater.remove(subtitleItem);
        }
    }

    /**
     * Grows the list by the new image's height without a full layout, and does nothing when
     * imageItem is null. The shift starts at index 1, so the image item is expected at index 0 of
     * children. Example: an image laid out 40 px tall moves a child at layoutY 25 to 65, and
     * contentHeight grows by 40.
     */
    final void setImage(Image image)
    {
        if (imageItem != null)
        {
            imageItem.setSource(image, null);
            // Width panelWidth - 6 is the same as in layoutItems, leaving a 3 px margin on each
            // side.
            imageItem.layout(panelWidth - 6, -1, true);
            contentHeight += imageItem.height;
            if (children != null)
            {
                int size = children.size();
                // shift the remaining children down below the resized item
                for (int i = 1; i < size; i++)
                {
                    Widget child = (Widget)children.elementAt(i);
                    // layoutY and relativeY are kept equal, as layoutItems does.
                    child.relativeY = child.layoutY += imageItem.height;
                }
            }
            imageItem.setVisible(true);
            super.updatePosition(true);
        }
    }

    /**
     * Recomputes every position from scratch: contentHeight restarts at 0 and offset runs down the
     * list, with each visible part adding its height to offset and to contentHeight.
     */
    final void layoutItems()
    {
        // titleItem and subtitleItem are fixed headers. They take screen space from viewportTop and
        // viewportHeight, which BasePanel resets before each layout. They are not counted in
        // contentHeight.
        contentWidth = panelWidth;
        contentHeight = 0;
        // offset also takes the header heights, so list items sit below the headers while
        // contentHeight leaves them out. Example: title 20, subtitle 16, image 40, text header 14
        // and text 30 move viewportTop down 36 and put the image at relative Y 36, the header at
        // 76 and the text at 90, and contentHeight ends at 84.
        int offset = 0;
        if (titleItem != null && titleItem.isVisible())
        {
            // Headers get screenX and screenY directly, not the relativeX and relativeY used by
            // list items, and are laid out at the full panelWidth.
            titleItem.screenX = panelX;
            titleItem.screenY = viewportTop;
            titleItem.padding = 2;
            titleItem.layout(panelWidth, -1, true);
            offset += titleItem.height;
            viewportTop += titleItem.height;
            viewportHeight -= titleItem.height;
        }
        if (subtitleItem != null && subtitleItem.isVisible())
        {
            subtitleItem.screenX = panelX;
            subtitleItem.screenY = viewportTop;
            subtitleItem.padding = 2;
            subtitleItem.layout(panelWidth, -1, true);
            offset += subtitleItem.height;
            viewportTop += subtitleItem.height;
            viewportHeight -= subtitleItem.height;
        }
        if (this.imageItem != null)
        {
            // List items are inset 3 px and laid out at panelWidth - 6, so a 240 px panel gives
            // 234 px items with 3 px on each side.
            this.imageItem.relativeX = this.imageItem.layoutX = 3;
            // The image item is positioned even when hidden, but only takes space when visible.
            this.imageItem.relativeY = this.imageItem.layoutY = offset;
            if (this.imageItem.isVisible())
            {
                this.imageItem.layout(panelWidth - 6, -1, true);
                offset += this.imageItem.height;
                contentHeight += this.imageItem.height;
            }
        }
        // textItem's visibility decides both items. textHeader must be non-null whenever
        // textItem is visible, and it is placed above textItem.
        if (this.textItem != null && this.textItem.isVisible())
        {
            // textHeader gets padding 1, while every other list item here gets 2.
            this.textHeader.padding = 1;
            this.textHeader.layout(panelWidth - 6, -1, true);
            this.textHeader.relativeX = this.textHeader.layoutX = 3;
            this.textHeader.relativeY = this.textHeader.layoutY = offset;
            int nextOffset = offset + this.textHeader.height;
            contentHeight += this.textHeader.height;
            this.textItem.padding = 2;
            this.textItem.layout(panelWidth - 6, -1, true);
            this.textItem.relativeX = this.textItem.layoutX = 3;
            this.textItem.relativeY = this.textItem.layoutY = nextOffset;
            offset = nextOffset + this.textItem.height;
            contentHeight += this.textItem.height;
        }
        Item[] rowItems = null;
        Item rowHead = null;
        // each row group is laid out as an optional header followed by its items
        for (int rowIndex = 0; rowIndex < 5; rowIndex++)
        {
            // Example: with callItems null and smsItems present, contactHeader goes above the sms
            // items; with both present, it goes above the call items only and the sms items follow
            // without a header.
            switch (rowIndex)
            {
                case 0:
                    if ((rowItems = this.callItems) != null)
                    {
                        rowHead = this.contactHeader;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 1:
                    if ((rowItems = this.smsItems) != null)
                    {
                        // rowHead still holds group 0's header here, so contactHeader appears above
                        // only the first of these two groups that is present.
                        if (rowHead == null)
                        {
                            rowHead = this.contactHeader;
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
                    if ((rowItems = this.mapItems) != null)
                    {
                        rowHead = this.mapHeader;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 3:
                    if ((rowItems = this.linkItems) != null)
                    {
                        rowHead = this.linkHeader;
                    }
                    else
                    {
                        rowHead = null;
                    }
                    break;
                case 4:
                    if ((rowItems = this.moreItems) != null)
                    {
                        rowHead = this.moreHeader;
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
                rowHead.padding = 2;
                rowHead.layout(panelWidth - 6, -1, true);
                rowHead.relativeX = rowHead.layoutX = 3;
                rowHead.relativeY = rowHead.layoutY = offset;
                offset += rowHead.height;
                contentHeight += rowHead.height;
            }
            for (int itemIndex = 0; itemIndex < rowItems.length; itemIndex++)
            {
                Item rowItem = rowItems[itemIndex];
                if (rowItem != null)
                {
                    rowItem.padding = 2;
                    rowItem.layout(panelWidth - 6, -1, true);
                    rowItem.relativeX = rowItem.layoutX = 3;
                    rowItem.relativeY = rowItem.layoutY = offset;
                    offset += rowItem.height;
                    contentHeight += rowItem.height;
                }
            }
        }
        // The footer is pinned by its own height: with panelY 5, height 300 and a 24 px footer it
        // sits at y 281 and the viewport loses 24 px. It is not counted in contentHeight.
        if (footerItem != null && footerItem.isVisible())
        {
            footerItem.layout(panelWidth, -1, true);
            footerItem.screenX = panelX;
            footerItem.screenY = panelY + height - footerItem.height;
            viewportHeight -= footerItem.height;
        }
    }

    /**
     * Draws the two header bars and the footer without the list clip, then the list clipped to the
     * viewport, then the cursor item on top, and finally restores the caller's clip.
     */
    final void paintItems(Graphics graphics)
    {
        Widget top;
        if ((top = this.titleItem) != null)
        {
            int absX = top.getAbsoluteX();
            int absY = top.getAbsoluteY();
            int w = top.width;
            int h = top.height;
            // After the gradient, two one-pixel lines are drawn along the title's last two rows.
            if (this.titleRenderer == null)
            {
                this.titleRenderer = new GradientBar(-1640453, -5911074);
            }
            this.titleRenderer.paint(absX, absY, w, h, graphics, true);
            graphics.setColor(-1052689);
            graphics.drawLine(absX, absY + h - 2, absX + w - 1, absY + h - 2);
            graphics.setColor(-7829368);
            graphics.drawLine(absX, absY + h - 1, absX + w - 1, absY + h - 1);
            top.paintContent(graphics);
        }
        Widget bottom;
        if ((bottom = this.subtitleItem) != null)
        {
            int absX = bottom.getAbsoluteX();
            int absY = bottom.getAbsoluteY();
            int w = bottom.width;
            int h = bottom.height;
            if (this.subtitleRenderer == null)
            {
                this.subtitleRenderer = new GradientBar(-3217424, -1);
            }
            this.subtitleRenderer.paint(absX, absY, w, h, graphics, true);
            bottom.paintContent(graphics);
        }
        Widget footer;
        if ((footer = this.footerItem) != null)
        {
            footer.paintContent(graphics);
        }
        // The caller's clip is saved here and put back at the end, so the viewport clip does not
        // leak into later drawing.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is the viewport that layoutItems narrowed between the headers and the footer,
        // so scrolled items outside it are cut off.
        graphics.setClip(panelX, viewportTop, panelWidth, viewportHeight);
        int size = this.children.size();
        for (int index = 0; index < size; index++)
        {
            Widget item;
            // The cursor item is skipped here and painted after the loop, so its filled background
            // is drawn over neighbouring items.
            if ((item = (Widget)this.children.elementAt(index)) == null ||
                item == this.cursorItem ||
                !item.isVisible())
            {
                continue;
            }
            int highlight = 0;
            // Group headers (textHeader and the four row heads) get a filled background.
            if (item == this.textHeader)
            {
                highlight = 1;
            }
            else if (item == this.contactHeader)
            {
                highlight = 1;
            }
            else if (item == this.mapHeader)
            {
                highlight = 1;
            }
            else if (item == this.linkHeader)
            {
                highlight = 1;
            }
            else if (item == this.moreHeader)
            {
                highlight = 1;
            }
            // Headers are recognised by identity, so the fill follows them wherever they sit in
            // children.
            if (highlight != 0)
            {
                graphics.setColor(-12085295);
                graphics.fillRect(item.getAbsoluteX(), item.getAbsoluteY(), item.width, item.height);
            }
            item.paintContent(graphics);
        }
        Widget cursor;
        if ((cursor = this.cursorItem) != null)
        {
            graphics.setColor(-4002818);
            graphics.fillRect(cursor.getAbsoluteX(), cursor.getAbsoluteY(), cursor.width, cursor.height);
            cursor.paintContent(graphics);
        }
        // This runs while the viewport clip is still set, so whatever it draws is clipped to the
        // list area too.
        super.paintChildren(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Does nothing if queueIndex is outside 0 to size - 1 or the entry's key is not 0 to 4. The
     * key fixes the type of entry.value: ItemAction for 0 and 1, ResultAction for 2, ChoiceAction
     * for 3 and ChoiceResultAction for 4, and a mismatched cast throws ClassCastException.
     */
    private void handleQueuedAction()
    {
        QueueEntry entry = null;
        int size = this.actionQueue.size();
        int index;
        if ((index = this.queueIndex) >= 0 && index < size)
        {
            entry = (QueueEntry)this.actionQueue.elementAt(index);
            switch (entry.key)
            {
                case 0:
                    {
                        ItemAction item = (ItemAction)entry.value;
                        int state = DeviceInfo.instance.dial(item.address);
                        // entry.marked lets the report go out at most once per entry. It is set
                        // only when dial returns 1 or 2, so other results leave it clear and a
                        // later try can still report.
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                AdRegistry.getInstance().report(0, item.address);
                            }
                        }
                        // afterPlatformRequest gets true for result 1 and false for result 2; any
                        // other result skips it.
                        if (state == 1)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(true);
                        }
                        else if (state == 2)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(false);
                        }
                        break;
                    }
                case 1:
                    {
                        ItemAction item = (ItemAction)entry.value;
                        // entry.marked is passed to the new screen as it is; this case never sets
                        // it.
                        DeviceInfo.instance.showScreen(ScreenFactory.create(null, item, entry.marked));
                        break;
                    }
                case 2:
                    {
                        ResultAction result = (ResultAction)entry.value;
                        AdStatus status = AdStatus.getInstance();
                        // Here no platform result is needed, so the report is sent the first time
                        // the entry is handled.
                        if (!entry.marked)
                        {
                            entry.marked = true;
                            AdRegistry.getInstance().report(2, result.id);
                        }
                        // Locking blocks both the key and pointer handlers below from acting until
                        // the panel is unlocked.
                        this.setLocked(true);
                        status.staticMapUrl = result.url;
                        status.latitude = result.title;
                        status.longitude = result.text;
                        status.setStatus(6, true);
                        break;
                    }
                // Same pattern as key 0, with openUrl on choice.url and report code 3; key 4 uses
                // choice.text and report code 4.
                case 3:
                    {
                        ChoiceAction choice = (ChoiceAction)entry.value;
                        int state = DeviceInfo.instance.openUrl(choice.url);
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                AdRegistry.getInstance().report(3, choice.id);
                            }
                        }
                        if (state == 1)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(true);
                        }
                        else if (state == 2)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(false);
                        }
                        break;
                    }
                case 4:
                    {
                        ChoiceResultAction choice = (ChoiceResultAction)entry.value;
                        int state = DeviceInfo.instance.openUrl(choice.text);
                        if (!entry.marked)
                        {
                            if (state == 1 || state == 2)
                            {
                                entry.marked = true;
                                AdRegistry.getInstance().report(4, choice.id);
                            }
                        }
                        if (state == 1)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(true);
                        }
                        else if (state == 2)
                        {
                            DeviceInfo.instance.controller.afterPlatformRequest(false);
                        }
                        break;
                    }
            }
        }
    }

    /**
     * The queue must not be empty, since Vector.lastElement throws NoSuchElementException then,
     * and its final value must be a CardAction.
     */
    private void handleLastAction()
    {
        QueueEntry entry = (QueueEntry)this.actionQueue.lastElement();
        CardAction card = (CardAction)entry.value;
        DeviceInfo.instance.showScreen(ScreenFactory.create(card, null, entry.marked));
    }

    /**
     * Returns whether the panel was visible when the key arrived, so the caller can tell the key
     * was taken. BasePanel's handler runs first, and only after that is cursorItem read.
     */
    final boolean handleKeyPressed(int keyCode)
    {
        boolean visible = super.isVisible();
        if (super.isVisible())
        {
            super.handleKeyPressed(keyCode);
            if (!this.locked)
            {
                // Without pointer input, the hot key opens the last action while hotKeyMode is
                // set. Otherwise only FIRE acts on the cursor item.
                if (Screen.getInstance().hasPointerEvents() ||
                    DeviceInfo.instance.hotKeyMode < 0 ||
                    keyCode != DeviceInfo.instance.hotKey)
                {
                    switch (Screen.getInstance().getGameAction(keyCode))
                    {
                        // Only FIRE acts here; other game actions get only BasePanel's handling.
                        case Canvas.FIRE:
                            Widget cursor;
                            if ((cursor = this.cursorItem) != null)
                            {
                                // canSelect gates selection from both keys and pointer taps.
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

    /**
     * busy and locked both block actions here, where the key handler checks only locked. The
     * footer is tested before the cursor, so a tap on a visible footer opens the final entry even
     * if the cursor item also covers that point.
     */
    final boolean handlePointerPressed(int x, int y)
    {
        boolean visible = super.isVisible();
        if (super.isVisible())
        {
            super.handlePointerPressed(x, y);
            if (!this.busy && !this.locked)
            {
                Widget footer;
                if ((footer = this.footerItem) != null &&
                    footer.isVisible() &&
                    footer.containsPoint(x, y))
                {
                    this.handleLastAction();
                }
                else
                {
                    Widget cursor;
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
