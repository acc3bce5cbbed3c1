package Pooh;

/**
 * An image placed in the body of a TextPanel: the key of the image in the panel's table, its
 * column (0 left, 1 middle, 2 right), its top and the Graphics anchor it is drawn with.
 */
public final class ImageItem
{
	public int id;
	public int x;
	public int y;
	public int anchor;
	/**
	 * The constructor does not set this, so it stays 0 until something assigns it.
	 */
	public int height;

	public ImageItem(int id, int x, int y, int anchor)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}
}
