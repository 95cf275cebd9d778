/*
 * Runs a one-shot Bluetooth SPP server on its own thread. serve opens a notifier for
 * BluetoothHost's UUID under serviceName, advertises the owner's room name in the service record
 * and blocks until one client connects. The accepted stream is handed to a ConnectionReader
 * thread; send then forwards actions through it, and shutdown closes both the notifier and the
 * reader. The record attribute is cleared once the connection is accepted or fails, so the room
 * stops being advertised.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/*
 * Bluetooth服务器类
 */

public final class BluetoothServer extends NetworkThread {

	public BluetoothServer(String playerName, String serviceName,
			BluetoothHost host) {
		super(playerName, serviceName, host);
	}

	private StreamConnectionNotifier notifier;// 连接初始化
	private ConnectionReader connectionHandler;

	public final void run() {
		serve();
	}

	public final void serve() {
		StringBuffer sb = new StringBuffer();
		sb.append("btspp://localhost:");

		sb.append(BluetoothHost.serviceUuid.toString());

		sb.append(";name=" + serviceName);
		String url = sb.toString();
		try {
			notifier = ((StreamConnectionNotifier) Connector.open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The room name is published in attribute 258 of the service record.
		DataElement element = new DataElement(DataElement.STRING,
				owner.roomName);
		ServiceRecord record = BluetoothHost.localDevice
				.getRecord(notifier);
		record.setAttributeValue(258, element);
		try {
			BluetoothHost.localDevice.updateRecord(record);
		} catch (Exception e) {
			e.printStackTrace();
			this.unregisterService();
			return;
		}
		try {
			// acceptAndOpen blocks until a client connects, and serve does not loop, so only the
			// first client is accepted.
			StreamConnection connection = notifier
					.acceptAndOpen();
			connectionHandler = new ConnectionReader(this,
					connection);
			new Thread(connectionHandler).start();
			// The reader thread is started first, then action 1 with this device's roomName is
			// sent.
			connectionHandler.send(1, owner.roomName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterService();
	}

	private void unregisterService() {
		if (notifier != null) {
			try {
				ServiceRecord record = BluetoothHost.localDevice
						.getRecord(notifier);
				record.setAttributeValue(258, null);
				BluetoothHost.localDevice.updateRecord(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends made before a client has connected are silently ignored.
	 */
	public final void send(int action, String content) {
		if (connectionHandler == null) {
			return;
		}
		try {
			connectionHandler.send(action, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void shutdown() {
		if (notifier != null) {//关闭socket连接
			try {
				notifier.close();
				notifier = null;
			} catch (IOException e) {
			}
		}
		if (connectionHandler != null) {//关闭连接
			connectionHandler.close();
			connectionHandler = null;
		}
	}
}
