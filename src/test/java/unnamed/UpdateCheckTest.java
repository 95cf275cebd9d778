/*
 * Starts UpdateServer on a free port, announcing 1.2.0, writes a JAD that declares version 1.0.0
 * with an Update-URL on that server, and starts the MIDlet with it through the phone.jad property.
 * The four ordered tests share that one run and one main menu: the seven-day reminder, a newer
 * version, the same version after server.answer, and no server after server.stop. dialogText reads
 * the message of whichever ConfirmDialog or MessagePopup is showing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import updateserver.UpdateServer;

/**
 * The update check against the stand-in update server, in one run: a check recorded eight days
 * ago raises the reminder at the first menu, then a newer version, the same version and no server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateCheckTest {
    private static UpdateServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is closed again so the update server
        // can bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = new UpdateServer(port, "1.2.0", "http://127.0.0.1:" + port + "/landlord.jad");
        String jad = "target/update-test.jad";
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        // The JAD's 1.0.0 is older than the server's 1.2.0, so the first check finds a newer
        // version.
        out.write("MIDlet-Name: Landlord\nMIDlet-Vendor: Landlord\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-1: Landlord,,midlet.LandlordMidlet\nUpdate-URL: http://127.0.0.1:" + port + "/version\n");
        out.close();
        // Must be set before Phone.start, which reads phone.jad to choose the JAD.
        System.setProperty("phone.jad", jad);
        Phone.start();
        Phone.waitFor("the splash soft keys", () -> "音乐开".equals(Phone.softKey(true)));
    }

    private static String dialogText() {
        Panel panel = Phone.panel();
        // Other panels give null, so the waits keep polling until a dialog with text shows.
        Object label = panel instanceof ConfirmDialog || panel instanceof MessagePopup ? Phone.field(panel, "messageLabel") : null;
        return label == null ? null : ((Label) label).text;
    }

    private static void checkFromMenu() {
        Phone.waitFor("the main menu", () -> Phone.panel() instanceof MainMenuScreen);
        // RIGHT from the menu's default entry, then FIRE, starts a check by hand.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
    }

    @Test
    @Order(1)
    void checkRecordedEightDaysAgoRaisesReminder() {
        // A saved role makes the splash's right soft key go to the menu instead of role creation.
        RoleStats role = new RoleStats();
        role.name = "甲";
        CardHistory.savePlayer(role);
        Calendar day = Calendar.getInstance();
        // Eight days back passes the seven-day limit named in the reminder.
        day.add(Calendar.DATE, -8);
        TimeClock last = new TimeClock();
        last.year = day.get(Calendar.YEAR);
        last.month = day.get(Calendar.MONTH);
        last.day = day.get(Calendar.DATE);
        // A count of 1 before the check becomes the 2 asserted after it.
        CardHistory.saveCheckCount(1L);
        CardHistory.saveCheckDate(last);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the reminder", () -> "您离上一次检查更新已经超过七天，是否检查更新？".equals(dialogText()));
        // The reminder shows as a popup whose parent is the menu.
        assertTrue(Phone.panel().parent instanceof MainMenuScreen);
    }

    @Test
    @Order(2)
    void newerVersionAsksToDownloadAndRecordsTheCheck() {
        // Accepting the reminder starts the check against the server.
        Phone.key(Phone.LEFT_SOFT);
        MainMenuScreen menu = (MainMenuScreen) Phone.panel();
        Phone.waitFor("正在检查更新", () -> menu.checking);
        Phone.waitFor("the download question", () -> "存在新版本，是否下载？".equals(dialogText()));
        assertEquals("确定", Phone.softKey(true));
        assertEquals("取消", Phone.softKey(false));
        TimeClock saved = CardHistory.loadUpdateCheck();
        TimeClock today = new TimeClock();
        assertEquals(2L, GameResources.updateCheckCount);
        assertEquals(today.year + "-" + today.month + "-" + today.day, saved.year + "-" + saved.month + "-" + saved.day);
        // 取消 closes the download question and returns to the menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
    }

    @Test
    @Order(3)
    void sameVersionSaysNoNewVersion() {
        // The server now answers the JAD's own version, 1.0.0.
        server.answer("1.0.0", "http://127.0.0.1/landlord.jad");
        checkFromMenu();
        Phone.waitFor("暂时没有新版本", () -> "暂时没有新版本".equals(dialogText()));
    }

    @Test
    @Order(4)
    void noServerRetriesOnceThenOffline() {
        server.stop();
        checkFromMenu();
        Phone.waitFor("the offline message", () -> {
            String text = dialogText();
            return text != null && text.startsWith("暂未连接到升级服务器");
        });
        // After the failure no check is left pending.
        assertFalse(MainMenuScreen.isCheckPending());
    }
}
