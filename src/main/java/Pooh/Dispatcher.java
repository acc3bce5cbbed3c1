package Pooh;

import java.io.IOException;

/**
 * Sends the farm's bot requests, type 104, with an op byte after the type.
 */
public final class Dispatcher {
	private static Dispatcher instance;

	public static Dispatcher getInstance() {
		if (instance == null) {
			instance = new Dispatcher();
		}

		return instance;
	}

	// 104: b 1, int landId, int plotIndex (harvest a ripe plot)
	public final void harvest(int landId, int plotIndex) {
		// Each packet is type 104, then the op byte, then its fields. An IOException drops the
		// packet unsent.
		try {
			PacketBuffer packet = new PacketBuffer((byte) 104);
			packet.outStream.writeByte(1);
			packet.outStream.writeInt(landId);
			packet.outStream.writeInt(plotIndex);
			Session.sendPacket(Session.getInstance(), packet);
		} catch (IOException e) {
		}
	}

	// 104: b 2, int id, b value (the answer to a farm question, or sell the stored item id)
	public final void sendCommand(int id, byte value) {
		try {
			PacketBuffer packet = new PacketBuffer((byte) 104);
			packet.outStream.writeByte(2);
			packet.outStream.writeInt(id);
			packet.outStream.writeByte(value);
			Session.sendPacket(Session.getInstance(), packet);
		} catch (IOException e) {
		}
	}

	// 104: b 3, int landId, int itemId (craft the recipe that makes itemId)
	public final void craft(int landId, int itemId) {
		try {
			PacketBuffer packet = new PacketBuffer((byte) 104);
			packet.outStream.writeByte(3);
			packet.outStream.writeInt(landId);
			// itemId is a full int here, unlike the short item ids in Controller.
			packet.outStream.writeInt(itemId);
			Session.sendPacket(Session.getInstance(), packet);
		} catch (IOException e) {
		}
	}
}
