/*
 * Popup that shows a score image with the names and round scores of three room clients, and one
 * button that closes it and opens a new RoomScreen. The constructor loads the image and registers
 * the button, with this object as its listener. paintContent reads the three GameResources clients
 * on every paint, so it shows their current values.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen extends PopupDialog implements ButtonListener
{
    private TextLabel continueButton = new TextLabel("\u7ee7\u7eed", 1, true, false);
    private Image scoreImage;
    private static ScoreScreen instance;

    private ScoreScreen()
    {
        super(208, 105);
        try
        {
            // If loading fails, the stack trace is printed and scoreImage stays null.
            this.scoreImage = Image.createImage("/score.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Routes button presses to onCommand.
        this.eventHandler = this;
        super.addCommand(this.continueButton, true);
    }

    /**
     * Built once, so the image is loaded only on the first call.
     */
    public final static ScoreScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ScoreScreen();
        }
        return instance;
    }

    public final void paintContent(Graphics graphics)
    {
        // Same full-screen darkening as in MessagePopup: one mask copy per screen row.
        for (int i = 0; i < Screen.height; i++)
        {
            graphics.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);
        }
        // The image is centred on the point (screenWidth / 2, screenHeight / 2); the text rows below are placed
        // around the same point.
        graphics.drawImage(this.scoreImage, GameResources.screenWidth >> 1, GameResources.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // Example: a 240 by 320 screen gives the centre (120, 160), so names start at x 30 and
        // scores at x 150, on rows ending at y 155 and starting at y 165 and y 190.
        graphics.setColor(-16777216);
        graphics.setFont(GameResources.font);
        // The first row ends 5 px above the centre, and the next rows start 5 and 30 px below it.
        // Names go 90 px left of centre, scores 30 px right.
        graphics.drawString(GameResources.roomClient.info.name, (GameResources.screenWidth >> 1) - 90, (GameResources.screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(GameResources.roomClient.roundScore + "", (GameResources.screenWidth >> 1) + 30, (GameResources.screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(GameResources.secondaryRoomClient.info.name, (GameResources.screenWidth >> 1) - 90, (GameResources.screenHeight >> 1) + 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameResources.secondaryRoomClient.roundScore + "", (GameResources.screenWidth >> 1) + 30, (GameResources.screenHeight >> 1) + 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameResources.tertiaryRoomClient.info.name, (GameResources.screenWidth >> 1) - 90, (GameResources.screenHeight >> 1) + 30, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameResources.tertiaryRoomClient.roundScore + "", (GameResources.screenWidth >> 1) + 30, (GameResources.screenHeight >> 1) + 30, Graphics.TOP | Graphics.LEFT);
    }

    public final void onCommand(TextLabel button)
    {
        // Other buttons are ignored; the popup is dismissed before the room screen is shown.
        if (button == this.continueButton)
        {
            super.dismiss();
            new RoomScreen(false).show();
        }
    }
}
