package Pooh;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the farm's requests. Type 100 carries a caller's sub-type byte and data, 101 the land
 * requests, 102 the plot and unit actions and 103 the purchases; after the type each message
 * starts with an op byte. Land ids, plot indices and unit ids are ints, item ids shorts.
 */
public final class Controller {
	private static Controller instance;
	public static int accountIndex;
	private PacketBuffer pending;
	private byte subType;
	private byte[] data;

	public static Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}

		return instance;
	}

	/**
	 * Every message is the type byte, then the op byte; the op goes out as its low 8 bits.
	 */
	private static PacketBuffer create(int type, int op) throws IOException {
		PacketBuffer packet = new PacketBuffer((byte) type);
		packet.outStream.writeByte(op);
		return packet;
	}

	private static void post(PacketBuffer packet) {
		Session.sendPacket(Session.getInstance(), packet);
	}

	/**
	 * A write failure drops the request without notice; nothing is retried.
	 */
	private static void send101(int op, int a, int b) {
		try {
			PacketBuffer packet = create(101, op);
			packet.outStream.writeInt(a);
			packet.outStream.writeInt(b);
			post(packet);
		} catch (IOException e) {
		}
	}

	private static void send102(int op, int landId, int target, int itemId) {
		try {
			PacketBuffer packet = create(102, op);
			packet.outStream.writeInt(landId);
			packet.outStream.writeInt(target);
			// itemId goes out as a short, so only its low 16 bits are sent: 70000 would arrive as
			// 4464.
			packet.outStream.writeShort(itemId);
			post(packet);
		} catch (IOException e) {
		}
	}

	public final void setType(byte type) {
		this.subType = type;
		// A new sub-type drops any data set for the previous one, so setData must follow setType.
		this.data = null;
	}

	public final void setData(byte[] bytes) {
		this.data = bytes;
	}

	// 100: b subType, short n, n bytes of data (51: land data request, data = cached land data)
	public final void send() {
		try {
			PacketBuffer packet = create(100, this.subType);
			DataOutputStream out = packet.outStream;
			if (this.data == null) {
				out.writeShort(0);
			} else {
				out.writeShort(this.data.length);
				out.write(this.data);
			}

			// Cleared after each send, so a later send without setData carries an empty payload.
			this.data = null;
			post(packet);
		} catch (IOException e) {
		}
	}

	// 100: b subType, short 0 (85, 87, 92, 95, 98: the farm's soft-key requests)
	public final void start(byte type) {
		try {
			// Replaces any packet still pending; that packet is never sent.
			this.pending = create(100, type);
			this.pending.outStream.writeShort(0);
		} catch (IOException e) {
			// On failure nothing is left for flush to send.
			this.pending = null;
		}
	}

	public final void flush() {
		// Sends the pending packet only once; a second flush without start sends nothing.
		if (this.pending != null) {
			post(this.pending);
			this.pending = null;
		}
	}

	// 101: b 1, int code, int 0 (-1: leave the land screen, 0: open the land shop, 1: list)
	public final void request(int code) {
		send101(1, code, 0);
	}

	public final void request(short code) {
		send101(1, code, 0);
	}

	// 101: b 2, int landId, int objectId (talk to a unit)
	public final void request(int landId, int objectId) {
		send101(2, landId, objectId);
	}

	// 101: b 3, int page, int kind
	public final void fetch(int page, int kind) {
		send101(3, page, kind);
	}

	// 101: b 4, int page, int kind (the same lists for the land being visited)
	public final void fetchOther(int page, int kind) {
		send101(4, page, kind);
	}

	// 101: b 5, int kind, int 0
	public final void sync(int kind) {
		send101(5, kind, 0);
	}

	// 101: b 6, int kind, int mode
	public final void sync(int kind, int mode) {
		send101(6, kind, mode);
	}

	// 101: b 7, int kind, int 0 (collect the HUD's pending harvest)
	public final void ping(int kind) {
		send101(7, kind, 0);
	}

	// 101: b 8, int kind, int mode
	public final void trigger(int kind, int mode) {
		send101(8, kind, mode);
	}

	// 101: b 9, int 0, int 0
	public final void act() {
		send101(9, 0, 0);
	}

	// 101: b 10, int landId, int answer (1 yes, 2 no to the land prompt)
	public final void act(int landId, int answer) {
		send101(10, landId, answer);
	}

	// 101: b 11, int localPlayerId, int 0 (ask for the land again)
	public final void reload() {
		send101(11, Globals.localPlayer.id, 0);
	}

	// 101: b 12, int landId, int 0 (buy the next piece of land)
	public final void changeScreen(int landId) {
		send101(12, landId, 0);
	}

	// 101: b 13, int landId, int 0 (open a land: the own farm or a friend's)
	public final void move(int landId) {
		send101(13, landId, 0);
	}

	// 101: b 14, int landId, int objectId (collect what a unit asks for)
	public final void move(int landId, int objectId) {
		send101(14, landId, objectId);
	}

	// 101: b 15, int a, int b
	public final void resetTown(int a, int b) {
		send101(15, a, b);
	}

	// 101: b 16, int timerId, int 0
	public final void cancelTimer(int timerId) {
		send101(16, timerId, 0);
	}

	// 102: b 1, int landId, int plotIndex or unitId, short itemId (use an item; 100 = water)
	public final void act(int landId, int target, int itemId) {
		send102(1, landId, target, itemId);
	}

	public final void act(int landId, int target, short itemId) {
		send102(1, landId, target, itemId);
	}

	public final void sendAction(int landId, int target, int itemId) {
		send102(1, landId, target, itemId);
	}

	// 102: b 2, int landId, int plotIndex, short -2 (harvest the plot)
	public final void report(int landId, int plotIndex) {
		send102(2, landId, plotIndex, -2);
	}

	// 102: b 3, int landId, int plotIndex, short itemId (plant the seed; -1 clears the plot)
	public final void report(int landId, int plotIndex, int itemId) {
		send102(3, landId, plotIndex, itemId);
	}

	// 102: b 4, int landId, int unitId, short itemId (medicine for a unit)
	public final void useItem(int landId, int unitId, int itemId) {
		send102(4, landId, unitId, itemId);
	}

	// 102: b 5, int landId, int unitId, short itemId (apply an item to a unit)
	public final void dispatch(int landId, int unitId, int itemId) {
		send102(5, landId, unitId, itemId);
	}

	// 102: b 6, int landId, int ownerId, short itemId (give an item to a group of units)
	public final void sendTargeted(int landId, int ownerId, int itemId) {
		send102(6, landId, ownerId, itemId);
	}

	// 102: b 7, int landId, int unitId, short itemId (trade an item with a unit)
	public final void trade(int landId, int unitId, int itemId) {
		send102(7, landId, unitId, itemId);
	}

	// 102: b 8, int landId, int unitId, short -1 (sell a unit)
	public final void sendTo(int landId, byte unitId) {
		// unitId is a byte, so only ids from -128 to 127 fit.
		send102(8, landId, unitId, -1);
	}

	// 103: b 1, short itemId, b count, b currency (1 or 2)
	public final void buyItem(short itemId, byte count, int currency) {
		try {
			PacketBuffer packet = create(103, 1);
			packet.outStream.writeShort(itemId);
			// count is one byte, and currency goes out as its low 8 bits.
			packet.outStream.writeByte(count);
			packet.outStream.writeByte(currency);
			post(packet);
		} catch (IOException e) {
		}
	}

	public final void openPanel(short itemId, byte count, int currency) {
		this.buyItem(itemId, count, currency);
	}

	// 103: b 2, short unitKind, b 1, b currency (buy one unit)
	public final void showPanel(UnitInfo info, int currency) {
		try {
			PacketBuffer packet = create(103, 2);
			packet.outStream.writeShort(info.kind);
			// The count is always one unit.
			packet.outStream.writeByte(1);
			packet.outStream.writeByte(currency);
			post(packet);
		} catch (IOException e) {
		}
	}

	// 103: b 3, short id (yes to a server question)
	public final void sendShort(short id) {
		try {
			PacketBuffer packet = create(103, 3);
			packet.outStream.writeShort(id);
			post(packet);
		} catch (IOException e) {
		}
	}
}
