/*
 * Fades a splash image in, offers music on or off, fades it out, then hands off to role creation
 * or the main menu. The constructor copies the image into an ARGB array, and each update rewrites
 * the alpha of every pixel whose alpha is not 0, changing it by 30 per call. At the top of the
 * fade-in the labels appear and updates stop until onCommand takes a choice and starts the
 * fade-out from 220. The end of the fade-out frees the pixels, loads saved state, checks for
 * Bluetooth and opens the next screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen
{
    private boolean buttonsVisible;
    private boolean splashReady;
    private boolean fadingOut;
    private boolean finished;
    private TextLabel musicOnButton;
    private int[] pixels;
    private int imageWidth;
    private int imageHeight;
    private int alpha;
    private TextLabel musicOffButton;
    
    public SplashScreen()
    {        
        this.musicOnButton = new TextLabel("音乐开", 1, true, false);
        this.musicOffButton = new TextLabel("音乐关", 2, true, false);
        this.buttonsVisible = false;
        GameResources.screenWidth = Screen.width;
        GameResources.screenHeight = Screen.height;
        // The view is the screen clamped to 240 by 320 and centred. Example: a 360 by 640 screen
        // gives viewX 60 and viewY 160.
        GameResources.viewWidth = (GameResources.screenWidth >= 240 ? 240 : GameResources.screenWidth);
        GameResources.viewHeight = (GameResources.screenHeight >= 320 ? 320 : GameResources.screenHeight);
        GameResources.viewX = GameResources.screenWidth - GameResources.viewWidth >> 1;
        GameResources.viewY = GameResources.screenHeight - GameResources.viewHeight >> 1;
        Image splashImage = null;
        try
        {
            splashImage = Image.createImage("/splash.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        this.imageWidth = splashImage.getWidth();
        this.imageHeight = splashImage.getHeight();
        this.pixels = new int[this.imageWidth * this.imageHeight];
        splashImage.getRGB(this.pixels, 0, this.imageWidth, 0, 0, this.imageWidth, this.imageHeight);
        System.gc();
        for (int p = this.pixels.length - 1; p >= 0; p--)
        {
            // Pixels that are not transparent start at alpha 1 rather than 0, so the (p &
            // 0xFF000000) == 0 test can still tell them from truly transparent ones. For the same
            // reason, no alpha written later is below 40.
            this.pixels[p] = ((this.pixels[p] & 0xFF000000) == 0 ? this.pixels[p] : (this.pixels[p] & 0xFFFFFF) | 0x1000000);
        }
        this.splashReady = true;
        this.fadingOut = false;
        this.alpha = 40;
        this.finished = false;
    }

    public final void paintScreen(Graphics graphics)
    {
        if (this.pixels != null)
        {
            graphics.drawRGB(this.pixels, 0, this.imageWidth, GameResources.screenWidth - this.imageWidth >> 1, GameResources.screenHeight - this.imageHeight >> 1, this.imageWidth, this.imageHeight, true);
        }
        if (this.buttonsVisible)
        {
            graphics.setColor(-16777216);
            graphics.setFont(GameResources.font);
            // The labels sit in the lower corners.
            graphics.drawString("音乐开", 2, GameResources.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("音乐关", GameResources.screenWidth - 2, GameResources.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void update(FrameTime frame, long now)
    {
        super.update(frame, now);
        if (this.splashReady && !this.finished)
        {
            if (!this.fadingOut)
            {
                // From 40 the fade-in writes 70, 100 and so on up to 220. The seventh call reaches
                // 250, passes 220 and shows the labels instead.
                this.alpha += 30;
                if (this.alpha > 220)
                {
                    super.addCommand(this.musicOnButton, true);
                    super.addCommand(this.musicOffButton, false);
                    this.buttonsVisible = true;
                    this.finished = true;
                    if(pixels==null) return;
                    for (int p = this.pixels.length - 1; p >= 0; p--)
                        this.pixels[p] = ((this.pixels[p] & 0xFF000000) == 0 ? this.pixels[p] : (this.pixels[p] & 0xFFFFFF) | 0xFF000000);
                    return;
                }
            }
            else
            {
                // From 220 the fade-out writes 190 down to 40. The seventh call reaches 10 and
                // ends the splash.
                this.alpha -= 30;
                if (this.alpha < 40)
                {
                    this.splashReady = false;
                    this.pixels = null;
                    System.gc();
                    GameResources.clock = CardHistory.loadUpdateCheck();
                    try
                    {
                        // Loading this class only tests whether the Bluetooth API exists. bluetoothAvailable
                        // is true when it does and false when it does not.
                        Class.forName("javax.bluetooth.DiscoveryAgent");
                        GameResources.bluetoothAvailable = true;
                    }
                    catch (Exception e)
                    {
                        GameResources.bluetoothAvailable = false;
                    }
                    GameResources.role = CardHistory.loadPlayer();
                    if (GameResources.role == null)
                    {
                        // With no saved player, the name box is shown instead of the menu.
                        GameResources.midlet.setCurrent(new CreateRoleBox());
                    }
                    else
                    {
                        new MainMenuScreen(0).show();
                    }
                    return;
                }
            }
            if(pixels==null) return;
            for (int p = this.pixels.length - 1; p >= 0; p--)
                this.pixels[p] = ((this.pixels[p] & 0xFF000000) == 0 ? this.pixels[p] : (this.pixels[p] & 0xFFFFFF) | this.alpha << 24);
        }
    }

    public final void onCommand(TextLabel command)
    {
        // Commands are ignored until the fade-in has shown the labels. Each choice hides them
        // again, so a second press does nothing.
        if (this.buttonsVisible)
        {
            if (command == this.musicOnButton)
            {
                this.buttonsVisible = false;
                GameResources.effectsOn = true;
                // Only the music-on choice turns effectsOn on and selects and starts midiPlayer with
                // value 2.
                GameResources.musicMode = 2;
                GameResources.midiPlayer.playLoop(GameResources.musicMode);
                GameResources.midiPlayer.play();
                this.alpha = 220;
                this.fadingOut = true;
                // Clearing finished lets update run the fade-out.
                this.finished = false;
            }
            else if (command == this.musicOffButton)
            {
                this.buttonsVisible = false;
                this.alpha = 220;
                this.fadingOut = true;
                this.finished = false;
            }
        }
    }
}
