/*
 * Fills a rectangle with one horizontal line per row, colored from BitUtil.gradient of startColor
 * and endColor, cached until the height changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientBar extends Painter
{
  private int[] gradient;
  private int startColor;
  private int endColor;

  public GradientBar(int startColor, int endColor)
  {
    this.startColor = startColor;
    this.endColor = endColor;
  }

  public final void paint(int x, int y, int w, int h, Graphics g, boolean horizontal) {
    // Lines include both end points, so x + w is the last pixel of a w-wide area.
    w--;
    if ((this.gradient == null) || (this.gradient.length != h)) {
      this.gradient = BitUtil.gradient(this.startColor, this.endColor, h);
    }
    for (int i = 0; i < this.gradient.length; i++) {
      g.setColor(this.gradient[i]);
      g.drawLine(x, y + i, x + w, y + i);
    }
  }
}
