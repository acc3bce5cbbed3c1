/*
 * GameServer: a plain STAND-IN for the game's server, for running and testing the Pooh client on
 * this machine. It is not the real server: it answers each request the client's code sends with
 * the message the client's code expects back, built from the request. Where an answer needs an
 * outcome (a round's winner and payout, a dice roll, a crop's growth, the coins an act earns) it
 * makes a plain one of its own, not the game's, and it keeps each account's state while it runs.
 *
 * Start: java stubs/GameServer.java [port]      (listens on 127.0.0.1, port 7777 by default)
 *        a second argument picks the table lobby's game: 3 cards (default), 7 a round the server
 *        runs, 21 gem duel, 22 dice; the mini-game grid's pick, sent with setState, overrides it.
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
		// A second argument picks the lobby's game (61) when the grid's pick does not.
		if (args.length > 1)
			pickGame(Integer.parseInt(args[1]));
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
				+ "Pooh 2:pooh2:2#\n"
				+ "*Máy chủ Tigger\n"
				+ "Tigger 1:tigger1:1#\n";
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
		// The table this client sits at in the lobby.
		Table table;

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
				leaveWorld();
				ONLINE.remove(this);
				leaveTable();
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
				case 100 -> farmRequest(p.readByte(), p.readNBytes(p.readShort()));
				case 101 -> landRequest(p.readByte(), p.readInt(), p.readInt());
				case 102 -> plotRequest(p.readByte(), p.readInt(), p.readInt(), p.readShort());
				case 104 -> botRequest(p.readByte(), p);
				case 120 -> duelSwap(p);
				case 121 -> duelPass(p, "turn over, no move left");
				case 122 -> duelBoard(p);
				case 123 -> duelPass(p, "pass");
				case 124 -> dicePick(p);
				case 125 -> diceBets(p);
				case 126 -> log("dice seen " + java.util.Arrays.toString(p.readNBytes(p.available())));
				case 110 -> tableCode(p.readByte(), p.readByte(), p.readByte(), p);
				case 111 -> roomList();
				case 112 -> { p.readByte(); tableList(p.readByte()); }
				case 113 -> { p.readByte(); sit(p.readByte(), p.readByte(), p.readUTF()); }
				case 114 -> { p.skipBytes(3); ready(p.readBoolean()); }
				case 115 -> { p.skipBytes(3); chat(p.readUTF()); }
				case 116 -> profile(p.readInt());
				case 117 -> { p.skipBytes(3); chooseSeat(p.readByte()); }
				case 118 -> { p.skipBytes(2); renameTable(p.readUTF()); }
				case 119 -> { p.skipBytes(3); play(p.readNBytes(p.readByte())); }
				case 127 -> leaveLobby(p.readByte());
				case 45 -> submitAccount(p.readUTF(), p.readUTF(), p.readUTF());
				case 4 -> gridState(p.readByte(), p.available() > 0 ? p.readByte() : -1);
				case 5 -> top(p.readByte());
				case 9 -> gridCode(p.readByte());
				case 60 -> leavePortal();
				case 21 -> openScreen(p.readShort(), p.readShort());
				case 31 -> worldAction(p.readByte(), p.readShort(), p.readShort());
				case 32 -> cancelAction();
				case 35 -> judge(p.readNBytes(p.readByte()));
				case 22 -> playerAction(p.readInt(), p.readByte());
				case 23 -> log("named action to " + p.readUTF() + ": " + p.readByte());
				case 33 -> broadcast(p.readUTF());
				case 6 -> process(p.readInt());
				case 40 -> sceneMenu(p.readByte());
				case 41 -> openMenu(p.readShort());
				case 55 -> choice(p.readInt(), p.readByte(), p.readInt(), p.readByte());
				case 46 -> confirm(p.readByte());
				case 44 -> submitText(p.readByte(), p.readUTF());
				case 59 -> runCommand(p.readUTF(), p.readUTF());
				case 42 -> openPage(p.readByte(), p.readUTF());
				case 7 -> sendKind(p.readByte());
				case 26 -> friendRequest(p.readInt());
				case 50 -> acceptRequest(p.readInt());
				case 25 -> declineRequest(p.readInt());
				case 28 -> friendList(p.readByte());
				case 29, 48 -> removeFriend(p.readInt());
				case 52 -> privateMessage(p.readInt(), p.readUTF());
				case 51 -> report(p.readInt(), p.readUTF());
				case 24 -> leave(p.readInt(), p.readByte());
				case 58 -> log("select npc " + p.readInt());
				case 63 -> log("hunt action " + p.readByte() + " " + p.readByte());
				case 66 -> moveObject(p.readShort(), p.readByte(), p.readByte());
				case 65 -> homeItem(p.readInt(), p.readShort(), p.readInt(), p.readByte());
				case 30 -> {
					int kind = p.readByte();
					useItem(p.readInt(), "kind " + kind);
				}
				case 56 -> useItem(p.readInt(), "slot " + p.readByte() + " to " + p.readUTF());
				case 57 -> dropItem(p.readShort(), p.readInt());
				case 53 -> itemAction(p.readByte(), p.readInt(), p.readShort());
				case 103 -> {
					if (onFarm)
						buyRequest(p.readByte(), p);
					else
						shop(p);
				}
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
			if (account == null && accountForm(user))
				return;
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
			friendState(1);
			log("login ok: " + user + " (" + version + ")");
			if (account.length > 4)
				stage(account);
			event(8);
			event(9);
			inventory();
		}

		// An unknown name gets the account form. -10: UTF server name, short command, short value
		// (command 0 on the server list logs in again once the form is sent).
		boolean accountForm(String user) throws IOException {
			Out o = new Out();
			o.writeUTF("Pooh 1");
			o.writeShort(0);
			o.writeShort(0);
			send(-10, o);
			log("account form for " + user);
			return true;
		}

		// 45 submitAccount: UTF server, UTF name, UTF password. The account is kept, new (at stage 0),
		// and -3 tells so.
		void submitAccount(String server, String name, String password) throws IOException {
			String key = name.toLowerCase();
			Out o = new Out();
			if (ACCOUNTS.containsKey(key)) {
				o.writeUTF("Tài khoản đã có");
			} else {
				int n = ACCOUNTS.size();
				ACCOUNTS.put(key, new Object[] { password, 1001 + n, 501 + n, name, 0 });
				o.writeUTF("Đã tạo " + name);
			}
			send(ALERT, o);
			log("submitAccount " + server + ": " + name);
		}

		// -24 stage: byte stage, int tutorial data; sent before event 8 to an account that is new.
		void stage(Object[] account) throws IOException {
			Out o = new Out();
			o.writeByte((Integer) account[4]);
			o.writeInt(1);
			send(-24, o);
			log("stage " + account[4]);
			account[4] = -1;
		}

		// 4 setState: byte state, byte the grid's pick; the portal answers with that event (3: the
		// table lobby, whose game is the one picked: 0 cards, 1 plain table, 2 gem duel, 3 dice).
		void gridState(int state, int pick) throws IOException {
			log("setState " + state + " pick " + pick);
			if (state == 3 && pick >= 0 && pick < 4)
				pickGame(new int[] { 3, 7, 21, 22 }[pick]);
			event(state);
			if (state == 3)
				lobbyGame();
		}

		// 5 setMode: byte mode; 1 is the top list. -4: UTF text, bool dialog.
		void top(int mode) throws IOException {
			StringBuffer text = new StringBuffer("Top");
			int i = 1;
			for (Object[] a : ACCOUNTS.values())
				text.append("\n").append(i++).append(". ").append(a[3]);
			Out o = new Out();
			o.writeUTF(text.toString());
			o.writeBoolean(true);
			send(TEXT, o);
			log("setMode " + mode);
		}

		// 9 code: byte code (the grid's Select sends -96); no answer.
		void gridCode(int code) throws IOException {
			log("code " + code);
		}

		// 60 reset: leaves the portal: event 9.
		void leavePortal() throws IOException {
			log("leave portal");
			event(9);
		}

		// ---- The table lobby (110..119, 127) and the 13-card game ----

		// After event 3: 61 b kind (the game of the lobby); the client then asks for the rooms.
		void lobbyGame() throws IOException {
			Out o = new Out();
			o.writeByte(tableKind);
			send(61, o);
			log("lobby game " + tableKind);
		}

		// 111 b 6: the room list. Answer 6: per room {b room, b players, b 0, b places}.
		void roomList() throws IOException {
			Out o = new Out();
			for (int r = 1; r <= ROOMS; r++) {
				int players = 0;
				for (int t = 1; t <= TABLES; t++)
					players += table(r, t).seated();
				o.writeByte(r);
				o.writeByte(players);
				o.writeByte(0);
				o.writeByte(TABLES * SEATS);
			}
			send(6, o);
			log("room list");
		}

		// 112 b 7, b room: the tables of a room. Answer 7: b sort, per table
		// {b table, ub players | places << 4, ub flags (1 locked, 2 playing), int bet}.
		void tableList(int room) throws IOException {
			Out o = new Out();
			o.writeByte(0);
			for (int t = 1; t <= TABLES; t++) {
				Table table = table(room, t);
				if (table == null)
					break;
				o.writeByte(t);
				o.writeByte(table.seated() | SEATS << 4);
				o.writeByte(table.playing ? 2 : 0);
				o.writeInt(table.bet());
			}
			send(7, o);
			log("table list of room " + room);
		}

		// 113 b 8, b room, b table (-1 any free), UTF name: take a seat. Answer 8 to the player,
		// 12 to the others at the table.
		void sit(int room, int number, String name) throws IOException {
			Table table = null;
			synchronized (GameServer.class) {
				for (int t = number == -1 ? 1 : number; t <= (number == -1 ? TABLES : number); t++) {
					Table candidate = table(room, t);
					if (candidate != null && !candidate.playing && candidate.seated() < SEATS) {
						table = candidate;
						break;
					}
				}
				if (table != null) {
					leaveTable();
					int seat = 0;
					while (table.seats[seat] != null)
						seat++;
					table.seats[seat] = this;
					table.ready[seat] = false;
					if (table.seated() == 1)
						table.owner = playerId;
					this.table = table;
				}
			}
			if (table == null) {
				Out o = new Out();
				o.writeUTF("B\u00e0n \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi");
				send(ALERT, o);
				log("no seat at room " + room + " table " + number);
				return;
			}
			sendTable(table);
			int seat = table.seatOf(playerId);
			Out o = new Out();
			o.writeByte(seat);
			writePlayer(o, table, seat, false);
			table.toAll(12, o, this);
			log("sits at room " + room + " table " + table.number + " seat " + seat);
		}

		// 8: b room, b table, int owner, int rounds, per seat: int -1, or
		// {int id, UTF name, int chips, b 0 items, int time, bool ready, short rank}.
		void sendTable(Table table) throws IOException {
			Out o = new Out();
			o.writeByte(table.room);
			o.writeByte(table.number);
			o.writeInt(table.owner);
			o.writeInt(table.rounds);
			for (int i = 0; i < SEATS; i++) {
				if (table.seats[i] == null)
					o.writeInt(-1);
				else
					writePlayer(o, table, i, true);
			}
			send(8, o);
		}

		static void writePlayer(Out o, Table table, int seat, boolean withReady) throws IOException {
			Connection c = table.seats[seat];
			o.writeInt(c.playerId);
			o.writeUTF((String) ACCOUNTS.get(c.user.toLowerCase())[3]);
			o.writeInt(chips(c.playerId));
			o.writeByte(0);
			o.writeInt(0);
			if (withReady)
				o.writeBoolean(table.ready[seat]);
			o.writeShort(0);
		}

		// Leaves the table this client sits at: 14 {int left, int owner} to the others (53
		// {b room, b table, int player} during a round, and 21 and 19 to one left alone).
		void leaveTable() throws IOException {
			Table table = this.table;
			if (table == null)
				return;
			this.table = null;
			int seat = table.seatOf(playerId);
			if (seat < 0)
				return;
			table.seats[seat] = null;
			table.ready[seat] = false;
			if (table.owner == playerId) {
				table.owner = -1;
				for (Connection c : table.seats)
					if (c != null) {
						table.owner = c.playerId;
						break;
					}
			}
			if (table.playing) {
				Out gone = new Out();
				gone.writeByte(table.room);
				gone.writeByte(table.number);
				gone.writeInt(playerId);
				table.toAll(53, gone, null);
				if (table.seated() < 2) {
					table.playing = false;
					// The one left (now the owner) wins the card round: 21 with no cards and no
					// payout, then 19, as at a round's end.
					if (tableKind == 3) {
						table.rounds++;
						java.util.Arrays.fill(table.ready, false);
						Out end = tableOut(table.room, table.number);
						end.writeInt(table.owner);
						end.writeByte(0);
						end.writeInt(0);
						table.toAll(21, end, null);
						Out reset = tableOut(table.room, table.number);
						reset.writeInt(table.rounds);
						table.toAll(19, reset, null);
					}
				} else if (table.turn == seat)
					nextTurn(table);
			}
			Out o = new Out();
			o.writeInt(playerId);
			o.writeInt(table.owner);
			table.toAll(14, o, null);
			log("leaves room " + table.room + " table " + table.number);
		}

		// 110 b code, b room, b table: 20 start, 15 leave, 53 deal ack, 11 kick (+ int player,
		// from the owner only).
		void tableCode(int code, int room, int number, DataInputStream p) throws IOException {
			Table table = this.table;
			if (table == null || table.room != room || table.number != number) {
				log("code " + code + " for a table it does not sit at");
				return;
			}
			switch (code) {
				case 20 -> start(table);
				case 15 -> leaveTable();
				case 53 -> log("deal ack");
				case 49 -> finish(table);
				case 11 -> kick(table, p.readInt());
				default -> log("no answer for table code " + code);
			}
		}

		// 11 to the table: b room, b table, int kicked.
		void kick(Table table, int kicked) throws IOException {
			Connection target = online(kicked);
			if (table.owner != playerId || target == null || target.table != table || table.playing) {
				log("kick refused");
				return;
			}
			Out o = new Out();
			o.writeByte(table.room);
			o.writeByte(table.number);
			o.writeInt(kicked);
			table.toAll(11, o, null);
			int seat = table.seatOf(kicked);
			table.seats[seat] = null;
			table.ready[seat] = false;
			target.table = null;
			log("kicks " + kicked);
		}

		// 114 b 16, b room, b table, bool ready. 16 to the table: int player, bool ready.
		void ready(boolean ready) throws IOException {
			Table table = this.table;
			if (table == null || table.playing)
				return;
			table.ready[table.seatOf(playerId)] = ready;
			Out o = new Out();
			o.writeInt(playerId);
			o.writeBoolean(ready);
			table.toAll(16, o, null);
			log("ready " + ready);
		}

		// 115 b 9, b room, b table, UTF text. 9 to the others: b room, b table, int player, UTF text.
		void chat(String text) throws IOException {
			Table table = this.table;
			if (table == null)
				return;
			Out o = new Out();
			o.writeByte(table.room);
			o.writeByte(table.number);
			o.writeInt(playerId);
			o.writeUTF(text);
			table.toAll(9, o, this);
			log("table chat: " + text);
		}

		// 116 int player: the profile, as -4 {UTF text, bool dialog}.
		void profile(int id) throws IOException {
			Connection c = online(id);
			Out o = new Out();
			o.writeUTF(c == null ? "?" : ACCOUNTS.get(c.user.toLowerCase())[3] + ": " + chips(id));
			o.writeBoolean(true);
			send(TEXT, o);
			log("profile " + id);
		}

		// 117 b 12, b room, b table, b seat (2..4, counted from 1): move to that free seat; the
		// table goes again to everyone as 8.
		void chooseSeat(int seatNumber) throws IOException {
			Table table = this.table;
			int seat = seatNumber - 1;
			if (table == null || table.playing || seat < 0 || seat >= SEATS || table.seats[seat] != null) {
				log("seat " + seatNumber + " refused");
				return;
			}
			int from = table.seatOf(playerId);
			table.seats[seat] = this;
			table.ready[seat] = table.ready[from];
			table.seats[from] = null;
			table.ready[from] = false;
			for (Connection c : table.seats)
				if (c != null)
					c.sendTable(table);
			log("moves to seat " + seat);
		}

		// 118 b room, b table, UTF name: the table's name.
		void renameTable(String name) {
			if (table != null && table.owner == playerId)
				table.name = name;
			log("table name " + name);
		}

		// 127 b room: out of the lobby, back to the world (event 9).
		void leaveLobby(int room) throws IOException {
			leaveTable();
			log("leaves the lobby, room " + room);
			event(9);
		}

		// The owner's start: every other seated player ready, at least two seated. Cards: 20 to
		// each player {b room, b table, b first seat, 13 x b card, int sort 0}, then the turn.
		void start(Table table) throws IOException {
			boolean all = table.seated() >= 2;
			for (int i = 0; i < SEATS; i++)
				if (table.seats[i] != null && table.seats[i] != this && !table.ready[i])
					all = false;
			if (table.owner != playerId || !all || table.playing) {
				Out o = new Out();
				o.writeUTF("Ch\u01b0a s\u1eb5n s\u00e0ng");
				send(ALERT, o);
				log("start refused");
				return;
			}
			table.playing = true;
			log("start at room " + table.room + " table " + table.number);
			if (tableKind == 21 || tableKind == 22) {
				startGame(table);
				return;
			}
			if (tableKind != 3) {
				Out o = new Out();
				o.writeByte(table.room);
				o.writeByte(table.number);
				table.toAll(20, o, null);
				if (tableKind == 7)
					plainRound(table);
				return;
			}
			java.util.List<Integer> deck = new java.util.ArrayList<>();
			for (int c = 0; c < 52; c++)
				deck.add(c);
			java.util.Collections.shuffle(deck);
			table.hands.clear();
			int first = table.seatOf(playerId);
			for (int i = 0; i < SEATS; i++) {
				table.passed[i] = false;
				java.util.List<Integer> hand = new java.util.ArrayList<>();
				if (table.seats[i] != null) {
					for (int k = 0; k < 13; k++)
						hand.add(deck.remove(0));
					Out o = new Out();
					o.writeByte(table.room);
					o.writeByte(table.number);
					o.writeByte(first);
					for (int card : hand)
						o.writeByte(card);
					o.writeInt(0);
					table.seats[i].send(20, o);
				}
				table.hands.add(hand);
			}
			table.lastPlayed = -1;
			table.turn = first;
			sendTurn(table, true);
		}

		// 49 to the table: b room, b table, int player, int player, bool new trick.
		static void sendTurn(Table table, boolean newTrick) throws IOException {
			Out o = new Out();
			o.writeByte(table.room);
			o.writeByte(table.number);
			o.writeInt(table.seats[table.turn].playerId);
			o.writeInt(table.seats[table.turn].playerId);
			o.writeBoolean(newTrick);
			table.toAll(49, o, null);
		}

		// The next seated player who has not passed; when the turn comes back to the one who
		// played last, that player leads a new trick.
		static void nextTurn(Table table) throws IOException {
			int seat = table.turn;
			for (int k = 0; k < SEATS; k++) {
				seat = (seat + 1) % SEATS;
				if (table.seats[seat] != null && (!table.passed[seat] || seat == table.lastPlayed))
					break;
			}
			table.turn = seat;
			boolean newTrick = seat == table.lastPlayed || table.lastPlayed == -1 || table.seats[table.lastPlayed] == null;
			if (newTrick) {
				java.util.Arrays.fill(table.passed, false);
				table.lastPlayed = -1;
			}
			sendTurn(table, newTrick);
		}

		// 119 b 49, b room, b table, b n, n x b card: a set (n = 0 skips). A set goes to the table
		// as 50 {b room, b table, int player, b n, cards}; a skip as 51 {b room, b table, int
		// player, b 1, int cards left, int 0}. An empty hand ends the round: 21 {b room, b table,
		// int winner, b n, cards, int payout}, 51 per player with the chips, 19 {b room, b table,
		// int rounds}.
		void play(byte[] cards) throws IOException {
			Table table = this.table;
			int seat = table == null ? -1 : table.seatOf(playerId);
			if (seat < 0 || !table.playing || table.turn != seat) {
				log("play out of turn");
				return;
			}
			java.util.List<Integer> hand = table.hands.get(seat);
			if (cards.length == 0) {
				table.passed[seat] = true;
				Out o = new Out();
				o.writeByte(table.room);
				o.writeByte(table.number);
				o.writeInt(playerId);
				o.writeByte(1);
				o.writeInt(hand.size());
				o.writeInt(0);
				table.toAll(51, o, null);
				log("skips");
				nextTurn(table);
				return;
			}
			for (byte card : cards)
				if (!hand.contains((int) card)) {
					log("plays a card it does not hold: " + card);
					return;
				}
			for (byte card : cards)
				hand.remove(Integer.valueOf(card));
			table.lastPlayed = seat;
			Out o = new Out();
			o.writeByte(table.room);
			o.writeByte(table.number);
			o.writeInt(playerId);
			o.writeByte(cards.length);
			o.write(cards);
			table.toAll(50, o, null);
			log("plays " + java.util.Arrays.toString(cards));
			if (!hand.isEmpty()) {
				nextTurn(table);
				return;
			}
			int payout = 0;
			for (int i = 0; i < SEATS; i++)
				if (table.seats[i] != null && i != seat) {
					int lost = table.bet();
					payout += lost;
					int id = table.seats[i].playerId;
					CHIPS.put(id, chips(id) - lost);
					Out chip = new Out();
					chip.writeByte(table.room);
					chip.writeByte(table.number);
					chip.writeInt(id);
					chip.writeByte(0);
					chip.writeInt(table.hands.get(i).size());
					chip.writeInt(-lost);
					table.toAll(51, chip, null);
				}
			CHIPS.put(playerId, chips(playerId) + payout);
			Out end = new Out();
			end.writeByte(table.room);
			end.writeByte(table.number);
			end.writeInt(playerId);
			end.writeByte(cards.length);
			end.write(cards);
			end.writeInt(payout);
			table.toAll(21, end, null);
			Out chip = new Out();
			chip.writeByte(table.room);
			chip.writeByte(table.number);
			chip.writeInt(playerId);
			chip.writeByte(2);
			chip.writeInt(0);
			chip.writeInt(payout);
			table.toAll(51, chip, null);
			table.playing = false;
			table.rounds++;
			java.util.Arrays.fill(table.ready, false);
			Out reset = new Out();
			reset.writeByte(table.room);
			reset.writeByte(table.number);
			reset.writeInt(table.rounds);
			table.toAll(19, reset, null);
			log("wins the round, payout " + payout);
		}

		// -2: byte event, for MainController.handleEvent
		void event(int event) throws IOException {
			Out o = new Out();
			o.writeByte(event);
			send(EVENT, o);
		}

		// ---- The gem duel (PacketHandler2) and the dice table (AccountRegistrar.onResult) ----

		// The owner's start of a duel or a dice round (the seats as type 8 lists them).
		void startGame(Table table) throws IOException {
			int[] ids = new int[SEATS];
			for (int i = 0; i < SEATS; i++)
				ids[i] = table.seats[i] == null ? -1 : table.seats[i].playerId;
			if (tableKind == 21)
				startDuel(table.room, table.number, playerId, ids[0] == playerId ? ids[1] : ids[0]);
			else
				startDice(table.room, table.number, ids, table.owner);
		}

		// A table of kind 7, whose game the server runs: 54 (b room, b table, UTF text) to the table,
		// then 21 (b room, b table, int winner, int payout): a seat drawn at random takes the bets.
		void plainRound(Table table) throws IOException {
			Out text = tableOut(table.room, table.number);
			text.writeUTF("V\u00e1n " + (table.rounds + 1));
			table.toAll(54, text, null);
			java.util.List<Connection> seated = new java.util.ArrayList<>();
			for (Connection c : table.seats)
				if (c != null)
					seated.add(c);
			Connection winner = seated.get(RANDOM.nextInt(seated.size()));
			int payout = 0;
			for (Connection c : seated)
				if (c != winner) {
					CHIPS.put(c.playerId, chips(c.playerId) - table.bet());
					payout += table.bet();
				}
			CHIPS.put(winner.playerId, chips(winner.playerId) + payout);
			Out end = tableOut(table.room, table.number);
			end.writeInt(winner.playerId);
			end.writeInt(payout);
			table.toAll(21, end, null);
			table.playing = false;
			table.rounds++;
			java.util.Arrays.fill(table.ready, false);
			log("plain round won by " + winner.playerId + ", payout " + payout);
		}

		// 110 code 49: the duel's move settled, its time ran out or its player gave up; at the dice
		// table, Finish.
		void finish(Table table) throws IOException {
			if (duelTurnOver(table.room, table.number))
				return;
			log("finish");
			Dice d = DICE.get(table.room + ":" + table.number);
			if (d != null && d.turn >= 0 && d.ids[d.turn] == playerId)
				nextDiceTurn(d, table.room, table.number);
		}

		// 120 swap: b 21, b room, b table, b from, b to. Relays 21 (int mover, b from, b to) to both.
		void duelSwap(DataInputStream p) throws IOException {
			int sub = p.readByte(), room = p.readByte(), table = p.readByte(), from = p.readByte(), to = p.readByte();
			Duel d = DUELS.get(room + ":" + table);
			log("swap " + from + " " + to);
			if (d == null || d.turn != playerId)
				return;
			byte t = d.board[from];
			d.board[from] = d.board[to];
			d.board[to] = t;
			Out o = tableOut(room, table);
			o.writeInt(playerId);
			o.writeByte(from);
			o.writeByte(to);
			d.toBoth(21, o);
		}

		// 122 sendBoard: b 64, b room, b table, 64 x b gem (-1 cleared). The cleared cells fall as on
		// the client and new gems fill the top; answers 64 (b n, n x {b cleared, b cell, b gem},
		// b combo, b 0 lines, 2 x {int id, b combo, short points, short health, short energy,
		// bool charged}) and 71 (64 x b, the board now) to both, or 51 once a health runs out.
		void duelBoard(DataInputStream p) throws IOException {
			int sub = p.readByte(), room = p.readByte(), table = p.readByte();
			byte[] sent = p.readNBytes(64);
			Duel d = DUELS.get(room + ":" + table);
			if (d == null || d.turn != playerId)
				return;
			Out o = tableOut(room, table);
			int n = 0;
			for (int i = 0; i < 64; i++)
				if (sent[i] < 0)
					n++;
			log("board, " + n + " cleared");
			d.combo++;
			int[] cleared = new int[n];
			int[] filled = new int[n];
			int c = 0;
			for (int i = 0; i < 64; i++)
				if (sent[i] < 0)
					cleared[c++] = i;
			c = 0;
			for (int col = 0; col < 8; col++) {
				int row = 7;
				for (int r = 7; r >= 0; r--)
					if (sent[r * 8 + col] >= 0)
						d.board[row-- * 8 + col] = sent[r * 8 + col];
				for (; row >= 0; row--) {
					d.board[row * 8 + col] = (byte) RANDOM.nextInt(GEMS);
					filled[c++] = row * 8 + col;
				}
			}
			o.writeByte(n);
			for (int i = 0; i < n; i++) {
				o.writeByte(cleared[i]);
				o.writeByte(filled[i]);
				o.writeByte(d.board[filled[i]]);
			}
			o.writeByte(d.combo);
			o.writeByte(0);
			int me = d.seat(playerId);
			d.points[me] += n;
			d.energy[me] = Math.min(100, d.energy[me] + n * 4);
			d.health[1 - me] = Math.max(0, d.health[1 - me] - n * 5);
			for (int i = 0; i < 2; i++) {
				o.writeInt(d.ids[i]);
				o.writeByte(i == me ? d.combo : 0);
				o.writeShort(d.points[i]);
				o.writeShort(d.health[i]);
				o.writeShort(d.energy[i]);
				o.writeBoolean(d.energy[i] >= 100);
			}
			d.toBoth(64, o);
			if (d.health[1 - me] == 0) {
				Out end = tableOut(room, table);
				end.writeInt(playerId);
				end.writeInt(100);
				end.writeInt(d.ids[1 - me]);
				end.writeInt(-100);
				d.toBoth(51, end);
				DUELS.remove(room + ":" + table);
				table(room, table).playing = false;
				log("duel won by " + playerId);
				return;
			}
			Out now = tableOut(room, table);
			now.write(d.board);
			d.toBoth(71, now);
		}

		// 121 endTurn / 123 passTurn: b 49, b room, b table. The turn goes to the other player on a
		// new board: 24 (int player, 64 x b) to both.
		void duelPass(DataInputStream p, String what) throws IOException {
			int sub = p.readByte(), room = p.readByte(), table = p.readByte();
			Duel d = DUELS.get(room + ":" + table);
			log(what);
			if (d == null || d.turn != playerId)
				return;
			d.turn = d.ids[1 - d.seat(playerId)];
			d.combo = 0;
			d.board = newBoard();
			Out o = tableOut(room, table);
			o.writeInt(d.turn);
			o.write(d.board);
			d.toBoth(24, o);
		}

		// 110 with code 49 (the move settled, the time ran out or the player gave up): the duel's turn
		// goes to the other player, 49 (int player) to both. Returns false outside a duel.
		boolean duelTurnOver(int room, int table) throws IOException {
			Duel d = DUELS.get(room + ":" + table);
			if (d == null)
				return false;
			log("turn over");
			if (d.turn == playerId) {
				d.turn = d.ids[1 - d.seat(playerId)];
				d.combo = 0;
				Out o = tableOut(room, table);
				o.writeInt(d.turn);
				d.toBoth(49, o);
			}
			return true;
		}

		// 125 sendCells: b 21, b room, b table, 6 x b chips. Answers 21 (b seat, 6 x b) to the table;
		// once every player but the banker has bet, rolls: 37 (3 x b dice), then 51 (an int per seat:
		// each chip on a cell wins once per die that shows it, or is lost).
		void diceBets(DataInputStream p) throws IOException {
			int sub = p.readByte(), room = p.readByte(), table = p.readByte();
			byte[] chips = p.readNBytes(6);
			Dice d = DICE.get(room + ":" + table);
			log("bets " + java.util.Arrays.toString(chips));
			if (d == null)
				return;
			int seat = d.seat(playerId);
			if (seat < 0 || d.bets[seat] != null)
				return;
			d.bets[seat] = chips;
			Out o = tableOut(room, table);
			o.writeByte(seat);
			o.write(chips);
			d.toAll(21, o);
			for (int i = 0; i < d.ids.length; i++)
				if (d.ids[i] != -1 && d.ids[i] != d.banker && d.bets[i] == null)
					return;
			byte[] dice = new byte[3];
			for (int i = 0; i < 3; i++)
				dice[i] = (byte) RANDOM.nextInt(6);
			Out roll = tableOut(room, table);
			roll.write(dice);
			d.toAll(37, roll);
			log("roll " + java.util.Arrays.toString(dice));
			d.dice = dice;
			nextDiceTurn(d, room, table);
		}

		// The turn after the roll goes to the next seat that bet: 100 (b seat) to the table. After the
		// last one: 60 (b from seat, b to seat, int chips) for each seat the bank pays or takes from,
		// then 51 (an int per seat: each chip on a cell wins once per die that shows it, or is lost).
		void nextDiceTurn(Dice d, int room, int table) throws IOException {
			for (int i = d.turn + 1; i < d.ids.length; i++)
				if (d.bets[i] != null && d.ids[i] != d.banker) {
					d.turn = i;
					Out o = tableOut(room, table);
					o.writeByte(i);
					d.toAll(100, o);
					return;
				}
			byte[] dice = d.dice;
			Out result = tableOut(room, table);
			int bank = 0;
			int[] won = new int[d.ids.length];
			for (int i = 0; i < d.ids.length; i++) {
				if (d.bets[i] == null)
					continue;
				for (int cell = 0; cell < 6; cell++) {
					int hits = 0;
					for (int k = 0; k < 3; k++)
						if (dice[k] == cell)
							hits++;
					won[i] += hits > 0 ? d.bets[i][cell] * hits : -d.bets[i][cell];
				}
				bank -= won[i];
			}
			for (int i = 0; i < d.ids.length; i++) {
				result.writeInt(d.ids[i] == d.banker ? bank : won[i]);
				if (won[i] != 0) {
					Out hit = tableOut(room, table);
					hit.writeByte(won[i] > 0 ? d.seat(d.banker) : i);
					hit.writeByte(won[i] > 0 ? i : d.seat(d.banker));
					hit.writeInt(Math.abs(won[i]));
					d.toAll(60, hit);
				}
			}
			DICE.remove(room + ":" + table);
			table(room, table).playing = false;
			new Thread(() -> {
				try {
					Thread.sleep(1500);
					d.toAll(51, result);
				} catch (Exception e) {
				}
			}).start();
		}

		// 124 sendMove: b 65, b room, b table, b first, b second, in the turn after the roll: the seat's
		// chips on the first cell go to the second. 65 (b seat, b first, b second, b chips there now)
		// to the table, then the next turn.
		void dicePick(DataInputStream p) throws IOException {
			int sub = p.readByte(), room = p.readByte(), table = p.readByte(), first = p.readByte(), second = p.readByte();
			log("dice pick " + first + " " + second);
			Dice d = DICE.get(room + ":" + table);
			if (d == null || d.turn < 0 || d.ids[d.turn] != playerId || first == second || first < 0 || first > 5 || second < 0 || second > 5)
				return;
			byte[] bets = d.bets[d.turn];
			bets[second] += bets[first];
			bets[first] = 0;
			Out o = tableOut(room, table);
			o.writeByte(d.turn);
			o.writeByte(first);
			o.writeByte(second);
			o.writeByte(bets[second]);
			d.toAll(65, o);
			nextDiceTurn(d, room, table);
		}

		// The payload of a table message starts with its room and table.
		Out tableOut(int room, int table) throws IOException {
			Out o = new Out();
			o.writeByte(room);
			o.writeByte(table);
			return o;
		}

		synchronized void send(int type, Out payload) throws IOException {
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

		// ---- The world map and fishing ----
		// Per connection: where the avatar stands, whether it has opened the map, and the key
		// sequence of the last bite (values 2, 1, 3, 4 for the keys 2, 4, 6, 8).
		int worldX;
		int worldY;
		boolean inWorld;
		byte[] sequence;
		// The line in the water, as 87 tells a newcomer: 0 none, 1 cast, 3 a fish on it.
		int line;
		static final int CATCH_ITEM = 1;

		// The others on the map.
		java.util.List<Connection> others() {
			java.util.List<Connection> list = new java.util.ArrayList<>();
			for (Connection c : ONLINE)
				if (c != this && c.inWorld)
					list.add(c);
			return list;
		}

		void toAll(int type, Out o, boolean self) throws IOException {
			for (Connection c : others())
				c.send(type, o);
			if (self)
				send(type, o);
		}

		// 21 openScreen: short screenId, short param.
		// Answer 50: short mapId, short x, short y, bool inline, then the map (Display2's layout);
		// then 51 for the player and one per other player on the map; the others get this one's 51.
		void openScreen(int screenId, int param) throws IOException {
			// Out of the own home (event 11) the way back starts with event 9, as from the lobby.
			if (atHome && screenId != HOME_SCREEN) {
				atHome = false;
				log("leaves home");
				event(9);
				return;
			}
			atHome = false;
			onFarm = screenId == FARM_SCREEN || screenId == FARM_MAP;
			if (onFarm || screenId == HOME_SCREEN)
				leaveWorld();
			if (onFarm) {
				openFarm(param);
				return;
			}
			log("openScreen " + screenId + " " + param);
			if (screenId == HOME_SCREEN) {
				home(param);
				return;
			}
			if (!inWorld) {
				worldX = 72 + playerId % 10 * 48;
				worldY = 132;
			}
			inWorld = true;
			Out o = new Out();
			o.writeShort(screenId);
			o.writeShort(worldX);
			o.writeShort(worldY);
			o.writeBoolean(true);
			writeMap(o);
			send(50, o);
			send(51, unit());
			for (Connection c : others())
				send(51, c.unit());
			for (int i = 0; i <= 10; i++)
				send(51, npc(i));
			send(51, exitUnit());
			toAll(51, unit(), false);
			for (Connection c : others())
				if (c.line != 0) {
					Out r = c.idOut();
					r.writeByte(c.line);
					send(87, r);
				}
			rank();
			if (menuDialog != 0)
				menuDialog();
		}

		// u8 w, u8 h, w*h tile ids (grass 0..3, water 100/16/13 in the east), u8 n x {u16 x, u16 y}
		// entry points, u8 n x {u8 type, u16 x, u16 y, body}: a sign, an effect, a portal and the portal home (kind 21).
		static void writeMap(Out o) throws IOException {
			int w = 16, h = 12;
			o.writeByte(w);
			o.writeByte(h);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					o.writeByte(x >= 11 && y >= 2 && y < 10 ? (x == 11 ? 16 : x >= 14 ? 13 : 100) : (x + y) % 4);
			o.writeByte(1);
			o.writeShort(96);
			o.writeShort(132);
			o.writeByte(5);
			o.writeByte(8);
			o.writeShort(228);
			o.writeShort(84);
			o.writeUTF("Bến cá");
			o.writeByte(6);
			o.writeShort(60);
			o.writeShort(60);
			o.writeShort(1);
			o.writeByte(1);
			o.writeByte(1);
			o.writeShort(36);
			o.writeShort(252);
			o.writeByte(1);
			o.writeShort(24);
			o.writeByte(1);
			o.writeShort(36);
			o.writeShort(36);
			o.writeByte(HOME_SCREEN);
			o.writeShort(24);
			// the farm's gate
			o.writeByte(1);
			o.writeShort(108);
			o.writeShort(36);
			o.writeByte(FARM_SCREEN);
			o.writeShort(24);
		}

		// An NPC of the world (ids above 2,000,000,000), as a unit 51: the innkeeper, then ten
		// guests in a row at the bottom of the map.
		static Out npc(int i) throws IOException {
			Out o = new Out();
			o.writeInt(NPC_ID + i);
			o.writeUTF(i == 0 ? "Bà Chủ Quán" : "Khách " + i);
			o.writeByte(0);
			o.writeShort(i == 0 ? 180 : 16 * i);
			o.writeShort(i == 0 ? 204 : 252);
			o.writeByte(0);
			o.writeByte(0);
			o.writeShort(0);
			o.writeShort(0);
			return o;
		}

		// 51 unit: int id, UTF name, byte nSkill, short x, short y, byte status, byte 100-morale,
		// short power, short exp
		Out unit() throws IOException {
			Out o = new Out();
			o.writeInt(playerId);
			o.writeUTF((String) ACCOUNTS.get(user.toLowerCase())[3]);
			worn(o);
			o.writeShort(worldX);
			o.writeShort(worldY);
			o.writeByte(0);
			o.writeByte(0);
			o.writeShort(0);
			o.writeShort(0);
			return o;
		}

		// 53: int playerId, to the others when this one leaves.
		void leaveWorld() {
			if (!inWorld)
				return;
			inWorld = false;
			try {
				Out o = new Out();
				o.writeInt(playerId);
				toAll(53, o, false);
			} catch (IOException e) {
			}
		}

		// 31 world action: byte code, short x, short y. 0 walked there (51 to the others), 86 at
		// the water (86 ok), 13 the line is out (54 state 13 to all), 82 cast (82 to all, then the bite).
		void worldAction(int code, int x, int y) throws IOException {
			log("action " + code + " at " + x + "," + y);
			worldX = x;
			worldY = y;
			switch (code) {
				case 0 -> toAll(51, unit(), false);
				case 86 -> {
					Out o = new Out();
					o.writeBoolean(true);
					send(86, o);
				}
				case 13 -> {
					Out o = new Out();
					o.writeInt(playerId);
					o.writeByte(13);
					o.writeShort(x);
					o.writeShort(y);
					toAll(54, o, true);
				}
				case 82 -> {
					toAll(82, idOut(), true);
					line = 1;
					later(2000, this::bite);
				}
				default -> log("no answer for action " + code);
			}
		}

		// 91 the bite: int playerId, short item, short ms per key, byte n, n x {short len, PNG of
		// the key's arrow}.
		void bite() throws IOException {
			byte[] keys = new byte[4];
			Random random = new Random();
			Out o = new Out();
			o.writeInt(playerId);
			o.writeShort(CATCH_ITEM);
			o.writeShort(3000);
			o.writeByte(keys.length);
			for (int i = 0; i < keys.length; i++) {
				keys[i] = (byte) (1 + random.nextInt(4));
				byte[] png = arrow(keys[i]);
				o.writeShort(png.length);
				o.write(png);
			}
			sequence = keys;
			line = 3;
			send(91, o);
			log("bite, sequence " + java.util.Arrays.toString(keys));
		}

		// A plain arrow for the key value (1 left, 2 up, 3 right, 4 down).
		static byte[] arrow(int value) throws IOException {
			int s = 24;
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(s, s, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, s, s);
			g.setColor(java.awt.Color.BLACK);
			g.rotate(Math.PI / 2 * (value == 1 ? 3 : value - 2), s / 2.0, s / 2.0);
			g.fillPolygon(new int[] { 12, 3, 21 }, new int[] { 3, 13, 13 }, 3);
			g.fillRect(9, 13, 6, 8);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		}

		// 35 key sequence: byte n, n x byte. The same keys: 84 (the line comes in with the catch's
		// item) and 85 to all, then 86 ok; a late key (0) or a wrong one: 84 with no item and 85
		// to all, then 86 not ok with the reason.
		void judge(byte[] keys) throws IOException {
			boolean anyLate = false;
			for (byte k : keys)
				anyLate |= k == 0;
			boolean late = anyLate;
			boolean right = sequence != null && java.util.Arrays.equals(sequence, keys);
			log("sequence " + java.util.Arrays.toString(keys) + (right ? " right" : late ? " late" : " wrong"));
			sequence = null;
			line = 0;
			Out o = idOut();
			o.writeShort(right ? CATCH_ITEM : 0);
			toAll(84, o, true);
			later(800, () -> {
				toAll(85, idOut(), true);
				Out r = new Out();
				r.writeBoolean(right);
				if (!right)
					r.writeUTF(late ? "Hết giờ, cá chạy mất" : "Sai phím, cá chạy mất");
				send(86, r);
				if (right)
					catchResult(keys.length);
			});
		}

		// 88 the catch's result panel: int playerId, b keys right, b keys, int itemId, short count.
		void catchResult(int keys) throws IOException {
			Out o = idOut();
			o.writeByte(keys);
			o.writeByte(keys);
			o.writeInt(CATCH_ITEM);
			o.writeShort(1);
			send(88, o);
			log("result panel: item " + CATCH_ITEM + " x1");
		}

		// 32 cancel: the line comes in, 85 to all.
		void cancelAction() throws IOException {
			log("cancel");
			sequence = null;
			line = 0;
			toAll(85, idOut(), true);
		}

		Out idOut() throws IOException {
			Out o = new Out();
			o.writeInt(playerId);
			return o;
		}

		// 22 with another code: an act on the target (-1 none). With no target an emote (4..12)
		// offers the poses: 60 b n, n x b frame. Otherwise the target (or the actor) gets code
		// coins: 58 int target, int amount, short code, int coins, byte 1 (coins) to all.
		void act(int targetId, int code) throws IOException {
			log("player action " + code + " on " + targetId);
			Out o = new Out();
			if (targetId == -1 && code >= 4 && code <= 12) {
				o.writeByte(POSES.length);
				o.write(POSES);
				send(60, o);
				return;
			}
			int target = targetId == -1 ? playerId : targetId;
			Land l = land(target);
			l.coins += code;
			o.writeInt(target);
			o.writeInt(code);
			o.writeShort(code);
			o.writeInt(l.coins);
			o.writeByte(1);
			toAll(58, o, true);
			log("act " + code + " on " + target + ", coins " + l.coins);
		}

		static final byte[] POSES = { 13, 14, 15, 16, 17, 18 };

		// 92 after the map: bool enabled, short rank (1 + the others on the map with a lower id).
		void rank() throws IOException {
			int rank = 1;
			for (Connection c : others())
				if (c.playerId < playerId)
					rank++;
			Out o = new Out();
			o.writeBoolean(true);
			o.writeShort(rank);
			send(92, o);
		}

		interface Step {
			void run() throws IOException;
		}

		void later(long ms, Step step) {
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(ms);
					step.run();
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
		}

		// ---- The home (screen 21): each account's floor and objects, kept while the stand-in runs ----

		// 21 for the home: from a portal (-1) the event 11 that takes the client home; from the
		// event (0) the home itself: -73 short mapId, int n, n bytes of (count, tile) pairs; -66
		// short id, byte x, byte y for each object; -67 type 1, short n, n x {int playerId, byte
		// online} for the other accounts.
		void home(int param) throws IOException {
			atHome = param != -1;
			if (param == -1) {
				leaveWorld();
				event(11);
				return;
			}
			Home h = homeOf(playerId);
			Out o = new Out();
			o.writeShort(h.mapId);
			o.writeInt(h.tiles.length);
			o.write(h.tiles);
			send(-73, o);
			for (int[] object : h.objects)
				send(-66, position(object));
			o = new Out();
			o.writeByte(1);
			o.writeShort(ACCOUNTS.size() - 1);
			for (Object[] account : ACCOUNTS.values()) {
				int id = (Integer) account[1];
				if (id != playerId) {
					o.writeInt(id);
					o.writeByte(online(id) != null ? 1 : 0);
				}
			}
			send(-67, o);
			log("home " + h.mapId + " with " + h.objects.size() + " objects");
		}

		static Out position(int[] object) throws IOException {
			Out o = new Out();
			o.writeShort(object[0]);
			o.writeByte(object[1]);
			o.writeByte(object[2]);
			return o;
		}

		// 66 home move: short objectId, byte x, byte y (tiles); the answer -66 puts it there.
		void moveObject(int id, int x, int y) throws IOException {
			for (int[] object : homeOf(playerId).objects)
				if (object[0] == id) {
					object[1] = x;
					object[2] = y;
					send(-66, position(object));
					log("home move " + id + " to " + x + "," + y);
					return;
				}
			log("home move of an unknown object " + id);
		}

		// 22 player action: int targetId, byte code. Code 21 visits the target's home: -65 byte
		// type, int owner, short n, n x byte level, byte zone, short n x {short id, byte x, byte y,
		// byte state} objects, the same for buildings; -46 short 1, UTF text when the owner is not
		// online.
		void playerAction(int targetId, int code) throws IOException {
			if (code != HOME_SCREEN) {
				act(targetId, code);
				return;
			}
			Out o = new Out();
			if (online(targetId) == null) {
				o.writeShort(1);
				o.writeUTF("Chủ nhà không ở nhà");
				send(-46, o);
				log("visit refused: " + targetId + " is not online");
				return;
			}
			if (!online(targetId).atHome && askedVisit != targetId) {
				askedVisit = targetId;
				o.writeShort(0);
				o.writeUTF("Chủ nhà đang đi vắng. Vẫn vào?");
				send(-46, o);
				log("visit question: " + targetId + " is out");
				return;
			}
			askedVisit = -1;
			Home h = homeOf(targetId);
			o.writeByte(1);
			o.writeInt(targetId);
			o.writeShort(1);
			o.writeByte(1);
			o.writeByte(0);
			for (java.util.List<int[]> list : java.util.List.of(h.objects, h.buildings)) {
				o.writeShort(list.size());
				for (int[] object : list) {
					o.writeShort(object[0]);
					o.writeByte(object[1]);
					o.writeByte(object[2]);
					o.writeByte(object[3]);
				}
			}
			send(-65, o);
			log("visit to " + targetId + ": " + h.objects.size() + " objects, " + h.buildings.size() + " buildings");
			Connection owner = online(targetId);
			if (owner.atHome) {
				// The visitor stands at the home's door.
				worldX = 4 * 24;
				worldY = 8 * 24;
				owner.send(51, unit());
			}
		}

		// The home this connection shows (event 11 up to another screen), and the owner whose
		// visit question (-46 result 0) waits for its 46 answer.
		boolean atHome;
		int askedVisit = -1;

		// 46 after -46 result 0: byte 1 visits anyway (as 22 code 21 again), 0 drops it.
		boolean visitAnswer(int choice) throws IOException {
			if (askedVisit == -1)
				return false;
			log("visit answer " + choice);
			if (choice == 1)
				playerAction(askedVisit, HOME_SCREEN);
			askedVisit = -1;
			return true;
		}

		// -67 type 0 to those at home: short index of this player among their other accounts (as
		// home() lists them), byte state (1 online).
		void friendState(int state) throws IOException {
			for (Connection c : ONLINE) {
				if (c == this || !c.atHome)
					continue;
				int index = 0;
				for (Object[] account : ACCOUNTS.values()) {
					int id = (Integer) account[1];
					if (id == playerId)
						break;
					if (id != c.playerId)
						index++;
				}
				Out o = new Out();
				o.writeByte(0);
				o.writeShort(index);
				o.writeByte(state);
				c.send(-67, o);
			}
		}

		// 65 home item: int ownerId, short mapId, int item, byte count. The item joins the owner's
		// home as an object at its first free tile; the owner gets 76 UTF text and 77 (refresh).
		void homeItem(int ownerId, int mapId, int item, int count) throws IOException {
			int target = ownerId == -1 ? playerId : ownerId;
			Home h = homeOf(target);
			int x = 1;
			while (x < 8 && taken(h, x, 7))
				x++;
			h.objects.add(new int[] { item, x, 7, 0 });
			log("home item " + item + " x" + count + " to " + target + " on map " + mapId);
			Connection owner = online(target);
			if (owner == null || !owner.atHome)
				return;
			Out o = new Out();
			o.writeUTF(user + " tặng vật phẩm " + item);
			owner.send(76, o);
			owner.send(77, new Out());
		}

		static boolean taken(Home h, int x, int y) {
			for (int[] object : h.objects)
				if (object[1] == x && object[2] == y)
					return true;
			return false;
		}

		// ---- Items and the shop: each account's bag and coins, kept while the stand-in runs ----

		// itemCode -> {count, wear}, per account. The coins are the account's, kept with its land.
		static final Map<Integer, Map<Integer, int[]>> BAGS = new java.util.concurrent.ConcurrentHashMap<>();
		// The profile's item codes and what one more costs.
		static final int[][] ITEM_PRICES = { { 1, 20 }, { 2, 50 }, { 3, 200 } };

		Map<Integer, int[]> bag() {
			return BAGS.computeIfAbsent(playerId, id -> {
				Map<Integer, int[]> b = new java.util.TreeMap<>();
				b.put(1, new int[] { 2, 0 });
				b.put(2, new int[] { 1, 0 });
				b.put(3, new int[] { 1, 60 });
				return b;
			});
		}

		int coins() {
			return land(playerId).coins;
		}

		// 59 item: int itemCode, int coins, short wear, short count (0: gone from the bag).
		void item(int code) throws IOException {
			int[] held = bag().get(code);
			Out o = new Out();
			o.writeInt(code);
			o.writeInt(coins());
			o.writeShort(held == null ? 0 : held[1]);
			o.writeShort(held == null ? 0 : held[0]);
			send(59, o);
		}

		// 59 refused: int itemCode, int coins, short -1, UTF text.
		void itemRefused(int code, String text) throws IOException {
			Out o = new Out();
			o.writeInt(code);
			o.writeInt(coins());
			o.writeShort(-1);
			o.writeUTF(text);
			send(59, o);
			log("item " + code + " refused: " + text);
		}

		// The worn items (those with wear) in a unit: byte n, n x short itemCode.
		void worn(Out o) throws IOException {
			java.util.List<Integer> codes = new java.util.ArrayList<>();
			for (Map.Entry<Integer, int[]> e : bag().entrySet())
				if (e.getValue()[1] > 0)
					codes.add(e.getKey());
			o.writeByte(codes.size());
			for (int code : codes)
				o.writeShort(code);
		}

		// After login: the bag, one 59 per item.
		void inventory() throws IOException {
			for (int code : bag().keySet())
				item(code);
			log("inventory " + bag().size() + " items, " + coins() + " coins");
		}

		// 30 use: byte kind, int itemCode; 56 item to player: int itemCode, byte slot, UTF name.
		void useItem(int code, String how) throws IOException {
			int[] held = bag().get(code);
			if (held == null) {
				itemRefused(code, "Không còn vật phẩm");
				return;
			}
			if (--held[0] <= 0)
				bag().remove(code);
			item(code);
			log("use item " + code + " (" + how + "), left " + Math.max(held[0], 0));
		}

		// 57 drop: short itemCode, int count (-1 all).
		void dropItem(int code, int count) throws IOException {
			int[] held = bag().get(code);
			if (held == null) {
				itemRefused(code, "Không còn vật phẩm");
				return;
			}
			held[0] = count < 0 ? 0 : held[0] - count;
			if (held[0] <= 0)
				bag().remove(code);
			item(code);
			log("drop item " + code);
		}

		// 53 item action: byte flag (1 buy, 0 sell), int count, short itemCode.
		void itemAction(int flag, int count, int code) throws IOException {
			int price = 0;
			for (int[] p : ITEM_PRICES)
				if (p[0] == code)
					price = p[1];
			if (flag == 1 && buy(code, count, price * count, 0)) {
				item(code);
				log("buy item " + code + " x" + count + ", coins " + coins());
			} else if (flag == 1) {
				itemRefused(code, "Không đủ xu");
			} else {
				log("item action " + flag + " " + count + " " + code);
			}
		}

		// Takes cost from the coins and puts count of code in the bag, unless the coins fall short.
		boolean buy(int code, int count, int cost, int wear) {
			if (count <= 0 || cost > coins())
				return false;
			land(playerId).coins -= cost;
			bag().computeIfAbsent(code, c -> new int[] { 0, wear })[0] += count;
			return true;
		}

		// 103 shop, off the farm: byte op; 1: short itemId, byte count, byte currency (buy from the
		// farm's catalogue with the land's coins); 4: the shop's list.
		void shop(DataInputStream p) throws IOException {
			int op = p.readByte();
			if (op == 4) {
				// 100: the shop's list is the farm's catalogue.
				send(100, catalogue());
				log("shop list, coins " + coins());
				return;
			}
			if (op != 1) {
				log("shop op " + op + " (" + p.available() + " bytes)");
				return;
			}
			int id = p.readShort();
			int count = p.readByte();
			int currency = p.readByte();
			Land l = land(playerId);
			Object[] crop = row(CROPS, id);
			Object[] item = row(ITEMS, id);
			int price = crop != null ? (Integer) crop[3] : item != null ? (Integer) item[4] : -1;
			if (price < 0 || count <= 0 || price * count > l.coins) {
				refuse(l);
				log("shop buy refused: " + id + " x" + count + ", coins " + l.coins);
				return;
			}
			l.coins -= price * count;
			(crop != null ? l.seeds : l.items).merge(id, count, Integer::sum);
			// 103: short itemId, int count, int coins, byte counter 0.
			sendAdded(l, id, count);
			log("shop buy " + id + " x" + count + " (currency " + currency + "), coins " + l.coins);
		}

		// 58 refused: int playerId, int 0, short -1, UTF text, int coins, byte 1.
		void refuse(Land l) throws IOException {
			Out o = new Out();
			o.writeInt(playerId);
			o.writeInt(0);
			o.writeShort(-1);
			o.writeUTF("Không đủ xu");
			o.writeInt(l.coins);
			o.writeByte(1);
			send(58, o);
		}

		// ---- Server dialogs and the menu scene ----
		// The option list's level, and the dialog of the scene's entry that waits for the map.
		static final int OPTIONS_LEVEL = 7;
		int menuDialog;

		// 6 process: int value; the world grid's sub-menu opens the menu scene: event 12.
		void process(int value) throws IOException {
			log("process " + value);
			event(12);
		}

		// 40 scene menu request: byte type. Answer 1: UTF title, byte n, n x {short menuId, UTF label}.
		void sceneMenu(int type) throws IOException {
			String[] labels = { "Thông báo", "Tin nhắn", "Xác nhận", "Lựa chọn", "Câu hỏi", "Liên kết", "Lịch sử", "Nhập chữ" };
			Out o = new Out();
			o.writeUTF("Menu " + type);
			o.writeByte(labels.length);
			for (int i = 0; i < labels.length; i++) {
				o.writeShort(i + 1);
				o.writeUTF(labels[i]);
			}
			send(1, o);
			log("scene menu " + type);
		}

		// 41 open menu: short menuId. The scene ends (event 9); the entry's dialog follows the map.
		void openMenu(int menuId) throws IOException {
			log("open menu " + menuId);
			menuDialog = menuId;
			event(9);
		}

		// After the map (openScreen): the dialog of the scene's entry, built for this player.
		void menuDialog() throws IOException {
			int id = menuDialog;
			menuDialog = 0;
			String name = (String) ACCOUNTS.get(user.toLowerCase())[3];
			Out o = new Out();
			switch (id) {
				case 1 -> { // -3: UTF text
					o.writeUTF("Chào " + name);
					send(ALERT, o);
				}
				case 2 -> { // -4: UTF text, bool dialog
					o.writeUTF("Thư cho " + name);
					o.writeBoolean(true);
					send(TEXT, o);
				}
				case 3 -> { // -5: UTF message, UTF title
					o.writeUTF("Nhận quà?");
					o.writeUTF("qua" + playerId);
					send(-5, o);
				}
				case 4 -> { // -11: int level, byte index, byte n, n x UTF
					o.writeInt(OPTIONS_LEVEL);
					o.writeByte(2);
					o.writeByte(3);
					for (String s : new String[] { "Đỏ", "Xanh", "Vàng" })
						o.writeUTF(s);
					send(-11, o);
				}
				case 5 -> { // -12: byte promptId, byte mode, UTF message
					o.writeByte(9);
					o.writeByte(0);
					o.writeUTF("Đổi 10 xu?");
					send(-12, o);
				}
				case 6 -> { // -7: UTF title, byte n, n x {byte kind, UTF label, UTF arg, [UTF value]}
					o.writeUTF("Liên kết");
					o.writeByte(5);
					o.writeByte(0);
					o.writeUTF("Web");
					o.writeUTF("http://127.0.0.1/pooh");
					o.writeByte(1);
					o.writeUTF("Lệnh");
					o.writeUTF("xu");
					o.writeUTF("10");
					o.writeByte(2);
					o.writeUTF("Trang");
					o.writeUTF("gioithieu");
					o.writeByte(3);
					o.writeUTF("Tiếp tục");
					o.writeUTF("");
					o.writeByte(4);
					o.writeUTF("Bỏ qua");
					o.writeUTF("");
					send(-7, o);
				}
				case 7 -> { // -14: byte n, n x {short icon, UTF label}
					o.writeByte(2);
					o.writeShort(1);
					o.writeUTF(name + " vào game");
					o.writeShort(2);
					o.writeUTF(name + " câu cá");
					send(-14, o);
				}
				case 8 -> { // -15: UTF title, UTF label, short max length
					o.writeUTF("Lời nhắn");
					o.writeUTF("Nội dung");
					o.writeShort(40);
					send(-15, o);
				}
				default -> {
					return;
				}
			}
			log("menu dialog " + id);
		}

		// 55 item to slot: int level/listId, byte index/category, int option/row, byte extra.
		void choice(int level, int index, int option, int extra) throws IOException {
			if (level == FRIEND_LIST_ID) {
				friendCommand(option, extra);
				return;
			}
			if (level == PLAYER_LIST_ID) {
				playerCommand(option, extra);
				return;
			}
			log("option " + option + " of level " + level + "/" + index);
			alert("Đã chọn " + option);
		}

		// 46 confirm: byte choice
		void confirm(int choice) throws IOException {
			if (visitAnswer(choice))
				return;
			log("confirm " + choice);
			alert("Đã xác nhận " + choice);
		}

		// 44 text input: byte kind (1 accepted dialog's title, 2 text entry), UTF text
		void submitText(int kind, String text) throws IOException {
			log("text " + kind + ": " + text);
			alert("Đã nhận: " + text);
		}

		// 59 run command: UTF command, UTF value
		void runCommand(String command, String value) throws IOException {
			log("command " + command + "=" + value);
			alert(command + " = " + value);
		}

		// 42 open page: byte kind, UTF page. Answer -13: UTF title, UTF body, byte kind (Back sends
		// it; -1 none), byte n, n x {UTF key, short length, PNG}.
		void openPage(int kind, String page) throws IOException {
			log("open page " + kind + " " + page);
			panel(page, "ę2Trang " + page + "\nDòng đầu\nµ1,17,0µ\nĘDòng cuối", 1);
		}

		// 7 sendKind: byte kind; Back of the page: the contents page, without Back, its lines split by
		// a paragraph marker.
		void sendKind(int kind) throws IOException {
			log("back of panel " + kind);
			panel("Mục lục", "Các trang¶Trang " + kind, -1);
		}

		void panel(String title, String body, int kind) throws IOException {
			Out o = new Out();
			o.writeUTF(title);
			o.writeUTF(body);
			o.writeByte(kind);
			boolean image = body.indexOf('µ') >= 0;
			o.writeByte(image ? 1 : 0);
			if (image) {
				byte[] png = arrow(2);
				o.writeUTF("1");
				o.writeShort(png.length);
				o.write(png);
			}
			send(-13, o);
		}

		void alert(String text) throws IOException {
			Out o = new Out();
			o.writeUTF(text);
			send(ALERT, o);
		}

		// ---- Friends and private chat ----
		static final int FRIEND_LIST_ID = 100;

		String name() {
			return (String) ACCOUNTS.get(user.toLowerCase())[3];
		}

		// 26 friend request: int playerId. The target gets -6: int requestId, int fromId, UTF name, UTF text.
		void friendRequest(int targetId) throws IOException {
			Connection target = online(targetId);
			log("friend request to " + targetId);
			if (target == null || targetId == playerId) {
				alert("Không gửi được lời mời");
				return;
			}
			int requestId = NEXT_REQUEST.incrementAndGet();
			REQUESTS.put(requestId, new int[] { playerId, targetId });
			Out o = new Out();
			o.writeInt(requestId);
			o.writeInt(playerId);
			o.writeUTF(name());
			o.writeUTF("muốn kết bạn");
			target.send(-6, o);
		}

		// 50 accept: int requestId. Both become friends; both get -17 (UTF text).
		void acceptRequest(int requestId) throws IOException {
			int[] r = REQUESTS.remove(requestId);
			log("accept request " + requestId);
			if (r == null || r[1] != playerId)
				return;
			friendsOf(r[0]).add(r[1]);
			friendsOf(r[1]).add(r[0]);
			friendsChanged(r[0], r[1], " và " + name() + " đã là bạn");
		}

		// 25 decline: int requestId; the asker gets -3.
		void declineRequest(int requestId) throws IOException {
			int[] r = REQUESTS.remove(requestId);
			log("decline request " + requestId);
			Connection asker = r == null ? null : online(r[0]);
			if (asker != null)
				asker.alert(name() + " từ chối kết bạn");
		}

		// -17 to both ends: UTF text.
		void friendsChanged(int a, int b, String what) throws IOException {
			for (int id : new int[] { a, b }) {
				Connection c = online(id);
				if (c != null) {
					Out o = new Out();
					o.writeUTF(nameOf(a) + what.replace("%", nameOf(b)));
					c.send(-17, o);
				}
			}
		}

		static String nameOf(int id) {
			for (Object[] a : ACCOUNTS.values())
				if ((Integer) a[1] == id)
					return (String) a[3];
			return String.valueOf(id);
		}

		// 28 list request: byte kind; 0 the friend list. Answer -16: UTF key "friendlist", UTF title,
		// int listId, byte kind 1, byte category, short n, n x {byte 0 skills, int id, short 3 icons
		// (-1), UTF name, UTF status}, byte commands, {byte id, UTF label}.
		void friendList(int kind) throws IOException {
			log("list " + kind);
			if (kind == 1)
				playerList();
			if (kind != 0)
				return;
			java.util.List<Integer> friends = new java.util.ArrayList<>(friendsOf(playerId));
			Out o = new Out();
			o.writeUTF("friendlist");
			o.writeUTF("Bạn bè");
			o.writeInt(FRIEND_LIST_ID);
			o.writeByte(1);
			o.writeByte(0);
			o.writeShort(friends.size());
			for (int id : friends) {
				o.writeByte(0);
				o.writeInt(id);
				o.writeShort(-1);
				o.writeShort(-1);
				o.writeShort(-1);
				o.writeUTF(nameOf(id));
				o.writeUTF(online(id) != null ? "Đang chơi" : "Vắng mặt");
			}
			o.writeByte(1);
			o.writeByte(1);
			o.writeUTF("Xóa bạn");
			send(-16, o);
		}

		// The friend list's commands (55 with its list id): 1 removes the row's friend; -1 (retry)
		// sends the list again.
		void friendCommand(int row, int command) throws IOException {
			java.util.List<Integer> friends = new java.util.ArrayList<>(friendsOf(playerId));
			log("friend list command " + command + " on row " + row);
			if (command == 1 && row >= 0 && row < friends.size())
				removeFriend(friends.get(row));
			friendList(0);
		}

		static final int PLAYER_LIST_ID = 101;

		// 28 with kind 1: the players online, key "players", laid out as the friend list without the
		// two extra icons; its one command (2) asks the row's player for friendship.
		void playerList() throws IOException {
			java.util.List<Integer> players = onlineOthers();
			Out o = new Out();
			o.writeUTF("players");
			o.writeUTF("Người chơi");
			o.writeInt(PLAYER_LIST_ID);
			o.writeByte(1);
			o.writeByte(1);
			o.writeShort(players.size());
			for (int id : players) {
				o.writeByte(0);
				o.writeInt(id);
				o.writeShort(-1);
				o.writeUTF(nameOf(id));
				o.writeUTF("Đang chơi");
			}
			o.writeByte(1);
			o.writeByte(2);
			o.writeUTF("Kết bạn");
			send(-16, o);
		}

		java.util.List<Integer> onlineOthers() {
			java.util.List<Integer> ids = new java.util.ArrayList<>();
			for (Connection c : ONLINE)
				if (c != this && c.playerId > 0 && !ids.contains(c.playerId))
					ids.add(c.playerId);
			return ids;
		}

		// The player list's commands (55 with its list id): 2 asks the row's player; -1 (retry) sends
		// the list again.
		void playerCommand(int row, int command) throws IOException {
			java.util.List<Integer> players = onlineOthers();
			log("player list command " + command + " on row " + row);
			if (command == 2 && row >= 0 && row < players.size())
				friendRequest(players.get(row));
			playerList();
		}

		// 29 and 48 remove friend: int playerId; both get -17.
		void removeFriend(int id) throws IOException {
			log("remove friend " + id);
			if (friendsOf(playerId).remove(id)) {
				friendsOf(id).remove(playerId);
				friendsChanged(playerId, id, " và % không còn là bạn");
			}
		}

		// 52 private message: int peerId, UTF text. The peer gets -8: int fromId, UTF sender, UTF text.
		void privateMessage(int peerId, String text) throws IOException {
			log("private message to " + peerId + ": " + text);
			Connection peer = online(peerId);
			if (peer == null) {
				alert(nameOf(peerId) + " không online");
				return;
			}
			Out o = new Out();
			o.writeInt(playerId);
			o.writeUTF(name());
			o.writeUTF(text);
			peer.send(-8, o);
		}

		// 51 report: int peerId, UTF text; the read-only "admin" tab answers (-8 from peer 0).
		void report(int peerId, String text) throws IOException {
			log("report on " + peerId + ": " + text);
			Out o = new Out();
			o.writeInt(0);
			o.writeUTF("admin");
			o.writeUTF("Đã nhận báo cáo");
			send(-8, o);
		}

		// The map's way out (51, id -100): picking it asks to leave.
		static Out exitUnit() throws IOException {
			Out o = new Out();
			o.writeInt(-100);
			o.writeUTF("Cửa ra");
			o.writeByte(0);
			o.writeShort(60);
			o.writeShort(108);
			o.writeByte(0);
			o.writeByte(0);
			o.writeShort(0);
			o.writeShort(0);
			return o;
		}

		// 24 leave: int roomId, byte mode; back to the world (event 9).
		void leave(int roomId, int mode) throws IOException {
			log("leave room " + roomId + " mode " + mode);
			event(9);
		}

		// 33 chat to all: UTF text; every client, the sender too (which adds no line of its own),
		// gets it in its system tab (-8 from peer -1).
		void broadcast(String text) throws IOException {
			log("chat to all: " + text);
			Out o = new Out();
			o.writeInt(-1);
			o.writeUTF(name());
			o.writeUTF(text);
			for (Connection c : ONLINE)
				c.send(-8, o);
		}



		// ---- The farm ----
		// Each account's land, kept while the stand-in runs: plots that grow by time, animals,
		// seeds, items, the store and coins. Plot growth is elapsed seconds since planting; a
		// crop of duration d (hours, the client's unit) is ripe at d * 3600 seconds.
		static final Map<Integer, Land> LANDS = new HashMap<>();
		// The client opens the land as screen 25 (event 10, the gate); it is the own farm's map, 24.
		static final int FARM_SCREEN = 25, FARM_MAP = 24;
		// Whether this client is on the farm: its buys (103) are the farm's.
		boolean onFarm;

		static final class Land {
			int coins = 1000;
			int[] crop = new int[8];
			long[] planted = new long[8];
			boolean[] dry = new boolean[8];
			boolean[] withered = new boolean[8];
			// The markers of a plot that wants weeding (item kind 7) or spraying (kind 3), and
			// its care (below 80 it wants fertiliser, kind 2).
			boolean[] weeds = new boolean[8];
			boolean[] pests = new boolean[8];
			int[] care = { 100, 100, 100, 100, 100, 100, 100, 100 };
			java.util.List<int[]> units = new java.util.ArrayList<>(); // {id, kind, hungry, sick0, sick1, health, ageMinutes}
			Map<Integer, Integer> seeds = new java.util.TreeMap<>();
			Map<Integer, Integer> items = new java.util.TreeMap<>();
			Map<Integer, Integer> stored = new java.util.TreeMap<>();
			int nextUnit = 1;

			Land() {
				java.util.Arrays.fill(crop, -1);
				long now = System.currentTimeMillis();
				crop[0] = 1;
				planted[0] = now - 3600_000L;
				crop[1] = 1;
				planted[1] = now;
				seeds.put(1, 5);
				items.put(111, 3);
				items.put(116, 10);
				items.put(117, 10);
				items.put(122, 2);
				units.add(new int[] { nextUnit++, 50, 1, 0, 0, 100, 90 });
				units.add(new int[] { nextUnit++, 54, 1, 1, 0, 60, 10 });
			}

			// The second account's young plot is left untended: dry, weedy, with pests and low
			// care; its tools are held.
			Land untended() {
				dry[1] = weeds[1] = pests[1] = true;
				care[1] = 50;
				items.put(123, 2);
				items.put(124, 2);
				items.put(120, 1);
				items.put(125, 1);
				// Its fish is fed but sick and weak.
				units.get(1)[2] = 0;
				units.get(1)[5] = 40;
				return this;
			}

			int ripeIn(int i) {
				return cropDuration(crop[i]) * 3600 - elapsed(i);
			}

			int elapsed(int i) {
				return (int) Math.min(30000, (System.currentTimeMillis() - planted[i]) / 1000);
			}

			int[] unit(int id) {
				for (int[] u : units)
					if (u[0] == id)
						return u;
				return null;
			}
		}

		static Land land(int playerId) {
			synchronized (LANDS) {
				return LANDS.computeIfAbsent(playerId, id -> id == 1002 ? new Land().untended() : new Land());
			}
		}

		// The catalogue: crops {id, name, hours, buy, sell}, units {kind, name, slot, buy, sell,
		// product, lifeSpan hours}, items {id, name, kind, category, buy, sell}. A crop's id is its
		// place in the list, as the bots' shop sends it (0-10, then 30 on).
		static final Object[][] CROPS = { { 0, "Lúa", 3, 5, 12 }, { 1, "Cà rốt", 1, 10, 20 }, { 2, "Ngô", 2, 15, 35 } };
		// The animals' sprite: the client's blank placeholder /img/950.png.
		static final int ANIMAL_SPRITE = 950;
		static final Object[][] ANIMALS = { { 50, "Gà", 1, 100, 150, 130, 1 }, { 54, "Cá", 4, 80, 120, 131, 1 } };
		static final Object[][] ITEMS = { { 111, "Phân bón", 2, 0, 1, 0 }, { 116, "Thức ăn cá", 5, 4, 1, 0 },
				{ 117, "Thức ăn gà", 5, 1, 1, 0 }, { 120, "Thuốc cúm", 8, 2, 1, 0 }, { 121, "Thuốc tiêu chảy", 8, 2, 1, 0 },
				{ 122, "Thuốc bổ", 8, 2, 1, 0 }, { 123, "Thuốc sâu", 3, 0, 1, 0 }, { 124, "Thuốc cỏ", 7, 0, 1, 0 }, { 125, "Thuốc tăng lực", 6, 100, 0, 0 }, { 140, "Bánh cà rốt", 9, 7, 0, 0 },
				{ 130, "Trứng", 6, 5, 0, 15 }, { 131, "Cá tươi", 6, 5, 0, 25 } };

		// Recipes {product, points, part, count...}: a carrot cake from five carrots of the store.
		static final int[][] RECIPES = { { 140, 10, 1, 5 } };

		static Object[] row(Object[][] table, int id) {
			for (Object[] r : table)
				if ((Integer) r[0] == id)
					return r;
			return null;
		}

		static int cropDuration(int id) {
			Object[] r = row(CROPS, id);
			return r == null ? 1 : (Integer) r[2];
		}

		// 21 openScreen 25 (or 24): the farm's map 24 (50, Display2's layout), then event 10 on the way in.
		// Entry points: the avatar, the pond (spawn), the exit, the name label, the animals' and
		// the fish's rows, then the four plot groups (3 columns by 4 rows each).
		void openFarm(int param) throws IOException {
			log("openScreen farm " + param);
			Out o = new Out();
			o.writeShort(FARM_MAP);
			o.writeShort(36);
			o.writeShort(60);
			o.writeBoolean(true);
			int w = 20, h = 12;
			o.writeByte(w);
			o.writeByte(h);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					o.writeByte(y == 0 || y == h - 1 ? 2 : 0);
			int[][] points = { { 36, 60 }, { 24 * 12, 24 * 8 }, { 24 * 18, 24 * 2 }, { 24 * 2, 24 * 2 }, { 24 * 9, 24 * 8 },
					{ 24 * 13, 24 * 8 }, { 48, 72 }, { 24 * 6, 72 }, { 24 * 10, 72 }, { 24 * 14, 72 } };
			o.writeByte(points.length);
			for (int[] p : points) {
				o.writeShort(p[0]);
				o.writeShort(p[1]);
			}
			o.writeByte(0);
			send(50, o);
			if (param == -1)
				event(10);
		}

		// 100: b sub, short n, n bytes. Sub 51 (the land data request) is answered with 100 the
		// catalogue, 102 the items and 101 the own land; the others are logged.
		void farmRequest(int sub, byte[] data) throws IOException {
			log("farm " + sub + " (" + data.length + " bytes)");
			onFarm = true;
			if (sub != 51)
				return;
			send(100, catalogue());
			sendItems();
			sendLand(playerId);
		}

		// 100 catalogue, in GameData.load's layout.
		static Out catalogue() throws IOException {
			Out o = new Out();
			o.writeShort(CROPS.length);
			for (Object[] c : CROPS) {
				o.writeShort((Integer) c[0]);
				o.writeUTF((String) c[1]);
				o.writeShort(-1);
				o.writeShort((Integer) c[2]);
				o.writeShort(-1);
				o.writeBoolean(false);
				o.writeByte(6);
				for (int i = 0; i < 6; i++)
					o.writeShort(0);
				o.writeShort((Integer) c[0]);
				o.writeInt((Integer) c[3]);
				o.writeInt((Integer) c[4]);
			}
			o.writeShort(ANIMALS.length);
			for (Object[] a : ANIMALS) {
				o.writeByte((Integer) a[0]);
				o.writeUTF((String) a[1]);
				o.writeUTF((String) a[1]);
				o.writeShort(-1);
				o.writeByte((Integer) a[2]);
				o.writeInt((Integer) a[3]);
				o.writeInt((Integer) a[4]);
				o.writeShort((Integer) a[5]);
				o.writeShort(-1);
				o.writeShort(1);
				o.writeShort((Integer) a[6]);
				o.writeShort(0);
				o.writeShort(0);
				o.writeByte(3);
				for (int i = 0; i < 3; i++)
					o.writeShort(ANIMAL_SPRITE);
			}
			o.writeShort(ITEMS.length);
			for (Object[] it : ITEMS) {
				o.writeShort((Integer) it[0]);
				o.writeUTF((String) it[1]);
				o.writeShort(-1);
				o.writeByte((Integer) it[2]);
				o.writeByte((Integer) it[3]);
				// On sale in the shop: the items with a buy price, listed first, as the shop's cells index the list.
				o.writeBoolean((Integer) it[4] > 0);
				o.writeInt((Integer) it[4]);
				o.writeInt((Integer) it[5]);
			}
			o.writeShort(RECIPES.length);
			for (int[] r : RECIPES) {
				o.writeShort(r[0]);
				o.writeUTF((String) row(ITEMS, r[0])[1]);
				o.writeShort(r[1]);
				o.writeByte((r.length - 2) / 2);
				for (int i = 2; i < r.length; i++)
					o.writeShort(r[i]);
			}
			o.writeShort(1);
			o.writeByte(0);
			o.writeShort(0);
			o.writeShort(0);
			o.writeShort(24);
			o.writeShort(24);
			byte[] png = blankPng(24, 24);
			o.writeByte(1);
			o.writeShort(png.length);
			o.write(png);
			return o;
		}

		static byte[] blankPng(int w, int h) throws IOException {
			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", b);
			return b.toByteArray();
		}

		static void writeCounts(Out o, Map<Integer, Integer> m) throws IOException {
			int n = 0;
			for (int v : m.values())
				if (v > 0)
					n++;
			o.writeShort(n);
			for (Map.Entry<Integer, Integer> e : m.entrySet())
				if (e.getValue() > 0) {
					o.writeShort(e.getKey());
					o.writeInt(e.getValue());
				}
		}

		// 102: short n seeds, short n stored, short n held items, short n sold {short id, int
		// count}, b kind, bool sellAllowed
		void sendItems() throws IOException {
			Land l = land(playerId);
			Out o = new Out();
			writeCounts(o, l.seeds);
			writeCounts(o, l.stored);
			writeCounts(o, l.items);
			o.writeShort(0);
			o.writeByte(0);
			o.writeBoolean(true);
			send(102, o);
		}

		// a plot: short crop (-1 empty), b level, short grown minutes, int grown seconds, b
		// progress, b state (100 withered), bool dry, bool left marker, bool right marker
		static void writePlot(Out o, Land l, int i) throws IOException {
			o.writeShort(l.crop[i]);
			o.writeByte(1);
			int grown = l.crop[i] == -1 ? 0 : l.elapsed(i);
			o.writeShort(grown / 60);
			o.writeInt(grown);
			o.writeByte(l.care[i]);
			o.writeByte(l.withered[i] ? 100 : 0);
			o.writeBoolean(l.dry[i]);
			o.writeBoolean(l.weeds[i]);
			o.writeBoolean(l.pests[i]);
		}

		// a unit: int id, b kind, short timer, b health, bool hungry, bool sick0, bool sick1,
		// short ageMinutes, b products
		static void writeUnit(Out o, int[] u) throws IOException {
			o.writeInt(u[0]);
			o.writeByte(u[1]);
			o.writeShort(u[6]);
			o.writeByte(u[5]);
			o.writeBoolean(u[2] != 0);
			o.writeBoolean(u[3] != 0);
			o.writeBoolean(u[4] != 0);
			o.writeShort(u[6]);
			o.writeByte(0);
		}

		// 101: int landId, b extraCols, b extraRows, short buyCount, int cooldown, short n plots,
		// short n units, short hudX, short hudY, short hudIcon, b n offsets, short count, short
		// pending, int timerId, b level
		void sendLand(int landId) throws IOException {
			Land l = land(landId);
			Out o = new Out();
			o.writeInt(landId);
			o.writeByte(0);
			o.writeByte(0);
			o.writeShort(l.crop.length / 4);
			o.writeInt(0);
			o.writeShort(l.crop.length);
			for (int i = 0; i < l.crop.length; i++)
				writePlot(o, l, i);
			o.writeShort(l.units.size());
			for (int[] u : l.units)
				writeUnit(o, u);
			o.writeShort(24 * 17);
			o.writeShort(24 * 9);
			o.writeShort(-1);
			o.writeByte(0);
			o.writeShort(0);
			o.writeShort(0);
			o.writeInt(1);
			o.writeByte(1);
			send(101, o);
		}

		void sendPlot(Land l, int i) throws IOException {
			Out o = new Out();
			o.writeByte(i);
			writePlot(o, l, i);
			send(105, o);
		}

		void sendUnit(int[] u) throws IOException {
			Out o = new Out();
			writeUnit(o, u);
			send(115, o);
		}

		// 103: short id, int count, int coins, b counter 0
		void sendAdded(Land l, int id, int count) throws IOException {
			Out o = new Out();
			o.writeShort(id);
			o.writeInt(count);
			o.writeInt(l.coins);
			o.writeByte(0);
			send(103, o);
		}

		// 101: b op, int a, int b (13 open a land, 11 the land again, 12 buy land); others logged
		void landRequest(int op, int a, int b) throws IOException {
			log("land " + op + " " + a + " " + b);
			Land l = land(playerId);
			switch (op) {
				case 13 -> sendLand(a);
				// 2 [int land][int unit]: the coin of a unit's menu sells it, as 102 op 8 does
				case 2 -> plotRequest(8, a, b, -1);
				case 11 -> {
					sendItems();
					sendLand(playerId);
				}
				case 12 -> {
					if (l.coins >= 500) {
						l.coins -= 500;
						int n = l.crop.length;
						l.crop = java.util.Arrays.copyOf(l.crop, n + 4);
						java.util.Arrays.fill(l.crop, n, n + 4, -1);
						l.planted = java.util.Arrays.copyOf(l.planted, n + 4);
						l.dry = java.util.Arrays.copyOf(l.dry, n + 4);
						l.withered = java.util.Arrays.copyOf(l.withered, n + 4);
						l.weeds = java.util.Arrays.copyOf(l.weeds, n + 4);
						l.pests = java.util.Arrays.copyOf(l.pests, n + 4);
						l.care = java.util.Arrays.copyOf(l.care, n + 4);
						java.util.Arrays.fill(l.care, n, n + 4, 100);
						sendAdded(l, 0, 0);
					}
					sendLand(playerId);
				}
				default -> {
				}
			}
		}

		// 102: b op, int landId, int target, short itemId. 1 an item on a plot (water 100,
		// fertiliser, marker cures) or on an animal (feed, medicine), 2 harvest, 3 plant (-1
		// digs), 4 medicine, 8 sell an animal.
		void plotRequest(int op, int landId, int target, int itemId) throws IOException {
			log("plot " + op + " " + target + " " + itemId);
			Land l = land(playerId);
			boolean onPlot = itemId == 100 || itemId == 111 || itemId == 123 || itemId == 124;
			if ((op == 2 || op == 3 || op == 1 && onPlot) && (target < 0 || target >= l.crop.length))
				return;
			switch (op) {
				case 1 -> {
					if (onPlot) {
						if (itemId != 100 && !take(l, itemId))
							return;
						if (itemId == 100)
							l.dry[target] = false;
						if (itemId == 111 && l.crop[target] != -1) {
							l.planted[target] -= 30_000L;
							l.care[target] = 100;
						}
						if (itemId == 123)
							l.pests[target] = false;
						if (itemId == 124)
							l.weeds[target] = false;
						log("tended " + target + "/" + itemId);
						sendPlot(l, target);
						if (itemId != 100)
							sendItems();
					} else
						useOnUnit(l, target, itemId);
				}
				case 2 -> harvest(l, target);
				case 3 -> {
					if (itemId == -1) {
						l.crop[target] = -1;
						l.withered[target] = false;
						log("dug " + target);
					} else if (l.crop[target] == -1 && l.seeds.getOrDefault(itemId, 0) > 0) {
						l.seeds.merge(itemId, -1, Integer::sum);
						l.crop[target] = itemId;
						l.planted[target] = System.currentTimeMillis();
						l.dry[target] = false;
						l.withered[target] = false;
						Out o = new Out();
						o.writeByte(target);
						o.writeShort(itemId);
						send(104, o);
						log("planted " + itemId + " on " + target);
					}
				}
				// 4 medicine, 5 an item given to a unit, 7 a trade (a quest of a unit that needs help)
				case 4, 5, 7 -> useOnUnit(l, target, itemId);
				case 8 -> {
					int[] u = l.unit(target);
					if (u != null) {
						l.units.remove(u);
						l.coins += (Integer) row(ANIMALS, u[1])[4];
						Out o = new Out();
						o.writeInt(u[0]);
						o.writeInt(l.coins);
						send(111, o);
						log("sold animal " + u[0] + ", coins " + l.coins);
					}
				}
				default -> {
				}
			}
		}

		boolean take(Land l, int itemId) {
			if (l.items.getOrDefault(itemId, 0) <= 0)
				return false;
			l.items.merge(itemId, -1, Integer::sum);
			return true;
		}

		// 104 op 3: the recipe's parts leave the store and its product joins the items (102 again).
		void craft(Land l, int id) throws IOException {
			int[] recipe = null;
			for (int[] r : RECIPES)
				if (r[0] == id)
					recipe = r;
			for (int i = 2; recipe != null && i < recipe.length; i += 2)
				if (l.stored.getOrDefault(recipe[i], 0) < recipe[i + 1])
					recipe = null;
			if (recipe == null) {
				log("craft " + id + " refused");
				return;
			}
			for (int i = 2; i < recipe.length; i += 2)
				l.stored.merge(recipe[i], -recipe[i + 1], Integer::sum);
			l.items.merge(id, 1, Integer::sum);
			log("crafted " + id);
			sendItems();
		}

		// Feed (kind 5) stills hunger; 120 and 121 each cure a sick unit (the client's care bot and
		// its quests pair them with the two signs the other way round); 122 heals 20, 125 all.
		void useOnUnit(Land l, int id, int itemId) throws IOException {
			int[] u = l.unit(id);
			if (u == null || !take(l, itemId))
				return;
			if (itemId == 116 || itemId == 117)
				u[2] = 0;
			else if (itemId == 121 || itemId == 120)
				u[3] = u[4] = 0;
			else if (itemId == 122)
				u[5] = Math.min(100, u[5] + 20);
			else if (itemId == 125)
				u[5] = 100;
			log("unit " + id + " got " + itemId + ": hungry " + u[2] + ", health " + u[5]);
			sendUnit(u);
			sendItems();
		}

		// A ripe plot goes to the store (106: b plot, short amount); an unripe one is refused
		// and sent back as it is (105).
		void harvest(Land l, int i) throws IOException {
			if (l.crop[i] == -1 || l.withered[i] || l.ripeIn(i) > 0) {
				log("harvest refused on " + i);
				sendPlot(l, i);
				return;
			}
			int amount = 5;
			l.stored.merge(l.crop[i], amount, Integer::sum);
			l.withered[i] = true;
			Out o = new Out();
			o.writeByte(i);
			o.writeShort(amount);
			send(106, o);
			log("harvested " + amount + " of " + l.crop[i] + " on " + i);
		}

		// 103: b op; 1 buy [short id][b count][b currency], 2 buy an animal [short kind][b 1][b
		// currency], 3 [short id] yes to a question, 4 the shop's list (100, as off the farm). A
		// bought animal changes the land: 101 again.
		void buyRequest(int op, DataInputStream p) throws IOException {
			Land l = land(playerId);
			if (op == 4) {
				send(100, catalogue());
				log("shop list");
				return;
			}
			if (op == 3) {
				log("answer " + p.readShort());
				return;
			}
			int id = p.readShort();
			int count = p.readByte();
			log("buy " + id + " x" + count);
			Object[] animal = row(ANIMALS, id);
			Object[] crop = row(CROPS, id);
			Object[] item = row(ITEMS, id);
			int price = animal != null ? (Integer) animal[3] : crop != null ? (Integer) crop[3] : item != null ? (Integer) item[4] : -1;
			if (price < 0 || count <= 0 || price * count > l.coins) {
				refuse(l);
				log("buy refused: " + id + " x" + count + ", coins " + l.coins);
				return;
			}
			l.coins -= price * count;
			if (animal != null)
				for (int k = 0; k < count; k++)
					l.units.add(new int[] { l.nextUnit++, id, 1, 0, 0, 100, 0 });
			else
				(crop != null ? l.seeds : l.items).merge(id, count, Integer::sum);
			sendAdded(l, id, count);
			if (animal != null)
				sendLand(playerId);
		}

		// 104: b op; 1 harvest [int land][int plot], 2 [int id][b value] sell the stored good id
		// (110: short amount, int coins, short id), 3 craft [int land][int id] (logged)
		void botRequest(int op, DataInputStream p) throws IOException {
			Land l = land(playerId);
			int a = p.readInt();
			if (op == 1) {
				harvest(l, p.readInt());
			} else if (op == 2) {
				int amount = l.stored.getOrDefault(a, 0);
				Object[] crop = row(CROPS, a);
				Object[] item = row(ITEMS, a);
				int price = crop != null ? (Integer) crop[4] : item != null ? (Integer) item[5] : 0;
				if (amount <= 0)
					return;
				l.stored.remove(a);
				l.coins += amount * price;
				Out o = new Out();
				o.writeShort(amount);
				o.writeInt(l.coins);
				o.writeShort(a);
				send(110, o);
				log("sold " + amount + " of " + a + ", coins " + l.coins);
			} else
				craft(l, p.readInt());
		}

		void log(String s) {
			System.out.println("[" + (user != null ? user : "-") + "] " + s);
		}
	}

	// The home's screen id (Network.openScreen, and the code of a visit).
	static final int HOME_SCREEN = 21;
	static final int NPC_ID = 2000000001;
	static final Map<Integer, Home> HOMES = new java.util.concurrent.ConcurrentHashMap<>();

	// A 10 x 10 floor with a wall round it, two objects and one building, each {id, x, y, state}
	// in tiles; the ids differ per account.
	static final class Home {
		final short mapId;
		final byte[] tiles;
		final java.util.List<int[]> objects = new java.util.concurrent.CopyOnWriteArrayList<>();
		final java.util.List<int[]> buildings = new java.util.concurrent.CopyOnWriteArrayList<>();

		Home(int playerId) {
			mapId = (short) (300 + playerId % 100);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int y = 0; y < 10; y++) {
				if (y == 0 || y == 9) {
					b.write(10);
					b.write(3);
				} else {
					b.write(new byte[] { 1, 3, 8, (byte) (y % 2), 1, 3 }, 0, 6);
				}
			}
			tiles = b.toByteArray();
			objects.add(new int[] { playerId % 100 + 10, 2, 2, 0 });
			objects.add(new int[] { playerId % 100 + 20, 6, 4, 0 });
			buildings.add(new int[] { playerId % 100 + 40, 5, 1, 1 });
		}
	}

	// Friends per player id, and the friend requests waiting for an answer: id -> {from, to}.
	static final Map<Integer, java.util.Set<Integer>> FRIENDS = new java.util.concurrent.ConcurrentHashMap<>();
	static final Map<Integer, int[]> REQUESTS = new java.util.concurrent.ConcurrentHashMap<>();
	static final java.util.concurrent.atomic.AtomicInteger NEXT_REQUEST = new java.util.concurrent.atomic.AtomicInteger();

	static java.util.Set<Integer> friendsOf(int playerId) {
		return FRIENDS.computeIfAbsent(playerId, k -> new java.util.concurrent.CopyOnWriteArraySet<>());
	}

	static Home homeOf(int playerId) {
		return HOMES.computeIfAbsent(playerId, Home::new);
	}

	// ---- The table lobby and the 13-card game: rooms of tables of four seats ----

	static final int ROOMS = 3;
	static final int TABLES = 6;
	static int SEATS = 4;
	// The game the lobby announces with 61: 3 cards, 7 plain table, 21 gem duel, 22 dice.
	static int tableKind = 3;

	// The lobby's game, and its seats: the duel seats two, the dice table five.
	static void pickGame(int kind) {
		tableKind = kind;
		SEATS = kind == 21 ? 2 : kind == 22 ? 5 : 4;
	}

	static final Table[][] TABLE_OF = new Table[ROOMS + 1][TABLES + 1];
	// Chips per player id, changed by the payouts.
	static final Map<Integer, Integer> CHIPS = new HashMap<>();

	static synchronized Table table(int room, int number) {
		if (room < 1 || room > ROOMS || number < 1 || number > TABLES)
			return null;
		if (TABLE_OF[room][number] == null)
			TABLE_OF[room][number] = new Table(room, number);
		return TABLE_OF[room][number];
	}

	static int chips(int playerId) {
		return CHIPS.getOrDefault(playerId, 10000);
	}

	static final class Table {
		final int room;
		final int number;
		// Room for the most seats of any game: the grid's pick may change SEATS.
		final Connection[] seats = new Connection[5];
		final boolean[] ready = new boolean[5];
		int owner = -1;
		String name = "";
		int rounds;
		boolean playing;
		// The card round: hands per seat, the seat whose turn it is, the seat that played last.
		final java.util.List<java.util.List<Integer>> hands = new java.util.ArrayList<>();
		final boolean[] passed = new boolean[5];
		int turn = -1;
		int lastPlayed = -1;

		Table(int room, int number) {
			this.room = room;
			this.number = number;
		}

		int bet() {
			return room * 100;
		}

		int seated() {
			int n = 0;
			for (Connection c : seats)
				if (c != null)
					n++;
			return n;
		}

		int seatOf(int playerId) {
			for (int i = 0; i < SEATS; i++)
				if (seats[i] != null && seats[i].playerId == playerId)
					return i;
			return -1;
		}

		void toAll(int type, Out o, Connection except) throws IOException {
			for (Connection c : seats)
				if (c != null && c != except)
					c.send(type, o);
		}
	}

	// ---- The games' state, from their start to their end ----

	static final Random RANDOM = new Random();
	static final int GEMS = 6;
	static final Map<String, Duel> DUELS = new java.util.concurrent.ConcurrentHashMap<>();
	static final Map<String, Dice> DICE = new java.util.concurrent.ConcurrentHashMap<>();

	static final class Duel {
		int[] ids;
		int turn;
		int combo;
		byte[] board;
		int[] points = new int[2];
		int[] health = { 100, 100 };
		int[] energy = new int[2];

		int seat(int id) {
			return ids[0] == id ? 0 : 1;
		}

		void toBoth(int type, Out o) throws IOException {
			for (int id : ids) {
				Connection c = online(id);
				if (c != null)
					c.send(type, o);
			}
		}
	}

	static final class Dice {
		int[] ids;
		int banker;
		byte[][] bets;
		byte[] dice;
		int turn = -1;

		int seat(int id) {
			for (int i = 0; i < ids.length; i++)
				if (ids[i] == id)
					return i;
			return -1;
		}

		void toAll(int type, Out o) throws IOException {
			for (int id : ids) {
				Connection c = id == -1 ? null : online(id);
				if (c != null)
					c.send(type, o);
			}
		}
	}

	// The start of a duel (type 61/21 tables): 20 (b 30 seconds a turn, int first, 64 x b gems,
	// 2 x {int id, short points, short health, short energy, short max energy}) to both players.
	static void startDuel(int room, int table, int first, int second) throws IOException {
		Duel d = new Duel();
		d.ids = new int[] { first, second };
		d.turn = first;
		d.board = newBoard();
		DUELS.put(room + ":" + table, d);
		Out o = new Out();
		o.writeByte(room);
		o.writeByte(table);
		o.writeByte(30);
		o.writeInt(first);
		o.write(d.board);
		for (int id : d.ids) {
			o.writeInt(id);
			o.writeShort(0);
			o.writeShort(100);
			o.writeShort(0);
			o.writeShort(100);
		}
		d.toBoth(20, o);
		System.out.println("duel at " + room + ":" + table + ", " + first + " against " + second);
	}

	// The start of a dice round (type 61/22 tables; seats as type 8 lists them, -1 empty, the
	// banker places no chips): 20 (b 20 seconds to bet) to the table.
	static void startDice(int room, int table, int[] seats, int banker) throws IOException {
		Dice d = new Dice();
		d.ids = seats.clone();
		d.banker = banker;
		d.bets = new byte[seats.length][];
		DICE.put(room + ":" + table, d);
		Out o = new Out();
		o.writeByte(room);
		o.writeByte(table);
		o.writeByte(20);
		d.toAll(20, o);
		System.out.println("dice at " + room + ":" + table + ", banker " + banker);
	}

	// 8 x 8 gems with no line of three and at least one swap that makes one.
	static byte[] newBoard() {
		while (true) {
			byte[] b = new byte[64];
			java.util.Arrays.fill(b, (byte) -1);
			for (int i = 0; i < 64; i++)
				do
					b[i] = (byte) RANDOM.nextInt(GEMS);
				while (lineAt(b, i));
			for (int i = 0; i < 64; i++)
				for (int j : new int[] { i + 1, i + 8 })
					if (j < 64 && (j != i + 1 || i % 8 < 7)) {
						byte t = b[i];
						b[i] = b[j];
						b[j] = t;
						boolean line = lineAt(b, i) || lineAt(b, j);
						b[j] = b[i];
						b[i] = t;
						if (line)
							return b;
					}
		}
	}

	// Whether cell i is in a line of three of its gem, on a board filled up to any row.
	static boolean lineAt(byte[] b, int i) {
		int r = i / 8, c = i % 8;
		int run = 1;
		for (int k = c - 1; k >= 0 && b[r * 8 + k] == b[i]; k--)
			run++;
		for (int k = c + 1; k < 8 && b[r * 8 + k] == b[i]; k++)
			run++;
		if (run >= 3)
			return true;
		run = 1;
		for (int k = r - 1; k >= 0 && b[k * 8 + c] == b[i]; k--)
			run++;
		for (int k = r + 1; k < 8 && b[k * 8 + c] == b[i]; k++)
			run++;
		return run >= 3;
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
