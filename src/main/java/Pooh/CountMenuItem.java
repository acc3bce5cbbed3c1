/*
 * Draws a held item as a shop cell and, while its row is selected, shows the item's name and count
 * as the shop's message.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A seed of the land in the store's second tab, with how many are held.
 */
final class CountMenuItem extends MenuEntry {
	private final ActionState item;
	private final int index;

	CountMenuItem(String label, int id, ActionState item, int index) {
		super(label, 12, id);
		this.item = item;
		this.index = index;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		Animation anim = GameData.findAnimation(this.item.itemId);
		if (anim != null) {
			// Centred in the cell; with no animation for the item id only the count is drawn.
			anim.draw(g, 7, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
		}

		GameCanvas.overlayFont.drawString(g, String.valueOf(this.item.count), x + ShopScreen.cellSize - 2, y + 2, 1);
	}

	public final void onClick() {
		// Only the selected entry writes, and only while the shop flags a redraw; old messages are
		// cleared first.
		if (this.index == ShopScreen.selectedIndex && ShopScreen.needsRedraw) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(this.item.name + "(" + this.item.count + ")");
		}
	}
}
