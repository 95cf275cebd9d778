package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScreenFactory extends TextBox
    implements CommandListener
{

    /**
     * One text box reused for keyword search and for message input, limited to 100 characters of
     * any kind.
     */
    private ScreenFactory()
    {
        super("\u641C\u7D22\u5173\u952E\u5B57", null, 100, TextField.ANY);
        searchCommand = new Command("\u641C\u7D22", Command.OK, 1);
        sendCommand = new Command("\u53D1\u9001", Command.OK, 1);
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 2);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Reconfigures the shared instance on every call; with cardAction null, itemAction must be
     * non-null. addCommand has no effect for a command already present, so only one of search and
     * send is shown.
     */
    static final ScreenFactory create(CardAction cardAction, ItemAction itemAction, boolean silent)
    {
        if(instance == null)
            instance = new ScreenFactory();
        instance.cardAction = cardAction;
        instance.itemAction = itemAction;
        instance.silent = silent;
        if(cardAction != null)
        {
            instance.setTitle("\u8BF7\u8F93\u5165\u5173\u952E\u5B57");
            instance.addCommand(instance.searchCommand);
            instance.removeCommand(instance.sendCommand);
            if(cardAction.keyword != null)
                instance.setString(cardAction.keyword);
            else
                instance.setString(null);
        } else
        {
            instance.setTitle("\u8BF7\u8F93\u5165\u77ED\u4FE1\u5185\u5BB9");
            instance.removeCommand(instance.searchCommand);
            instance.addCommand(instance.sendCommand);
            if(itemAction.content != null)
                instance.setString(itemAction.content);
            else
                instance.setString(null);
        }
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == searchCommand)
        {
            String keyword;
            // Empty input shows a 1500 ms error alert and leaves the box open.
            if((keyword = getString()) == null || keyword.length() == 0)
            {
                Alert alert;
                (alert = new Alert("\u63D0\u793A", "\u5173\u952E\u5B57\u4E0D\u80FD\u4E3A\u7A7A", null, AlertType.ERROR)).setTimeout(1500);
                DeviceInfo.instance.show(alert);
                return;
            }
            // The normalized keyword is appended to the card's searchUrl as one string.
            keyword = (new StringBuffer()).append(cardAction.searchUrl).append(BitUtil.urlEncode(keyword)).toString();
            int result = DeviceInfo.instance.openUrl(keyword);
            // Results 1 and 2 are reported with the card id unless silent; other results change
            // nothing.
            if(!silent && (result == 1 || result == 2))
                AdRegistry.getInstance().report(5, cardAction.id);
            // The footer's entry is marked, so the search is reported only once.
            if(result == 1 || result == 2)
                silent = ((QueueEntry)BoardPanel.instance.actionQueue.lastElement()).marked = true;
            if(result == 1)
                DeviceInfo.instance.controller.afterPlatformRequest(true);
            else
            if(result == 2)
                DeviceInfo.instance.controller.afterPlatformRequest(false);
        } else
        if(command == sendCommand)
        {
            String content;
            if((content = getString()) == null || content.length() == 0)
            {
                Alert alert;
                (alert = new Alert("\u63D0\u793A", "\u77ED\u4FE1\u5185\u5BB9\u4E0D\u80FD\u4E3A\u7A7A", null, AlertType.ERROR)).setTimeout(1500);
                DeviceInfo.instance.show(alert);
                return;
            }
            String address = itemAction.address;
            boolean sent = DeviceInfo.sendSms(address, content);
            // The address is reported only when sendSms returns true and silent is false.
            if(!silent && sent)
                AdRegistry.getInstance().report(1, address);
            // The focused entry is marked, so the message is reported only once.
            if(sent)
                silent = ((QueueEntry)BoardPanel.instance.actionQueue.elementAt(BoardPanel.instance.queueIndex)).marked = true;
        } else
        if(command == backCommand)
            DeviceInfo.instance.goBack();
    }

    private static ScreenFactory instance;
    private Command searchCommand;
    private Command sendCommand;
    private Command backCommand;
    private CardAction cardAction;
    private ItemAction itemAction;
    private boolean silent;
}
