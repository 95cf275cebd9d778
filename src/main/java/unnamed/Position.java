package unnamed;

/**
 * A point on the screen.
 */
public final class Position {

    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
