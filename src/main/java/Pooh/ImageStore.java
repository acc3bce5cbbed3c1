package Pooh;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Effect animations by effect id. An effect is an ImageBank sprite entry; its frames play once.
 */
public final class ImageStore {
	private static Hashtable frameSets = new Hashtable();

	private ImageStore() {
	}

	/**
	 * The frames of effect id, or null when there is no such effect.
	 */
	public static FrameSet getFrameSet(short id) {
		// The short id is boxed as an Integer, so lookups must use the same key type.
		Integer key = new Integer(id);
		FrameSet set = (FrameSet) frameSets.get(key);
		if (set != null) {
			return set;
		}
		Drawable2 entry = ImageBank.getDrawable(id);
		// Only sprite entries with at least one frame make an effect. A miss is not cached, so the
		// bank is asked again on the next call.
		if (entry.id == -1 || !(entry instanceof SpriteInfo) || ((SpriteInfo) entry).frameIds.length == 0) {
			return null;
		}
		set = new FrameSet((SpriteInfo) entry);
		frameSets.put(key, set);
		return set;
	}

	/**
	 * Draws ImageBank entry id.
	 */
	public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
		ImageBank.drawIcon(g, id, x, y, anchor);
	}

	public static void clear() {
		// Replacing the table drops every set; each FrameSet is built again on its next lookup.
		frameSets = new Hashtable();
	}
}
