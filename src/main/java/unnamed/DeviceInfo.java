package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main class of the embedded ad SDK and its banner view: holds the app and device data the
 * requests send, starts the ad worker, shows each new ad (text, image, text and image, or
 * animated GIF) with a transition, opens the ad's landing page on a tap or the hot key, and hands
 * phone numbers and links to the platform.
 */
public class DeviceInfo {

    /** The banner made by create(). */
    static DeviceInfo instance;
    /** True while the SDK has a request running. */
    static volatile boolean busy;
    /** Shortest wait between two ad requests, ms. */
    static long minDelay;
    /** When set, no ads are requested. */
    static boolean offline;
    /** Set once the app report (cacapp) was accepted. */
    static boolean online;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int screenWidth;
    static int screenHeight;
    static String appId;
    static String appKey;
    static String appVersion;
    private static String channelId;

    /** Banner shown; the SDK's animations run only then. */
    boolean active;
    Controller controller;
    /** Hot-key mode: 0 or more when the hot key opens the landing page. */
    int hotKeyMode = -1;
    int hotKey;
    /** Network permission: ads are requested only when 1 or 4. */
    int netState = 1;
    /** Set once the banner has a place, so the ad size is known. */
    boolean adReady;
    private int x;
    private int y;
    private int width;
    private final int height;
    private Image logo;
    /** The widget showing the current ad, placed in the banner. */
    private Widget view;
    private Image viewSnapshot;
    private TransitionEffect effect;
    private long effectTime;
    private BasePanel panel;
    /** The last press went to the banner or its page: its release is kept from the screen too. */
    private boolean pressTaken;

    private DeviceInfo() {
        height = font.getHeight() * 2 + 4;
    }

    /**
     * Builds the banner once and starts the ad worker; later calls return the same banner.
     */
    static DeviceInfo create(Controller listener) {
        if (instance == null) {
            screenWidth = Screen.width;
            screenHeight = Screen.height;
            appVersion = GameResources.midlet.getAppProperty("MIDlet-Version");
            instance = new DeviceInfo();
            instance.controller = listener;
            instance.active = true;
            AdStatus.getInstance().wake();
        }
        return instance;
    }

    /**
     * Has the ad worker ask for a new ad at once (and wakes it if paused).
     */
    static void refresh() {
        if (instance == null) {
            return;
        }
        AdStatus status = AdStatus.getInstance();
        // The wait counts as over, so the next step asks for a new ad.
        status.lastRequestTime = 0;
        status.wake();
        synchronized (status) {
            status.notifyAll();
        }
        Screen.getInstance().repaint();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setChannel(String channel) {
        channelId = channel;
    }

    /**
     * Quiets the ad worker while a round is played.
     */
    static void onGameStart() {
        AdStatus.getInstance().pause();
    }

    /**
     * Resumes the ad worker after a round and stamps the end time sent as let.
     */
    static void onGameEnd() {
        BitUtil.setEndTime(System.currentTimeMillis());
        AdStatus.getInstance().wake();
    }

    static boolean isOnline() {
        return online;
    }

    static String getAppId() {
        return appId;
    }

    static String getChannelId() {
        return channelId;
    }

    static String getDeviceModel() {
        return property("microedition.platform", null);
    }

    static String getDeviceId() {
        return property("com.nokia.IMEI", property("com.sonyericsson.imei", property("phone.imei", "")));
    }

    static String getSimId() {
        return property("com.nokia.mid.imsi", property("IMSI", null));
    }

    private static String property(String key, String fallback) {
        String value = System.getProperty(key);
        return value != null ? value : fallback;
    }

    /**
     * Class name of the screen on show.
     */
    static String getScreenName() {
        Screen screen = Screen.canvas;
        if (screen == null || screen.currentScreen == null) {
            return "";
        }
        return screen.currentScreen.getClass().getName();
    }

    static int getAdWidth() {
        return instance.width;
    }

    static int getAdHeight() {
        return instance.height;
    }

    static boolean isNetworkOn() {
        return instance != null && (instance.netState == 1 || instance.netState == 4);
    }

    /**
     * Hands the message to the platform's SMS editor; true if it was accepted.
     */
    static boolean sendSms(String address, String content) {
        return instance.openUrl("sms:" + address + "?body=" + BitUtil.urlEncode(content)) != 0;
    }

    /**
     * Hot key for keypad phones: pressing keyCode opens the landing page when mode is 0 or more.
     */
    void setHotKey(int keyCode, int mode) {
        hotKey = keyCode;
        hotKeyMode = mode;
    }

    DeviceInfo getBanner() {
        return this;
    }

    /**
     * Shortest interval between ads, in seconds.
     */
    void setDelay(int seconds) {
        minDelay = seconds * 1000L;
    }

    /**
     * Dials the number: 1 if the MIDlet must close first, 2 if the call runs alongside, 0 if it
     * failed.
     */
    int dial(String phone) {
        return openUrl("tel:" + phone);
    }

    /**
     * Opens the URL through the platform, with dial's result codes.
     */
    int openUrl(String url) {
        try {
            return GameResources.midlet.platformRequest(url) ? 1 : 2;
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    void show(Alert alert) {
        GameResources.midlet.setCurrent(alert, GameResources.midlet.display.getCurrent());
    }

    void showScreen(Displayable screen) {
        GameResources.midlet.setCurrent(screen);
    }

    /**
     * Back from an SDK input screen to the game canvas.
     */
    void goBack() {
        GameResources.midlet.setCurrent(Screen.getInstance());
    }

    void setEnabled(boolean enabled) {
        active = enabled;
        if (!enabled && isPanelOpen()) {
            panel.setVisible(false);
        }
    }

    /**
     * Places the banner; its height is the SDK's own.
     */
    void setBounds(int x, int y, int width) {
        Widget shown = view;
        if (shown != null) {
            shown.screenX += x - this.x;
            shown.screenY += y - this.y;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        adReady = true;
    }

    int getHeight() {
        return height;
    }

    /**
     * Shows a new ad (type 1 text, 2 image, 3 text and image, 4 GIF) over the frame image logo,
     * sliding or irising from the previous one.
     */
    void showAd(String text, Image image, Image logo, GifDecoder anim, int type) {
        this.logo = logo;
        Widget next = null;
        switch (type) {
            case 1:
                Item label = new Item(text, null, font, 0xFFFFFFFF, 1);
                label.padding = (height - font.getHeight()) >> 1;
                label.layout(width, -1, true);
                next = label;
                break;
            case 2:
            case 4:
                ProgressItem picture = new ProgressItem(image, anim, null);
                fit(picture, width, height);
                picture.screenX = (width - picture.width) >> 1;
                picture.screenY = (height - picture.height) >> 1;
                next = picture;
                break;
            case 3:
                DialogPanel dialog = new DialogPanel();
                dialog.content = new ProgressItem(image, null, dialog);
                fit(dialog.content, width / 3, height - 6);
                dialog.titleBar.setText(text);
                dialog.layout(width, -1, true);
                next = dialog;
                break;
        }
        if (next == null) {
            return;
        }
        // The snapshot is taken at the origin, before the view moves into the banner.
        Image snapshot = snapshot(next);
        next.screenX += x;
        next.screenY += y;
        if (viewSnapshot != null && snapshot != null) {
            TransitionEffect transition = GameUtil.randomInt(2) == 0 ? (TransitionEffect) ClipEffect.getInstance() : FlyInOutEffect.getInstance();
            transition.setImages(viewSnapshot, snapshot);
            effect = transition;
        }
        viewSnapshot = snapshot;
        Widget old = view;
        view = next;
        if (old != null) {
            UpdateThread.getInstance().remove(old);
            if (old instanceof DialogPanel) {
                UpdateThread.getInstance().remove(((DialogPanel) old).titleBar);
            }
        }
        if (type == 4) {
            // registers the animation with UpdateThread
            next.setVisible(true);
        }
        Screen.getInstance().repaint(x, y, width, height);
    }

    /**
     * Lays the picture out at its own size, shrunk to fit w x h keeping its proportions.
     */
    private static void fit(ProgressItem picture, int w, int h) {
        int pw = picture.width;
        int ph = picture.height;
        if (pw > w || ph > h) {
            if (pw * h > ph * w) {
                ph = Math.max(1, ph * w / pw);
                pw = w;
            } else {
                pw = Math.max(1, pw * h / ph);
                ph = h;
            }
        }
        picture.layout(pw, ph, true);
    }

    private Image snapshot(Widget shown) {
        if (width <= 0) {
            return null;
        }
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        paintBackground(g, 0, 0);
        shown.paintContent(g);
        return image;
    }

    private void paintBackground(Graphics g, int left, int top) {
        AdStyle.defaultStyle.adBackground.paint(left, top, width, height, g, true);
        if (logo != null) {
            g.drawImage(logo, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Puts the loaded map into the landing page's map slot and unlocks it.
     */
    void setMapImage(boolean show, Image map) {
        BoardPanel board = BoardPanel.instance;
        if (show && board != null) {
            board.setImage(map);
            // Laid out again: setImage counts the slot as if it had been empty.
            board.layout(board.panelWidth, board.panelHeight, true);
            board.setLocked(false);
            Screen.getInstance().repaint();
        }
    }

    /**
     * Which frame image (176, 240, 320, 480 px wide) suits the screen.
     */
    int frameSizeIndex() {
        if (screenWidth <= 176) {
            return 0;
        } else if (screenWidth <= 240) {
            return 1;
        } else if (screenWidth <= 320) {
            return 2;
        }
        return 3;
    }

    void paint(Graphics g) {
        if (!active) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        TransitionEffect transition = effect;
        if (transition != null) {
            // one step of the transition every 50 ms, however often the screen paints
            long now = System.currentTimeMillis();
            if (now - effectTime >= 50) {
                transition.advance(0);
                effectTime = now;
            }
            if (transition.draw(x, y, width, height, false, g)) {
                effect = null;
            } else {
                // asks for the next step, even on screens that repaint nothing themselves
                Screen.getInstance().repaint(x, y, width, height);
            }
        } else {
            paintBackground(g, x, y);
            if (view != null) {
                view.paintContent(g);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (isPanelOpen()) {
            g.setColor(0xFFFFFF);
            g.fillRect(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight);
            g.setColor(0x666666);
            g.drawRect(panel.panelX - 1, panel.panelY - 1, panel.panelWidth + 1, panel.panelHeight + 1);
            panel.paintContent(g);
        }
    }

    private boolean isPanelOpen() {
        return panel != null && panel.isVisible();
    }

    /**
     * A click on the ad on show: reports it (clkad) and acts by its opentype: 1 hands its url to
     * the platform, any other opens the landing page that the click answer brings. False if no ad
     * is shown.
     */
    private boolean click() {
        SpriteState ad = new SpriteState();
        AdStatus status = AdStatus.getInstance();
        synchronized (status) {
            status.currentAd.copyTo(ad);
        }
        if (view == null || ad.adId == null) {
            return false;
        }
        AdRegistry.getInstance().reportClick(ad.openType != 1);
        if (ad.openType == 1) {
            HttpThread.openUrl(ad.url);
        }
        return true;
    }

    /**
     * Lays the landing page into BoardPanel and opens it: the title and subtitle bars, the image
     * in the map slot, the text, the action groups (calls and SMS, maps, links, other links), each
     * action queued in the order of its item, and the search card as the footer, queued last.
     */
    void showLandingPage(ThemeData theme) {
        // The page leaves the soft-key bar free: a tap there (outside the page) closes it.
        BoardPanel board = BoardPanel.getInstance(screenWidth - 10, screenHeight - 10 - MenuBar.barHeight);
        board.setVisible(false);
        board.children = null;
        board.actionQueue.removeAllElements();
        board.titleItem = new Item(theme.title, null, font, 0xFF000000, 1);
        board.subtitleItem = new Item(theme.name, null, font, 0xFF333333, 1);
        board.imageItem = new ProgressItem(theme.image, null, board);
        board.imageItem.setVisible(theme.image != null);
        board.textItem = null;
        if (theme.text != null) {
            board.textHeader = new Item("\u5e7f\u544a\u8be6\u60c5", board, font, 0xFFFFFFFF, 0);
            board.textItem = new Item(theme.text, board, font, 0xFF000000, 0);
        }
        ItemAction[] items = theme.itemActions;
        board.contactHeader = header(board, "\u8054\u7cfb\u65b9\u5f0f", items.length);
        for (int key = 0; key < 2; key++) {
            Vector row = new Vector();
            for (int i = 0; i < items.length; i++) {
                if (items[i].type == key) {
                    row.addElement(action(board, key, items[i], (key == 0 ? "\u62e8\u6253 " : "\u77ed\u4fe1 ") + items[i].address));
                }
            }
            Item[] rowItems = new Item[row.size()];
            row.copyInto(rowItems);
            if (key == 0) {
                board.callItems = rowItems;
            } else {
                board.smsItems = rowItems;
            }
        }
        board.mapHeader = header(board, "\u5730\u56fe", theme.resultActions.length);
        board.mapItems = new Item[theme.resultActions.length];
        for (int i = 0; i < theme.resultActions.length; i++) {
            board.mapItems[i] = action(board, 2, theme.resultActions[i], theme.resultActions[i].name);
        }
        board.linkHeader = header(board, "\u76f8\u5173\u94fe\u63a5", theme.choiceActions.length);
        board.linkItems = new Item[theme.choiceActions.length];
        for (int i = 0; i < theme.choiceActions.length; i++) {
            board.linkItems[i] = action(board, 3, theme.choiceActions[i], theme.choiceActions[i].name);
        }
        board.moreHeader = header(board, "\u66f4\u591a", theme.choiceResultActions.length);
        board.moreItems = new Item[theme.choiceResultActions.length];
        for (int i = 0; i < theme.choiceResultActions.length; i++) {
            board.moreItems[i] = action(board, 4, theme.choiceResultActions[i], theme.choiceResultActions[i].name);
        }
        board.footerItem = null;
        if (theme.card != null) {
            board.footerItem = new Item(theme.card.name, null, font, 0xFF0000CC, 1);
            board.actionQueue.addElement(new QueueEntry(5, theme.card));
        }
        board.layout(board.panelWidth, board.panelHeight, true);
        board.setVisible(true);
        panel = board;
        Screen.getInstance().repaint();
    }

    /**
     * A group header on the page, or null for an empty group.
     */
    private static Item header(BoardPanel board, String text, int count) {
        return count > 0 ? new Item(text, board, font, 0xFFFFFFFF, 0) : null;
    }

    /**
     * A focusable item on the page whose action is queued under key (BoardPanel's action kinds).
     */
    private static Item action(BoardPanel board, int key, Object action, String label) {
        Item item = new Item(label, board, font, 0xFF0000CC, 0);
        item.enabled = true;
        board.actionQueue.addElement(new QueueEntry(key, action));
        return item;
    }

    boolean onKeyPressed(int keyCode) {
        if (isPanelOpen()) {
            panel.handleKeyPressed(keyCode);
            return pressTaken = true;
        }
        if (active && hotKeyMode >= 0 && keyCode == hotKey) {
            return pressTaken = click();
        }
        return pressTaken = false;
    }

    boolean onKeyReleased(int keyCode) {
        return pressTaken || isPanelOpen();
    }

    /**
     * A held key scrolls the open page.
     */
    boolean onKeyRepeated(int keyCode) {
        if (isPanelOpen()) {
            panel.moveCursor(Screen.getInstance().getGameAction(keyCode));
            return true;
        }
        return false;
    }

    boolean onPointerPressed(int px, int py) {
        if (isPanelOpen()) {
            if (Util.containsPoint(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight, px, py)) {
                panel.handlePointerPressed(px, py);
            } else {
                panel.setVisible(false);
            }
            return pressTaken = true;
        }
        if (active && Util.containsPoint(x, y, width, height, px, py)) {
            return pressTaken = click();
        }
        return pressTaken = false;
    }

    boolean onPointerReleased(int px, int py) {
        return pressTaken || isPanelOpen();
    }

    boolean onPointerDragged(int px, int py) {
        if (isPanelOpen()) {
            panel.handlePointerDragged(px, py);
            return true;
        }
        return false;
    }
}
