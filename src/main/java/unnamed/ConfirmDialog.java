/*
 * Keeps one OK/Cancel popup, three quarters of the screen wide, and each getInstance call swaps in
 * a new listener. setMessage sizes and centers the popup around the text and shows it.
 * paintContent darkens the screen before drawing the box and the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog extends PopupDialog {
    public static final TextLabel okButton = new TextLabel("确定", 1, true, false);
    public static final TextLabel cancelButton = new TextLabel("取消", 2, true, false);
    protected Label messageLabel;
    private static ConfirmDialog instance;

    private ConfirmDialog() {
        super(Screen.width * 3 / 4, 100);
        super.addCommand(okButton, true);
        super.addCommand(cancelButton, false);
    }

    public static final ConfirmDialog getInstance(ButtonListener listener) {
        if (ConfirmDialog.instance == null) {
            ConfirmDialog.instance = new ConfirmDialog();
        }
        ConfirmDialog.instance.eventHandler = listener;
        return ConfirmDialog.instance;
    }

    public final void setMessage(String text) {
        if (this.messageLabel == null) {
            this.messageLabel = new Label(text, GameResources.font, -16777216, this.width - 20);
            this.messageLabel.centered = true;
        } else {
            this.messageLabel.setText(text);
        }
        // Height is the text plus 10 pixels above and below; shift binds looser than minus, so
        // with a 240-wide screen and 180-wide box x = (240 - 180) >> 1 = 30.
        this.height = this.messageLabel.height + 20;
        this.x = Screen.width - this.width >> 1;
        this.y = Screen.height - this.height >> 1;
        this.messageLabel.x = Screen.width - this.messageLabel.width >> 1;
        this.messageLabel.y = this.y + 10;
        super.show();
    }

    /**
     * setMessage must run first, since messageLabel starts out null.
     */
    public final void paintContent(Graphics graphics) {
        for (int i = 0; i < Screen.height; i++) {
            graphics.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
        }
        GameResources.fillHighlightRect(this.x, this.y, this.width, this.height, graphics);
        this.messageLabel.paint(graphics);
    }
}
