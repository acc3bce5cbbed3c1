package Pooh;

/**
 * A line of text with its place and, for lines wider than their box, a ticker offset. Chat item
 * lists use the same record for an item: its id, kind and icon.
 */
public final class TextLine
{
	// Frames the ticker rests at each end before it moves again.
	private static final int PAUSE = 20;

	public String text;
	public int x;
	public int y;
	// 0 left, 1 right, 2 centred, as TextFont draws.
	public int align;
	public int width;
	// A message ticker is dropped once x passes endX, the negative text width.
	public int endX;
	public int offset = -PAUSE;
	public int kind;
	public int id;
	public int iconId;
	public int image;

	public TextLine(String text, int endX)
	{
		this.text = text;
		this.endX = endX;
		// endX -120 gives width 120.
		this.width = endX < 0 ? -endX : endX;
	}

	public TextLine(int x, int y, String text)
	{
		this.x = x;
		this.y = y;
		this.text = text;
		// width stays 0 while the text font is not yet created.
		if (GameCanvas.textFont != null)
			this.width = GameCanvas.textFont.stringWidth(text);
	}

	/**
	 * Moves the ticker one pixel. offset stays negative while resting at the start, runs from 0
	 * to the hidden width, rests at the end and starts over.
	 */
	public final void scroll(int visibleWidth)
	{
		int hidden = width - visibleWidth;
		// Text that fits never scrolls; offset is held at 0.
		if (hidden <= 0)
		{
			offset = 0;
			return;
		}
		offset++;
		// With hidden 30: offset -20..0 rests, 1..30 moves, 31..50 rests at the end, then -20
		// again.
		if (offset > hidden + PAUSE)
			offset = -PAUSE;
		else if (offset > hidden)
			return;
	}
}
