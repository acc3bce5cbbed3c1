package Pooh;

/**
 * Packets of game kind 7, which the server runs: 20 starts it, 54 carries a message, 21 ends it
 * with the winner and the payout. Every packet starts with the room and table bytes.
 */
public final class RestartHandler extends PacketWriter {
	private static RestartHandler instance = new RestartHandler();

	/**
	 * Sets the table to four players, registers the lobby screen with Fonts under 1 and chains
	 * this handler after PacketHandler3's.
	 */
	public static void execute() {
		MatchScreen.maxPlayers = 4;
		Fonts.register(1, LobbyScreen.getInstance());
		PacketHandler3.instance.next = instance;
	}

	public final void onResult(PacketBuffer packet) {
		try {
			// Room and table bytes are read before the switch for every type, so the stream is
			// past them; packets for another room or table are dropped.
			if (!MatchScreen.isSameSession(packet.inStream.readByte(), packet.inStream.readByte())) {
				return;
			}
			LobbyScreen table = LobbyScreen.getInstance();
			switch (packet.type) {
				case 20:
					GameCanvas.closePopup();
					MatchScreen.clearAllReady();
					table.clearBoard();
					table.status = "";
					// paused true with ended false is the in-round state: the table draws cards
					// and takes keys only then.
					MatchScreen.paused = true;
					MatchScreen.ended = false;
					break;
				case 21: {
					// int winner, int payout
					int winner = packet.inStream.readInt();
					int payout = packet.inStream.readInt();
					PlayerSlot p = MatchScreen.findPlayer(winner);
					if (p != null) {
						table.status = p.getName() + ": " + (payout >= 0 ? "+" : "") + payout;
						MatchScreen.playEffect(winner, payout);
					}
					// Set even when the winner is not found, so the round still ends.
					MatchScreen.ended = true;
					break;
				}
				case 54: {
					String text = packet.inStream.readUTF();
					table.status = text;
					MatchScreen.showPopup(text, 100, -1);
					break;
				}
			}
		} catch (Exception e) {
		}
	}
}
