package Pooh;

/**
 * The local player's context in the current game: its seat id and a pending choice.
 */
public final class PlayerContext {
	public static PlayerContext current = new PlayerContext();
	/**
	 * Both names refer to one shared instance, so a change through either is seen by the other.
	 */
	public static PlayerContext context = current;
	public int localPlayerId;
	public int pending;

	public final void reset() {
		// Seat 0 when no local player exists yet.
		this.localPlayerId = Globals.localPlayer != null ? Globals.localPlayer.id : 0;
		this.pending = 0;
	}
}
