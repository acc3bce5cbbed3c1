package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * One choice of a numbered option list: confirming it runs code 19 with its index, which sends
 * the option code the table holds at that index. The cell shows the icon of that code.
 */
public final class OptionRow extends MenuEntry
{
	private final byte[] codes;
	private final int index;

	public OptionRow(String label, int index, byte[] codes, int value)
	{
		super(label, 19, value);
		this.codes = codes;
		this.index = index;
	}

	public final void draw(Graphics g, int x, int y)
	{
		// The icon is skipped when no palette is loaded or the index is outside the code table,
		// but the number is still drawn.
		if (ScrollMenu.palette != null && index >= 0 && index < codes.length)
			ScrollMenu.palette.drawFrame(codes[index], x, y, 0, 3, g);
		// Numbers are shown from 1, so index 0 reads "1".
		GameCanvas.overlayFont.drawString(g, String.valueOf(index + 1), x, y + Layout.fontHeight / 2, 2);
	}
}
