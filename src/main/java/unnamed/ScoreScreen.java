package unnamed;

/**
 * Singleton end-of-round dialog listing three players' names and scores over a background image.
 */
public final class ScoreScreen extends unnamed.PopupDialog implements unnamed.ButtonListener
{
    private unnamed.TextLabel continueButton = new unnamed.TextLabel("\u7ee7\u7eed", 1, true, false);
    private javax.microedition.lcdui.Image scoreImage;
    private static unnamed.ScoreScreen instance;

    private ScoreScreen()
    {
        super(208, 105);
        try
        {
            // If loading fails, the exception is only printed and scoreImage stays null.
            this.scoreImage = javax.microedition.lcdui.Image.createImage("/score.png");
        }
        catch (java.io.IOException e)
        {
            java.io.IOException e1 = e;
            e.printStackTrace();
        }
        unnamed.ScoreScreen self = this;
        unnamed.ScoreScreen self2 = this;
        // Routes button presses to onCommand.
        self.eventHandler = self;
        super.addPanel(this.continueButton, true);
    }

    public final static unnamed.ScoreScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ScoreScreen();
        }
        return instance;
    }

    public final void paintContent(javax.microedition.lcdui.Graphics graphics)
    {
        for (int i = 0; i < unnamed.Screen.height; i++)
        {
            graphics.drawImage(unnamed.GameResources.blackMaskImage, unnamed.Screen.width >> 1, i, 17);
        }
        // Anchor 3 centres the image on the point (mode / 2, statusX / 2); the text rows below are
        // placed around the same point.
        graphics.drawImage(this.scoreImage, unnamed.GameResources.mode >> 1, unnamed.GameResources.statusX >> 1, 3);
        graphics.setColor(-16777216);
        graphics.setFont(unnamed.GameResources.font);
        // Anchor 36 is BOTTOM | LEFT, so this first row ends 5 px above the centre. Rows with
        // anchor 20 (TOP | LEFT) start 5 and 30 px below it. Names go 90 px left of centre, scores
        // 30 px right.
        graphics.drawString(unnamed.GameResources.roomClient.info.name, (unnamed.GameResources.mode >> 1) - 90, (unnamed.GameResources.statusX >> 1) - 5, 36);
        graphics.drawString(unnamed.GameResources.roomClient.startTime + "", (unnamed.GameResources.mode >> 1) + 30, (unnamed.GameResources.statusX >> 1) - 5, 36);
        graphics.drawString(unnamed.GameResources.secondaryRoomClient.info.name, (unnamed.GameResources.mode >> 1) - 90, (unnamed.GameResources.statusX >> 1) + 5, 20);
        graphics.drawString(unnamed.GameResources.secondaryRoomClient.startTime + "", (unnamed.GameResources.mode >> 1) + 30, (unnamed.GameResources.statusX >> 1) + 5, 20);
        graphics.drawString(unnamed.GameResources.tertiaryRoomClient.info.name, (unnamed.GameResources.mode >> 1) - 90, (unnamed.GameResources.statusX >> 1) + 30, 20);
        graphics.drawString(unnamed.GameResources.tertiaryRoomClient.startTime + "", (unnamed.GameResources.mode >> 1) + 30, (unnamed.GameResources.statusX >> 1) + 30, 20);
    }

    public final void onCommand(unnamed.TextLabel button)
    {
        if (button == this.continueButton)
        {
            // The dialog is dismissed before the room screen is shown; the singleton is kept for
            // the next round.
            super.dismiss();
            new unnamed.RoomScreen(false).show();
        }
    }
}
