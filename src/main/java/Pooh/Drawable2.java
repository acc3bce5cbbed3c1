package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A catalogue entry of ImageBank that can draw itself: an item, a weapon or a sprite definition.
 * id -1 marks an empty entry; a redirect of 0 or more names the entry that holds the real frames.
 */
public class Drawable2 extends ImageData {
	public byte kind;
	public byte category;
	public short parentId = -2;
	public int redirect = -1;
	public short itemId;
	public short iconId = -1;
	public String name = "";
	public String description = "";
	public byte level;
	public int rate;
	public int price;
	public boolean owned;
	public int[] range = new int[2];

	public Drawable2() {
	}

	/**
	 * Draws frame n at x, y; plain entries have a single frame, their icon.
	 */
	public void drawFrame(Graphics g, int n, int x, int y, int transform) {
		this.drawIcon(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Draws the icon with the given anchor.
	 */
	public void drawIcon(Graphics g, int x, int y, int anchor) {
		// A negative icon draws nothing, and so does an icon that names this entry's own id.
		if (this.iconId >= 0 && this.iconId != this.id) {
			ImageBank.drawIcon(g, this.iconId, x, y, anchor);
		}
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		this.drawIcon(g, x, y, anchor);
	}

	/**
	 * Draws frame n with the given anchor; 7 is the frame used for icons.
	 */
	public void draw(Graphics g, int n, int x, int y, int anchor) {
		// Only frame 7 keeps the caller's anchor; every other frame goes through drawFrame, which
		// centres on x, y.
		if (n == 7) {
			this.drawIcon(g, x, y, anchor);
			return;
		}
		this.drawFrame(g, n, x, y, 0);
	}
}
