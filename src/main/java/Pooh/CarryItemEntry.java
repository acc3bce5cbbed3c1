/*
 * Menu cell for a held item in the store that draws its icon and count from the shared playerItems
 * list; a click on the cell that is already selected shows its name and count as a store message.
 */
package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A held tool or feed in the store's second tab, by its index in playerItems.
 */
final class CarryItemEntry extends MenuEntry {
	private final int index;

	CarryItemEntry(String label, int id, int index) {
		super(label, 12, id);
		this.index = index;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		// The index is checked against the list's size on every draw and click, so a cell left
		// over after the list shrinks shows nothing.
		if (this.index < LandScreen.playerItems.size()) {
			ActionState item = (ActionState) LandScreen.playerItems.elementAt(this.index);
			ItemDef def = LandScreen.findItemDef(item.itemId);
			if (def != null) {
				ImageBank.drawIcon(g, def.iconId, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2, 3);
			}

			GameCanvas.overlayFont.drawString(g, String.valueOf(item.count), x + ShopScreen.cellSize - 2, y + 2, 1);
		}
	}

	public final void onClick() {
		if (this.index == ShopScreen.selectedIndex && ShopScreen.needsRedraw && this.index < LandScreen.playerItems.size()) {
			ActionState item = (ActionState) LandScreen.playerItems.elementAt(this.index);
			ShopScreen.clearMessages();
			ShopScreen.addMessage(item.name + "(" + item.count + ")");
		}
	}
}
