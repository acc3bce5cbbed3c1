package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the objects placed on a map in map units; factor (and tileSize, the same number) turns
 * map units into screen pixels. Both are taken from Layout.scale when the first map object is
 * made, after the screen metrics are known.
 */
public class Scale {
	/**
	 * Read once when the class loads; later changes to Layout.scale do not reach it.
	 */
	public static int factor = Layout.scale;
	public static int tileSize = Layout.scale;
	public int x;
	public int y;
	public int kind;
	public int type;

	public Scale() {
	}

	public void update() {
	}

	public void draw(Graphics g) {
	}
}
