package Pooh;

/**
 * The vertical scroll of the reward list drawn in the item grid: the grid's own scroll, which
 * the reward panel undoes to draw its fixed part.
 */
public final class Scroll
{
	/**
	 * Static, so every grid drawing the list shares one offset.
	 */
	public static int offset;
}
