package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A shop catalogue entry: what the item is (category, kind, type, slot), its icon, its prices and
 * its work times.
 */
public final class ItemDef {
	public short id;
	public String name = "";
	public byte category;
	public byte kind;
	public byte type;
	public byte slot;
	public short iconId = -1;
	public int price;
	public int altPrice;
	public int buyValue;
	public int sellValue;
	public boolean sellable;
	public int primaryTime;
	public int secondaryTime;

	public ItemDef() {
	}

	public final void drawIcon(Graphics g, int x, int y) {
		// Anchor 3 is Graphics.HCENTER | VCENTER, so x, y is the icon's centre.
		ImageBank.drawIcon(g, this.iconId, x, y, 3);
	}

	/**
	 * Draws the icon centred in a shop cell whose top-left corner is x, y.
	 */
	public final void paint(Graphics g, int x, int y) {
		// With a cellSize of 24, for example, the centre lies at x + 12, y + 12.
		this.drawIcon(g, x + ShopScreen.cellSize / 2, y + ShopScreen.cellSize / 2);
	}

	public final void draw(Graphics g, int x, int y) {
		this.drawIcon(g, x, y);
	}
}
