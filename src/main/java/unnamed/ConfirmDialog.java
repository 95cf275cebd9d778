package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One shared dialog with shared OK and Cancel labels. Each getInstance call replaces the listener,
 * so only the most recent caller gets button events.
 */
public final class ConfirmDialog extends PopupDialog {
    public static final TextLabel okButton = new TextLabel("确定", 1, true, false);
    public static final TextLabel cancelButton = new TextLabel("取消", 2, true, false);
    protected TextLabel2 messageLabel;
    private static ConfirmDialog instance;

    private ConfirmDialog() {
        super(Screen.width * 3 / 4, 100);
        super.addPanel(okButton, true);
        super.addPanel(cancelButton, false);
    }

    public static final ConfirmDialog getInstance(ButtonListener listener1) {
        if (ConfirmDialog.instance == null) {
            ConfirmDialog.instance = new ConfirmDialog();
        }
        ConfirmDialog dialog = ConfirmDialog.instance;
        dialog.eventHandler = listener1;
        return ConfirmDialog.instance;
    }

    public final void setMessage(String text) {
        ConfirmDialog dialog = this;
        if (dialog.messageLabel == null) {
            dialog.messageLabel = new TextLabel2(text, GameResources.font, -16777216, dialog.width - 20);
            dialog.messageLabel.centered = true;
        } else {
            dialog.messageLabel.setText(text);
        }
        // Adds 10 pixels of padding above and below the message. For example, a 40-pixel label
        // gives a 60-pixel dialog.
        dialog.height = dialog.messageLabel.height + 20;
        // Subtraction binds tighter than >>, so this is (screen - dialog) / 2. For example, a
        // 240-wide screen gives width 180 and x 30.
        dialog.x = Screen.width - dialog.width >> 1;
        dialog.y = Screen.height - dialog.height >> 1;
        dialog.messageLabel.x = Screen.width - dialog.messageLabel.width >> 1;
        dialog.messageLabel.y = dialog.y + 10;
        super.show();
    }

    public final void paintContent(Graphics graphics) {
        ConfirmDialog dialog = this;
        // Draws the mask image on every row to dim the whole screen behind the dialog.
        for (int i = 0; i < Screen.height; i++) {
            graphics.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
        }
        GameResources.fillHighlightRect(dialog.x, dialog.y, dialog.width, dialog.height, graphics);
        // setMessage must run first, because that is where the label is created.
        dialog.messageLabel.paint(graphics);
    }
}
