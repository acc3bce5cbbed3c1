package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The frames of an effect: the frame ids of its sprite entry, drawn at a point in map units.
 */
public final class FrameSet {
	public short[] frames;
	private final SpriteInfo sprite;

	public FrameSet(SpriteInfo sprite) {
		this.sprite = sprite;
		// frames is the sprite's own array, not a copy.
		this.frames = sprite.frameIds;
	}

	public final void paint(Graphics g, int x, int y, int frame) {
		// A frame outside the array draws nothing. The point is in map units, times Scale.factor.
		if (frame < 0 || frame >= this.frames.length) {
			return;
		}
		this.sprite.drawFrame(g, frame, x * Scale.factor, y * Scale.factor, 0);
	}
}
