package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A building, plant or animal template: growth frames, build and growth times (in hours and
 * minutes as the callers read them), prices, and what it produces.
 */
public final class Animation {
	public short id;
	public short itemId;
	public String name = "";
	public short iconId = -1;
	public short[] frameIds = new short[0];
	public int duration;
	public int buildTime;
	public int extraTime;
	public int limit = -1;
	public int[] prices = new int[2];
	public boolean usesImage;
	public byte level;
	public boolean hasProduct;
	public short productId = -1;
	public int output;
	/**
	 * True when frameIds index ImageBank.frameInfos (the shop catalogue), false when they index
	 * the farm's GameData.frameInfos.
	 */
	public boolean bankFrames;

	public Animation() {
	}

	/**
	 * Draws growth frame n anchored at x, y; frame 7 is the icon (iconId, an ImageBank id).
	 * With usesImage the frame ids are ImageBank image ids; otherwise they index a frame table.
	 */
	public final void draw(Graphics g, int n, int x, int y, int anchor) {
		// Frame 7 draws the icon when there is one; a template with no frames can only show its
		// icon, or nothing at all.
		if (n == 7 && this.iconId >= 0 || this.frameIds.length == 0) {
			if (this.iconId >= 0) {
				ImageBank.drawIcon(g, this.iconId, x, y, anchor);
			}
			return;
		}
		// Out-of-range frame numbers are clamped, so a growth past the last frame keeps showing
		// the last one.
		if (n < 0) {
			n = 0;
		} else if (n >= this.frameIds.length) {
			n = this.frameIds.length - 1;
		}
		int frameId = this.frameIds[n];
		if (this.usesImage) {
			ImageBank.drawIcon(g, frameId, x, y, anchor);
			return;
		}
		FrameInfo[] table = this.bankFrames ? ImageBank.frameInfos : GameData.frameInfos;
		// A frame id outside the table draws nothing.
		if (frameId < 0 || frameId >= table.length) {
			return;
		}
		FrameInfo frame = table[frameId];
		if (this.bankFrames) {
			frame.draw(g, x, y, anchor);
		} else if (frame.sheetIndex >= 0 && frame.sheetIndex < GameData.spriteSheets.length) {
			frame.drawFrom(g, GameData.spriteSheets[frame.sheetIndex], x, y, anchor);
		}
	}

	public final void drawFrame(Graphics g, int n, int x, int y, int anchor) {
		this.draw(g, n, x, y, anchor);
	}
}
