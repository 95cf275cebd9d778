/*
 * Base for connection threads that keep the service name and the owning host; subclasses supply
 * shutdown. handleResponse answers a connection reply: on success it sends ENTER with the seat's
 * info string, otherwise it shows a three-second info alert. refreshScreen switches a room search
 * screen to room selection. Both return at once when there is no owner or no owner seat.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public abstract class NetworkThread extends Thread
{
    /**
     * The player name is not stored.
     */
    public NetworkThread(String playerName, String serviceName, BluetoothHost owner)
    {
        this.serviceName = serviceName;
        this.owner = owner;
    }

    public abstract void shutdown();

    protected final void refreshScreen(String text)
    {
        if(owner == null || owner.seat == null)
            return;
        Panel current;
        if((current = Screen.getInstance().currentScreen) != null && current instanceof RoomSearchScreen)
            ((RoomSearchScreen)current).enterRoomSelection();
    }

    protected final void handleResponse(String response)
    {
        if(owner == null || owner.seat == null)
            return;
        PlayerSeat seat = owner.seat;
        // Only an exact <Ok> counts as success; any other reply, an empty one included, shows the
        // alert.
        if(response.equals("<Ok>"))
        {
            seat.sendMessage((new StringBuffer()).append("ENTER:").append(seat.toInfoString()).toString());
            return;
        } else
        {
            Alert alert = new Alert("\u63D0\u793A", "\u8FDE\u63A5\u5931\u8D25", null, AlertType.INFO);
            alert.setTimeout(3000);
            GameResources.midlet.setCurrent(alert);
            return;
        }
    }

    final String serviceName;
    final BluetoothHost owner;
}
