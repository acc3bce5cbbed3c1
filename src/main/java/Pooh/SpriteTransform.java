package Pooh;

import javax.microedition.lcdui.game.Sprite;

/**
 * Transform codes passed to Graphics.drawRegion; the values are those of Sprite.TRANS_*.
 */
public final class SpriteTransform {
	/**
	 * Aliases let callers compare transforms without importing the game Sprite, whose name this
	 * package reuses.
	 */
	public static final int NONE = Sprite.TRANS_NONE;
	public static final int MIRROR = Sprite.TRANS_MIRROR;

	private SpriteTransform() {
	}
}
