/*
 * Starts an AdServer from stubs/adserver/ads.txt on a free loopback port, points http.proxyPort
 * and ad.gateway at it and starts the phone before five ordered tests. Tests 1 to 3 share state:
 * the banner, the landing page that test 2 opens in BoardPanel.instance and test 3 closes, and the
 * server's reports list, whose effad count must stay at one across both. Tests 4 and 5 use no
 * server.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import adserver.AdServer;

/**
 * Issue 7: the ad banner on the splash screen against the ad server stand-in: the first ad of
 * stubs/adserver/ads.txt shows its text, a tap opens its landing page whose call action is
 * reported once, and the search box refuses an empty keyword.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdBannerTest {
    private static AdServer server;

    @BeforeAll
    static void startWithStandIn() throws IOException {
        int port;
        // Binding port 0 lets the system pick an unused port; the socket closes at the end of the
        // block so the AdServer can bind the same number.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        server = new AdServer(port, "stubs/adserver/ads.txt");
        // Both properties are set before Phone.start, so the started phone sees the server's port.
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("ad.gateway", "127.0.0.1:" + port);
        Phone.start();
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    private static Object bannerView() {
        // Reads the banner's private view field by name and waits until the ad has arrived before
        // returning it.
        Phone.waitFor("an ad in the banner", () -> Phone.field(BaseScreen.adBanner, "view") != null);
        return Phone.field(BaseScreen.adBanner, "view");
    }

    private static long effadReports() {
        // Counts matching entries rather than testing presence, so a second call report would
        // raise the result to 2.
        return server.reports.stream().filter("effad T1a"::equals).count();
    }

    @Test
    @Order(1)
    void bannerShowsTheAdsText() {
        assertEquals("斗地主周赛开幕 报名赢话费", ((Item) bannerView()).text);
        assertTrue(server.reports.contains("prsad T1a"));
    }

    @Test
    @Order(2)
    void tapOpensTheLandingPageWhoseCallIsReportedOnce() {
        bannerView();
        DeviceInfo banner = BaseScreen.adBanner;
        // Taps 10 pixels right of and 5 below the banner's top-left corner, a point inside it.
        Phone.tap((Integer) Phone.field(banner, "x") + 10, (Integer) Phone.field(banner, "y") + 5);
        Phone.waitFor("the landing page", () -> BoardPanel.instance != null && BoardPanel.instance.isVisible());
        BoardPanel page = BoardPanel.instance;
        assertTrue(server.reports.contains("clkad T1a"));
        assertEquals("斗地主周赛", page.titleItem.text);
        assertEquals("每周六晚八点开赛", page.subtitleItem.text);
        for (int i = 0; i < 20 && page.cursorItem == null; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals("拨打 10086", ((Item) page.cursorItem).text);
        // FIRE is pressed twice on the call item, so the exact count of one after a 500 ms pause
        // shows the repeated action was not reported again.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the call report", () -> server.reports.contains("effad T1a"));
        Phone.sleep(500);
        assertEquals(1, effadReports());
    }

    @Test
    @Order(3)
    void searchRefusesAnEmptyKeywordAndBackClosesThePage() {
        BoardPanel page = BoardPanel.instance;
        Phone.tap(page.footerItem.screenX + 10, page.footerItem.screenY + 2);
        Phone.waitFor("the search box", () -> Phone.display().getCurrent() instanceof ScreenFactory);
        ScreenFactory box = (ScreenFactory) Phone.display().getCurrent();
        assertEquals("请输入关键字", box.getTitle());
        box.setString("");
        // Runs the search command directly, with the command object read from the box's private
        // searchCommand field.
        box.commandAction((Command) Phone.field(box, "searchCommand"), box);
        Phone.waitFor("the alert", () -> Phone.display().getCurrent() instanceof Alert);
        assertEquals("关键字不能为空", ((Alert) Phone.display().getCurrent()).getString());
        assertEquals(1, effadReports());
        box.commandAction((Command) Phone.field(box, "backCommand"), box);
        Phone.waitFor("the game canvas", () -> Phone.display().getCurrent() instanceof Screen);
        // With the canvas back, the right soft key closes the landing page.
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(page.isVisible());
    }

    /** Issue 16: a request's signature is the MD5 of every byte of its text, not of its first length() bytes. */
    @Test
    @Order(4)
    void signaturesHashEveryByteOfTheText() throws Exception {
        String text = "kw=斗地主&rt=1";
        // Expected value: MD5 over the text's bytes followed by the key's, as 32 lowercase hex
        // digits with leading zeros; in UTF-8 the 11 characters of text take 17 bytes.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key").getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), BitUtil.sign(text, "key"));
    }

    /** Issue 16: an animated picture laid out again with its own height (0) gets a buffer of its new size. */
    @Test
    @Order(5)
    void anAnimatedPictureLaidOutAgainRedrawsAtItsNewSize() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "gif", gif);
        ProgressItem picture = new ProgressItem(null, new GifDecoder(gif.toByteArray(), (byte) 0), null);
        javax.microedition.lcdui.Graphics g = Image.createImage(40, 40).getGraphics();
        // The first layout passes 5 and paints once; the second passes 0, after which height must
        // be the GIF's 10 pixels and the second paint must finish with a buffer of that size.
        picture.layout(10, 5, true);
        picture.paintContent(g);
        picture.layout(10, 0, true);
        assertEquals(10, picture.height);
        picture.paintContent(g);
    }
}
