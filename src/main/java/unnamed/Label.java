package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label in one font and colour: one line sized to its text, or wrapped to a fixed width.
 */
public final class Label extends Control {

    public String text;
    public boolean centered;
    public boolean autoSize;
    public boolean selectable;
    private final Font font;
    private final int color;
    private final int wrapWidth;
    private String[] lines;

    public Label(String text, Font font, int color) {
        this(text, font, color, 0);
    }

    /**
     * A wrapWidth above 0 wraps the text to that width.
     */
    public Label(String text, Font font, int color, int wrapWidth) {
        super(0, 0);
        this.font = font;
        this.color = color;
        this.wrapWidth = wrapWidth;
        visible = true;
        setText(text);
    }

    /**
     * Keeps the given reference and measures the label again.
     */
    public void setText(String text) {
        this.text = text;
        if (wrapWidth > 0) {
            lines = Util.wrapText(text, wrapWidth, font);
            width = wrapWidth;
        } else {
            lines = new String[] { text };
            width = font.stringWidth(text);
        }
        height = lines.length * font.getHeight();
    }

    protected void drawContent(Graphics g) {
        g.setColor(color);
        g.setFont(font);
        int lineHeight = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            if (centered) {
                g.drawString(lines[i], x + (width >> 1), y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
