package Pooh;

import javax.microedition.lcdui.Image;

/**
 * Images kept between screens: the logo of the main menu, loaded by IconGridScreen and dropped
 * by its release().
 */
public final class ImageCache
{
	/**
	 * Callers must allow for null: it is empty before IconGridScreen loads it and again after
	 * release().
	 */
	public static Image logo;
}
