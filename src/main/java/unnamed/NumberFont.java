package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws decimal numbers from an image strip holding the glyphs 0 to 9 side by side.
 */
final class NumberFont {

    private Image strip;
    private final int glyphWidth;
    private final int glyphHeight;

    NumberFont(String imagePath, int stripWidth, int glyphHeight) {
        this.glyphWidth = stripWidth / 10;
        this.glyphHeight = glyphHeight;
        try {
            strip = Image.createImage(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the digits centred on x with their top at y; other characters are skipped.
     */
    void drawNumber(Graphics g, String digits, int x, int y) {
        int left = x - digits.length() * glyphWidth / 2;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                g.drawRegion(strip, d * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE,
                        left + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
