/*
 * Runs a two-phone game across three JVMs: the bluecove emulator's RMI device server, this JVM as
 * room creator, and a child running main as joiner. The joiner prints each step as a line starting
 * with "@"; a daemon thread queues those lines and next() takes them in order, so each
 * assertEquals on next() checks one joiner step while this side waits on the matching
 * GameResources counter. enterMenu and modeList drive both phones the same way up to the mode
 * list, and @AfterAll kills both child processes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * A two-phone game over bluecove-emu (issue 6): this JVM creates a 双人模式 room, a second phone
 * (this class's main in a child JVM) finds and joins it and gets ready; 开始 starts the round on
 * both, the deal (CARDS) reaches the joiner and its emoticon (FACE) the creator. The device manager
 * runs in a third JVM.
 */
class BluetoothGameTest {
    private static Process manager;
    private static Process joiner;
    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    @Test
    void twoPhonesJoinReadyAndStartTheRound() throws Exception {
        File dir = Files.createTempDirectory("bt").toFile();
        String port = String.valueOf(freePort());
        // The emulator's properties file goes into dir, which is the manager's working directory
        // and first on its classpath.
        try (FileWriter w = new FileWriter(new File(dir, "bluecove.emulator.properties"))) {
            w.write("deviceInquiryDuration=2\n");
        }
        String cp = System.getProperty("java.class.path");
        String java = System.getProperty("java.home") + "/bin/java";
        manager = new ProcessBuilder(java, "-cp", dir + File.pathSeparator + cp, "com.intel.bluetooth.rmi.Server",
                "--port", port).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "manager.log")).start();
        // Up to 100 tries 100 ms apart, about 10 s; it returns without error if the port never
        // opens, so a later step fails instead.
        waitForPort(Integer.parseInt(port));
        // Set before enterMenu starts this phone, so its Bluetooth stack is the emulator on the
        // manager's port.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        enterMenu("房主");
        modeList(1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // 创建房间
        Phone.waitFor("the room", () -> Phone.panel() instanceof RoomScreen, 3000);
        assertEquals("开始", Phone.softKey(false));
        // playerCount goes from 2 here to 3 once the joiner takes its seat.
        assertEquals(2, GameResources.playerCount);

        // The joiner gets this JVM's classpath, user.home in dir, the same emulator port and this
        // JVM's proxy and ad gateway values; its own class name makes main run.
        joiner = new ProcessBuilder(java, "-cp", cp, "-Djava.awt.headless=true", "-Duser.home=" + dir,
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"),
                "-Dad.gateway=" + System.getProperty("ad.gateway"),
                "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryPort=" + port, BluetoothGameTest.class.getName())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(joiner.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null;) {
                    // Only lines starting with "@" are queued, without the mark; other output is
                    // dropped, and a read failure is queued as its text so next() shows it.
                    if (line.startsWith("@")) {
                        lines.add(line.substring(1));
                    }
                }
            } catch (Exception e) {
                lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();

        assertEquals("found 房间: 房主", next());
        assertEquals("room 3 房主", next());
        Phone.waitFor("the joiner's seat", () -> GameResources.playerCount == 3);
        assertEquals("客人", GameResources.tertiaryRoomClient.info.name);
        assertEquals("ready", next());
        Phone.waitFor("the joiner's READY", () -> GameResources.readyCount == 2);
        Phone.key(Phone.RIGHT_SOFT); // 开始
        assertTrue(Phone.panel() instanceof GameScreen);
        Phone.waitFor("the deal", () -> GameResources.roomClient.cards.size() == 17);
        assertEquals("game 17", next()); // the joiner's hand came in CARDS:
        // The joiner picks the fourth emoticon, which this side sees as faceIndex 3.
        assertEquals("face", next());
        Phone.waitFor("the joiner's FACE", () -> GameResources.tertiaryRoomClient.faceIndex == 3);
    }

    @AfterAll
    static void end() {
        if (joiner != null) {
            // Forced, since the joiner sleeps 60 s after its last report.
            joiner.destroyForcibly();
        }
        if (manager != null) {
            manager.destroyForcibly();
        }
    }

    private static String next() throws InterruptedException {
        // Waits 40 s per line and turns a timeout into a fixed text, so the assertion shows a
        // readable mismatch instead of null.
        String line = lines.poll(40, TimeUnit.SECONDS);
        return line == null ? "nothing from the joiner" : line;
    }

    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** From the splash (music off) through a first role named name to the main menu. */
    private static void enterMenu(String name) {
        // The right soft key reads 音乐关 on the splash, so pressing it turns music off; the role is
        // then confirmed by running okCommand directly.
        Phone.start();
        Phone.waitFor("the splash soft keys", () -> "音乐关".equals(Phone.softKey(false)));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the role box", () -> Phone.display().getCurrent() instanceof CreateRoleBox);
        CreateRoleBox box = (CreateRoleBox) Phone.display().getCurrent();
        box.setString(name);
        box.commandAction((Command) Phone.field(box, "okCommand"), box);
        Phone.waitFor("the menu", () -> Phone.display().getCurrent() instanceof Screen && !(Phone.panel() instanceof SplashScreen));
        if (Phone.panel() instanceof ConfirmDialog) {
            Phone.key(Phone.RIGHT_SOFT); // no update check
        }
        // the update check at start finds no server and says so for 1.5 s; keys wait for it to go
        for (int i = 0; i < 160 && !(Phone.panel() instanceof MessagePopup); i++) {
            // Polls up to 160 times at 50 ms, about 8 s, for the popup, then waits for the main
            // menu.
            Phone.sleep(50);
        }
        Phone.waitFor("the menu", () -> Phone.panel() instanceof MainMenuScreen);
    }

    /** 开始游戏, then the mode at index (0 单人, 1 双人, 2 三人) of the mode list. */
    private static void modeList(int index) {
        // LEFT selects index 0 of the main menu, as MenuJobsTest shows, before FIRE opens it.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the mode list", () -> Phone.panel() instanceof MainMenu);
        for (int i = 0; i < index; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    /** The second phone: searches, joins the first room, gets ready and reports on stdout ("@..."). */
    public static void main(String[] args) {
        try {
            enterMenu("客人");
            modeList(1);
            // FIRE without DOWN takes the first entry of the next list, where the creator moved
            // down to 创建房间.
            Phone.key(Phone.FIRE);
            // Waits up to 30 s until the room list shows 进入 on the left soft key.
            Phone.waitFor("the room list", () -> Phone.panel() instanceof RoomSearchScreen
                    && "进入".equals(Phone.softKey(true)), 30000);
            System.out.println("@found " + ((java.util.Vector) Phone.field(Phone.panel(), "roomNames")).elementAt(0));
            Phone.key(Phone.LEFT_SOFT);
            Phone.waitFor("the room", () -> Phone.panel() instanceof RoomScreen, 20000);
            // secondaryRoomClient here holds the creator's name, checked as 房主 on the other side.
            System.out.println("@room " + GameResources.playerCount + " " + GameResources.secondaryRoomClient.info.name);
            // The right soft key here marks the joiner ready, which the creator sees as readyCount
            // 2.
            Phone.key(Phone.RIGHT_SOFT);
            System.out.println("@ready");
            Phone.waitFor("the game", () -> Phone.panel() instanceof GameScreen
                    && GameResources.roomClient.cards.size() == 17, 30000);
            System.out.println("@game " + GameResources.roomClient.cards.size());
            Phone.key('9'); // the emoticon picker: the fourth face
            for (int i = 0; i < 3; i++) {
                Phone.key(Phone.RIGHT);
            }
            Phone.key(Phone.FIRE);
            System.out.println("@face");
            // Keeps the joiner connected while the creator checks the FACE; @AfterAll ends it.
            Phone.sleep(60000);
        } catch (Throwable t) {
            // Any failure is printed with the mark, so the creator's next() receives it as the
            // mismatching line.
            System.out.println("@" + t);
        }
        System.exit(0);
    }
}
