package Pooh;

import javax.microedition.lcdui.Image;

public final class StatPopup {
	String text;
	Image image;
	int x;
	int y;
	int count;
	boolean styled;
	byte style;
	int delay;
	byte slotId;
	short imageId;
	short animationId;
	/**
	 * Frames shown so far, counted once the delay is over.
	 */
	int age;
	/**
	 * Pixels moved down per frame after the first two frames, which move twice as far the other
	 * way; -1 makes the popup dip, then float up.
	 */
	int speed = -1;

	/**
	 * Count popup: positive counts get a plus, so 5 shows "+5", -3 shows "-3", and 0 shows
	 * nothing.
	 */
	public StatPopup(int x, int y, int count, Image image, int delay, int frame) {
		this.text = "";
		this.styled = false;
		this.style = -1;
		this.delay = delay;
		slotId = -1;
		this.x = x;
		this.y = y;
		if (count > 0) text = "+";
		text = text + count;
		if (count == 0) text = "";
		this.image = image;
		this.styled = false;
		this.style = -1;
		this.imageId = (short)frame;
		this.animationId = -1;
	}

	/**
	 * Text popup in the given style, with no image frame.
	 */
	public StatPopup(int x, int y, String text, int style, int delay) {
		this.text = "";
		this.styled = false;
		this.style = -1;		
		this.delay = delay;
		this.slotId = -1;
		this.x = x;
		this.y = y;
		this.text = text;
		this.count = 0;
		this.styled = true;
		this.style = (byte)style;
		this.imageId = -1;
		this.animationId = -1;
	}
}
