/*
 * Menu entry with a label that paints only LandScreen's coin image at the given position.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class ImageOverlay extends MenuEntry {
	ImageOverlay(String label) {
		super(label, 2);
	}

	public final void paint(Graphics g, int x, int y) {
		g.drawImage(LandScreen.coinIcon, x, y, 3);
	}
}
