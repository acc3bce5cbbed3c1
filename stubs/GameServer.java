/*
 * GameServer: a plain STAND-IN for the game's server, for running and testing the Pooh client on
 * this machine. It is not the real server and holds no game rules: it answers each request the
 * client's code sends with the message the client's code expects back, built from the request.
 *
 * Start: java stubs/GameServer.java [port]      (listens on 127.0.0.1, port 7777 by default)
 * The client finds it through the system property pooh.server=127.0.0.1:PORT.
 *
 * One port serves two things:
 *  - HTTP GET /list/<option>: the server list text that Globals.lookup reads (SelectionScreen
 *    parses it: text before the first '*' is skipped; per section a title line, then
 *    "name:key:value" lines where the value carries one trailing character the client drops,
 *    then one last line that is skipped).
 *  - The game socket: frames [type byte][u16 length][payload], DataOutput numbers and writeUTF
 *    strings. The client opens with a plain -27 (empty); the answer is a plain -27
 *    [byte n][n key bytes]. From then on every byte both ways is XOR-coded with the key chained
 *    as K[j+1] = k[j+1] ^ K[j], one running index per direction.
 *
 * To add an answer: add a case to dispatch() and a method for the request.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameServer {

	// Accounts the stand-in knows: user -> {password, playerId, userId, display name}.
	static final Map<String, Object[]> ACCOUNTS = new HashMap<>();
	static {
		ACCOUNTS.put("pooh", new Object[] { "123456", 1001, 501, "Pooh" });
		ACCOUNTS.put("tigger", new Object[] { "654321", 1002, 502, "Tigger" });
	}

	// Server -> client session types (NetworkDispatcher).
	static final int LOGIN_RESULT = -1;
	static final int EVENT = -2;
	static final int ALERT = -3;
	static final int TEXT = -4;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("GameServer stand-in listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			Thread t = new Thread(() -> serve(socket));
			t.setDaemon(true);
			t.start();
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 1);
			int first = in.read();
			if (first < 0)
				return;
			in.unread(first);
			if (first == 'G')
				serveHttp(in, socket.getOutputStream());
			else
				new Connection(in, socket.getOutputStream()).run();
		} catch (IOException e) {
			// the client went away
		}
	}

	// ---- HTTP: the server list ----

	static void serveHttp(InputStream in, OutputStream out) throws IOException {
		String request = readLine(in);
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			// headers are not needed
		}
		String[] parts = request == null ? new String[0] : request.split(" ");
		String path = parts.length > 1 ? parts[1] : "/";
		byte[] body;
		String status;
		if (path.startsWith("/list")) {
			status = "200 OK";
			body = serverList().getBytes(StandardCharsets.UTF_8);
		} else {
			status = "404 Not Found";
			body = new byte[0];
		}
		String head = "HTTP/1.0 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
		System.out.println("http " + path + " -> " + status);
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	// Every item leads to this stand-in; the value is the server index (1 = mode 0).
	static String serverList() {
		return "Pooh stand-in\n"
				+ "*Máy chủ Pooh\n"
				+ "Pooh 1:pooh1:1#\n"
				+ "Pooh 2:pooh2:2#\n";
	}

	// ---- The game socket ----

	// Every logged-in client, for the answers that go to other players.
	static final java.util.List<Connection> ONLINE = new java.util.concurrent.CopyOnWriteArrayList<>();

	static Connection online(int playerId) {
		for (Connection c : ONLINE)
			if (c.playerId == playerId)
				return c;
		return null;
	}

	static final class Connection {
		final DataInputStream in;
		final OutputStream out;
		byte[] key;
		int inIndex;
		int outIndex;
		String user;
		int playerId = -1;

		Connection(InputStream in, OutputStream out) {
			this.in = new DataInputStream(in);
			this.out = out;
		}

		void run() throws IOException {
			try {
				while (true) {
					int type = (byte) code(in.readByte());
					int len = ((code(in.readByte()) & 0xff) << 8) | (code(in.readByte()) & 0xff);
					byte[] payload = new byte[len];
					in.readFully(payload);
					for (int i = 0; i < len; i++)
						payload[i] = code(payload[i]);
					DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
					dispatch(type, p);
				}
			} catch (EOFException e) {
				System.out.println("client closed" + (user != null ? " (" + user + ")" : ""));
			} finally {
				ONLINE.remove(this);
			}
		}

		// Incoming bytes are decoded once the key is out.
		byte code(byte b) {
			if (key == null)
				return b;
			byte r = (byte) (b ^ key[inIndex]);
			inIndex = (inIndex + 1) % key.length;
			return r;
		}

		void dispatch(int type, DataInputStream p) throws IOException {
			switch (type) {
				case -27 -> handshake();
				case 1 -> login(p.readUTF(), p.readUTF(), p.readUTF());
				case 2 -> log("markSeen " + p.readInt());
				case 3 -> log("refresh " + p.readUTF());
				case 20 -> log("heartbeat " + p.readUTF());
				default -> log("no answer for type " + type + " (" + p.available() + " bytes)");
			}
		}

		// -27: [byte n][n key bytes], sent plain; both sides code everything after it.
		void handshake() throws IOException {
			byte[] k = new byte[8];
			new Random().nextBytes(k);
			Out o = new Out();
			o.writeByte(k.length);
			o.write(k);
			send(-27, o);
			byte[] chained = k.clone();
			for (int j = 0; j < chained.length - 1; j++)
				chained[j + 1] ^= chained[j];
			key = chained;
			inIndex = 0;
			outIndex = 0;
			log("handshake, key of " + k.length);
		}

		// 1 login: UTF user, UTF password, UTF version.
		// Answer -1: bool ok; ok: int playerId, int userId, UTF name; refused: UTF message.
		// After a good login, the events 8 (ready) and 9 (to the world).
		void login(String user, String password, String version) throws IOException {
			Object[] account = ACCOUNTS.get(user.toLowerCase());
			Out o = new Out();
			if (account == null || !account[0].equals(password)) {
				o.writeBoolean(false);
				o.writeUTF(account == null ? "Tài khoản không tồn tại" : "Sai mật khẩu");
				send(LOGIN_RESULT, o);
				log("login refused: " + user);
				return;
			}
			this.user = user;
			this.playerId = (Integer) account[1];
			o.writeBoolean(true);
			o.writeInt(playerId);
			o.writeInt((Integer) account[2]);
			o.writeUTF((String) account[3]);
			send(LOGIN_RESULT, o);
			ONLINE.add(this);
			log("login ok: " + user + " (" + version + ")");
			event(8);
			event(9);
		}

		// -2: byte event, for MainController.handleEvent
		void event(int event) throws IOException {
			Out o = new Out();
			o.writeByte(event);
			send(EVENT, o);
		}

		void send(int type, Out payload) throws IOException {
			byte[] data = payload.toByteArray();
			byte[] frame = new byte[data.length + 3];
			frame[0] = (byte) type;
			frame[1] = (byte) (data.length >> 8);
			frame[2] = (byte) data.length;
			System.arraycopy(data, 0, frame, 3, data.length);
			if (key != null) {
				for (int i = 0; i < frame.length; i++) {
					frame[i] ^= key[outIndex];
					outIndex = (outIndex + 1) % key.length;
				}
			}
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
		}

		void log(String s) {
			System.out.println("[" + (user != null ? user : "-") + "] " + s);
		}
	}

	static final class Out extends DataOutputStream {
		Out() {
			super(new ByteArrayOutputStream());
		}

		byte[] toByteArray() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}
}
