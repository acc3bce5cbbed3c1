/*
 * Menu entry whose icon is one frame of the shared ScrollMenu palette, picked by the index given
 * at construction and drawn centred.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class IconMenuItem3 extends MenuEntry {
	private final int iconIndex;

	IconMenuItem3(String caption, Action action, int iconIndex) {
		super(caption, action);
		this.iconIndex = iconIndex;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		ScrollMenu.palette.drawFrame(iconIndex, x, y, 0, 3, g);
	}
}
