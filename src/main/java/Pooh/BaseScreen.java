package Pooh;

/**
 * Adds to Layout the two panel metrics of its overlay screens: the footer kept free under a grid
 * and the least margin around a panel.
 */
public abstract class BaseScreen extends Layout
{
	public static int footerHeight = 20;
	public static int minMargin = 20;
}
