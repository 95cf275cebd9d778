/*
 * Runs a two-phase transition: a clip rectangle centred in the drawing area shrinks over the
 * outgoing image until it vanishes, then grows over the incoming image until it reaches full size.
 * setImages must run first to size the rectangle from the outgoing image; advance moves it one
 * step and draw paints it and reports completion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipEffect extends TransitionEffect
{
  private static ClipEffect instance;
  private int maxWidth;
  private int maxHeight;
  private int curWidth;
  private int curHeight;
  private int stepW;
  private int stepH;
  private boolean shrinking;

  private ClipEffect()
  {
    super("ClipEffect");
  }

  static final ClipEffect getInstance() {
    if (instance == null) {
      instance = new ClipEffect();
    }
    return instance;
  }

  public final void setImages(Image from, Image to)
  {
    super.setImages(from, to);
    this.maxWidth = (this.curWidth = from.getWidth());
    this.maxHeight = (this.curHeight = from.getHeight());
    // Each step is one eighth of the size plus one; for a 100-pixel square it is 13, so eight
    // steps reach -4 and flip to growing, and eight more reach 100 and finish.
    this.stepW = (1 + (this.curWidth >> 3));
    this.stepH = (1 + (this.curHeight >> 3));
    this.shrinking = false;
  }

  public final void advance(int step) {
    super.advance(step);
    if (!this.shrinking) {
      this.curWidth -= this.stepW;
      this.curHeight -= this.stepH;
      if ((this.curWidth <= 0) || (this.curHeight <= 0)) {
        this.shrinking = true;
      }
    }
    else {
      this.curWidth += this.stepW;
      this.curHeight += this.stepH;
      if ((this.curWidth >= this.maxWidth) || (this.curHeight >= this.maxHeight))
        this.finished = true;
    }
  }

  public final boolean draw(int x, int y, int w, int h, boolean focused, Graphics g)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int cx = x + (w - this.curWidth >> 1);
    int cy = y + (h - this.curHeight >> 1);
    g.setClip(cx, cy, this.curWidth, this.curHeight);
    if (!this.shrinking)
      g.drawImage(fromImage, x, y, Graphics.TOP | Graphics.LEFT);
    else {
      g.drawImage(toImage, x, y, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);

    return this.finished;
  }
}
