package Pooh;

/**
 * Plain holder of an item's id, level, count, position, growth, price and label.
 */
public final class ItemData3 {
	public short id;
	public byte level;
	public int count;
	public int x;
	public int y;
	public int growth;
	public int price;
	public String label;
}
