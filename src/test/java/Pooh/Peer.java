package Pooh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * A second player for the tests: a bare client of the stand-in that speaks the wire (the -27
 * handshake, then XOR-coded frames both ways) without a screen, so that one program and one peer
 * can meet on the stand-in.
 */
final class Peer {
	final Socket socket;
	final DataInputStream in;
	final DataOutputStream out;
	/**
	 * Stays null until the reader takes the first -27 reply. While it is null, code() passes bytes
	 * through unchanged and send() waits for anything but -27.
	 */
	byte[] key;
	int inIndex;
	int outIndex;
	/** Frames received: each an Object[] { Integer type, byte[] payload }. */
	final Vector received = new Vector();

	Peer() throws IOException {
		socket = new Socket("127.0.0.1", Harness.port);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		// The handshake must go first and uncoded: key is still null, and send() never codes a -27
		// frame.
		send(-27, new byte[0]);
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					// Header and payload bytes share one rolling inIndex, so they must be decoded
					// in wire order: type, length high byte, length low byte, then the payload.
					int type = (byte) code(in.readByte());
					int len = ((code(in.readByte()) & 0xff) << 8) | (code(in.readByte()) & 0xff);
					byte[] payload = new byte[len];
					in.readFully(payload);
					for (int i = 0; i < len; i++)
						payload[i] = code(payload[i]);
					// Only the first -27 sets the key. Its payload is a length byte, then that
					// many bytes, each XORed with the one before. For example, 1,2,3 becomes
					// 1,3,0.
					if (type == -27 && key == null) {
						byte[] k = new byte[payload[0]];
						System.arraycopy(payload, 1, k, 0, k.length);
						for (int j = 0; j < k.length - 1; j++)
							k[j + 1] ^= k[j];
						// Restarted so that the next frame's type byte decodes with key[0].
						inIndex = 0;
						key = k;
					} else
						received.addElement(new Object[] { Integer.valueOf(type), payload });
				}
			} catch (IOException e) {
			}
		});
		// As a daemon, the reader never keeps the JVM alive. An IOException, including the one
		// raised by close(), ends it silently.
		reader.setDaemon(true);
		reader.start();
	}

	/** Logs in and waits for the world event. */
	static Peer login(String user, String password) throws Exception {
		Peer p = new Peer();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeUTF(user);
		d.writeUTF(password);
		d.writeUTF("2.5.0");
		p.send(1, b.toByteArray());
		p.next(-2);
		return p;
	}

	private byte code(byte b) {
		if (key == null)
			return b;
		byte r = (byte) (b ^ key[inIndex]);
		inIndex = (inIndex + 1) % key.length;
		return r;
	}

	/**
	 * Synchronized so that two senders cannot interleave frames or advance outIndex out of step.
	 */
	synchronized void send(int type, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 3];
		frame[0] = (byte) type;
		// The length is written as two big-endian bytes, so a payload must stay under 65536 bytes.
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		if (type != -27) {
			// Spins until the reader stores the key. This never returns if no -27 reply arrives.
			while (key == null)
				Thread.yield();
			// The whole frame is coded, header included, and outIndex runs on from the previous
			// frame.
			for (int i = 0; i < frame.length; i++) {
				frame[i] ^= key[outIndex];
				outIndex = (outIndex + 1) % key.length;
			}
		}
		out.write(frame);
		out.flush();
	}

	/** Waits for the next frame of this type, takes it and everything before it, and returns its payload. */
	DataInputStream next(int type) throws Exception {
		DataInputStream[] found = new DataInputStream[1];
		Harness.waitFor("a frame of type " + type, () -> {
			// Frames of other types ahead of the match are dropped for good.
			while (!received.isEmpty()) {
				Object[] f = (Object[]) received.elementAt(0);
				received.removeElementAt(0);
				if (((Integer) f[0]).intValue() == type) {
					found[0] = new DataInputStream(new ByteArrayInputStream((byte[]) f[1]));
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	void close() throws IOException {
		socket.close();
	}
}
