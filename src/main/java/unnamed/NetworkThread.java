package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public abstract class NetworkThread extends Thread
{
    /**
     * The first name argument is not stored.
     */
    public NetworkThread(String name, String name2, BluetoothHost owner)
    {
        this.name = name2;
        this.owner = owner;
    }

    public abstract void execute();

    /**
     * This does nothing until the owner has a seat. After that, a visible RoomSearchScreen is
     * switched to room selection.
     */
    protected final void refreshScreen(String text)
    {
        if(owner == null || owner.seat == null)
            return;
        Widget4 widget4;
        if((widget4 = Screen.getInstance().currentScreen) != null && widget4 instanceof RoomSearchScreen)
            ((RoomSearchScreen)widget4).enterRoomSelection();
    }

    /**
     * response must not be null. "<Ok>" sends ENTER: with the seat info, and any other reply shows
     * an info alert for 3 s.
     */
    protected final void handleResponse(String response)
    {
        if(owner == null || owner.seat == null)
            return;
        PlayerSeat playerseat = owner.seat;
        if(response.equals("<Ok>"))
        {
            playerseat.sendMessage((new StringBuffer()).append("ENTER:").append(playerseat.toInfoString()).toString());
            return;
        } else
        {
            Alert alert1;
            (alert1 = new Alert("\u63D0\u793A", "\u8FDE\u63A5\u5931\u8D25", null, AlertType.INFO)).setTimeout(3000);
            GameResources.midlet.setCurrent(alert1);
            return;
        }
    }

    final String name;
    final BluetoothHost owner;
}
