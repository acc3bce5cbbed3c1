package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that lives in the farm's object lists: a map object with an id, a health
 * percent and an optional speech bubble.
 */
public class Entity extends Scale {
	public int id;
	public short healthPercent = 100;
	public SpeechBubble bubble;

	public Entity() {
	}

	/**
	 * Draws the bubble above the entity while its timer runs, then drops it.
	 */
	public void drawBubble(Graphics g) {
		if (this.bubble == null) {
			return;
		}
		// The position is set before the timer check, so the bubble sits 45 map units above the
		// entity, scaled by Scale.factor.
		this.bubble.setPosition(this.x * Scale.factor, (this.y - 45) * Scale.factor);
		// When tick reports the timer over, the bubble is dropped without being drawn that call.
		if (this.bubble.tick()) {
			this.bubble = null;
			return;
		}
		this.bubble.draw(g);
	}
}
