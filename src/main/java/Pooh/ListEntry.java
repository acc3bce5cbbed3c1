package Pooh;

/**
 * A row of the room list: the room number, the players in it and the room's bet level.
 */
public final class ListEntry {
	public byte first;
	public byte second;
	public byte third;

	public ListEntry() {
	}
}
