package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry whose icon is frame 1 of the land screen's cut button.
 */
final class IconMenuItem4 extends MenuEntry {
	IconMenuItem4(String label, Action action) {
		super(label, action);
	}

	public void paintIcon(Graphics g, int x, int y) {
		LandScreen.cutButton.drawFrame(1, x, y, 0, 3, g);
	}
}
