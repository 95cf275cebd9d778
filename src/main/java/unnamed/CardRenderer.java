package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws one 30x40 card from its code with Graphics primitives: 0-51 rank code/4 ("3" up to "A",
 * then "2") and suit code%4, 52 small joker, 53 big joker, 54 plain back, 55 landlord back.
 */
final class CardRenderer {

    private static final String[] RANKS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
    private static final int RED = 0xD00000;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    CardRenderer() {
    }

    /**
     * Rank and a small suit go in the top-left corner, which stays visible when cards overlap.
     */
    void draw(Graphics g, int code, int x, int y) {
        if (code >= 54) {
            // The landlord back is red with gold, the plain back blue with white.
            g.setColor(code == 55 ? 0xA02018 : 0x2050A0);
            g.fillRect(x, y, 30, 40);
            g.setColor(code == 55 ? 0xFFCC00 : 0xFFFFFF);
            g.drawRect(x + 2, y + 2, 25, 35);
            drawSuit(g, 3, x + 15, y + 20, 6);
            g.setColor(0);
            g.drawRect(x, y, 29, 39);
            return;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, 30, 40);
        g.setColor(0);
        g.drawRect(x, y, 29, 39);
        g.setFont(font);
        if (code >= 52) {
            // Jokers are written down the left edge: 小王 in black, 大王 in red.
            g.setColor(code == 53 ? RED : 0);
            g.drawString(code == 53 ? "大" : "小", x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("王", x + 2, y + 2 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }
        int suit = code % 4;
        g.setColor((suit & 1) == 1 ? RED : 0);
        g.drawString(RANKS[code / 4], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        drawSuit(g, suit, x + 5, y + font.getHeight() + 5, 3);
        drawSuit(g, suit, x + 19, y + 28, 6);
    }

    /**
     * Suit 0 spade, 1 heart, 2 club, 3 diamond, centred on (cx, cy) with half-size r, in the
     * current colour.
     */
    private static void drawSuit(Graphics g, int suit, int cx, int cy, int r) {
        int d = r + 1;
        switch (suit) {
        case 0:
            g.fillTriangle(cx - r, cy + r / 2, cx + r + 1, cy + r / 2, cx, cy - r);
            g.fillArc(cx - r, cy - 1, d, d, 0, 360);
            g.fillArc(cx, cy - 1, d, d, 0, 360);
            g.fillTriangle(cx, cy, cx - r / 2, cy + r + 1, cx + r / 2 + 1, cy + r + 1);
            break;
        case 1:
            g.fillArc(cx - r, cy - r, d, d, 0, 360);
            g.fillArc(cx, cy - r, d, d, 0, 360);
            g.fillTriangle(cx - r, cy - r / 2 + 1, cx + r + 1, cy - r / 2 + 1, cx, cy + r);
            break;
        case 2:
            g.fillArc(cx - r / 2, cy - r, d, d, 0, 360);
            g.fillArc(cx - r, cy - 1, d, d, 0, 360);
            g.fillArc(cx, cy - 1, d, d, 0, 360);
            g.fillTriangle(cx, cy, cx - r / 2, cy + r + 1, cx + r / 2 + 1, cy + r + 1);
            break;
        default:
            g.fillTriangle(cx, cy - r, cx - r, cy, cx + r, cy);
            g.fillTriangle(cx, cy + r, cx - r, cy, cx + r, cy);
            break;
        }
    }
}
