package Pooh;

/**
 * Metrics of popup menus and tooltips: the header strip above their first line.
 */
public final class MenuLayout
{
	/**
	 * One shared value: changing it moves the first line of every popup and tooltip.
	 */
	public static int headerHeight = 6;
}
