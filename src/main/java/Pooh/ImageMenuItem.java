/*
 * Menu entry that draws the ImageBank icon named by its TextLine's iconId, passing a fixed 18 and
 * the count to the superclass.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ImageMenuItem extends MenuEntry {
	private final TextLine line;

	ImageMenuItem(String caption, int count, TextLine line) {
		super(caption, 18, count);
		this.line = line;
	}

	public final void drawIcon(Graphics g, int screenX, int screenY) {
		ImageBank.drawIcon(g, line.iconId, screenX, screenY, 3);
	}
}
