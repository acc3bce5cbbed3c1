package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The harvest box's goods in the HUD menu: command 12 sells what the box holds.
 */
final class HarvestCountItem extends MenuEntry {
	HarvestCountItem(String label) {
		super(label, 12);
	}

	public final void draw(Graphics g, int x, int y) {
		// Draws the farm HUD icon in place of the label.
		ImageBank.drawIcon(g, LandScreen.farmHud.icon, x, y, 3);
	}
}
