/*
 * Shows a centred message box over a darkened screen, closing it after a delay, or animates a
 * bouncing busy indicator under it. show sizes and centres the box around a Label and registers
 * the popup with TickScheduler. Each update call then dismisses it once displayTime has passed or
 * steps the indicator, and dismiss unregisters it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessagePopup extends PopupDialog
{
    private long displayTime;
    private long startTime;
    private Label messageLabel;
    private int indicatorX;
    private boolean movingRight;
    private static MessagePopup instance;

    private MessagePopup()
    {
        // Width is three quarters of the screen; show replaces the height 100 with the label's
        // height plus 20.
        super(Screen.width * 3 / 4, 100);
    }

    public final static MessagePopup getInstance()
    {
        if (instance == null)
        {
            instance = new MessagePopup();
        }
        return instance;
    }

    public final void update(FrameTime frameTime, long currentTime)
    {
        super.update(frameTime, currentTime);
        // The full screen area is included on every tick, matching paintContent, which draws over
        // the whole screen.
        frameTime.include(0, 0, Screen.width, Screen.height);
        if (this.displayTime != -1L)
        {
            // show sets displayTime to 1500, so a message closes on the first update more than 1.5
            // s after it was shown.
            if (currentTime - this.startTime > this.displayTime)
            {
                this.dismiss();
            }
        }
        else
        {
            long elapsed = currentTime - this.startTime;
            // The indicator moves 5 px per update for the first 150000 ms and then stays still,
            // with the popup still shown.
            if (elapsed <= 150000L)
            {
                // bounce the busy indicator between the popup's edges
                if (this.movingRight)
                {
                    this.indicatorX += 5;
                    // Example: with width 180 the indicator steps 0, 5 and on to 170, then 170 +
                    // 10 > 179 clamps it to 169 and it turns back; moving left it clamps at 0.
                    if (this.indicatorX + 10 > this.width - 1)
                    {
                        this.movingRight = false;
                        this.indicatorX = this.width - 10 - 1;
                    }
                }
                else
                {
                    this.indicatorX -= 5;
                    if (this.indicatorX < 0)
                    {
                        this.movingRight = true;
                        this.indicatorX = 0;
                    }
                }
            }
        }
    }

    public final void dismiss()
    {
        super.dismiss();
        // Unregistering stops further update calls until show registers the popup again.
        TickScheduler.unregister(this);
    }

    public final void show(String text, Panel parent)
    {
        // Null or empty text shows nothing and leaves the current popup state as it is.
        if (text != null && text.length() > 0)
        {
            GameResources.midlet.setCurrent(Screen.getInstance());
            this.displayTime = 1500L;
            this.startTime = System.currentTimeMillis();
            if (this.messageLabel == null)
            {
                this.messageLabel = new Label(text, GameResources.font, -16777216, this.width - 20);
            }
            else
            {
                this.messageLabel.setText(text);
            }
            this.messageLabel.autoSize = true;
            this.height = this.messageLabel.height + 20;
            // The shift halves the difference: a 240 px screen and a 180 px box give x = 30. The
            // label is 20 px narrower than the box and the box 20 px taller than the label,
            // leaving 10 px margins.
            this.x = Screen.width - this.width >> 1;
            this.y = Screen.height - this.height >> 1;
            this.messageLabel.x = Screen.width - this.messageLabel.width >> 1;
            this.messageLabel.y = this.y + 10;
            super.show();
            // A null parent keeps the previous one.
            if (parent != null)
            {
                this.parent = parent;
            }
            this.movingRight = true;
            this.indicatorX = 0;
            TickScheduler.register(this);
        }
    }

    public final void paintContent(Graphics graphics)
    {
        for (int i = 0; i < Screen.height; i++)
        {
            // One copy per row darkens the whole screen behind the popup.
            graphics.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
        }
        GameResources.fillHighlightRect(this.x, this.y, this.width, this.height, graphics);
        if (messageLabel != null)
        {
            messageLabel.paint(graphics);
        }
        if (displayTime == -1L)
        {
            graphics.setColor(-256);
            int left = this.x;
            int top = this.y + this.height + 1;
            int trackWidth = this.width - 1;
            // The track sits 1 px below the box and spans 8 rows, and the 10 by 6 indicator fills
            // its inside at indicatorX.
            graphics.drawRect(left, top, trackWidth, 7);
            int indicatorLeft = this.x + indicatorX + 1;
            int indicatorTop = this.y + this.height + 2;
            graphics.fillRect(indicatorLeft, indicatorTop, 10, 6);
        }
    }
}
