/*
 * Base for a rectangular on-screen element driven by the tick scheduler. update stamps lastTime,
 * and paint calls drawContent only while visible. contains hit-tests a point against x, y, width
 * and height. Press and release return false, meaning unhandled, unless a subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Control implements Tickable
{

    public Control(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public boolean onPress(int x, int y)
    {
        return false;
    }

    public boolean onRelease(int x, int y)
    {
        return false;
    }

    public void update(FrameTime frame, long now)
    {
        // The scheduler does not update hidden controls, so this time goes stale until the
        // scheduler drops them after an hour.
        lastTime = now;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final long getLastTime()
    {
        return lastTime;
    }

    public final void paint(Graphics g)
    {
        if(visible)
            drawContent(g);
    }

    public final boolean contains(int x, int y)
    {
        return Util.containsPoint(this.x, this.y, width, height, x, y);
    }

    protected abstract void drawContent(Graphics graphics);

    public int width;
    public int height;
    public int x;
    public int y;
    boolean dragged;
    boolean pressed;
    public boolean visible;
    int index;
    public Panel owner;
    public Control parent;
    private long lastTime;
}
