/*
 * Shows a text item that slides in along one axis, waits, slides back and hides, then starts
 * again. startCycle resets the moving offset and aims it at fullHeight. Each update steps the
 * offset toward its target, and every arrival stamps lastScrollTime so the next move waits 3000
 * ms. firstFrame tells the inbound leg from the return leg toward 1. paintContent clips to the
 * originX/originY box and fills backgroundColor behind the inherited text drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AnimatedLabel extends Item
{
    int fullHeight;
    int originX;
    int originY;
    int backgroundColor;
    private boolean firstFrame;
    private int targetX;
    private int targetY;

    AnimatedLabel(String text, Widget owner, Font font, int textColor)
    {
        super(text, owner, font, textColor, 1);
        // Starts hidden; the first update that finds 3000 ms passed since lastScrollTime calls
        // startCycle.
        setVisible(false);
    }

    /**
     * Restarts the show. Which offset moves depends on the orientation: relativeY when horizontal
     * is set, relativeX otherwise. That offset goes back to 0 and heads for fullHeight.
     */
    final void startCycle(long time)
    {
        setVisible(true);
        lastScrollTime = time;
        firstFrame = true;
        if (horizontal) {
            relativeY = 0;
            targetY = fullHeight;
        } else {
            relativeX = 0;
            targetX = fullHeight;
        }
    }

    final void update(long time, FrameTime clip)
    {
        if (isVisible()) {
            if (horizontal) {
                if (relativeY != targetY) {
                    // Each step is half the remaining distance plus one toward the target.
                    // Example: going from 0 to 10, the offset reads 6, then 9, then 10.
                    int delta = (targetY - relativeY) >> 1;
                    int direction = targetY > relativeY ? 1 : -1;
                    relativeY += delta + direction;
                    if (relativeY == targetY) {
                        lastScrollTime = time;
                    }
                } else if (time - this.lastScrollTime >= 3000) {
                    if (firstFrame) {
                        firstFrame = false;
                        // The return leg heads back to 1. Once it is there and 3000 ms pass again,
                        // the label hides.
                        targetY = 1;
                    } else {
                        setVisible(false);
                    }
                }
            } else {
                if (relativeX != targetX) {
                    int delta = (targetX - relativeX) >> 1;
                    int direction = targetX > relativeX ? 1 : -1;
                    relativeX += delta + direction;
                    if (relativeX == targetX) {
                        lastScrollTime = time;
                    }
                } else if (time - this.lastScrollTime >= 3000) {
                    if (firstFrame) {
                        firstFrame = false;
                        targetX = 1;
                    } else {
                        setVisible(false);
                    }
                }
            }
            // Adds the label's box to the frame region so the moved area is redrawn.
            clip.include(originX, originY, originX + width, originY + height);
        } else if (time - this.lastScrollTime >= 3000) {
            startCycle(time);
        }
    }

    final void paintContent(Graphics graphics)
    {
        String caption = this.text;
        if (caption != null && super.isVisible()) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Limits drawing to the label's own box so a part-way slide stays inside it; the
            // caller's clip is put back afterwards.
            graphics.setClip(this.originX, this.originY, width, height);
            int x = super.getAbsoluteX();
            int y = super.getAbsoluteY();
            graphics.setColor(backgroundColor);
            graphics.fillRect(x, y, width, height);
            super.paintContent(graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
