package unnamed;

/**
 * The screen region that changed during one tick, kept as edges and grown to the union of every
 * rectangle added.
 */
public final class FrameTime {

    public boolean changed;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public FrameTime() {
    }

    public void include(int left, int top, int right, int bottom) {
        if (!changed) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            changed = true;
        } else {
            if (left < this.left) {
                this.left = left;
            }
            if (top < this.top) {
                this.top = top;
            }
            if (right > this.right) {
                this.right = right;
            }
            if (bottom > this.bottom) {
                this.bottom = bottom;
            }
        }
    }

    public void reset() {
        changed = false;
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    /**
     * Repaints the collected region, if any, and starts again empty.
     */
    public void apply() {
        if (changed) {
            Screen.getInstance().repaint(left, top, right - left, bottom - top);
        }
        reset();
    }
}
