package Pooh;

/**
 * The title of the table the player sits at, drawn in the middle of the table while no game runs.
 */
public final class RoomInfo {
	/**
	 * Rebuilt by RoomState.refresh; empty until the first refresh.
	 */
	public static String name = "";

	private RoomInfo() {
	}
}
