package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A seed in the plant menu of a dug plot: command 5 plants land item index.
 */
final class TypedItemEntry extends MenuEntry {
	private final ActionState item;

	TypedItemEntry(String label, int index, ActionState item) {
		super(label, 5, index);
		this.item = item;
	}

	public final void draw(Graphics g, int x, int y) {
		Animation anim = GameData.findAnimation(this.item.itemId);
		// An item without an animation draws nothing.
		if (anim != null) {
			anim.draw(g, 7, x, y, 3);
		}
	}
}
