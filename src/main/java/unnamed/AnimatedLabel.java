package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AnimatedLabel extends Item
{
    int fullHeight;
    int originX;
    int originY;
    int color;
    private boolean firstFrame;
    private int collapseTarget;
    private int expandTarget;

    AnimatedLabel(String text, Widget owner, Font font, int align)
    {
        super(text, owner, font, align, 1);
        setVisible(false);
    }

    /**
     * Restarts the show. Which offset moves depends on wrap: relativeY when wrap is set,
     * relativeX otherwise. That offset goes back to 0 and heads for fullHeight.
     */
    final void startCycle(long time)
    {
        setVisible(true);
        lastScrollTime = time;
        firstFrame = true;
        if (wrap) {
            relativeY = 0;
            expandTarget = fullHeight;
        } else {
            relativeX = 0;
            collapseTarget = fullHeight;
        }
    }

    /**
     * Each step closes half the remaining gap plus one pixel toward the target, so a nonzero gap
     * never stalls. Example: 0 toward 20 moves 0, 11, 16, 19, 20.
     */
    final void update(long time, FrameTime widget)
    {
        if (isVisible()) {
            if (wrap) {
                if (relativeY != expandTarget) {
                    int delta = (expandTarget - relativeY) >> 1;
                    int direction = 0;
                    direction = expandTarget > relativeY ? 1 : -1;
                    relativeY += delta + direction;
                    // Arrival restarts the clock, so the 3000 ms hold is timed from reaching the
                    // target.
                    if (relativeY == expandTarget) {
                        lastScrollTime = time;
                    }
                } else if (time - this.lastScrollTime >= 3000) {
                    if (firstFrame) {
                        firstFrame = false;
                        expandTarget = 1;
                    } else {
                        setVisible(false);
                    }
                }
            } else {
                if (relativeX != collapseTarget) {
                    int delta = (collapseTarget - relativeX) >> 1;
                    int direction = 0;
                    direction = collapseTarget > relativeX ? 1 : -1;
                    relativeX += delta + direction;
                    if (relativeX == collapseTarget) {
                        lastScrollTime = time;
                    }
                } else if (time - this.lastScrollTime >= 3000) {
                    if (firstFrame) {
                        firstFrame = false;
                        collapseTarget = 1;
                    } else {
                        setVisible(false);
                    }
                }
            }
            widget.setClip(originX, originY, originX + width, originY + height);
        } else if (time - this.lastScrollTime >= 3000) {
            startCycle(time);
        }
    }

    final void paintContent(Graphics graphics)
    {
        String caption = this.text;
        Object panel = null;
        if (caption != null && super.isVisible()) {
            int cx = graphics.getClipX();
            int cy = graphics.getClipY();
            int cw = graphics.getClipWidth();
            int ch = graphics.getClipHeight();
            // The clip is narrowed to the label's box and then put back, so later painting keeps
            // the caller's clip.
            graphics.setClip(this.originX, this.originY, width, height);
            int x1 = super.getAbsoluteX();
            int y1 = super.getAbsoluteY();
            graphics.setColor(color);
            graphics.fillRect(x1, y1, width, height);
            super.paintContent(graphics);
            graphics.setClip(cx, cy, cw, ch);
        }
    }
}
