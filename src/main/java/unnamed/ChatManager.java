package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ChatManager extends PopupDialog
    implements ButtonListener
{

    /**
     * Singleton settings popup with four rows; each row keeps its base label and gets a state
     * suffix appended.
     */
    private ChatManager()
    {
        super(100, 100);
        backButton = new TextLabel("\u8FD4\u56DE", 2, true, false);
        labels = (new String[] {
            "\u80CC\u666F\u97F3\u4E50:", "\u80CC\u666F\u97F3\u6548:", "\u6258\u7BA1:", "\u8FD4\u56DE\u684C\u9762"
        });
        shake = 0;
        selected = 0;
        // Centers the block vertically. With screen height 320 and font height 16, itemsTop is 160
        // - 52 = 108, and rows then step by fontHeight + 5.
        itemsTop = (Screen.height >> 1) - (GameResources.fontHeight + 10 << 1);
        items = new Label[4];
        for(int i = 0; i < 4; i++)
        {
            items[i] = new Label(labels[i], GameResources.font, -1);
            items[i].x = (Screen.width >> 1) - GameResources.fontWidth * 3;
            items[i].y = itemsTop + (GameResources.fontHeight + 5) * i;
            items[i].selectable = true;
        }
        // Setting eventHandler next routes backButton and ConfirmDialog presses to onCommand.
        super.addCommand(backButton, false);
        eventHandler = this;
    }

    public static final ChatManager getInstance()
    {
        if(instance == null)
            instance = new ChatManager();
        return instance;
    }

    public final void update(FrameTime frameTime, long time)
    {
        super.update(frameTime, time);
        frameTime.include(0, 0, Screen.width, Screen.height);
        // shake runs 1, 2, -1, -2, 0 and repeats every five updates. The arrows apply it with
        // opposite signs, so they move in and out together.
        if(shake >= 0)
        {
            shake++;
            if(shake > 2)
                shake = -1;
        } else
        {
            shake--;
            if(shake < -2)
                shake = 0;
        }
    }

    public final void onShow()
    {
        super.onShow();
        // Registered here and unregistered in onHide; the two must stay paired.
        TickScheduler.register(this);
        // Passing the current mode only refreshes the label; playback changes only when the mode
        // differs.
        applyMusicMode(GameResources.musicMode);
        if(GameResources.effectsOn)
            items[1].setText((new StringBuffer()).append(labels[1]).append(" \u5F00").toString());
        else
            items[1].setText((new StringBuffer()).append(labels[1]).append(" \u5173").toString());
        if(GameResources.roomClient.autoPlay)
            items[2].setText((new StringBuffer()).append(labels[2]).append(" \u5F00").toString());
        else
            items[2].setText((new StringBuffer()).append(labels[2]).append(" \u5173").toString());
    }

    public final void onHide()
    {
        super.onHide();
        TickScheduler.unregister(this);
    }

    /**
     * Mode 0 turns sound off and modes 1 to 3 turn it on with distinct labels. Any other value
     * turns sound on but shows the mode-0 suffix. The mode is stored in GameResources.musicMode.
     */
    private final void applyMusicMode(int mode)
    {
        switch(mode)
        {
        default:
            GameResources.musicOn = true;
            items[0].setText((new StringBuffer()).append(labels[0]).append(" \u5173").toString());
            break;

        case 0:
            GameResources.musicOn = false;
            items[0].setText((new StringBuffer()).append(labels[0]).append(" \u5173").toString());
            break;

        case 1:
            GameResources.musicOn = true;
            items[0].setText((new StringBuffer()).append(labels[0]).append(" \u53E4\u5178").toString());
            break;

        case 2:
            GameResources.musicOn = true;
            items[0].setText((new StringBuffer()).append(labels[0]).append(" \u8F7B\u5FEB").toString());
            break;

        case 3:
            GameResources.musicOn = true;
            items[0].setText((new StringBuffer()).append(labels[0]).append(" \u66F2\u8C03").toString());
            break;
        }
        // Playback is restarted or stopped only on an actual change.
        if(GameResources.musicMode != mode)
        {
            GameResources.musicMode = mode;
            if(GameResources.musicOn)
            {
                GameResources.midiPlayer.playLoop(GameResources.musicMode);
                GameResources.midiPlayer.play();
            } else
            {
                GameResources.midiPlayer.halt();
            }
        }
    }

    private void handleSelect(boolean confirmed)
    {
        switch(selected)
        {
        default:
            break;

        case 0:
            // Cycles 0, 1, 2, 3 and back to 0.
            int next = GameResources.musicMode + 1;
            if(next > 3)
                next = 0;
            applyMusicMode(next);
            break;

        case 1:
            // The assignment inside the condition flips the flag first, and the label follows the
            // new value.
            if(GameResources.effectsOn = !GameResources.effectsOn)
                items[selected].setText((new StringBuffer()).append(labels[selected]).append(" \u5F00").toString());
            else
                items[selected].setText((new StringBuffer()).append(labels[selected]).append(" \u5173").toString());
            break;

        case 2:
            if(GameResources.roomClient.autoPlay)
            {
                // The flag is set before the call in both directions.
                GameResources.roomClient.autoPlay = false;
                GameResources.roomClient.stopManaged();
                items[selected].setText((new StringBuffer()).append(labels[selected]).append(" \u5173").toString());
            } else
            {
                GameResources.roomClient.autoPlay = true;
                GameResources.roomClient.startManaged();
                items[selected].setText((new StringBuffer()).append(labels[selected]).append(" \u5F00").toString());
            }
            break;

        case 3:
            // Exit asks for confirmation only from FIRE or a pointer; LEFT and RIGHT pass false and
            // do nothing on this row.
            if(confirmed)
                ConfirmDialog.getInstance(this).setMessage("\u5F3A\u5236\u9000\u51FA\u6E38\u620F?");
            break;
        }
    }

    public final void onKey(int keyCode, int action, boolean hasAction)
    {
        // Keys without a game action are ignored. UP and DOWN move the selection with
        // wrap-around, and LEFT, RIGHT and FIRE activate it.
        if(!hasAction)
            return;
        switch(action)
        {
        case Canvas.UP:
            if(--selected < 0)
                selected = 3;
            break;

        case Canvas.LEFT:
            handleSelect(false);
            break;

        case Canvas.RIGHT:
            handleSelect(false);
            break;

        case Canvas.DOWN:
            selected++;
            if(selected >= 4)
                selected = 0;
            break;

        case Canvas.FIRE:
            handleSelect(true);
            break;

        default:
            break;
        }
    }

    protected final void onPointerPress(int x, int y)
    {
        // A press on a row selects and activates it.
        for(int k = 0; k < 4; k++)
            if(items[k].contains(x, y))
            {
                selected = k;
                handleSelect(true);
                return;
            }

    }

    public final void paintContent(Graphics g)
    {
        // Draws one copy of the mask per pixel row, anchored top and horizontal center.
        for(int i = 0; i < Screen.height; i++)
            g.drawImage(GameResources.blackMaskImage, Screen.width >> 1, i, Graphics.HCENTER | Graphics.TOP);

        // This arrow ends 5 px left of the row. The second copy is rotated 180 and starts 5 px past
        // the row's right edge.
        g.drawImage(GameResources.currentArrowImage, (items[selected].x - 5) + shake, items[selected].y + (GameResources.fontHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
        g.drawRegion(GameResources.currentArrowImage, 0, 0, GameResources.currentArrowImage.getWidth(), GameResources.currentArrowImage.getHeight(), Sprite.TRANS_ROT180, (items[selected].x + items[selected].width + 5) - shake, items[selected].y + (GameResources.fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
        for(int j = 0; j < 4; j++)
            items[j].paint(g);

    }

    public final void onCommand(TextLabel button)
    {
        if(button == backButton)
        {
            super.dismiss();
            return;
        }
        ConfirmDialog.getInstance(this).dismiss();
        // Any other button is handled as the confirm dialog's, and that dialog is dismissed first;
        // only its ok button closes the screen.
        if(button == ConfirmDialog.okButton)
            GameResources.screen.forceExit();
    }

    private static ChatManager instance;
    private Label items[];
    private String labels[];
    private TextLabel backButton;
    private int itemsTop;
    private int selected;
    private int shake;
}
