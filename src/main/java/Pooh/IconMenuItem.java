package Pooh;

import javax.microedition.lcdui.Graphics;

final class IconMenuItem extends MenuEntry {
	private final ActionState item;
	private final int index;

	IconMenuItem(String label, int value, ActionState item, int index) {
		super(label, 12, value);
		this.item = item;
		this.index = index;
	}

	/**
	 * Centres the icon in a grid cell; anchor 3 is HCENTER|VCENTER.
	 */
	public final void drawIcon(Graphics g, int x, int y) {
		AnimationRegistry.getIcon(item.itemId).draw(g, 7, (x + (ShopScreen.cellSize / 2)),
				(y + (ShopScreen.cellSize / 2)), 3);
	}

	public final void onSelect() {
		// Only the item whose index equals the selected grid index replaces the messages with
		// its description and quantity.
		if(index == ShopScreen.selectedIndex) {
			ShopScreen.clearMessages();
			ShopScreen.addMessage(item.description);
			ShopScreen.addMessage(new StringBuffer().append(Strings.countPrefix).append(item.quantity).toString());
		}
	}
}
