/*
 * Menu entry that keeps its label and action but paints by passing the graphics and position to an
 * ItemDef.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

final class DrawableDelegate extends MenuEntry {
	private final ItemDef drawable;

	DrawableDelegate(String label, Action action, ItemDef drawable) {
		super(label, action);
		this.drawable = drawable;
	}

	public final void paint(Graphics g, int x, int y) {
		drawable.paint(g, x, y);
	}
}
