package Pooh;

/**
 * A point on the map or screen with a few tags: key is the slot or kind it belongs to, size a
 * growth counter, timer a countdown.
 */
public final class Destination {
	public int x;
	public int y;
	public int key;
	public int size;
	public int timer;
	public int height;
	public short itemId;
	public short tileId;
	public int cell;
	public byte kind;
	public short value;

	public Destination() {
	}

	/**
	 * findRoute uses these as route steps in map pixels. Fields that are not set stay zero.
	 */
	public Destination(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Destination(int x, int y, int key) {
		this.x = x;
		this.y = y;
		this.key = key;
	}
}
