/*
 * Shows a held good as a shop cell, with its icon centred and its count drawn top right. A click
 * on the selected cell fills the message lines with the good's name, its count and its total sell
 * price.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A crafted or boxed good in the store tab: command 11 offers it for sale.
 */
final class SellItemEntry extends MenuEntry {
	private final ItemDef def;
	private final int index;
	private final ActionState item;

	SellItemEntry(String label, int id, ItemDef def, int index, ActionState item) {
		super(label, 11, id);
		this.def = def;
		this.index = index;
		this.item = item;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		if (this.def != null) {
			ImageBank.drawIcon(g, this.def.iconId, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
		}

		// The count is drawn even when def is null.
		GameCanvas.overlayFont.drawString(g, String.valueOf(this.item.count), x + ShopScreen.cellSize - 2, y + 2, 1);
	}

	public final void onClick() {
		if (this.index == ShopScreen.selectedIndex && ShopScreen.needsRedraw && this.def != null) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(this.def.name + "(" + this.item.count + ")");
			// The price covers the whole stack: sellValue 5 with count 3 shows 15.
			ShopScreen.addMessage(Strings.priceLabel + GameCanvas.formatNumber(this.def.sellValue * this.item.count));
		}
	}
}
