/*
 * Draws a bar holding a content item on the left and a text title bar on its right, each centred
 * vertically. layout sizes the bar from the font or the content, whichever is taller, and it reads
 * content's size, so content must be set first. paintContent lazily creates two gradient painters.
 * It then draws the background, two top rules, the content and finally the bordered title bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel extends Widget
{
    Item titleBar;
    ProgressItem content;
    private Painter background;
    private Painter titleBackground;

    DialogPanel()
    {
        titleBar = new Item("", this, DeviceInfo.font, -16777216, 1);
    }

    final void layout(int width, int height, boolean horizontal)
    {
        this.width = width;
        // Example: a font height of 16 and a content height of 12 give a row of 20, a bar of 26
        // and content at y 7, from (26 - 12) >> 1.
        int rowHeight = DeviceInfo.font.getHeight() + 4;
        if (this.content.height >= rowHeight) {
            rowHeight = this.content.height;
        }
        this.height = rowHeight + 6;
        this.content.relativeX = 3;
        this.content.relativeY = this.height - this.content.height >> 1;
        this.titleBar.padding = 2;
        // The title gets the width left after a 3 px left margin, the content, a 6 px gap and a 6
        // px right margin. That is why its x is the content width plus 9.
        this.titleBar.layout(this.width - 15 - this.content.width, -1, true);
        this.titleBar.relativeX = this.content.width + 9;
        this.titleBar.relativeY = this.height - this.titleBar.height >> 1;
    }

    final void paintContent(Graphics graphics)
    {
        if (super.isVisible()) {
            if (this.background == null) {
                this.background = new GradientBar(-3355444, -6710887);
            }
            this.background.paint(super.getAbsoluteX(), super.getAbsoluteY(), this.width, this.height, graphics, true);
            graphics.setColor(-7434610);
            graphics.drawLine(this.screenX, this.screenY, this.screenX + this.width - 1, this.screenY);
            graphics.setColor(-1710619);
            graphics.drawLine(this.screenX, this.screenY + 1, this.screenX + this.width - 1, this.screenY + 1);
            Widget child = this.content;
            if (child != null) {
                child.paintContent(graphics);
            }
            child = this.titleBar;
            if (child != null) {
                if (this.titleBackground == null) {
                    this.titleBackground = new GradientBar(-4079167, -1);
                }
                this.titleBackground.paint(child.getAbsoluteX(), child.getAbsoluteY(), child.width, child.height, graphics, true);
                graphics.setColor(-10066330);
                graphics.drawRect(child.screenX, child.screenY, child.width - 1, child.height - 1);
                child.paintContent(graphics);
            }
        }
    }
}
