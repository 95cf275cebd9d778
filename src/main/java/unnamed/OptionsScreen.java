/*
 * Shows a popup grid of up to ten faces from /face.png. Arrow keys move the selection and wrap
 * around. A tap on a cell, fire or OK chooses a face, and back only closes the popup. A choice
 * closes the popup, shows the face at the local seat through handleFace, then sends it to the
 * others.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Singleton emoticon picker ("9表情选择"): a grid of the 24x24 faces of /face.png, five to a row.
 * The chosen face is shown at the local seat and sent to the others as "FACE:seat:index".
 */
public final class OptionsScreen extends PopupDialog implements ButtonListener {

    private static final int CELL = 28;
    private static OptionsScreen instance;

    private TextLabel okButton = new TextLabel("确定", 1, true, false);
    private TextLabel backButton = new TextLabel("返回", 2, true, false);
    private Image faceImage;
    private int faceCount;
    private int selected;

    private OptionsScreen() {
        // The popup is five cells wide and two high, with a 5 pixel margin on each side, so it is
        // 150 by 66.
        super(CELL * 5 + 10, CELL * 2 + 10);
        try {
            faceImage = Image.createImage("/face.png");
            // GameScreen draws faces from the first two rows only.
            faceCount = 5 * Math.min(2, faceImage.getHeight() / 24);
        } catch (IOException e) {
            // If the image fails to load, faceCount stays 0, so keys, taps and OK do nothing and
            // no face is drawn.
            e.printStackTrace();
        }
        super.addCommand(okButton, true);
        super.addCommand(backButton, false);
        // The popup handles its own OK and back commands in onCommand.
        eventHandler = this;
    }

    public static final OptionsScreen getInstance() {
        if (instance == null) {
            instance = new OptionsScreen();
        }
        return instance;
    }

    private void choose(int index) {
        dismiss();
        PlayerSeat seat = GameResources.roomClient;
        seat.handleFace(seat.seatId + ":" + index);
        seat.sendMessage("FACE:" + seat.seatId + ":" + index);
    }

    public final void onKey(int keyCode, int gameAction, boolean hasAction) {
        if (!hasAction || faceCount == 0) {
            return;
        }
        switch (gameAction) {
        case Canvas.UP:
            // Adding faceCount keeps the operand from going negative, so with ten faces, UP from 2
            // gives (2 + 10 - 5) % 10 = 7, the same column in the other row.
            selected = (selected + faceCount - 5) % faceCount;
            break;
        case Canvas.LEFT:
            selected = (selected + faceCount - 1) % faceCount;
            break;
        case Canvas.RIGHT:
            selected = (selected + 1) % faceCount;
            break;
        case Canvas.DOWN:
            selected = (selected + 5) % faceCount;
            break;
        case Canvas.FIRE:
            choose(selected);
            return;
        default:
            return;
        }
        // Only a move reaches the repaint, because fire and other keys have already returned.
        refresh();
    }

    protected final void onPointerPress(int px, int py) {
        // Integer division rounds toward zero, so px = x + 3 still gives column (3 - 5) / 28 = 0,
        // which the margin check below rejects.
        int col = (px - x - 5) / CELL;
        int row = (py - y - 5) / CELL;
        if (px < x + 5 || py < y + 5 || col >= 5) {
            return;
        }
        // Taps below the last row give an index of at least faceCount and are ignored.
        int index = row * 5 + col;
        if (index < faceCount) {
            selected = index;
            choose(index);
        }
    }

    public final void onCommand(TextLabel button) {
        if (button == okButton && faceCount > 0) {
            choose(selected);
        } else if (button == backButton) {
            dismiss();
        }
    }

    public final void paintContent(Graphics g) {
        GameResources.fillHighlightRect(x, y, width, height, g);
        for (int i = 0; i < faceCount; i++) {
            int cx = x + 5 + (i % 5) * CELL;
            int cy = y + 5 + (i / 5) * CELL;
            // Each 24-pixel face is inset 2 pixels inside its 28-pixel cell, and the selected cell
            // gets a white 27 by 27 outline.
            g.drawRegion(faceImage, (i % 5) * 24, (i / 5) * 24, 24, 24, Sprite.TRANS_NONE, cx + 2, cy + 2, Graphics.TOP | Graphics.LEFT);
            if (i == selected) {
                g.setColor(0xFFFFFF);
                g.drawRect(cx, cy, CELL - 1, CELL - 1);
            }
        }
    }
}
