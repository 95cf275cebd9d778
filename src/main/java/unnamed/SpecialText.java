package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A text item that keeps its own lines and height: Item's layout neither wraps it nor measures
 * its height, so the creator sets height.
 */
class SpecialText extends Item {

    SpecialText(String text, Widget parent, Font font, int color, int mode) {
        super(text, parent, font, color, mode);
    }
}
