package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TransitionEffect {
    private final String label;
    boolean finished;
    static Image fromImage;
    static Image toImage;

    TransitionEffect(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Both images are static, so this call changes them for every TransitionEffect. Only the caller's
     * finished flag is cleared.
     */
    public void setImages(Image fromImage, Image toImage) {
        TransitionEffect.fromImage = fromImage;
        TransitionEffect.toImage = toImage;
        this.finished = false;
    }

    public void advance(int step) {
    }

    public abstract boolean draw(int x, int y, int width, int height, boolean focused, Graphics graphics);
}
