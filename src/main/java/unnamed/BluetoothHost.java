package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;

/**
 * The Bluetooth links of one phone in a room. The phones form a chain: a joiner links upstream
 * through a BluetoothSearch and serves the next phone through a BluetoothServer, and every frame
 * read on one link is passed on to the other.
 */
public final class BluetoothHost
{
    static LocalDevice localDevice;
    static final UUID serviceUuid = new UUID("4C414E444C4F5245424C55455430300A", false);
    static final UUID[] serviceUuids = { serviceUuid };

    PlayerSeat seat;
    String roomName;
    boolean isCreator;
    boolean roomFull;
    boolean closedByPeer;
    Thread searchThread;
    Thread serverThread;
    Object connection;
    private BluetoothSearch search;
    private BluetoothServer server;

    /**
     * creator is true for the phone that created the room: it only serves. A joiner searches
     * first and serves the next phone once its own link is open.
     */
    public BluetoothHost(String playerName, String serviceName, boolean creator)
    {
        roomName = playerName;
        isCreator = creator;
        if(localDevice == null)
            try
            {
                localDevice = LocalDevice.getLocalDevice();
                localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            }
            catch(BluetoothStateException e)
            {
                e.printStackTrace();
            }
        server = new BluetoothServer(playerName, serviceName, this);
        serverThread = server;
        if(!creator)
        {
            search = new BluetoothSearch(playerName, serviceName, this);
            searchThread = search;
            // In the 2-player mode the room is full with this phone, so no relay slot is served.
            roomFull = GameResources.gameMode == 2;
        }
    }

    public void setListener(PlayerSeat listener)
    {
        seat = listener;
    }

    public void start()
    {
        (new Thread(new StartupWatcher(this, this))).start();
    }

    /**
     * Joins the room at index in the room list. The link is opened off the UI thread.
     */
    public void connectTo(int index)
    {
        if(search == null || search.busy)
            return;
        search.busy = true;
        search.selectedIndex = index;
        (new Thread(new DelayedInvokeTask(this))).start();
    }

    public void connectSelected()
    {
        search.connectSelected();
        synchronized(this)
        {
            connection = search.connectionReader;
            if(connection != null)
                notifyAll();
        }
    }

    /**
     * Frame 1: the room name from upstream, which the relay slot then advertises.
     */
    public void handleRoomName(String s)
    {
        roomName = s;
    }

    /**
     * A frame from upstream goes on downstream.
     */
    public void handleClientMessage(int type, String s)
    {
        server.send(type, s);
    }

    /**
     * A frame from downstream goes on upstream.
     */
    public void handleHostMessage(int type, String s)
    {
        if(search != null)
            search.sendMessage(type, s);
    }

    public void send(String message)
    {
        server.send(2, message);
        if(search != null)
            search.sendMessage(2, message);
    }

    /**
     * Ends the search; the search thread then shows the rooms found so far.
     */
    public void stop()
    {
        search.cancelled = true;
        if(localDevice != null)
            localDevice.getDiscoveryAgent().cancelInquiry(search);
    }

    /**
     * Drops both links without telling the peers.
     */
    public void close()
    {
        seat = null;
        if(search != null)
        {
            stop();
            search.shutdown();
        }
        server.shutdown();
        synchronized(this)
        {
            notifyAll();
        }
    }

    /**
     * Leaves the chain: a joiner hands its downstream phone its own upstream URL and has the
     * upstream server accept again; the creator, or a joiner whose upstream has closed, tells its
     * downstream phone it is closing.
     */
    public void disconnect()
    {
        if(isCreator || closedByPeer)
        {
            server.send(4, "");
        } else
        {
            server.send(5, search.connectionUrl);
            search.sendMessage(3, "");
        }
        close();
    }
}
