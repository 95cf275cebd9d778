/*
 * Carries one side of a stream link. The constructor opens data streams on the connection, run
 * reads frames of an int action and a UTF string and dispatches them through the owning
 * NetworkThread, and send writes frames in the same form. Actions 1 and 2 pass text to the owner's
 * handlers and seat, 3 restarts a server, 4 marks a peer close and shuts the link, and 5 makes a
 * searching client reconnect on a nearby port. close clears running so run returns without
 * reporting a disconnect.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Reads int-action plus UTF-string messages until stopped or the stream fails. A failed stream
 * shows the disconnect alert and shuts the owner down.
 */
public final class ConnectionReader
  implements Runnable
{
  private NetworkThread owner;
  private boolean running;
  private StreamConnection connection;
  private DataInputStream input;
  private DataOutputStream output;

  public ConnectionReader(NetworkThread owner, StreamConnection connection)
  {
    this.connection = connection;
    this.owner = owner;
    this.running = true;
    try
    {
      this.input = new DataInputStream(connection.openInputStream());
      this.output = new DataOutputStream(connection.openOutputStream());
    }
    catch (IOException e)
    {
      close();
      // Any stream already opened is closed, and the IOException leaves the constructor unchecked,
      // so no reader object is returned.
      throw rethrow(e);
    }
  }

  public final void run()
  {
    // Kept in a local because close() sets owner to null, while the shutdown calls and the code
    // after the loop still need the link.
    NetworkThread link = this.owner;
    try
    {
      while (this.running)
      {
        int action = this.input.readInt();
        String s = this.input.readUTF();
        switch (action)
        {
        case 1:
          this.owner.owner.handleRoomName(s);
          break;
        case 2:
          {
            // The same text goes to the client handler on a BluetoothSearch link and to the host
            // handler otherwise.
            if ((this.owner instanceof BluetoothSearch))
              this.owner.owner.handleClientMessage(2, s);
            else
              this.owner.owner.handleHostMessage(2, s);
            NetworkThread target = this.owner;
            if (target.owner != null && target.owner.seat != null)
              target.owner.seat.handleMessage(s);
          }
          break;
        case 3:
          if ((link instanceof BluetoothServer))
          {
            BluetoothServer server = (BluetoothServer)link;
            try
            {
              server.shutdown();
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
            // After its current link is shut, serve is called again on the same server.
            server.serve();
          }
          break;
        case 4:
          link.owner.closedByPeer = true;
          try
          {
            link.shutdown();
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }
          break;
        case 5:
          if ((link instanceof BluetoothSearch))
          {
            BluetoothSearch search = (BluetoothSearch)link;
            String address = s;
            try
            {
              search.shutdown();
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
            // The announced address is split at ';' and at the last ':' before it. Example:
            // "s:h:7;o" gives port 7, and the loop tries "s:h:2;o" up to "s:h:11;o". An address
            // without ';' throws here, which ends the read loop through the outer catch.
            int separator = address.indexOf(";");
            String prefix = address.substring(0, separator);
            int colon = prefix.lastIndexOf(':');
            int port = Integer.parseInt(address.substring(colon + 1, separator));
            try
            {
              // Waits 3000 ms before dialling; an interruption cuts the wait short and is ignored.
              Thread.sleep(3000L);
            }
            catch (InterruptedException e)
            {
            }
            // try the ports around the announced one until a connection opens
            for (int offset = -5; offset < 5; offset++)
            {
              prefix = address.substring(0, colon + 1);
              String url = new StringBuffer().append(prefix).append(port + offset).append(address.substring(separator)).toString();
              try
              {
                StreamConnection newConnection = (StreamConnection)Connector.open(url);
                // The first port that opens gets a new reader on its own thread, and its URL is
                // stored on the search. A failure moves on to the next offset, and if all ten fail
                // the search gets no new reader.
                search.connectionReader = new ConnectionReader(search, newConnection);
                new Thread(search.connectionReader).start();
                search.connectionUrl = url;
                break;
              }
              catch (Exception exception)
              {
              }
            }
          }
          break;
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    // After close (frames 3, 4 and 5 or a teardown) the link was dropped on purpose.
    if (!this.running)
      return;
    String message = "<Disconnect>";
    // The disconnect alert needs both an owner and a seat, but the link is shut down either way.
    if (link.owner != null && link.owner.seat != null)
    {
      if (message.equals("<Disconnect>"))
      {
        Alert alert = new Alert("提示", "断开连接", null, AlertType.INFO);
        alert.setTimeout(1000);
        GameResources.midlet.setCurrent(alert);
      }
    }
    try
    {
      link.shutdown();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void send(int action, String s) throws IOException {
  	// After close the output is null and sending does nothing; a write failure throws IOException
  	// to the caller.
  	if (this.output == null) {
  		return;
  	}
  	this.output.writeInt(action);
  	this.output.writeUTF(s);
  	this.output.flush();
  }

  /**
   * owner and running are cleared first, so run returns without the alert if it fails on the
   * closed stream. Input, output and connection are then closed and nulled in that order. Any
   * Throwable from a close leaves unchecked and skips the steps after it.
   */
  public final void close()
  {
    try
    {
      this.owner = null;
      this.running = false;
      if (this.input != null)
      {
        this.input.close();
        this.input = null;
      }
      if (this.output != null)
      {
        this.output.close();
        this.output = null;
      }
      if (this.connection != null)
      {
        this.connection.close();
        this.connection = null;
      }
    }
    catch (Throwable thrown) {
			throw rethrow(thrown);
		}
  }

  // passes a checked exception on without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
