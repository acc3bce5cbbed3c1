/*
 * Shop cell for an item definition: drawIcon centres its icon in a cellSize square, and onClick
 * writes its name and price into the shop's message lines while it is selected.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A tool or feed in the farm shop's item tab: command 9 opens its buy prompt.
 */
final class WeaponEntry extends MenuEntry {
	private final ItemDef def;
	private final int index;

	WeaponEntry(String label, int id, ItemDef def, int index) {
		super(label, 9, id);
		this.def = def;
		this.index = index;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		ImageBank.drawIcon(g, this.def.iconId, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
	}

	public final void onClick() {
		// Here index is compared with selectedIndex as it stands, and the lines are rebuilt only
		// while ShopScreen.needsRedraw is set.
		if (this.index == ShopScreen.selectedIndex && ShopScreen.needsRedraw) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(this.def.name);
			ShopScreen.addMessage(Strings.priceLabel + GameCanvas.formatRange(this.def.buyValue, this.def.sellValue, false));
		}
	}
}
