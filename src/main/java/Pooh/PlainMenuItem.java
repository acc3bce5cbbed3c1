package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The last entry of the HUD menu: command 14 asks for the box's upgrade.
 */
final class PlainMenuItem extends MenuEntry {
	PlainMenuItem(String label) {
		super(label, 14);
	}

	/**
	 * Draws the cut button image at (x, y) in place of a text label.
	 */
	public final void draw(Graphics g, int x, int y) {
		LandScreen.cutButton.drawFrame(0, x, y, 0, 3, g);
	}
}
