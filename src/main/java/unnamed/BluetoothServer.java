package unnamed;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/*
 * Bluetooth服务器类
 */

public final class BluetoothServer extends NetworkThread {

	public BluetoothServer(String name, String id,
			BluetoothHost host) {
		super(name, id, host);
	}

	private StreamConnectionNotifier notifier;// 连接初始化
	private ConnectionReader connectionHandler;

	public final void run() {
		start2();
	}

	public final void start2() {
		StringBuffer sb = new StringBuffer();
		sb.append("btspp://localhost:");

		UUID uuid = BluetoothHost.serviceUuid;
		String uuidStr = uuid.toString();
		sb.append(uuidStr);

		String nameParam = ";name=";
		sb.append(nameParam + name);
		String url = sb.toString();
		try {
			notifier = ((StreamConnectionNotifier) Connector.open(url));
		} catch (Exception caught) {
			Exception e = caught;
			e.printStackTrace();
			return;
		}
		// Type 32 is DataElement.STRING, and it publishes clientId in attribute 258 of the service
		// record.
		DataElement element = new DataElement(32,
				owner.clientId);
		LocalDevice device = BluetoothHost.localDevice;
		StreamConnectionNotifier currentNotifier = notifier;
		ServiceRecord record = device
				.getRecord(currentNotifier);
		record.setAttributeValue(258, element);
		try {
			LocalDevice updateDevice = BluetoothHost.localDevice;
			updateDevice.updateRecord(record);
		} catch (Exception caught) {
			Exception e = caught;
			e.printStackTrace();
			// If publishing fails, the attribute is cleared again and no connection is accepted.
			this.unregisterService();
			return;
		}
		try {
			// Blocks until one client connects. Only this single connection is accepted before the
			// attribute is withdrawn.
			StreamConnection connection = notifier
					.acceptAndOpen();
			connectionHandler = new ConnectionReader(this,
					connection);
			new Thread(connectionHandler).start();
			// The reader thread is started first, then action 1 with this device's clientId is
			// sent.
			connectionHandler.send(1, owner.clientId);
		} catch (Exception caught) {
			Exception e = caught;
			e.printStackTrace();
		}
		unregisterService();
	}

	private void unregisterService() {
		if (notifier != null) {
			try {
				LocalDevice device = BluetoothHost.localDevice;
				StreamConnectionNotifier currentNotifier = notifier;
				ServiceRecord record = device
						.getRecord(currentNotifier);
				record.setAttributeValue(258, null);
				LocalDevice updateDevice = BluetoothHost.localDevice;
				updateDevice.updateRecord(record);
			} catch (Exception caught) {
				Exception e = caught;
				e.printStackTrace();
			}
		}
	}

	public final void send(int action, String content) {
		// Does nothing until a client has connected.
		if (connectionHandler == null) {
			return;
		}
		try {
			connectionHandler.send(action, content);
		} catch (Exception caught) {
			Exception e = caught;
			e.printStackTrace();
		}
	}

	public final void execute() {
		// Close errors are ignored. If close throws, notifier stays set.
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
