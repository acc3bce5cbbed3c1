package Pooh;

import java.io.IOException;

/**
 * Sender of the account and session requests (types 1..9).
 */
public final class ItemService {
	public static ItemService instance;
	private PacketBuffer pending;

	public static ItemService getInstance() {
		if (instance == null)
			instance = new ItemService();
		return instance;
	}

	private static void send(PacketBuffer packet) {
		Session.sendPacket(Session.getInstance(), packet);
	}

	// 1 login: UTF user, UTF password, UTF version
	public final void login(String user, String password, String version) {
		PacketBuffer p = new PacketBuffer((byte) 1);
		try {
			p.outStream.writeUTF(user);
			p.outStream.writeUTF(password);
			p.outStream.writeUTF(version);
		} catch (IOException e) {
		}
		// busy is set before the packet goes out, so it is already true by the time a reply can
		// come in.
		Session.getInstance().busy = true;
		send(p);
	}

	// 2 markSeen: int token hash
	public final void markSeen(int token) {
		send(Menu.intPacket(2, token));
	}

	// 3 refresh: UTF platform
	public final void refresh() {
		PacketBuffer p = new PacketBuffer((byte) 3);
		// The property can be null. writeUTF would throw on null, so an empty string is sent in
		// its place.
		String platform = System.getProperty("microedition.platform");
		try {
			p.outStream.writeUTF(platform == null ? "" : platform);
		} catch (IOException e) {
		}
		send(p);
	}

	// 4 setState: byte state, byte the game picked on the grid (BattleManager.pendingMode)
	public final void setState(int state) {
		PacketBuffer p = Menu.bytePacket(4, state);
		try {
			// The second byte is read at send time, so BattleManager.pendingMode must already hold
			// the chosen game.
			p.outStream.writeByte(BattleManager.pendingMode);
		} catch (IOException e) {
		}
		send(p);
	}

	// 5 setMode: byte mode
	public final void setMode(int mode) {
		send(Menu.bytePacket(5, mode));
	}

	// 6 process: int value
	public final void process(int value) {
		send(Menu.intPacket(6, value));
	}

	// 7 sendKind: byte kind
	public final void sendKind(int kind) {
		send(Menu.bytePacket(7, kind));
	}

	// 8 setFriendStatus: int friendId, int opponentId (-1 none)
	public final void setFriendStatus(int friendId, int opponentId) {
		PacketBuffer p = new PacketBuffer((byte) 8);
		try {
			p.outStream.writeInt(friendId);
			p.outStream.writeInt(opponentId);
		} catch (IOException e) {
		}
		send(p);
	}

	// 9 code: byte code; built by sendCode, sent by flush
	public final void sendCode(byte code) {
		// A second sendCode before flush replaces the first, so only the last code is sent.
		this.pending = new PacketBuffer((byte) 9);
		try {
			this.pending.outStream.writeByte(code);
		} catch (IOException e) {
		}
	}

	/**
	 * Sends the held code at most once, and does nothing when none is held.
	 */
	public final void flush() {
		if (this.pending != null) {
			send(this.pending);
			this.pending = null;
		}
	}
}
