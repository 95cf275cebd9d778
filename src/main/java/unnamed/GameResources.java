/*
 * Holds the game's shared state as static fields, among them display metrics, images, font, player
 * seats, bottom cards, counters and sound settings, plus small drawing and key helpers. Loading
 * the class loads three images and starts a timer that runs a GcTask at once and then repeatedly.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import midlet.LandlordMidlet;

public final class GameResources {
   public static LandlordMidlet midlet;
   public static GameScreen screen = null;
   public static int screenWidth;
   public static int screenHeight;
   public static int viewWidth;
   public static int viewHeight;
   public static int viewX;
   public static int viewY;
   public static Image backgroundImage;
   public static Image arrowImage;
   public static Image blackMaskImage;
   public static TimeClock clock = new TimeClock();
   public static TileHandChecker handChecker = new TileHandChecker();
   public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Width of one full-width CJK glyph in the small monospaced font.
    */
   public static final int fontWidth = font.stringWidth("底");
   public static final int fontHeight = font.getHeight();
   public static RoleStats role = null;
   public static int gameMode;
   public static PlayerSeat roomClient = null;
   public static PlayerSeat secondaryRoomClient = null;
   public static PlayerSeat tertiaryRoomClient = null;
   public static byte[] bottomCards;
   public static int playerCount = 0;
   public static int readyCount = 0;
   public static int nextFreeSeatId = 0;
   public static long updateCheckCount;
   public static boolean bluetoothAvailable;
   public static boolean musicOn = false;
   public static boolean effectsOn = false;
   public static MidiPlayer midiPlayer = new MidiPlayer();
   public static int musicMode = 0;
   public static Image currentArrowImage;
   private static Sprite timerSprite;
   public static Timer timer = new Timer();

   public static boolean isLeftSoftKey(int keyCode) {
      return keyCode == -6 || keyCode == -21;
   }

   public static boolean isRightSoftKey(int keyCode) {
      return keyCode == -7 || keyCode == -22;
   }

   /**
    * Gives the same result as isLeftSoftKey; both test the same two key codes.
    */
   public static final boolean isLeftSoftKeyCode(int keyCode) {
      return keyCode == -6 || keyCode == -21;
   }

   public static final boolean isRightSoftKeyCode(int keyCode) {
      return keyCode == -7 || keyCode == -22;
   }

   public static final void fillHighlightRect(int x, int y, int width, int height, Graphics g) {
      g.setColor(-13312);
      g.fillRect(x, y, width, height);
   }

   // draws the elapsed seconds digit by digit, from the right
   public static final void drawTimer(long millis, Graphics g, int x, int y) {
      if (millis >= 0L) {
         // The 12x16 digit strip is loaded once, on first use, and frames are picked by digit
         // value; negative times draw nothing.
         if (timerSprite == null) {
            try {
               timerSprite = new Sprite(Image.createImage("/timer.png"), 12, 16);
            } catch (IOException e) {
               e.printStackTrace();
            }

            timerSprite.setRefPixelPosition(0, 0);
         }

         long seconds;
         // Under ten seconds one frame is drawn at x; otherwise x marks the rightmost digit and
         // each further digit moves 12 px left. For 125000 ms this draws 5 at x, 2 at x-12 and 1
         // at x-24.
         if ((seconds = millis / 1000L) < 10L) {
            timerSprite.setPosition(x, y);
            timerSprite.setFrame((int)seconds);
            timerSprite.paint(g);
         } else {
            long digit = seconds % 10L;

            for(int offset = 0; seconds > 0L; digit = (seconds /= 10L) % 10L) {
               timerSprite.setPosition(x + offset, y);
               timerSprite.setFrame((int)digit);
               timerSprite.paint(g);
               offset -= 12;
            }

         }
      }
   }

   static {
      try {
         // A failed load is only printed, leaving that image, any after it and currentArrowImage
         // null.
         backgroundImage = Image.createImage("/background.png");
         arrowImage = Image.createImage("/arrow.png");
         blackMaskImage = Image.createImage("/blackMask.png");
         currentArrowImage = arrowImage;
      } catch (IOException e) {
         e.printStackTrace();
      }

      // java.util.Timer fixed-delay schedule: the first run is immediate, then runs repeat about
      // every 10000 ms.
      timer.schedule(new GcTask(), 0L, 10000L);
   }
}
