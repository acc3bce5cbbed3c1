package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame cut from a sprite sheet: the sheet index and the unscaled source rectangle.
 */
public final class FrameInfo {
	public byte sheetIndex;
	public short x;
	public short y;
	public short width;
	public short height;

	public FrameInfo() {
	}

	/**
	 * The casts narrow the values: a sheet index beyond a byte, or coordinates beyond a short,
	 * wrap around.
	 */
	public FrameInfo(int sheetIndex, int x, int y, int width, int height) {
		this.sheetIndex = (byte) sheetIndex;
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}

	/**
	 * Draws the frame from its sheet in ImageBank at x, y with the given anchor (any combination
	 * of the Graphics anchor constants; 0 is top-left).
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		ImageData sheet = ImageBank.getSheet(this.sheetIndex);
		// Nothing is drawn while the sheet's status is -1.
		if (sheet.status != -1) {
			this.drawFrom(g, sheet.image, x, y, anchor);
		}
	}

	/**
	 * Draws the frame cut from sheet, whose coordinates are the frame's times Layout.scale.
	 */
	public final void drawFrom(Graphics g, Image sheet, int x, int y, int anchor) {
		// For example, at scale 2 a frame at x 10, width 16 reads sheet pixels 20 to 51.
		int scale = Layout.scale;
		int sx = this.x * scale;
		int sy = this.y * scale;
		int w = this.width * scale;
		int h = this.height * scale;
		// A region with no area, or one that falls outside the sheet, is skipped. drawRegion would
		// throw IllegalArgumentException for it.
		if (sheet == null || w <= 0 || h <= 0 || sx + w > sheet.getWidth() || sy + h > sheet.getHeight()) {
			return;
		}
		g.drawRegion(sheet, sx, sy, w, h, 0, x, y, anchor);
	}
}
