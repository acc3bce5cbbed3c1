package Pooh;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

/**
 * The socket session with the game server. Packets go out as [type][u16 length][payload]; after
 * the server's -27 reply carries the key, every byte both ways is XOR-coded with it, each side
 * with its own running index. Packets other than -27 wait in a queue until the key is known and
 * are written by the writer thread (getReader).
 */
public final class Session {
	/**
	 * Single shared session, made on first getInstance.
	 */
	public static Session instance;
	public static boolean aborted;
	public static boolean timedOut;

	public boolean connected;
	public boolean connecting;
	public boolean started;
	public boolean busy;
	public boolean closed;
	public boolean encrypted;
	public String error;
	public Thread thread;
	public Thread readerThread;
	public DataInputStream input;
	public byte[] xorKey;
	public int received;
	/**
	 * Bytes written, counting the 3-byte header of every frame.
	 */
	public int total;
	public String sizeText = "0.0Kb";
	public long lastActivity;
	public long connectTime;
	public NetworkDispatcher handler;
	public NetworkDispatcher dispatcher;

	private SocketConnection socket;
	private DataOutputStream output;
	private Thread writerThread;
	private final Vector queue = new Vector();
	private int readIndex;
	private int writeIndex;

	public static Session getInstance() {
		if (instance == null)
			instance = new Session();
		return instance;
	}

	private Session() {
		this.handler = this.dispatcher = NetworkDispatcher.getInstance();
	}

	/**
	 * A new socket starts in plain form with both key indexes at 0, so the first coded byte each
	 * way uses key[0].
	 */
	public static void setSocket(Session session, SocketConnection socket) {
		session.socket = socket;
		session.encrypted = false;
		session.xorKey = null;
		session.readIndex = 0;
		session.writeIndex = 0;
		session.connected = true;
	}

	public static SocketConnection getSocket(Session session) {
		return session.socket;
	}

	public static SocketConnection getConnection(Session session) {
		return session.socket;
	}

	public static void setOutputStream(Session session, DataOutputStream output) {
		session.output = output;
	}

	/**
	 * Reading is decoded as soon as a key exists, while encrypt also waits for encrypted. The
	 * index wraps: with a 4-byte key, six bytes use key[0], 1, 2, 3, 0, 1.
	 */
	public static byte decrypt(Session session, byte b) {
		byte[] key = session.xorKey;
		if (key == null || key.length == 0)
			return b;
		byte r = (byte) (b ^ key[session.readIndex]);
		session.readIndex = (session.readIndex + 1) % key.length;
		return r;
	}

	private byte encrypt(byte b) {
		byte[] key = this.xorKey;
		if (!this.encrypted || key == null || key.length == 0)
			return b;
		byte r = (byte) (b ^ key[this.writeIndex]);
		this.writeIndex = (this.writeIndex + 1) % key.length;
		return r;
	}

	/**
	 * The -27 handshake is written at once in plain form; every other packet is queued for the
	 * writer thread. Packets made while there is no connection and none starting are dropped.
	 */
	public static void sendPacket(Session session, PacketBuffer packet) {
		// The handshake skips the queue because the writer thread sends nothing until encrypted is
		// set. Queued, it would never leave.
		if (packet.type == -27) {
			try {
				session.write(packet);
			} catch (Exception e) {
				session.error = e.toString();
			}
			return;
		}
		// With no connection, none in progress and no live connect thread, the packet is dropped
		// rather than queued.
		if (!session.connected && !session.connecting
				&& (session.thread == null || !session.thread.isAlive()))
			return;
		synchronized (session.queue) {
			session.queue.addElement(packet);
			session.queue.notifyAll();
		}
	}

	private void write(PacketBuffer packet) throws Exception {
		// A packet with no out buffer is sent as a bare 3-byte header with length 0.
		byte[] payload = packet.outBuffer == null ? new byte[0] : packet.outBuffer.toByteArray();
		DataOutputStream out = this.output;
		if (out == null)
			throw new IllegalStateException("not connected");
		// Locking the stream stops the handshake and the writer thread from interleaving frames.
		// It also keeps writeIndex in step with the order the bytes go out.
		synchronized (out) {
			byte[] frame = new byte[payload.length + 3];
			frame[0] = encrypt(packet.type);
			// Big-endian u16 length: 300 bytes go out as 0x01, 0x2C. Only the low 16 bits of the
			// length are sent.
			frame[1] = encrypt((byte) (payload.length >> 8));
			frame[2] = encrypt((byte) payload.length);
			for (int i = 0; i < payload.length; i++)
				frame[i + 3] = encrypt(payload[i]);
			out.write(frame);
			out.flush();
			this.total += frame.length;
		}
	}

	/**
	 * The writer loop of one connection: waits for the key, then sends the queued packets in
	 * order. A write failure closes the socket, which ends the reader too.
	 */
	public static Runnable getReader(final Session session) {
		return new Runnable() {
			public void run() {
				session.writerThread = Thread.currentThread();
				// The loop ends when connected drops, or when writerThread no longer names this
				// thread. stopThread and disconnect null it for that purpose.
				while (session.connected && session.writerThread == Thread.currentThread()) {
					PacketBuffer next = null;
					synchronized (session.queue) {
						if (session.encrypted && session.queue.size() > 0) {
							next = (PacketBuffer) session.queue.elementAt(0);
							session.queue.removeElementAt(0);
						} else {
							try {
								// The wait lasts at most 50 ms, so connected and encrypted are
								// rechecked even without a notify.
								session.queue.wait(50L);
							} catch (InterruptedException e) {
							}
						}
					}
					if (next != null) {
						try {
							session.write(next);
						} catch (Exception e) {
							session.error = e.toString();
							session.closeSocket();
							return;
						}
					}
				}
			}
		};
	}

	public static Thread getThread(Session session) {
		return session.writerThread;
	}

	/**
	 * Ends the connection after the reader saw it drop.
	 */
	public static void stopThread(Session session) {
		// Flags are cleared before the socket closes, so the writer loop sees the end and does not
		// report the failure of its next write.
		session.connected = false;
		session.connecting = false;
		session.encrypted = false;
		session.writerThread = null;
		synchronized (session.queue) {
			session.queue.removeAllElements();
			session.queue.notifyAll();
		}
		session.closeSocket();
	}

	private void closeSocket() {
		try {
			if (this.output != null)
				this.output.close();
		} catch (Exception e) {
		}
		try {
			if (this.input != null)
				this.input.close();
		} catch (Exception e) {
		}
		try {
			if (this.socket != null)
				this.socket.close();
		} catch (Exception e) {
		}
		this.output = null;
		this.input = null;
		this.socket = null;
	}

	/**
	 * A requested close: the reader stops without the disconnect dialog.
	 */
	public final void disconnect() {
		this.lastActivity = System.currentTimeMillis();
		this.closed = true;
		this.connected = false;
		this.connecting = false;
		this.busy = false;
		this.encrypted = false;
		this.writerThread = null;
		synchronized (this.queue) {
			this.queue.removeAllElements();
			this.queue.notifyAll();
		}
		closeSocket();
		// The old reader must be gone before a new connection sets connected again.
		Thread reader = this.readerThread;
		// The reader is not joined from its own thread, which would wait on itself. The join is
		// capped at 1 s.
		if (reader != null && reader != Thread.currentThread()) {
			try {
				reader.join(1000L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Closes the connection and clears the keys, the queue and the traffic counters.
	 */
	public final void reset() {
		// aborted is set before disconnect runs.
		Session.aborted = true;
		disconnect();
		// The key and indexes are cleared only here, not in disconnect. The next setSocket clears
		// them again.
		this.xorKey = null;
		this.readIndex = 0;
		this.writeIndex = 0;
		this.received = 0;
		this.total = 0;
		this.sizeText = "0.0Kb";
		this.started = false;
		this.error = null;
	}
}
