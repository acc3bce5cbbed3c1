package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One of the eight text styles of the game. Each style draws with the device font in its own size,
 * face and colours; some carry a one-pixel outline. Anchor 0 puts the text right of x, 1 left of
 * x and 2 centres it on x; y is the top of the line.
 */
public final class TextFont
{
	// Per style: font size, bold, text colour, outline colour (-1 for none).
	private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_LARGE };
	/**
	 * All four tables are indexed by style, so style must be 0 to 7.
	 */
	private static final boolean[] BOLD = { false, true, false, true, true, true, true, true };
	private static final int[] COLORS = { 0x3a2308, 0xffffff, 0x3a2308, 0x7a2e00, 0xffffff, 0xffe27a, 0xffffff, 0xffd200 };
	private static final int[] OUTLINES = { -1, 0x20401a, -1, -1, 0x20401a, 0x20401a, 0x6b2a00, 0x6b2a00 };

	public final int style;
	public final Font font;
	public int height;
	public int lineHeight;
	// Width of the widest digit, the cell width of number strings.
	public int frameWidth;
	private final int color;
	private final int outline;

	public TextFont(int style)
	{
		this.style = style;
		font = Font.getFont(Font.FACE_PROPORTIONAL, BOLD[style] ? Font.STYLE_BOLD : Font.STYLE_PLAIN, SIZES[style]);
		color = COLORS[style];
		outline = OUTLINES[style];
		// The outline adds a pixel on each side: a 12 px font gives height 14 and lineHeight 16.
		height = font.getHeight() + (outline != -1 ? 2 : 0);
		lineHeight = height + 2;
		frameWidth = font.charWidth('0') + (outline != -1 ? 2 : 0);
	}

	public final int stringWidth(String s)
	{
		if (s == null)
			return 0;
		// Null measures 0 so absent labels take no room.
		return font.stringWidth(s) + (outline != -1 ? 2 : 0);
	}

	public final int width(String s)
	{
		return stringWidth(s);
	}

	public final int measure(String s)
	{
		return stringWidth(s);
	}

	public final int measureText(String s)
	{
		return stringWidth(s);
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		if (s == null || s.length() == 0)
			return;
		int w = stringWidth(s);
		int left = x;
		// Anchor 1 with w 40 at x 100 spans 60..100; anchor 2 spans 80..120.
		if (anchor == 1)
			left = x - w;
		else if (anchor == 2)
			left = x - w / 2;
		g.setFont(font);
		// Four outline copies around left + 1, then the fill shifted to left + 1, so the text sits
		// inside the 2 px it was measured with.
		if (outline != -1)
		{
			g.setColor(outline);
			g.drawString(s, left, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, left + 2, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, left + 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, left + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			left++;
		}
		g.setColor(color);
		g.drawString(s, left, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		drawString(g, s, x, y, anchor);
	}

	public final void draw(Graphics g, String s, int x, int y, int anchor)
	{
		drawString(g, s, x, y, anchor);
	}

	/**
	 * Number strings are drawn in fixed cells of frameWidth so that counters do not jitter.
	 */
	public final void drawNumber(Graphics g, String s, int x, int y, int anchor)
	{
		if (s == null)
			return;
		// "42" with frameWidth 8, anchor 2 at x 100: w 16, left 92, digits centred at 96 and 104.
		int w = s.length() * frameWidth;
		int left = anchor == 1 ? x - w : anchor == 2 ? x - w / 2 : x;
		for (int i = 0; i < s.length(); i++)
			drawString(g, s.substring(i, i + 1), left + i * frameWidth + frameWidth / 2, y, 2);
	}

	/**
	 * s must not be null. Adjacent separators give empty parts, and a string without the separator
	 * gives one element.
	 */
	public static String[] split(String s, String separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int at;
		while ((at = s.indexOf(separator, start)) != -1)
		{
			parts.addElement(s.substring(start, at));
			start = at + separator.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Breaks the text into lines no wider than maxWidth, at spaces where it can and inside a word
	 * where a word alone is too wide. "\n" always breaks.
	 */
	public final String[] wrap(String text, int maxWidth)
	{
		Vector lines = new Vector();
		// Null wraps like an empty string, to one blank line.
		if (text == null)
			text = "";
		String[] paragraphs = split(text, "\n");
		for (int p = 0; p < paragraphs.length; p++)
		{
			String rest = paragraphs[p];
			// An empty paragraph keeps its blank line: "a\n\nb" gives three lines.
			if (rest.length() == 0)
			{
				lines.addElement("");
				continue;
			}
			while (rest.length() > 0)
			{
				if (stringWidth(rest) <= maxWidth)
				{
					lines.addElement(rest);
					break;
				}
				int cut = rest.length();
				// Never below one character, so each pass takes at least one and the loop ends
				// even when one character is wider than maxWidth.
				while (cut > 1 && stringWidth(rest.substring(0, cut)) > maxWidth)
					cut--;
				// The search includes position cut itself. A space at 0 would give an empty line,
				// so it is not used.
				int space = rest.lastIndexOf(' ', cut);
				if (space > 0)
					cut = space;
				lines.addElement(rest.substring(0, cut));
				// Drops the space at the break and any leading spaces of the next line.
				rest = rest.substring(cut).trim();
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final String[] wrapText(String text, int maxWidth)
	{
		return wrap(text, maxWidth);
	}
}
