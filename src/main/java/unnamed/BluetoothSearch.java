/*
 * Finds nearby Bluetooth devices, asks each for service records whose attribute 256 equals
 * serviceName, and lists the matches as rooms on a RoomSearchScreen; connectSelected then connects
 * to the one the user picked. run performs the inquiry and then one service search per device in
 * turn, each time blocking in wait until the matching DiscoveryListener callback or shutdown calls
 * notifyAll. Records are added to services at the same moment their rooms are added to the screen,
 * so selectedIndex finds the record behind a listed room. sendMessage goes through the
 * ConnectionReader that connectSelected starts.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothSearch extends NetworkThread
  implements DiscoveryListener
{
  private Vector devices = new Vector();
  private Vector services;
  /**
   * Set by shutdown; volatile so the searching thread sees it between device searches, and late
   * callbacks add nothing once it is set.
   */
  volatile boolean cancelled;
  boolean busy;
  private ServiceRecord selectedService;
  int selectedIndex;
  String connectionUrl;
  ConnectionReader connectionReader;

  public BluetoothSearch(String playerName, String serviceName, BluetoothHost owner)
  {
    super(playerName, serviceName, owner);
    this.services = new Vector();
  }

  public final void run()
  {
    // Resets all state so the object can search again; selectedIndex -1 means nothing is chosen,
    // which makes connectSelected do nothing.
    this.cancelled = false;
    this.busy = false;
    this.selectedIndex = -1;
    this.devices.removeAllElements();
    this.services.removeAllElements();
    // The search starts under the lock, so its end cannot be signalled before the wait; if it
    // fails to start, nothing is awaited.
    synchronized (this) {
      try {
        BluetoothHost.localDevice.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
        wait();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // shutdown sets devices to null and wakes the wait, so a cancelled inquiry ends here.
    if (this.devices == null) {
      refreshScreen("<End>");
      return;
    }
    RemoteDevice device = null;
    int size = this.devices.size();
    for (int i = 0; (i < size) && (!this.cancelled); i++) {
      device = (RemoteDevice)this.devices.elementAt(i);
      synchronized (this) {
        try {
          // Requests attributes 256 and 258 for the UUIDs in BluetoothHost.serviceUuids; the wait
          // returns at serviceSearchCompleted or shutdown, so devices are searched one at a time.
          BluetoothHost.localDevice.getDiscoveryAgent().searchServices(new int[] { 256, 258 }, BluetoothHost.serviceUuids, device, this);
          wait();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    refreshScreen("<End>");
  }

  protected final void connectSelected()
  {
    StreamConnection connection = null;
    if (this.selectedIndex >= 0) {
      this.selectedService = ((ServiceRecord)this.services.elementAt(this.selectedIndex));
      try
      {
        // Opens the record's URL without authentication or encryption, starts a reader thread on
        // the stream and gives it 500 ms before reporting <Ok>; a failure to open reports <Fail>,
        // and busy is cleared either way.
        this.connectionUrl = this.selectedService.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        connection = (StreamConnection)Connector.open(this.connectionUrl);
        this.connectionReader = new ConnectionReader(this, connection);
        new Thread(this.connectionReader).start();
        try
        {
          Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        handleResponse("<Ok>");
      }
      catch (Exception e) {
        handleResponse("<Fail>");
        e.printStackTrace();
      }
      this.busy = false;
    }
  }

  public final void sendMessage(int tag, String str) {
    // Messages sent before a connection exists, or after shutdown, are dropped.
    if (this.connectionReader == null)
      return;
    try
    {
      this.connectionReader.send(tag, str);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass devClass)
  {
    if (!this.cancelled)
      this.devices.addElement(btDevice);
  }

  public final void servicesDiscovered(int transID, ServiceRecord[] servRecord)
  {
    if (this.cancelled)
      return;
    {
      for (int i = 0; i < servRecord.length; i++)
      {
        DataElement de = servRecord[i].getAttributeValue(256);
        if (de != null)
        {
          if (de.getDataType() != DataElement.STRING) {
            continue;
          }
          String value = (String)de.getValue();
          // Records whose attribute 256 is missing, not a string or different from serviceName are
          // passed over.
          if (!this.serviceName.equals(value)) {
            continue;
          }
          de = servRecord[i].getAttributeValue(258);
          // A matching record without a string attribute 258 ends handling of this whole batch.
          if ((de == null) || 
            (de.getDataType() != DataElement.STRING)) {
            return;
          }

          value = (String)de.getValue();
          if ((value == null) || (value.length() <= 0)) {
            value = "UnKnow";
          }

          // list the found room on the current screen unless this device hosts one
          if ((this.owner != null) && (this.owner.seat != null)) {
            PlayerSeat seat = this.owner.seat;
            Panel current;
            if ((!seat.isCreator) && ((current = Screen.getInstance().currentScreen) != null) && ((current instanceof RoomSearchScreen))) {
              this.services.addElement(servRecord[i]);
              ((RoomSearchScreen)current).addRoom(value);
            }
          }
          // Only the first matching record in a batch is listed.
          return;
        }
      }
    }
  }

  /**
   * Both completion callbacks only wake run; respCode and discType are not examined.
   */
  public final void serviceSearchCompleted(int transID, int respCode)
  {
    synchronized (this) {
      notifyAll();
    }
  }

  public final void inquiryCompleted(int discType)
  {
    synchronized (this) {
      notifyAll();
    }
  }

  /**
   * Meant for another thread: afterwards run sees null devices or cancelled and finishes.
   */
  public final void shutdown()
  {
    this.cancelled = true;
    if (this.connectionReader != null)
    {
      this.connectionReader.close();
      this.connectionReader = null;
    }
    if (this.devices != null) {
      this.devices.removeAllElements();
      this.devices = null;
    }
    if (this.services != null) {
      this.services.removeAllElements();
      this.services = null;
    }
    synchronized (this) {
      notifyAll();
    }
  }
}
