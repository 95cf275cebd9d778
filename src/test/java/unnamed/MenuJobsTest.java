/*
 * Drives one MIDlet through ten ordered tests that share its state: each test begins on the screen
 * and menu selection the previous one left, so tests 2 to 8 only pass after test 1 in this order.
 * Keys go either through Phone.key or, in button, through the emulator's input method, and private
 * fields such as selectedIndex or loopPlayer are read by name with Phone.field. Test 9 runs main
 * twice in child JVMs sharing one home with file-backed RMS, so the second run finds the role the
 * first saved. Test 10 builds a MenuBar and a CommandMenu on their own.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The jobs of the splash, role box and main menu (issue 4), run in order on one MIDlet: music choice,
 * first role, menu moves, replacing the role, settings, stats, help; exit and restart in child JVMs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuJobsTest {

    @Test
    @Order(1)
    void musicOnStartsModeTwoAndOpensTheRoleBox() {
        Phone.start();
        // Recorded right after start, before the first menu can check for updates.
        noUpdateCheckDue();
        Phone.waitFor("the splash soft keys", () -> "音乐开".equals(Phone.softKey(true)));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the role box", () -> Phone.display().getCurrent() instanceof CreateRoleBox);
        assertTrue(GameResources.effectsOn);
        assertEquals(2, GameResources.musicMode);
        // Music on sets effectsOn and musicMode 2 and starts the looping player.
        assertEquals(Player.STARTED, loopPlayer().getState());
    }

    @Test
    @Order(2)
    void firstRoleRefusesBadNamesAndBackThenSaves() {
        // 返回 while no role is saved is refused with this alert.
        assertEquals("请先创建角色", command("返回", null));
        assertEquals("角色不能为空", command("确定", ""));
        // abcde has 5 characters, one over the limit of 4 given in the message.
        assertEquals("名字太长,必须小于等于4个字符", command("确定", "abcde"));
        assertEquals("不能包含?或者:字符", command("确定", "a:b"));
        assertEquals("不能包含?或者:字符", command("确定", "a?b"));
        // None of the refused names was saved.
        assertNull(CardHistory.loadPlayer());
        assertEquals("创建角色 张三 成功", command("确定", "张三"));
        assertTrue(Phone.panel() instanceof MainMenuScreen);
        // The menu opens with index 3 selected, the entry that replaces the role, as test 4 shows.
        assertEquals(3, selected());
        // The saved record is the name and nine counters, colon-separated, all 0 for a new role.
        assertEquals("张三:0:0:0:0:0:0:0:0:0", CardHistory.loadPlayer().toString());
        // Waits for the success alert to go so the next test starts on the canvas.
        Phone.waitFor("the menu after the alert", () -> Phone.display().getCurrent() instanceof Screen);
    }

    @Test
    @Order(3)
    void menuMovesWrapsJumpsAndOpensByTap() {
        assertEquals("帮助", Phone.softKey(true));
        assertEquals("退出", Phone.softKey(false));
        // From 3, DOWN goes to 4, a second DOWN wraps to 0 and UP wraps back to 4.
        Phone.key(Phone.DOWN);
        assertEquals(4, selected());
        Phone.key(Phone.DOWN);
        assertEquals(0, selected());
        Phone.key(Phone.UP);
        assertEquals(4, selected());
        // The LEFT button here goes to 0 and RIGHT to 4.
        button(ButtonName.LEFT);
        assertEquals(0, selected());
        button(ButtonName.RIGHT);
        assertEquals(4, selected());
        Label stats = ((Label[]) Phone.field(Phone.panel(), "menuItems"))[2];
        // Taps 2 pixels inside the third entry; the tap alone opens it.
        Phone.tap(stats.x + 2, stats.y + 2);
        assertTrue(Phone.panel() instanceof StatsScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
    }

    @Test
    @Order(4)
    void replacingTheRoleAsksThenZeroesTheCounters() {
        // Seven single wins are saved so the cancelled replace below can be seen to keep them.
        GameResources.role.singleWins = 7;
        CardHistory.savePlayer(GameResources.role);
        // LEFT goes to 0, UP wraps to 4, UP again to 3.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(3, selected());
        Phone.key(Phone.FIRE);
        assertEquals("原角色信息将丢失，是否继续？", dialogText());
        // The right soft key cancels; the saved counter is still 7.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
        assertEquals("张三:7:0:0:0:0:0:0:0:0", CardHistory.loadPlayer().toString());
        // FIRE asks again and the left soft key accepts, opening the role box.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the role box", () -> Phone.display().getCurrent() instanceof CreateRoleBox);
        assertEquals("创建角色 李四 成功", command("确定", "李四"));
        assertEquals("李四:0:0:0:0:0:0:0:0:0", CardHistory.loadPlayer().toString());
        Phone.waitFor("the menu after the alert", () -> Phone.display().getCurrent() instanceof Screen);
    }

    @Test
    @Order(5)
    void settingsCycleMusicAndToggleEffects() {
        // LEFT to 0, DOWN to 1, FIRE opens the audio settings.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.panel() instanceof AudioSettingsScreen);
        assertEquals("背景音乐: 轻快", row(0));
        // FIRE steps the music row: 轻快 to 曲调 (musicMode 3), then to 关, which stops the loop; RIGHT
        // from 关 gives 古典 and starts it again.
        Phone.key(Phone.FIRE);
        assertEquals("背景音乐: 曲调", row(0));
        assertEquals(3, GameResources.musicMode);
        assertEquals(Player.STARTED, loopPlayer().getState());
        Phone.key(Phone.FIRE);
        assertEquals("背景音乐: 关", row(0));
        assertTrue(loopPlayer().getState() != Player.STARTED);
        Phone.key(Phone.RIGHT);
        assertEquals("背景音乐: 古典", row(0));
        assertEquals(Player.STARTED, loopPlayer().getState());
        Phone.key(Phone.DOWN);
        // The effects row toggles on each FIRE, clearing effectsOn at 关.
        Phone.key(Phone.FIRE);
        assertEquals("背景音效: 关", row(1));
        assertFalse(GameResources.effectsOn);
        Phone.key(Phone.FIRE);
        assertEquals("背景音效: 开", row(1));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
        // Back returns to the settings entry, index 1.
        assertEquals(1, selected());
    }

    @Test
    @Order(6)
    void statsSwitchModesAndReturn() {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.panel() instanceof StatsScreen);
        // Modes wrap: RIGHT takes 1 to 2, LEFT takes 2 to 1 and then 1 to 3.
        assertEquals(1, Phone.field(Phone.panel(), "mode"));
        Phone.key(Phone.RIGHT);
        assertEquals(2, Phone.field(Phone.panel(), "mode"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(3, Phone.field(Phone.panel(), "mode"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
        assertEquals(2, selected());
    }

    @Test
    @Order(7)
    void helpPagesAndScroll() {
        // The left soft key, 帮助, opens help; back lands on index 0, not on the 2 selected before.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.panel() instanceof HelpScreen);
        assertEquals(0, Phone.field(Phone.panel(), "pageIndex"));
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.field(Phone.panel(), "pageIndex"));
        Phone.key(Phone.DOWN);
        // One DOWN lowers scrollY below 20 and one UP restores it to 20.
        assertTrue((Integer) Phone.field(Phone.panel(), "scrollY") < 20);
        Phone.key(Phone.UP);
        assertEquals(20, Phone.field(Phone.panel(), "scrollY"));
        // Two RIGHT presses from page 1 leave pageIndex at 2.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(2, Phone.field(Phone.panel(), "pageIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
        assertEquals(0, selected());
    }

    @Test
    @Order(8)
    void exitAsksAndCancelStays() {
        // 退出 asks for confirmation; the right soft key in that dialog cancels.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("确定退出？", dialogText());
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.panel() instanceof MainMenuScreen);
    }

    @Test
    @Order(9)
    void exitEndsTheJvmAndTheRoleOpensTheMenuAtTheNextStart() throws Exception {
        // One temp home for both children: the first finds no role and saves 王五 through the box;
        // the second opens the menu on that saved role, so its name argument is never typed. Both
        // report effects off after 音乐关 and no loop player.
        File home = Files.createTempDirectory("phone").toFile();
        assertEquals("JOB box 王五 music false null", child(home, "王五"));
        assertEquals("JOB menu 王五 music false null", child(home, "赵六"));
    }

    /** Issue 16: soft-key menus hold each command once, keep the other key, and keep their selection and size. */
    @Test
    @Order(10)
    void softKeyMenusKeepTheirCommandsSelectionAndSize() {
        MenuBar bar = new MenuBar();
        TextLabel a = new TextLabel("甲", -1, true, false), b = new TextLabel("乙", -1, true, false);
        TextLabel right = new TextLabel("返回", -1, true, false), other = new TextLabel("丙", -1, true, false);
        // Adding a twice leaves two left items, a and b; after b is removed, a is the left command
        // again and right is untouched.
        bar.addCommand(right, false);
        bar.addCommand(a, true);
        bar.addCommand(b, true);
        bar.addCommand(a, true);
        assertEquals(2, ((CommandMenu) Phone.field(bar, "leftMenu")).items.size);
        bar.removeCommand(b, true);
        assertSame(a, Phone.field(bar, "leftCommand"));
        assertSame(right, Phone.field(bar, "rightCommand"));
        // Re-adding right beside other also keeps the right menu at two items.
        bar.addCommand(other, false);
        bar.addCommand(right, false);
        assertEquals(2, ((CommandMenu) Phone.field(bar, "rightMenu")).items.size);

        CommandMenu list = new CommandMenu();
        list.clear();
        TextLabel[] items = new TextLabel[40];
        for (int i = 0; i < items.length; i++) {
            list.addItem(items[i] = new TextLabel("项" + i, -1, true, false));
        }
        list.handleKey(1, true);
        list.handleKey(1, true);
        list.removeItem(items[0]);
        list.handleKey(6, true);
        assertSame(items[1], list.selectedItem, "DOWN from the third item lands on the second");
        // With 40 items the list is held to the screen height less the menu bar.
        assertEquals(Screen.height - MenuBar.barHeight, list.height, "still taller than the usable area");
        int bottom = Screen.height - MenuBar.barHeight;
        // Presses 5 pixels above the usable bottom and drags 40 pixels down before the next key.
        list.onPress(5, bottom - 5);
        list.pointerDragged(5, bottom + 35);
        list.handleKey(6, true);
        assertSame(items[39], list.selectedItem);
        assertEquals(0, items[39].offsetY + items[39].y, "the top item is scrolled into view");
    }

    /** Runs main in a child JVM with its RMS in files under home; returns its JOB line once it has ended by itself. */
    private static String child(File home, String name) throws Exception {
        // The child gets home as user.home, this JVM's proxy port and ad gateway, Surefire's test
        // classpath when run there, and the role name as its one argument.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"),
                "-Dad.gateway=" + System.getProperty("ad.gateway"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                MenuJobsTest.class.getName(), name);
        Process process = builder.redirectErrorStream(true).start();
        String job = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        // Reads until the child's output ends and keeps the last JOB line, so a later "JOB still
        // running" replaces the report.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("JOB ")) {
                job = line;
            }
        }
        // Exit value 0 has to come from the app's own exit, since main itself ends with 3.
        assertTrue(process.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        return job;
    }

    /** The child phone: 音乐关, the role box when no role is saved (creating one), then 退出 and 确定, which end the JVM. */
    public static void main(String[] args) {
        try {
            // File-backed RMS keeps the role in home between the two child runs.
            Phone.start("--rms", "file");
            noUpdateCheckDue();
            Phone.waitFor("the splash soft keys", () -> "音乐关".equals(Phone.softKey(false)));
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitFor("the role box or the menu", () -> Phone.display().getCurrent() instanceof CreateRoleBox
                    || Phone.panel() instanceof MainMenuScreen);
            // The box shows only when no role is saved; otherwise the menu follows the splash.
            boolean box = Phone.display().getCurrent() instanceof CreateRoleBox;
            if (box) {
                command("确定", args[0]);
            }
            System.out.println("JOB " + (box ? "box " : "menu ") + GameResources.role.name + " music "
                    + GameResources.effectsOn + " " + loopPlayer());
            // 退出, then the left soft key confirms; test 8 shows the right one cancels.
            Phone.key(Phone.RIGHT_SOFT);
            Phone.key(Phone.LEFT_SOFT);
            // Reached only if the exit has not ended the JVM within 5 s.
            Phone.sleep(5000);
            System.out.println("JOB still running");
        } catch (Throwable e) {
            System.out.println("JOB failed " + e);
        }
        System.exit(3);
    }

    /** Records an update check made today, so the first menu neither checks nor reminds. */
    static void noUpdateCheckDue() {
        // A count of 1 and today's date.
        CardHistory.saveCheckCount(1L);
        CardHistory.saveCheckDate(new TimeClock());
    }

    private static Player loopPlayer() {
        return (Player) Phone.field(GameResources.midiPlayer, "loopPlayer");
    }

    private static int selected() {
        return (Integer) Phone.field(Phone.panel(), "selectedIndex");
    }

    private static String row(int i) {
        return ((Label[]) Phone.field(Phone.panel(), "items"))[i].text;
    }

    private static String dialogText() {
        assertTrue(Phone.panel() instanceof ConfirmDialog);
        return ((ConfirmDialog) Phone.panel()).messageLabel.text;
    }

    /** Types text into the role box, presses the soft button of 确定 (right) or 返回 (left), returns the alert text. */
    private static String command(String label, String text) {
        CreateRoleBox box = (CreateRoleBox) Phone.display().getCurrent();
        // Null text leaves the box as it is, as for 返回.
        if (text != null) {
            box.setString(text);
        }
        // 确定 is the second soft button, 返回 the first.
        button("确定".equals(label) ? ButtonName.SOFT2 : ButtonName.SOFT1);
        Phone.waitFor("an alert", () -> Phone.display().getCurrent() instanceof Alert);
        String shown = ((Alert) Phone.display().getCurrent()).getString();
        // Up to 4 s for the alert to time out before the next step.
        Phone.waitFor("the alert to time out", () -> !(Phone.display().getCurrent() instanceof Alert), 4000);
        return shown;
    }

    /** Presses a phone button through the emulator's input method, as a key of the window does (a soft button runs the command on its side). */
    private static void button(ButtonName name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(name);
        // Held 80 ms, then 200 ms after release for the app to react.
        input.buttonPressed(button, '\0');
        Phone.sleep(80);
        input.buttonReleased(button, '\0');
        Phone.sleep(200);
    }
}
