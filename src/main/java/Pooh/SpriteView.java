package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The view of an item the player throws onto the farm (a ViewSprite in LandScreen.foodQueues).
 * In flight, state is its sideways speed and frame its vertical speed, which gravity raises by one
 * every delay updates; it lands at height speed. Once landed it is visible, and its status turns 0:
 * free for a unit to pick up.
 */
public final class SpriteView {
	private final ViewSprite sprite;

	public SpriteView(ViewSprite sprite) {
		this.sprite = sprite;
	}

	public final void update() {
		ViewSprite s = this.sprite;
		if (s.dead || s.visible) {
			return;
		}
		// Status 1 marks it as in flight, so no unit takes it before it lands.
		s.status = 1;
		s.x += s.state;
		s.y += s.frame;
		// Gravity: with delay 3, the vertical speed rises by one every third update.
		if (--s.timer <= 0) {
			s.timer = s.delay;
			s.frame++;
		}
		// It lands only while moving down, so a throw that starts at or below the ground still
		// rises first.
		if (s.frame > 0 && s.y >= s.speed) {
			s.y = s.speed;
			s.state = 0;
			s.frame = 0;
			s.visible = true;
			s.status = 0;
		}
	}

	/**
	 * Draws the icon of the item (tag is its id) standing on the sprite's point.
	 */
	public final void paint(Graphics g) {
		ViewSprite s = this.sprite;
		if (s.dead) {
			return;
		}
		ItemDef def = LandScreen.findItemDef(s.tag);
		if (def != null) {
			// The position is kept in unscaled units and multiplied here.
			ImageBank.drawIcon(g, def.iconId, s.x * Scale.factor, s.y * Scale.factor, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
