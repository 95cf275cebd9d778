package unnamed;

/**
 * Singleton popup that shows a text message centred on screen, either for a fixed time or, when
 * displayTime is -1, with a bouncing busy bar under it.
 */
public final class MessagePopup extends unnamed.PopupDialog
{
    private long displayTime;
    private long startTime;
    private unnamed.TextLabel2 messageLabel;
    private int indicatorX;
    private boolean movingRight;
    private static unnamed.MessagePopup instance;

    private MessagePopup()
    {
        // Width is three quarters of the screen; the height 100 is replaced in show() by the label
        // height plus 20.
        super(unnamed.Screen.width * 3 / 4, 100);
    }

    public final static unnamed.MessagePopup getInstance()
    {
        if (instance == null)
        {
            instance = new MessagePopup();
        }
        return instance;
    }

    public final void update(unnamed.FrameTime frameTime, long currentTime)
    {
        super.update(frameTime, currentTime);
        frameTime.setClip(0, 0, unnamed.Screen.width, unnamed.Screen.height);
        // -1 means no timeout; any other value is a duration in milliseconds counted from
        // startTime.
        if (this.displayTime != -1L)
        {
            if (currentTime - this.startTime > this.displayTime)
            {
                this.dismiss();
            }
        }
        else
        {
            long elapsed = currentTime - this.startTime;
            this.getClass();
            // The bar only moves for the first 150000 ms; after that it stays where it stopped.
            if (elapsed <= 150000L)
            {
                // bounce the busy indicator between the popup's edges
                if (this.movingRight)
                {
                    int indicator = this.indicatorX;
                    this.getClass();
                    this.indicatorX = indicator + 5;
                    int indicator1 = this.indicatorX;
                    this.getClass();
                    // The bar is 10 px wide and moves 5 px per update. It is clamped so its right
                    // edge stays inside the track, e.g. a width of 180 stops it at indicatorX 169.
                    if (indicator1 + 10 > this.width - 1)
                    {
                        this.movingRight = false;
                        int w = this.width;
                        this.getClass();
                        this.indicatorX = w - 10 - 1;
                    }
                }
                else
                {
                    int indicator = this.indicatorX;
                    this.getClass();
                    this.indicatorX = indicator - 5;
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
        unnamed.TickScheduler.unregister(this);
    }

    public final void show(String text, unnamed.Widget4 parent)
    {
        unnamed.Widget4 newParent = parent;
        String newText = text;
        long duration = 1500L;
        unnamed.MessagePopup popup = this;
        // Null or empty text leaves the popup unchanged and not shown.
        if (newText != null && newText.length() > 0)
        {
            unnamed.GameResources.midlet.setCurrent(unnamed.Screen.getInstance());
            popup.displayTime = duration;
            popup.startTime = System.currentTimeMillis();
            if (popup.messageLabel == null)
            {
                // The label width leaves a 10 px margin on each side; the label is created once
                // and reused afterwards.
                popup.messageLabel = new unnamed.TextLabel2(newText, unnamed.GameResources.font, -16777216, popup.width - 20);
            }
            else
            {
                popup.messageLabel.setText(newText);
            }
            popup.messageLabel.autoSize = true;
            popup.height = popup.messageLabel.height + 20;
            // Shift binds looser than minus, so this is (screen - popup) / 2, e.g. (240 - 180) >>
            // 1 = 30.
            popup.x = unnamed.Screen.width - popup.width >> 1;
            popup.y = unnamed.Screen.height - popup.height >> 1;
            popup.messageLabel.x = unnamed.Screen.width - popup.messageLabel.width >> 1;
            popup.messageLabel.y = popup.y + 10;
            super.show();
            // A null parent keeps whatever parent the popup already had.
            if (newParent != null)
            {
                popup.parent = newParent;
            }
            popup.movingRight = true;
            popup.indicatorX = 0;
            // Registration drives update(); dismiss() unregisters it again.
            unnamed.TickScheduler.register(popup);
        }
    }

    public final void paintContent(javax.microedition.lcdui.Graphics graphics)
    {
        for (int i = 0; i < unnamed.Screen.height; i++)
        {
            // Anchor 17 is HCENTER | TOP; one copy per row darkens the whole screen behind the
            // popup.
            graphics.drawImage(unnamed.GameResources.blackMaskImage, unnamed.Screen.width >> 1, i, 17);
        }
        unnamed.GameResources.fillHighlightRect(this.x, this.y, this.width, this.height, graphics);
        if (messageLabel != null)
        {
            messageLabel.paint(graphics);
        }
        if (displayTime == -1L)
        {
            graphics.setColor(-256);
            int left = this.x;
            // The track sits just below the popup box; its 8-row outline encloses the 6-row bar,
            // which is drawn one pixel in.
            int top = this.y + this.height + 1;
            int right = this.width - 1;
            this.getClass();
            graphics.drawRect(left, top, right, 7);
            int indicatorLeft = this.x + indicatorX + 1;
            int indicatorTop = this.y + this.height + 2;
            this.getClass();
            this.getClass();
            graphics.fillRect(indicatorLeft, indicatorTop, 10, 6);
        }
    }
}
