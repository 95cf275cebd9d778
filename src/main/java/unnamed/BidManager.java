package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton bidding popup shown on the local seat's bidding turn: 1分, 2分, 3分 and 不叫. Only
 * bids above the current highest bid can be chosen; the choice goes to roomClient.onBidResult.
 */
public final class BidManager extends PopupDialog implements ButtonListener {

    /** Value of "不叫". */
    public static final int passBid = 4;
    /** Top bid; it ends the bidding at once. */
    public static final int maxBid = 3;

    private static final String[] labels = { "1分", "2分", "3分", "不叫" };
    private static final int[] values = { 1, 2, maxBid, passBid };
    private static BidManager instance;

    private TextLabel okButton = new TextLabel("确定", 1, true, false);
    private int cellWidth;
    private int currentBid;
    private int selected;

    private BidManager() {
        super((GameResources.fontWidth * 2 + 12) * 4, GameResources.fontHeight + 16);
        cellWidth = GameResources.fontWidth * 2 + 12;
        super.addCommand(okButton, true);
        eventHandler = this;
    }

    public static final BidManager getInstance() {
        if (instance == null) {
            instance = new BidManager();
        }
        return instance;
    }

    /**
     * Stores the highest bid so far and moves the choice to the lowest bid still allowed.
     */
    public final void setCurrentBid(int highest) {
        currentBid = highest;
        selected = 0;
        while (!isAllowed(selected)) {
            selected++;
        }
        refresh();
    }

    /**
     * Clears the bid state once bidding is over and closes the popup if it shows.
     */
    public final void reset() {
        currentBid = 0;
        selected = 0;
        dismiss();
    }

    private boolean isAllowed(int index) {
        return values[index] == passBid || values[index] > currentBid;
    }

    private void choose(int index) {
        if (!isAllowed(index)) {
            return;
        }
        dismiss();
        GameResources.roomClient.onBidResult(values[index]);
    }

    private void move(int step) {
        int next = selected;
        do {
            next = (next + step + labels.length) % labels.length;
        } while (!isAllowed(next));
        selected = next;
        refresh();
    }

    public final void onKey(int keyCode, int action, boolean hasAction) {
        if (!hasAction) {
            return;
        }
        switch (action) {
        case Canvas.UP:
        case Canvas.LEFT:
            move(-1);
            break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
            move(1);
            break;
        case Canvas.FIRE:
            choose(selected);
            break;
        default:
            break;
        }
    }

    protected final void onPointerPress(int px, int py) {
        if (py < y || py >= y + height || px < x || px >= x + width) {
            return;
        }
        int index = (px - x) / cellWidth;
        if (index < labels.length && isAllowed(index)) {
            selected = index;
            choose(index);
        }
    }

    public final void onCommand(TextLabel button) {
        if (button == okButton) {
            choose(selected);
        }
    }

    public final void paintContent(Graphics g) {
        GameResources.fillHighlightRect(x, y, width, height, g);
        g.setFont(GameResources.font);
        for (int i = 0; i < labels.length; i++) {
            int cx = x + cellWidth * i;
            if (i == selected) {
                g.setColor(0xFFFFFF);
                g.drawRect(cx + 2, y + 4, cellWidth - 5, height - 9);
            }
            g.setColor(isAllowed(i) ? 0x000000 : 0x808080);
            g.drawString(labels[i], cx + (cellWidth >> 1), y + 8, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
