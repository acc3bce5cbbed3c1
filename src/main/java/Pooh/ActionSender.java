package Pooh;

import java.io.IOException;

/**
 * Sender of the random world actions of the admin hunt.
 */
public final class ActionSender {
	public static ActionSender instance;

	public static ActionSender getInstance() {
		if (instance == null)
			instance = new ActionSender();
		return instance;
	}

	// 63 action: byte code, byte value
	public final void send(int code, int value) {
		PacketBuffer p = new PacketBuffer((byte) 63);
		// An IOException here is dropped, and the packet still goes out with whatever was written.
		try {
			p.outStream.writeByte(code);
			p.outStream.writeByte(value);
		} catch (IOException e) {
		}
		Session.sendPacket(Session.getInstance(), p);
	}
}
