package Pooh;

/**
 * The other player of the last request (who sent it, by id and name).
 */
public final class ConnectionManager {
	public static PlayerSlot session = new PlayerSlot();
}
