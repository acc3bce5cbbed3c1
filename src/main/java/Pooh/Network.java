package Pooh;

import java.io.IOException;

/**
 * Sender of the world and social requests (types 20..35).
 */
public final class Network {
	public static Network instance;
	/**
	 * Kept between sendAction and sendUpdate. Every sendUpdate repeats the last code set.
	 */
	private byte actionCode;

	public static Network getInstance() {
		if (instance == null)
			instance = new Network();
		return instance;
	}

	private static void send(PacketBuffer packet) {
		Session.sendPacket(Session.getInstance(), packet);
	}

	// 20 heartbeat: UTF client id
	public final void sendHeartbeat(String id) {
		PacketBuffer p = new PacketBuffer((byte) 20);
		try {
			p.outStream.writeUTF(id);
		} catch (IOException e) {
		}
		send(p);
	}

	// 21 openScreen: short screenId, short param
	public final void openScreen(int screenId, int param) {
		// The scene id is recorded on the client before the request is sent.
		Display2.sceneId = screenId;
		PacketBuffer p = new PacketBuffer((byte) 21);
		try {
			p.outStream.writeShort(screenId);
			p.outStream.writeShort(param);
		} catch (IOException e) {
		}
		send(p);
	}

	// 22 player action: int targetId, byte code
	public final void send(int targetId, int code) {
		PacketBuffer p = new PacketBuffer((byte) 22);
		try {
			p.outStream.writeInt(targetId);
			p.outStream.writeByte(code);
		} catch (IOException e) {
		}
		send(p);
	}

	// 23 named action: UTF target name, byte code
	public final void send(String name, int code) {
		PacketBuffer p = new PacketBuffer((byte) 23);
		try {
			// A null name goes out as an empty string.
			p.outStream.writeUTF(name == null ? "" : name);
			p.outStream.writeByte(code);
		} catch (IOException e) {
		}
		send(p);
	}

	// 24 room password: int roomId, byte mode
	public final void sendPassword(int roomId, int mode) {
		PacketBuffer p = new PacketBuffer((byte) 24);
		try {
			p.outStream.writeInt(roomId);
			p.outStream.writeByte(mode);
		} catch (IOException e) {
		}
		send(p);
	}

	// 25 decline: int requestId
	public final void sendDecline(int requestId) {
		send(Menu.intPacket(25, requestId));
	}

	// 26 friend request: int playerId
	public final void sendRequest(int playerId) {
		send(Menu.intPacket(26, playerId));
	}

	// 27 submit: int stateId
	public final void submit(int stateId) {
		send(Menu.intPacket(27, stateId));
	}

	// 28 list request: byte kind
	public final void requestList(int kind) {
		send(Menu.bytePacket(28, kind));
	}

	// 29 remove friend: int playerId
	public final void removeFriend(int playerId) {
		send(Menu.intPacket(29, playerId));
	}

	// 30 use: byte kind, int itemId
	public final void sendUse(int kind, int itemId) {
		PacketBuffer p = new PacketBuffer((byte) 30);
		try {
			p.outStream.writeByte(kind);
			p.outStream.writeInt(itemId);
		} catch (IOException e) {
		}
		send(p);
	}

	/**
	 * Starts a world action; sendUpdate sends it with the player's position.
	 */
	public final void sendAction(byte code) {
		// Nothing is sent here. The code waits until sendUpdate.
		this.actionCode = code;
	}

	// 31 world action: byte code (0 walked, 13 line out, the reply type 82 or 86), short x, short y
	// (where the avatar stands, or the end of its walk)
	public final void sendUpdate() {
		PlayerSlot self = Globals.player;
		// A walking avatar reports where its walk ends, not where it stands now.
		boolean walking = self.moveState > 0;
		PacketBuffer p = new PacketBuffer((byte) 31);
		try {
			p.outStream.writeByte(this.actionCode);
			p.outStream.writeShort(walking ? self.targetX : self.x);
			p.outStream.writeShort(walking ? self.targetY : self.y);
		} catch (IOException e) {
		}
		send(p);
	}

	/**
	 * Auto Chat tags: the chat loop and the recording of its lines run here on the client.
	 */
	public final void sendAction(String tag) {
		ChatProtocol.apply(tag);
	}

	// 32 cancel action: no payload
	public final void cancelAction() {
		send(new PacketBuffer((byte) 32));
	}

	// 33 chat to all: UTF text
	public final void broadcast(String text) {
		// While recording, the line is recorded before it is sent.
		if (ChatProtocol.recording)
			ChatProtocol.record(text);
		PacketBuffer p = new PacketBuffer((byte) 33);
		try {
			p.outStream.writeUTF(text);
		} catch (IOException e) {
		}
		send(p);
	}

	// 34 select node: int unitId, byte node, byte mode
	public final void selectNode(int unitId, int node, int mode) {
		PacketBuffer p = new PacketBuffer((byte) 34);
		try {
			p.outStream.writeInt(unitId);
			p.outStream.writeByte(node);
			p.outStream.writeByte(mode);
		} catch (IOException e) {
		}
		send(p);
	}

	// 35 key sequence: byte n, n x byte
	public final void sendSequence(byte[] keys) {
		PacketBuffer p = new PacketBuffer((byte) 35);
		try {
			// Only the low 8 bits of the length are written, so keys must stay under 256 entries.
			p.outStream.writeByte(keys.length);
			p.outStream.write(keys);
		} catch (IOException e) {
		}
		send(p);
	}
}
