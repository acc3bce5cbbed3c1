package Pooh;

/**
 * A row of the room list: the room number, the players in it and its places.
 */
public final class ListEntry {
	/**
	 * Each value is one signed byte, so it stays within -128..127.
	 */
	public byte number;
	public byte players;
	public byte places;

	public ListEntry() {
	}
}
