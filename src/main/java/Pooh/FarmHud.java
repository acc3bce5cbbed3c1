package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The harvest box on the own farm: its icon, how many goods wait in it (count) and how many are
 * ready to collect (pending). The offsets place the icons that fly off when it is emptied.
 */
public final class FarmHud extends MapEntity {
	public short icon;
	public int count;
	public int pending;
	public int timerId;
	public byte level;
	public int[] offsets = new int[0];
	public int[] offsetsY = new int[0];

	public FarmHud(int x, int y, short icon) {
		super(-4, x, y, 24);
		this.icon = icon;
	}

	public final void draw(Graphics g) {
		// The box position is in map units; times Scale.tileSize gives pixels.
		int px = this.x * Scale.tileSize;
		int py = this.y * Scale.tileSize;
		// Icon 64 shows for level above 0, icon 63 otherwise. Anchor 33 is HCENTER | BOTTOM.
		ImageBank.drawIcon(g, this.level > 0 ? 64 : 63, px, py, 33);
		// The goods icon and count stack 20 and 44 units above the box, and only while goods wait.
		if (this.count > 0) {
			ImageBank.drawIcon(g, this.icon, px, py - 20 * Scale.tileSize, 33);
			GameCanvas.overlayFont.drawString(g, String.valueOf(this.count), px, py - 44 * Scale.tileSize, 2);
		}
	}
}
