package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget3 {
    private final String label;
    boolean active;
    static Image image;
    static Image secondImage;

    Widget3(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Both images are static, so this call changes them for every Widget3. Only the caller's
     * active flag is cleared.
     */
    public void setImages(Image image, Image secondImage) {
        Widget3.image = image;
        Widget3.secondImage = secondImage;
        this.active = false;
    }

    public void onSelected(int index) {
    }

    public abstract boolean drawItem(int x, int y, int width, int height, boolean focused, Graphics graphics);
}
