/*
 * Shop cell for a unit kind: drawIcon centres the unit's sprite in a cellSize square, and onClick
 * fills the shop's message lines with name, price and description when this cell is the selected
 * one.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A unit kind in the bots' shop, drawn with its shop sprite.
 */
final class UnitEntry extends MenuEntry {
	private final UnitInfo info;
	private final int index;

	UnitEntry(String label, Action action, UnitInfo info, int index) {
		super(label, action);
		this.info = info;
		this.index = index;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		ImageBank.draw(g, this.info.spriteId, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
	}

	public final void onClick() {
		// The selection counts the AnimationRegistry.itemIds cells before the units, so with 4
		// item ids a selectedIndex of 5 matches index 1.
		if (this.index == ShopScreen.selectedIndex - AnimationRegistry.itemIds.length && ShopScreen.needsRedraw) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(this.info.displayName);
			ShopScreen.addMessage("Gi\u00e1: " + GameCanvas.formatRange(this.info.stats[0], this.info.stats[1], false));
			ShopScreen.addMessage(this.info.description);
		}
	}
}
