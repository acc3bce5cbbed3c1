/*
 * Opens a Session's socket on its own thread: clears the abort flag, starts a timeout watcher,
 * opens the URL, wires the output and input streams, starts two reader threads and sends an
 * opening packet. On failure it waits half a second, then disconnects and shows an alert unless
 * the connection was aborted or the client has no dispatcher.
 */
package Pooh;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class NetworkTask implements Runnable {
	private final String url;
	final Session client;

	NetworkTask(Session client, String url) {
		this.client = client;
		this.url = url;
	}

	public final void run() {
		Session.aborted = false;
		Thread timeoutWatcher = new Thread(new ConnectionTimeoutTask(this));
		timeoutWatcher.start();
		client.connecting = true;
		client.started = true;
		try {
			Session.setSocket(client, (SocketConnection) Connector.open(url));
			Session.setOutputStream(client, Session.getSocket(client).openDataOutputStream());
			client.input = Session.getSocket(client).openDataInputStream();
			new Thread(Session.getReader(client)).start();
			client.readerThread = new Thread(new MessageReader(client));
			client.readerThread.start();
			client.connectTime = System.currentTimeMillis();
			Session.sendPacket(client, new PacketBuffer((byte) -27));
			// If any step above throws, connecting stays true.
			client.connecting = false;
		} catch (Exception e) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e2) {
			}
			if (!Session.aborted && client.dispatcher != null) {
				client.disconnect();
				GameCanvas.showAlert(Strings.connectFailed);
			}
		}
	}
}
