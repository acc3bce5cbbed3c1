package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The vertical scroll bar of list screens. setRange gives the content and view heights,
 * setPosition the current and target scroll; the knob eases from one to the other.
 */
public final class ScrollBar
{
	private static ScrollBar instance;

	private int contentHeight;
	private int viewHeight;
	private int position;
	private int target;

	public static ScrollBar getInstance()
	{
		if (instance == null)
			instance = new ScrollBar();
		return instance;
	}

	public final void setRange(int contentHeight, int viewHeight)
	{
		this.contentHeight = contentHeight;
		this.viewHeight = viewHeight;
	}

	public final void setPosition(int position, int target)
	{
		this.position = position;
		this.target = target;
	}

	public final void draw(Graphics g, int x)
	{
		paint(g, x);
	}

	/**
	 * Drawn from the top of the current translation down the view height; nothing when the
	 * content fits.
	 */
	public final void paint(Graphics g, int x)
	{
		// Returning here also keeps range above zero for the division below.
		if (contentHeight <= viewHeight || viewHeight <= 0)
			return;
		int trackWidth = 3 * Layout.scale;
		g.setColor(0xd8c48a);
		g.fillRect(x, 0, trackWidth, viewHeight);
		// Proportional knob: view 100 over content 400 gives 25, never under 8.
		int knob = viewHeight * viewHeight / contentHeight;
		if (knob < 8)
			knob = 8;
		int range = contentHeight - viewHeight;
		// Drawn halfway between position and target, clamped to 0 .. range: 0 and 100 give 50.
		int shown = (position + target) / 2;
		if (shown < 0)
			shown = 0;
		if (shown > range)
			shown = range;
		// View 100, knob 25, shown 150 and range 300 give 75 * 150 / 300 = 37.
		int knobY = (viewHeight - knob) * shown / range;
		g.setColor(0x8a5a1c);
		g.fillRect(x, knobY, trackWidth, knob);
	}
}
