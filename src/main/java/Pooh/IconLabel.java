/*
 * Menu entry that paints an icon and two text lines, all placed upward from y + 45: line1 lowest,
 * line2 one lineGap above it, and the icon 5 pixels above line2.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class IconLabel extends MenuEntry {
	private final ItemData icon;
	private final String line1;
	private final String line2;

	IconLabel(String label, Action action, ItemData icon, String line1,
			String line2) {
		super(label, action);
		this.icon = icon;
		this.line1 = line1;
		this.line2 = line2;
	}

	public final void paint(Graphics g, int x, int y) {
		ImageBank.drawIcon(g, icon.minY, x,
				y + 45 - Layout.fontHeight - Layout.lineGap - 5, 33);
		GameCanvas.mediumFont.drawText(g, line1, x, y + 45
				- Layout.fontHeight, 2);
		GameCanvas.textFont.drawText(g, line2, x, y + 45 - Layout.fontHeight
				- Layout.lineGap, 2);
	}
}
