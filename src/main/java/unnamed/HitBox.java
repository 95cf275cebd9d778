/*
 * Holds a rectangle's public, changeable position and size and tests a point against them through
 * Util.containsPoint.
 */
package unnamed;

/**
 * A rectangle with a hit test.
 */
public final class HitBox {

    public int x;
    public int y;
    public int width;
    public int height;

    public HitBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(int px, int py) {
        return Util.containsPoint(x, y, width, height, px, py);
    }
}
