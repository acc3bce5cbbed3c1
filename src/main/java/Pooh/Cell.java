package Pooh;

/**
 * One of the six betting cells of the dice table: its place on screen, its face index, the chips
 * the local player put on it (frame) and the value the dice gave it.
 */
public final class Cell {
	public int x;
	public int y;
	public int index;
	public int frame;
	public int value;

	/**
	 * All fields start at zero until set.
	 */
	public Cell() {
	}
}
