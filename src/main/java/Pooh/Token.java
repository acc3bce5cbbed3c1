package Pooh;

/**
 * A chip stack of the dice table: value chips of one seat (index picks the colour row and the
 * quarter of the cell) on the cell numbered cellIndex, easing from x, y to targetX, targetY.
 */
public final class Token {
	public int x;
	public int y;
	public int targetX;
	public int targetY;
	public int value;
	public int index;
	public int cellIndex;
	public boolean moving;
	public boolean arrived;

	/**
	 * A new stack is neither moving nor arrived; both flags start false.
	 */
	public Token(int x, int y, int targetX, int targetY, int value, int index, int cellIndex) {
		this.x = x;
		this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
		this.value = value;
		this.index = index;
		this.cellIndex = cellIndex;
		this.moving = false;
		this.arrived = false;
	}
}
