/*
 * Clips one content item to a panel area and centres it when it is smaller than that area. A
 * single shared instance is made on the first getInstance call; later calls return it and ignore
 * their sizes. content must be set before layoutItems, which reads its size. paintItems saves the
 * clip, limits drawing to the panel rectangle for the content and inherited children, then
 * restores it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPane extends BasePanel
{
    private static ScrollPane instance;
    ProgressItem content;

    private ScrollPane(int left, int top, int panelWidth, int panelHeight)
    {
        // The left and top arguments are not used; the panel always sits at 5, 5.
        super(5, 5, panelWidth, panelHeight, true);
    }

    static final ScrollPane getInstance(int panelWidth, int panelHeight)
    {
        if (instance == null) {
            instance = new ScrollPane(5, 5, panelWidth, panelHeight);
        }
        return instance;
    }

    /**
     * Content smaller than the panel is centred on that axis; larger content is pinned at 0.
     * Example: panel 200, content 120 gives offset 40. layoutX and layoutY carry the same offsets.
     */
    final void layoutItems()
    {
        this.contentWidth = this.content.width;
        this.contentHeight = this.content.height;
        if (this.contentWidth >= this.panelWidth) {
            this.content.layoutX = 0;
            this.content.relativeX = this.content.layoutX = 0;
        } else {
            this.content.relativeX = this.content.layoutX = this.panelWidth - this.contentWidth >> 1;
        }
        if (this.contentHeight >= this.panelHeight) {
            this.content.layoutY = 0;
            this.content.relativeY = 0;
        } else {
            this.content.relativeY = this.content.layoutY = this.panelHeight - this.contentHeight >> 1;
        }
    }

    final void paintItems(Graphics graphics)
    {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        Widget child = this.content;
        if (child != null) {
            child.paintContent(graphics);
        }
        super.paintChildren(graphics);
        // Restoring the saved clip leaves later drawing outside the panel unaffected.
        graphics.setClip(cx, cy, cw, ch);
    }
}
