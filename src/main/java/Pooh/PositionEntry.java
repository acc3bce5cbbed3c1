package Pooh;

/**
 * An object of the home zone: its id, its place and its state.
 */
public final class PositionEntry {
	/**
	 * Each object keeps its id, place and state together.
	 */
	public short id;
	public int x;
	public int y;
	public byte state;
}
