package Pooh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Request sender of the table games. A request is built into one packet and goes out on flush();
 * the senders that need no separate flush call it themselves. Table requests carry the room and
 * table bytes of the current session (MatchScreen.roomNumber, MatchScreen.tableNumber).
 */
public final class NetworkClient {
	private static NetworkClient instance;
	/**
	 * At most one request is built at a time. Building a new one replaces any request not yet
	 * flushed.
	 */
	private PacketBuffer packet;

	public static NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	private DataOutputStream begin(int type) {
		packet = new PacketBuffer((byte) type);
		return packet.outStream;
	}

	private DataOutputStream beginTable(int type, int sub) throws IOException {
		DataOutputStream out = begin(type);
		out.writeByte(sub);
		out.writeByte(MatchScreen.roomNumber);
		out.writeByte(MatchScreen.tableNumber);
		return out;
	}

	public final void flush() {
		if (packet != null) {
			PacketBuffer p = packet;
			// The field is cleared before sending, so a flush during the send cannot send the same
			// packet twice.
			packet = null;
			Session.sendPacket(Session.getInstance(), p);
		}
	}

	// 110: b code, b room, b table (20 start, 15 leave the table, 53 deal ack, 49 finish / give up)
	public final void sendCode(byte code) {
		try {
			beginTable(110, code);
		} catch (IOException e) {
			// On failure nothing is queued, so the next flush sends nothing.
			packet = null;
		}
	}

	public final void send(byte code) {
		sendCode(code);
	}

	public final void sendCommand(byte code) {
		sendCode(code);
	}

	/**
	 * Sends whatever request is still queued; the table's turn ends for this client.
	 */
	public final void disconnect() {
		flush();
		MatchScreen.turnDeadline = 0;
	}

	// 111: b 6 (room list, answered by type 6)
	public final void refresh() {
		try {
			begin(111).writeByte(6);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 112: b 7, b room (table list of a room, answered by type 7)
	public final void joinGame(int room) {
		try {
			DataOutputStream out = begin(112);
			out.writeByte(7);
			out.writeByte(room);
		} catch (IOException e) {
			packet = null;
		}
		// The room is remembered for leaveLobby, and pending marks an answer as awaited.
		RoundState.code = (byte) room;
		RoundState.pending = 1;
		flush();
	}

	// 113: b 8, b room, b table, UTF playerName (sit at a table, answered by type 8; table -1 = any free one)
	public final void send(byte room, byte table, String playerName) {
		try {
			DataOutputStream out = begin(113);
			out.writeByte(8);
			out.writeByte(room);
			out.writeByte(table);
			// A null name goes out as an empty string.
			out.writeUTF(playerName == null ? "" : playerName);
		} catch (IOException e) {
			packet = null;
		}
		RoundState.pending = 1;
		flush();
	}

	// 114: b 16, b room, b table, bool ready (answered by type 16)
	public final void sendReady(boolean ready) {
		try {
			beginTable(114, 16).writeBoolean(ready);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 115: b 9, b room, b table, UTF text (echoed to the others as type 9)
	public final void sendChat(String text) {
		try {
			beginTable(115, 9).writeUTF(text);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 116: int playerId (profile of a player at the table)
	public final void requestProfile(int playerId) {
		try {
			begin(116).writeInt(playerId);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 117: b 12, b room, b table, b seat (2..4: move to another seat, answered by type 12)
	public final void chooseSlot(int seat) {
		try {
			beginTable(117, 12).writeByte(seat);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 118: b room, b table, UTF name (rename the table)
	public final void setName(String name) {
		try {
			DataOutputStream out = begin(118);
			out.writeByte(MatchScreen.roomNumber);
			out.writeByte(MatchScreen.tableNumber);
			out.writeUTF(name);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 119: b 49, b room, b table, b n, n x b card (play a set; n = 0 skips; answered by type 49 / 51)
	public final void playCards(byte[] cards) {
		try {
			DataOutputStream out = beginTable(119, 49);
			// The card count is a single byte.
			out.writeByte(cards.length);
			for (int i = 0; i < cards.length; i++) {
				out.writeByte(cards[i]);
			}
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	public final void skip() {
		// An empty set sends n = 0, which is the skip.
		playCards(new byte[0]);
	}

	// 120: b 21, b room, b table, b from, b to (gem swap, cells row * 8 + col; answered by type 21 / 64)
	public final void swap(int from, int to) {
		try {
			DataOutputStream out = beginTable(120, 21);
			out.writeByte(from);
			out.writeByte(to);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 121: b 49, b room, b table (no move left after the board settled: turn over)
	public final void endTurn() {
		try {
			beginTable(121, 49);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 122: b 64, b room, b table, 64 x b gem (-1 = cleared by a line; answered by type 64)
	public final void sendBoard(ViewSprite[][] tiles) {
		try {
			DataOutputStream out = beginTable(122, 64);
			// 64 bytes in row order, the same cell numbering swap uses. tiles must be at least 8
			// by 8.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					ViewSprite tile = tiles[row][col];
					out.writeByte(tile == null || tile.dead ? -1 : tile.tag);
				}
			}
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 123: b 49, b room, b table (no possible move at the start of the turn: pass)
	public final void passTurn() {
		try {
			beginTable(123, 49);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 124: b 65, b room, b table, b firstCell, b secondCell (dice pick mode; answered by type 65)
	public final void sendMove(byte first, byte second) {
		try {
			DataOutputStream out = beginTable(124, 65);
			out.writeByte(first);
			out.writeByte(second);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 125: b 21, b room, b table, 6 x b chips per cell (answered by type 21)
	public final void sendCells(Vector cells) {
		try {
			DataOutputStream out = beginTable(125, 21);
			for (int i = 0; i < 6; i++) {
				// Fewer than six cells are padded with 0, and cells past the sixth are not sent.
				out.writeByte(i < cells.size() ? ((Cell) cells.elementAt(i)).frame : 0);
			}
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 126: b 37, b room, b table, 6 x b cell value (the dice faces as seen, acknowledging type 37)
	public final void setCells(Vector cells) {
		try {
			DataOutputStream out = beginTable(126, 37);
			for (int i = 0; i < 6; i++) {
				out.writeByte(i < cells.size() ? ((Cell) cells.elementAt(i)).value : 0);
			}
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}

	// 127: b room (leave the table lobby for the world; the server answers with event 9)
	public final void leaveLobby() {
		try {
			// The room joinGame stored in RoundState.code.
			begin(127).writeByte(RoundState.code);
		} catch (IOException e) {
			packet = null;
		}
		flush();
	}
}
