package Pooh;

/**
 * What the table shows of its seats: the title with room, table and players seated. A join or a
 * leave marks it dirty, and refresh() builds the title again.
 */
public final class RoomState {
	private static RoomState instance;
	public boolean dirty;
	private int seated;

	public static RoomState getInstance() {
		if (instance == null) {
			instance = new RoomState();
		}
		return instance;
	}

	public static void refresh() {
		RoomState room = getInstance();
		// dirty is cleared before the title is rebuilt, so one refresh answers every join or leave
		// marked so far.
		room.dirty = false;
		room.seated = 0;
		if (MatchScreen.slots != null) {
			// Only the first maxPlayers slots count, and only slots whose id is not -1.
			for (int i = 0; i < MatchScreen.slots.size() && i < MatchScreen.maxPlayers; i++) {
				if (((PlayerSlot) MatchScreen.slots.elementAt(i)).id != -1) {
					room.seated++;
				}
			}
		}
		// With two of four places taken the title ends in "(2/4)".
		RoomInfo.name = "Ph\u00f2ng " + MatchScreen.roomNumber + " - B\u00e0n " + MatchScreen.tableNumber
				+ " (" + room.seated + "/" + MatchScreen.maxPlayers + ")";
		// The answer to the join has come.
		RoundState.pending = 0;
		RoundState.activeState = RoundState.idleState;
	}
}
