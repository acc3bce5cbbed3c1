package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A playing card of the 13-card game. The value is rank * 4 + suit: rank 0 is the three and rank
 * 12 the two, suits go spades, clubs, diamonds, hearts.
 */
public final class AnimFrame {
	private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
	private static final String[] SUITS = {"b", "t", "r", "c"};

	public byte value;
	public boolean selected;
	public int x;
	public int y;
	/** Lift of the card in pixels, easing toward the raised or lowered place. */
	public int lift;

	public AnimFrame(byte value) {
		this.value = value;
	}

	public final int rank() {
		// Value 13 gives rank 3 (the six) and suit 1 (clubs).
		return value / 4;
	}

	public final int suit() {
		return value % 4;
	}

	public static int width() {
		return 20 * Layout.scale;
	}

	public static int height() {
		return 28 * Layout.scale;
	}

	/**
	 * Eases the lift toward the selected height, one third of the way per tick.
	 */
	public final void update() {
		int target = selected ? 8 * Layout.scale : 0;
		if (lift != target) {
			// Integer division shrinks the step: toward 16 from 0 the steps are 5, 3, 2, 2, 1, 1,
			// then a snap.
			int step = (target - lift) / 3;
			// Once the gap is under 3 the step would be 0, so the lift jumps to the target to end
			// the easing.
			if (step == 0) {
				lift = target;
			} else {
				lift += step;
			}
		}
	}

	/**
	 * Draws the card with its top left corner at x, y (less the lift); a card face down shows only
	 * its back.
	 */
	public final void draw(Graphics g, int x, int y, boolean faceUp) {
		// The drawn position is kept on the card for later reads.
		this.x = x;
		this.y = y;
		int w = width();
		int h = height();
		int top = y - lift;
		// A face-down card shows only its back, with no rank or suit.
		if (!faceUp) {
			g.setColor(0x2a4f9e);
			g.fillRoundRect(x, top, w, h, 4, 4);
			g.setColor(0xffffff);
			g.drawRoundRect(x, top, w - 1, h - 1, 4, 4);
			g.drawRect(x + 2, top + 2, w - 5, h - 5);
			return;
		}
		g.setColor(selected ? 0xfff3b0 : 0xffffff);
		g.fillRoundRect(x, top, w, h, 4, 4);
		g.setColor(0x000000);
		g.drawRoundRect(x, top, w - 1, h - 1, 4, 4);
		// Suits 2 and 3 (diamonds, hearts) are red.
		g.setColor(suit() >= 2 ? 0xd00000 : 0x000000);
		g.drawString(RANKS[rank()], x + 2, top + 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(SUITS[suit()], x + 2, top + h / 2, Graphics.LEFT | Graphics.TOP);
	}
}
