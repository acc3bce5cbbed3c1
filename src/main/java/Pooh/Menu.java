package Pooh;

import java.io.IOException;

/**
 * Sender of the menu, item, chat and friend requests (types 40..59).
 */
public final class Menu {
	public static Menu instance;
	/**
	 * Requests use type 1 until setType changes it. The value is kept for later sends through the
	 * shared instance.
	 */
	private byte type = 1;

	public static Menu getInstance() {
		if (instance == null)
			instance = new Menu();
		return instance;
	}

	/**
	 * Every request here goes out on the one shared session.
	 */
	private static void send(PacketBuffer packet) {
		Session.sendPacket(Session.getInstance(), packet);
	}

	public final Menu setType(byte type) {
		this.type = type;
		return this;
	}

	// 40 scene menu request: byte menu type (set by setType)
	public final void send() {
		send(bytePacket(40, this.type));
	}

	// 41 open menu: short menuId
	public final void open(int menuId) {
		PacketBuffer p = new PacketBuffer((byte) 41);
		try {
			p.outStream.writeShort(menuId);
		} catch (IOException e) {
		}
		send(p);
	}

	// 42 open page: byte kind, UTF page
	public final void open(int kind, String page) {
		PacketBuffer p = new PacketBuffer((byte) 42);
		try {
			p.outStream.writeByte(kind);
			// page must not be null: writeUTF throws NullPointerException, which this catch does
			// not take. Text over 65535 encoded bytes raises an IOException and is left out of the
			// packet.
			p.outStream.writeUTF(page);
		} catch (IOException e) {
		}
		send(p);
	}

	// 43 show zone menu: byte param
	public final void show(int param) {
		send(bytePacket(43, param));
	}

	// 44 text input: byte kind, UTF text
	public final void submitText(int kind, String text) {
		PacketBuffer p = new PacketBuffer((byte) 44);
		try {
			p.outStream.writeByte(kind);
			p.outStream.writeUTF(text);
		} catch (IOException e) {
		}
		send(p);
	}

	// 45 account form: UTF server, UTF field 0, UTF field 1
	public final void submitAccount(String server, String first, String second) {
		PacketBuffer p = new PacketBuffer((byte) 45);
		try {
			p.outStream.writeUTF(server == null ? "" : server);
			// Only server is replaced by "" when null; first and second must not be null.
			p.outStream.writeUTF(first);
			p.outStream.writeUTF(second);
		} catch (IOException e) {
		}
		send(p);
	}

	// 46 confirm: byte choice
	public final void confirm(int choice) {
		// writeByte keeps only the low 8 bits, so confirm(300) sends 44.
		send(bytePacket(46, choice));
	}

	// 47 command: byte command
	public final void sendCommand(int command) {
		// This is the byte-valued command (47); the string overload below sends 59.
		send(bytePacket(47, command));
	}

	// 48 remove friend: int playerId
	public final void removeFriend(int playerId) {
		send(intPacket(48, playerId));
	}

	// 49 trade: int lineId, int targetId (-1 none)
	public final void sendTrade(int lineId, int targetId) {
		PacketBuffer p = new PacketBuffer((byte) 49);
		try {
			p.outStream.writeInt(lineId);
			p.outStream.writeInt(targetId);
		} catch (IOException e) {
		}
		send(p);
	}

	// 50 accept request: int requestId
	public final void acceptRequest(int requestId) {
		send(intPacket(50, requestId));
	}

	// 51 report: int peerId, UTF text
	public final void sendReport(int peerId, String text) {
		send(textPacket(51, peerId, text));
	}

	// 52 private message: int peerId, UTF text
	public final void sendPrivateMessage(int peerId, String text) {
		send(textPacket(52, peerId, text));
	}

	// 53 item action: byte flag, int argument, short itemCode
	public final void sendAction(int flag, int argument, short itemCode) {
		PacketBuffer p = new PacketBuffer((byte) 53);
		try {
			p.outStream.writeByte(flag);
			p.outStream.writeInt(argument);
			p.outStream.writeShort(itemCode);
		} catch (IOException e) {
		}
		send(p);
	}

	// 54 item command: short itemCode, byte action
	public final void sendItemAction(short itemCode, byte action) {
		PacketBuffer p = new PacketBuffer((byte) 54);
		try {
			p.outStream.writeShort(itemCode);
			p.outStream.writeByte(action);
		} catch (IOException e) {
		}
		send(p);
	}

	// 55 item to slot: int itemId, byte slot, int index, byte extra
	public final void send(int itemId, byte slot, int index, byte extra) {
		PacketBuffer p = new PacketBuffer((byte) 55);
		try {
			p.outStream.writeInt(itemId);
			p.outStream.writeByte(slot);
			p.outStream.writeInt(index);
			p.outStream.writeByte(extra);
		} catch (IOException e) {
		}
		send(p);
	}

	// 56 item to player: int itemId, byte slot, UTF player name
	public final void send(int itemId, byte slot, String playerName) {
		PacketBuffer p = new PacketBuffer((byte) 56);
		try {
			p.outStream.writeInt(itemId);
			p.outStream.writeByte(slot);
			p.outStream.writeUTF(playerName == null ? "" : playerName);
		} catch (IOException e) {
		}
		send(p);
	}

	// 57 drop item: short itemId, int count (-1 all)
	public final void dropItem(short itemId, int count) {
		PacketBuffer p = new PacketBuffer((byte) 57);
		try {
			// Here the item id is a short, while 55 and 56 write it as an int.
			p.outStream.writeShort(itemId);
			p.outStream.writeInt(count);
		} catch (IOException e) {
		}
		send(p);
	}

	// 58 select npc: int npcId
	public final void selectNpc(int npcId) {
		send(intPacket(58, npcId));
	}

	// 59 run command: UTF command, UTF value
	public final void sendCommand(String command, String value) {
		PacketBuffer p = new PacketBuffer((byte) 59);
		try {
			// command must not be null; value is replaced by "" when null.
			p.outStream.writeUTF(command);
			p.outStream.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
		}
		send(p);
	}

	static PacketBuffer bytePacket(int type, int value) {
		PacketBuffer p = new PacketBuffer((byte) type);
		try {
			p.outStream.writeByte(value);
		} catch (IOException e) {
		}
		return p;
	}

	static PacketBuffer intPacket(int type, int value) {
		PacketBuffer p = new PacketBuffer((byte) type);
		try {
			p.outStream.writeInt(value);
		} catch (IOException e) {
		}
		return p;
	}

	private static PacketBuffer textPacket(int type, int id, String text) {
		PacketBuffer p = new PacketBuffer((byte) type);
		try {
			p.outStream.writeInt(id);
			p.outStream.writeUTF(text);
		} catch (IOException e) {
		}
		return p;
	}
}
