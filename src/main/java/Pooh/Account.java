package Pooh;

/**
 * The logged-in account: who the server says we are, and the world handler that gets the world
 * packets (set by PacketHandler.register()).
 */
public final class Account {
	public static Account instance;
	public ResultListener packetHandler;
	public int playerId;
	public int userId;
	public String name = "";
	public PlayerSlot savedState;

	public static Account getInstance() {
		if (instance == null)
			instance = new Account();
		return instance;
	}

	/**
	 * World type 54: int playerId, byte state, short x, short y; the player stands there in that state.
	 */
	public static void applyStatus(PacketBuffer packet) throws java.io.IOException {
		int id = packet.inStream.readInt();
		byte state = packet.inStream.readByte();
		short x = packet.inStream.readShort();
		short y = packet.inStream.readShort();
		// The avatar or another player on the map; the seat only when neither is shown.
		PlayerSlot slot = Display2.findFriendRow(id);
		if (slot == null && Globals.localPlayer != null && Globals.localPlayer.id == id)
			slot = Globals.localPlayer;
		if (slot != null) {
			slot.state = state;
			// Dropping the route and move state stops any walk in progress, so the player stays on
			// the spot the server sent.
			slot.currentRoute = null;
			slot.moveState = 0;
			slot.x = x;
			slot.y = y;
		}
	}

	/**
	 * World type 55: int playerId, UTF name.
	 */
	public static void applyProfile(PacketBuffer packet) throws java.io.IOException {
		int id = packet.inStream.readInt();
		String name = packet.inStream.readUTF();
		PlayerSlot slot = Display2.findFriendRow(id);
		if (slot != null)
			slot.setName(name);
		// This is checked apart from the map row, so the avatar's name changes even when no row
		// holds the id.
		if (Globals.localPlayer != null && Globals.localPlayer.id == id)
			Globals.localPlayer.setName(name);
		Account account = getInstance();
		// The account keeps its own copy of the name, kept only for its own player id.
		if (account.playerId == id)
			account.name = name;
	}
}
