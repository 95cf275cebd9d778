/*
 * Paints a band from a one-row ARGB pattern drawn with alpha, then fills its own rectangle with a
 * solid colour. The pattern holds one repeated value and is rebuilt when its length no longer
 * matches the row width or its first entry differs from that value. The vertical flag from layout
 * picks the shape: patternSize wide by height tall, or width wide by patternSize tall, both
 * starting at patternX, patternY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShadePanel extends Widget
{
    int patternX;
    int patternY;
    int patternSize;
    private int[] pattern;
    private boolean vertical;

    ShadePanel()
    {
    }

    private static int[] createPattern(int size)
    {
        int[] result = new int[size];
        // Every entry gets the same value, so any row drawn from it is a single colour.
        for (int i = 0; i < result.length; i++) {
            result[i] = -1442840576;
        }
        return result;
    }

    final void layout(int width, int height, boolean isVertical)
    {
        this.width = width;
        this.height = height;
        this.vertical = isVertical;
    }

    final void paintContent(Graphics graphics)
    {
        if (this.vertical) {
            if (this.pattern == null || this.pattern.length != this.patternSize || (this.pattern.length > 0 && this.pattern[0] != -1442840576)) {
                this.pattern = createPattern(this.patternSize);
            }
            int[] pattern = this.pattern;
            if (pattern != null) {
                for (int offset = 0; offset < this.height; offset++) {
                    // The scan length equals the row width, so each call draws one row; the loop
                    // stacks the rows downward.
                    graphics.drawRGB(pattern, 0, this.patternSize, this.patternX, this.patternY + offset, this.patternSize, 1, true);
                }
            }
            graphics.setColor(-16724737);
            graphics.fillRect(this.screenX, this.screenY, this.width, this.height);
            return;
        }
        if (this.pattern == null || this.pattern.length != this.width || (this.pattern.length > 0 && this.pattern[0] != -1442840576)) {
            this.pattern = createPattern(this.width);
        }
        int[] pattern = this.pattern;
        if (pattern != null) {
            for (int offset = 0; offset < this.patternSize; offset++) {
                graphics.drawRGB(pattern, 0, this.width, this.patternX, this.patternY + offset, this.width, 1, true);
            }
        }
        graphics.setColor(-16724737);
        graphics.fillRect(this.screenX, this.screenY, this.width, this.height);
    }
}
