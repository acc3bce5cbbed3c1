package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tabbed panel frame that list and grid screens draw into: a tab bar with the title between
 * two arrows, a body and a footer. init, layout and beginList size and centre the panel; draw,
 * paint and render draw it. The static helpers fill the rectangles, cells and rules that those
 * screens draw inside it.
 */
public final class Painter
{
	public static Painter instance;

	public static int titleHeight = 20;
	public static int headerHeight = 24;
	public static int footerHeight = 6;
	public static int tabHeight = 20;
	public static int borderWidth = 2;
	public static int inset = 6;
	public static int margin = 6;
	// Panel fill, panel border, tooltip fill, tooltip border.
	public static int[] colors = { 0xfdf3c8, 0x8a5a1c, 0xfffbe6, 0x6b4a1a };
	public static String shiftedToken;
	// One arrow pointing right; the keypad and the tab bar turn it with a transform.
	public static SpriteSheet iconSprite;
	// The icon strip: left arrow, right arrow, backspace, space, enter, shift.
	public static Palette iconPainter;

	public int x;
	public int y;
	public int width;
	public int height;
	// A fixed top edge for the panel; 0 centres it. init clears it.
	public int top;
	// The top edge of the panel, the origin of the rows drawn in it.
	public int originY;
	public int selectedTab;
	public int tabCount;
	public String title = "";
	public int fillColor = 0xfdf3c8;
	public int borderColor = 0x8a5a1c;
	public int bgColor = 0xf4e3a4;
	public int textColor = 0x3a2308;
	public int shadowColor = 0xffffff;
	private int[] tabStates = new int[0];
	private int lastWidth;
	private int lastHeight;

	public static Painter getInstance()
	{
		if (instance == null)
			instance = new Painter();
		return instance;
	}

	/**
	 * Built once when the class loads, with Layout.scale as it is then; a later scale change does
	 * not resize the icons.
	 */
	static
	{
		Image icons = createIcons();
		// The sprite is cut from x = s, the second cell, so its only frame is the right arrow.
		iconSprite = new SpriteSheet(Image.createImage(icons, 12 * Layout.scale, 0, 12 * Layout.scale, 12 * Layout.scale, 0), 12 * Layout.scale, 12 * Layout.scale);
		iconPainter = new Palette(icons, 12 * Layout.scale, 12 * Layout.scale);
	}

	public Painter()
	{
		layoutMetrics();
	}

	/**
	 * Sizes follow the font height, or 12 without a font. With 12 and scale 1 this gives the field
	 * defaults: 20, 20, 24, 6, 2, 6 and 6.
	 */
	private static void layoutMetrics()
	{
		int fh = GameCanvas.textFont != null ? GameCanvas.textFont.height : 12;
		titleHeight = fh + 8;
		tabHeight = fh + 8;
		headerHeight = tabHeight + 4;
		footerHeight = 6 * Layout.scale;
		borderWidth = Layout.scale + 1;
		inset = 6 * Layout.scale;
		margin = 6 * Layout.scale;
	}

	/**
	 * Six simple icon frames stacked in one image: left arrow, right arrow, backspace, space,
	 * enter and shift.
	 */
	private static Image createIcons()
	{
		int s = 12 * Layout.scale;
		Image img = Image.createImage(s * 6, s);
		Graphics g = img.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, s * 6, s);
		g.setColor(0x3a2308);
		g.fillTriangle(s - 2, 1, 1, s / 2, s - 2, s - 2);
		g.fillTriangle(s + 1, 1, 2 * s - 2, s / 2, s + 1, s - 2);
		g.fillTriangle(2 * s + 1, s / 2, 2 * s + s / 2, 2, 2 * s + s / 2, s - 2);
		g.fillRect(2 * s + s / 2, s / 2 - 1, s / 2 - 1, 3);
		g.fillRect(3 * s + 1, s - 4, s - 2, 2);
		g.fillRect(4 * s + s - 3, 2, 2, s / 2);
		g.fillTriangle(4 * s + 1, s / 2 + 1, 4 * s + s / 2, 2, 4 * s + s / 2, s - 1);
		g.fillTriangle(5 * s + s / 2, 1, 5 * s + 1, s / 2, 5 * s + s - 2, s / 2);
		g.fillRect(5 * s + s / 2 - 2, s / 2, 4, s / 2 - 1);
		return img;
	}

	/**
	 * Sizes the panel and centres it in the area above the bottom bar.
	 */
	public final void init(String title, int width, int height, int tabCount)
	{
		// The requested size is kept in lastWidth and lastHeight so layout can size the panel
		// again after the screen changes; 0 means fill the room.
		this.title = title == null ? "" : title;
		this.width = width;
		this.height = height;
		lastWidth = width;
		lastHeight = height;
		top = 0;
		setTabCount(tabCount);
		if (selectedTab >= tabCount)
			selectedTab = 0;
		layout();
	}

	public final void layout(String title, int width, int height, int tabCount)
	{
		init(title, width, height, tabCount);
	}

	public final void beginList(String title, int width, int height, int tabCount)
	{
		// The tab bar and the footer are added to the body height: a body of 100 gives a panel of
		// 126 with the default sizes.
		init(title, width, height + tabHeight + footerHeight, tabCount);
	}

	public final void layout()
	{
		// A width of 0 or one wider than the screen fills it less a margin on each side: a
		// 240-pixel screen with margin 6 gives width 228 at x 6.
		layoutMetrics();
		if (lastWidth > GameCanvas.screenWidth || lastWidth == 0)
			width = GameCanvas.screenWidth - (margin << 1);
		else
			width = lastWidth;
		// The room is the height between the message bar and the bottom bar; height follows the
		// same rule as width.
		int room = GameCanvas.clipHeight - Layout.bottomBarHeight - GameCanvas.messageBarHeight;
		height = lastHeight > room || lastHeight == 0 ? room - (margin << 1) : lastHeight;
		x = (GameCanvas.screenWidth - width) / 2;
		y = GameCanvas.messageBarHeight + (room - height) / 2;
		if (y < GameCanvas.messageBarHeight)
			y = GameCanvas.messageBarHeight;
		// A fixed top replaces the centred position.
		if (top > 0)
			y = top;
		originY = y;
	}

	/**
	 * States of the tabs that remain are kept, and new tabs start at 0. A negative count becomes
	 * 0, and the selection moves to the last tab if it was past the end.
	 */
	public final void setTabCount(int count)
	{
		if (count < 0)
			count = 0;
		if (count != tabStates.length)
		{
			int[] states = new int[count];
			System.arraycopy(tabStates, 0, states, 0, Math.min(count, tabStates.length));
			tabStates = states;
		}
		tabCount = count;
		if (selectedTab >= count)
			selectedTab = count > 0 ? count - 1 : 0;
	}

	/**
	 * State 4 marks a tab that wants attention, 0 a plain one.
	 */
	public final void setTabState(int state, int tab)
	{
		// A tab outside the range is ignored.
		if (tab >= 0 && tab < tabStates.length)
			tabStates[tab] = state;
	}

	public final void setTab(String title, int tab)
	{
		selectTab(title, tab);
	}

	public final void selectTab(String title, int tab)
	{
		this.title = title == null ? "" : title;
		selectedTab = tab;
		// Selecting a tab clears its attention mark.
		setTabState(0, tab);
	}

	/**
	 * -1 or 1 for a press on the left or right arrow of the tab bar, 0 otherwise.
	 */
	public final int pollTabTouch()
	{
		// Touch counts only with more than one tab and a press in this frame.
		if (tabCount <= 1 || !GameCanvas.pointerPressedFlag)
			return 0;
		// Each arrow area is tabHeight + 10 wide, 30 pixels by default. The left one is tested
		// first, so on a panel narrower than two areas the left one wins.
		int arrow = tabHeight + 10;
		if (GameCanvas.isPointInRect(x, y, arrow, tabHeight))
			return -1;
		if (GameCanvas.isPointInRect(x + width - arrow, y, arrow, tabHeight))
			return 1;
		return 0;
	}

	public final int getTabStep()
	{
		return pollTabTouch();
	}

	public final void draw(Graphics g)
	{
		// A fixed top is applied again if y was moved since layout.
		if (top > 0 && y != top)
			originY = y = top;
		GameCanvas.applyClip(g);
		g.setColor(fillColor);
		g.fillRoundRect(x, y, width, height, 10, 10);
		g.setColor(bgColor);
		g.fillRoundRect(x, y, width, tabHeight, 10, 10);
		g.setColor(borderColor);
		// Each pass draws one pixel further in, giving a border borderWidth pixels thick.
		for (int i = 0; i < borderWidth; i++)
			g.drawRoundRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i, 10, 10);
		g.drawLine(x + borderWidth, y + tabHeight, x + width - 1 - borderWidth, y + tabHeight);
		// The title is centred in the tab bar; this needs GameCanvas.textFont to be set.
		int textY = y + (tabHeight - GameCanvas.textFont.height) / 2;
		if (tabCount > 1)
		{
			// Both arrows use the one right-arrow frame; the left one differs only by transform 2.
			iconSprite.drawFrame(0, x + 4, y + tabHeight / 2, 2, 6, g);
			iconSprite.drawFrame(0, x + width - 4, y + tabHeight / 2, 0, 10, g);
			// One dot per tab under the title, filled for the selected one, marked for state 4.
			int dx = x + width / 2 - tabCount * 3;
			// Dots sit 6 pixels apart, starting tabCount * 3 left of centre; three tabs start 9
			// pixels left.
			for (int i = 0; i < tabCount; i++)
			{
				g.setColor(tabStates[i] == 4 ? 0xd02020 : borderColor);
				if (i == selectedTab)
					g.fillRect(dx + i * 6, y + tabHeight - 4, 4, 3);
				else
					g.drawRect(dx + i * 6, y + tabHeight - 4, 3, 2);
			}
			// The title moves up a pixel to leave room for the dots.
			textY -= 1;
		}
		GameCanvas.textFont.drawString(g, title, x + width / 2, textY, 2);
	}

	public final void paint(Graphics g)
	{
		draw(g);
	}

	public final void render(Graphics g)
	{
		draw(g);
	}

	public static void fillRect(int x, int y, int w, int h, int color, Graphics g)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * A filled panel with a lighter top edge and a darker bottom edge.
	 */
	public static void fillPanel(int x, int y, int w, int h, int color, Graphics g)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(lighten(color));
		g.fillRect(x, y, w, 1);
		g.setColor(darken(color));
		g.fillRect(x, y + h - 1, w, 1);
	}

	public static void drawFrame(int x, int y, int w, int h, int color, Graphics g)
	{
		g.setColor(color);
		g.drawRoundRect(x, y, w, h, 6, 6);
		// Two outlines, the second one pixel in, give a border 2 pixels thick spanning w + 1 by h
		// + 1.
		g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
	}

	/**
	 * Style 0 is the plain sky-to-grass backdrop behind the start screens.
	 */
	public static void drawBackground(int x, int y, int w, int h, int style, Graphics g)
	{
		g.setColor(style == 0 ? 0x8fd3f0 : 0xf4e3a4);
		g.fillRect(x, y, w, h);
		if (style == 0)
		{
			g.setColor(0x79c15a);
			// h - h * 2 / 3 rather than h / 3 makes the grass end exactly at y + h: with h 100 it
			// starts at 66 and is 34 tall.
			g.fillRect(x, y + h * 2 / 3, w, h - h * 2 / 3);
		}
	}

	public static void drawCell(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xeadcaa);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);
		g.setColor(0xc9b27a);
		// The outline is one pixel narrower than the fill because drawRoundRect covers width + 1
		// pixels.
		g.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 6, 6);
	}

	public static void drawSelector(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xf7c843);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
		g.setColor(0x8a5a1c);
		g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
	}

	public static void drawRule(int x, int y, int w, int h, int color, Graphics g)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Adds 40 to each channel and caps it at 255: 0xf0e0d0 becomes 0xfffff8.
	 */
	private static int lighten(int c)
	{
		int r = Math.min(255, ((c >> 16) & 0xff) + 40);
		int gr = Math.min(255, ((c >> 8) & 0xff) + 40);
		int b = Math.min(255, (c & 0xff) + 40);
		return (r << 16) | (gr << 8) | b;
	}

	/**
	 * Takes 40 from each channel and stops at 0: 0x8a5a1c becomes 0x623200.
	 */
	private static int darken(int c)
	{
		int r = Math.max(0, ((c >> 16) & 0xff) - 40);
		int gr = Math.max(0, ((c >> 8) & 0xff) - 40);
		int b = Math.max(0, (c & 0xff) - 40);
		return (r << 16) | (gr << 8) | b;
	}
}
