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
            e.printStackTrace();
        }
        // Routes button presses to onCommand.
        this.eventHandler = this;
        super.addCommand(this.continueButton, true);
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
            graphics.drawImage(unnamed.GameResources.blackMaskImage, unnamed.Screen.width >> 1, i, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.TOP);
        }
        // The image is centred on the point (screenWidth / 2, screenHeight / 2); the text rows below are placed
        // around the same point.
        graphics.drawImage(this.scoreImage, unnamed.GameResources.screenWidth >> 1, unnamed.GameResources.screenHeight >> 1, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER);
        graphics.setColor(-16777216);
        graphics.setFont(unnamed.GameResources.font);
        // The first row ends 5 px above the centre, and the next rows start 5 and 30 px below it.
        // Names go 90 px left of centre, scores 30 px right.
        graphics.drawString(unnamed.GameResources.roomClient.info.name, (unnamed.GameResources.screenWidth >> 1) - 90, (unnamed.GameResources.screenHeight >> 1) - 5, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.LEFT);
        graphics.drawString(unnamed.GameResources.roomClient.roundScore + "", (unnamed.GameResources.screenWidth >> 1) + 30, (unnamed.GameResources.screenHeight >> 1) - 5, javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.LEFT);
        graphics.drawString(unnamed.GameResources.secondaryRoomClient.info.name, (unnamed.GameResources.screenWidth >> 1) - 90, (unnamed.GameResources.screenHeight >> 1) + 5, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        graphics.drawString(unnamed.GameResources.secondaryRoomClient.roundScore + "", (unnamed.GameResources.screenWidth >> 1) + 30, (unnamed.GameResources.screenHeight >> 1) + 5, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        graphics.drawString(unnamed.GameResources.tertiaryRoomClient.info.name, (unnamed.GameResources.screenWidth >> 1) - 90, (unnamed.GameResources.screenHeight >> 1) + 30, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        graphics.drawString(unnamed.GameResources.tertiaryRoomClient.roundScore + "", (unnamed.GameResources.screenWidth >> 1) + 30, (unnamed.GameResources.screenHeight >> 1) + 30, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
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
