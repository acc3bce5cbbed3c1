/*
 * Menu entry whose icon is a palette tile; the flat tileIndex is split by the palette's column
 * count, e.g. index 13 with 5 columns passes 2 and 3.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class TileMenuItem extends MenuEntry {
	private final int tileIndex;

	TileMenuItem(String caption, int id, int tileIndex) {
		super(caption, id);
		this.tileIndex = tileIndex;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		ScrollMenu.palette.drawTile(tileIndex / ScrollMenu.palette.columns,
				tileIndex % ScrollMenu.palette.columns, x, y, 3, g);
	}
}
