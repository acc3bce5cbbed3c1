package Pooh;

/**
 * A reference to an item a player holds: its id, the catalogue code of its icon, how many and
 * what it is worth.
 */
public final class ItemRef {
	public int id;
	public short itemCode;
	public int count = 1;
	public int value;
	public byte kind;
	public String name = "";

	public ItemRef() {
	}

	public ItemRef(int id) {
		this.id = id;
		// The icon code is the id cut to short, so ids above 32767 wrap.
		this.itemCode = (short) id;
	}
}
