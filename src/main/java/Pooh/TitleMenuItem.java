package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The first entry of the plot menu: command 20 opens the info panel.
 */
final class TitleMenuItem extends MenuEntry {
	TitleMenuItem(String label) {
		super(label, 20);
	}

	public final void draw(Graphics g, int x, int y) {
		// Anchor 3 (HCENTER | VCENTER) centres the focus icon on x, y.
		g.drawImage(LandScreen.focusIcon, x, y, 3);
	}
}
