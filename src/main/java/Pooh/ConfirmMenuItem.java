package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Runs its plot action, drawn with the cut button.
 */
final class ConfirmMenuItem extends MenuEntry {
	ConfirmMenuItem(String label, Action action) {
		super(label, action);
	}

	public final void draw(Graphics g, int x, int y) {
		// Draws only frame 1 of the cut button, never the label.
		LandScreen.cutButton.drawFrame(1, x, y, 0, 3, g);
	}
}
