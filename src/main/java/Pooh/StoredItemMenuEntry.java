/*
 * A store-tab cell for one held good: it draws the good's first icon centred in the cell with its
 * count near the top-right corner. A click on the already selected cell, while the shop flags a
 * redraw, makes the name and count the shop's only message.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A harvested good in the store tab, with its count; its action offers it for sale.
 */
final class StoredItemMenuEntry extends MenuEntry {
	private final ActionState item;
	private final int index;

	StoredItemMenuEntry(String label, Action action, int index, ActionState item) {
		super(label, action);
		this.index = index;
		this.item = item;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		ImageBank.drawIcon(g, this.item.iconIds[0], x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
		GameCanvas.overlayFont.drawString(g, String.valueOf(this.item.count), x + ShopScreen.cellSize - 2, y + 2, 1);
	}

	/**
	 * Clearing first leaves a single message; a good named X with count 3 shows as X(3).
	 */
	public final void onClick() {
		if (this.index == ShopScreen.selectedIndex && ShopScreen.needsRedraw) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(this.item.name + "(" + this.item.count + ")");
		}
	}
}
