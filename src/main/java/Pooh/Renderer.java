package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the common pieces of every screen: the bottom bar with its three soft commands, panels,
 * boxes, highlights, list cells and the menu backdrop. begin(Graphics) starts a table screen's
 * frame on the backdrop and keeps the target of the drawing calls that take no Graphics of their own.
 */
public final class Renderer
{
	/**
	 * Null until begin() and after reset(); drawSoftKeys and drawMenu do nothing while it is null.
	 */
	public static Graphics graphics;
	// Left and right arrow frames, 2 frames each: normal and pressed.
	public static SpriteSheet arrows;
	// The bottom bar and the rectangles of its three buttons.
	public static int barY;
	public static int barHeight;
	public static int buttonWidth;
	// Set for a few frames when a button is tapped, to draw it pressed: 0 left, 1 centre, 2 right.
	private static int pressedButton = -1;
	/**
	 * flush() counts this down, so a tapped button looks pressed for 4 frames.
	 */
	private static int pressedTicks;

	private static final int BAR_COLOR = 0x2b5d2b;
	private static final int BAR_LIGHT = 0x5e9b4f;
	private static final int PANEL_FILL = 0xfdf3c8;
	private static final int PANEL_BORDER = 0x8a5a1c;
	private static final int HIGHLIGHT = 0xf7c843;

	public static void initialize()
	{
		Layout.computeMetrics(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Built once, at the scale of the first call; later scale changes do not rebuild it.
		if (arrows == null)
			arrows = new SpriteSheet(createArrowImage(), 17 * Layout.scale, 15 * Layout.scale);
		// The message bar's 30 px tile, kept with the other bar images, for every device.
		ImageBundle.load(Strings.touchIconBundle);
		GameCanvas.headerImage = ImageBundle.loadImage("header");
		ImageBundle.release();
	}

	/**
	 * Two frames of a right-pointing arrow, the second one lighter for the pressed look. Frames
	 * are drawn mirrored (transform 2) for the left arrow.
	 */
	private static Image createArrowImage()
	{
		int w = 17 * Layout.scale;
		int h = 15 * Layout.scale;
		// Frames are stacked vertically, frame f starting at y = f * h. At scale 2 the image is 34
		// by 60.
		Image img = Image.createImage(w, h * 2);
		Graphics g = img.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h * 2);
		for (int f = 0; f < 2; f++)
		{
			g.setColor(f == 0 ? PANEL_BORDER : HIGHLIGHT);
			g.fillTriangle(1, f * h + 1, w - 2, f * h + h / 2, 1, f * h + h - 2);
		}
		return img;
	}

	public static void layoutHorizontal()
	{
		// With a 241 px screen each button is 80 px wide, and x = 240 falls in slot 3, which has
		// no button.
		buttonWidth = GameCanvas.screenWidth / 3;
		Layout.computeMetrics(GameCanvas.screenWidth, GameCanvas.screenHeight);
		layoutVertical();
	}

	public static void layoutVertical()
	{
		barHeight = Layout.bottomBarHeight;
		// The bar sits at the bottom of the clip height, not the screen height.
		barY = GameCanvas.clipHeight - barHeight;
	}

	/**
	 * Drops the cached drawing state; the next frame starts over.
	 */
	public static void reset()
	{
		graphics = null;
		pressedButton = -1;
		pressedTicks = 0;
		layoutHorizontal();
		layoutVertical();
	}

	public static void begin(Graphics g)
	{
		graphics = g;
		drawBackdrop(g);
	}

	public static void flush()
	{
		if (pressedTicks > 0 && --pressedTicks == 0)
			pressedButton = -1;
		if (graphics != null)
			GameCanvas.applyClip(graphics);
	}

	public static void drawBackdrop(Graphics g)
	{
		g.setColor(0x8fd3f0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0x79c15a);
		// The ground height is what remains below two thirds, so rounding leaves no gap. A 320 px
		// screen gives 213 px of sky and 107 px of ground.
		g.fillRect(0, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.screenHeight * 2 / 3);
		if (Layout.background != null)
			g.drawImage(Layout.background, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
	}

	public static void drawLogo(Graphics g, int x, int y)
	{
		if (ImageCache.logo != null)
			g.drawImage(ImageCache.logo, x, y, 3);
	}

	public static void drawBackground(Graphics g)
	{
		drawMenuBackground(g);
	}

	public static void drawMenuBackground(Graphics g)
	{
		// Drawing is limited to the bar, then the screen clip is restored.
		g.setClip(0, barY, GameCanvas.screenWidth, barHeight);
		g.setColor(BAR_COLOR);
		g.fillRect(0, barY, GameCanvas.screenWidth, barHeight);
		g.setColor(BAR_LIGHT);
		g.fillRect(0, barY, GameCanvas.screenWidth, 2);
		GameCanvas.applyClip(g);
	}

	/**
	 * The centre command sits in the middle, left and right at the edges. Any may be null.
	 */
	public static void drawMenus(Graphics g, MenuEntry center, MenuEntry left, MenuEntry right)
	{
		drawButton(g, left, 0);
		drawButton(g, center, 1);
		drawButton(g, right, 2);
	}

	private static void drawButton(Graphics g, MenuEntry entry, int slot)
	{
		// An entry without a label gets no button, not even the pressed look.
		if (entry == null || entry.label == null || entry.label.length() == 0)
			return;
		int bx = slot * buttonWidth;
		// The clip cuts long labels at the button's edge.
		g.setClip(bx, barY, buttonWidth, barHeight);
		if (pressedButton == slot)
		{
			g.setColor(BAR_LIGHT);
			g.fillRect(bx + 1, barY + 2, buttonWidth - 2, barHeight - 2);
		}
		if (GameCanvas.hasPointer && Layout.touchButtonImage != null)
			g.drawImage(Layout.touchButtonImage, bx + buttonWidth / 2, barY + barHeight / 2, 3);
		TextFont font = GameCanvas.bubbleFont != null ? GameCanvas.bubbleFont : GameCanvas.textFont;
		int ty = barY + (barHeight - font.height) / 2;
		// Anchor 0 aligns left, 1 aligns right and 2 centres, matching the x used for each slot.
		if (slot == 0)
			font.drawString(g, entry.label, bx + 3, ty, 0);
		else if (slot == 2)
			font.drawString(g, entry.label, bx + buttonWidth - 3, ty, 1);
		else
			font.drawString(g, entry.label, bx + buttonWidth / 2, ty, 2);
		GameCanvas.applyClip(g);
	}

	public static void drawButtons(Graphics g, MenuEntry right, MenuEntry left, MenuEntry third)
	{
		// The argument order differs from drawMenus: right comes first and third is the centre
		// button.
		drawMenus(g, third, left, right);
	}

	public static void drawSoftKeys(MenuEntry left, MenuEntry right, MenuEntry center)
	{
		if (graphics == null)
			return;
		drawMenuBackground(graphics);
		drawMenus(graphics, center, left, right);
	}

	public static void drawMenu(MenuEntry center, MenuEntry left, MenuEntry right)
	{
		if (graphics == null)
			return;
		drawMenuBackground(graphics);
		drawMenus(graphics, center, left, right);
	}

	/**
	 * The entry whose button holds the point, or null.
	 */
	public static MenuEntry commandAt(int x, int y, MenuEntry left, MenuEntry center, MenuEntry right)
	{
		// The bottom edge counts as inside. A zero buttonWidth means no layout has run yet, which
		// also avoids dividing by zero.
		if (y < barY || y > barY + barHeight || buttonWidth <= 0)
			return null;
		int slot = x / buttonWidth;
		MenuEntry hit = slot == 0 ? left : slot == 1 ? center : slot == 2 ? right : null;
		if (hit != null)
		{
			// Hit-testing also marks the button as pressed for drawing.
			pressedButton = slot;
			pressedTicks = 4;
		}
		return hit;
	}

	/**
	 * The touch half of the bottom bar: a tap released on a button activates its entry.
	 */
	public static void updateMenus(MenuEntry center, MenuEntry left, MenuEntry right)
	{
		// Keys 12 and 13 trigger the left and right entries directly; only one entry fires per
		// frame.
		if (GameCanvas.consumeKeyPressed(12) && left != null)
		{
			left.activate();
			return;
		}
		if (GameCanvas.consumeKeyPressed(13) && right != null)
		{
			right.activate();
			return;
		}
		if (GameCanvas.pointerReleasedFlag)
		{
			MenuEntry hit = commandAt(GameCanvas.pointerX, GameCanvas.pointerY, left, center, right);
			if (hit != null)
			{
				// The release is consumed only on a hit, so a tap outside the buttons stays for
				// the screen.
				GameCanvas.pointerReleasedFlag = false;
				hit.activate();
			}
		}
	}

	public static void updateButtons(MenuEntry right, MenuEntry left, MenuEntry third)
	{
		// The third entry becomes the centre button.
		updateMenus(third, left, right);
	}

	/**
	 * Takes its entries in the order IconGridScreen.paintScreen draws them.
	 */
	public static void updateCommands(MenuEntry center, MenuEntry left, MenuEntry right)
	{
		updateMenus(center, left, right);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		drawPanel(g, x, y, w, h, 0);
	}

	/**
	 * Style 0 is the light panel, any other style the darker one.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int style)
	{
		// Empty or negative sizes draw nothing.
		if (w <= 0 || h <= 0)
			return;
		g.setColor(style == 0 ? PANEL_FILL : 0xe6d39a);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(PANEL_BORDER);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
		g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
	}

	public static void drawPanelAlt(Graphics g, int x, int y, int w, int h)
	{
		drawPanel(g, x, y, w, h, 1);
	}

	/**
	 * A titled frame: height and width come before the colours. titleHeight is the height of the
	 * title strip at the top, and the title is drawn centred in it.
	 */
	public static void drawPanel(Graphics g, int x, int y, int h, int w, int scrollX, int scrollY, int fill, int contentHeight, int titleHeight, int borderW, int rounded, int titleFill, int border, String title)
	{
		if (w <= 0 || h <= 0)
			return;
		int arc = rounded != 0 ? 10 : 0;
		g.setColor(fill);
		g.fillRoundRect(x, y, w, h, arc, arc);
		if (titleHeight > 0)
		{
			g.setColor(titleFill);
			g.fillRoundRect(x, y, w, titleHeight, arc, arc);
		}
		g.setColor(border);
		for (int i = 0; i < borderW; i++)
			g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, arc, arc);
		if (title != null && titleHeight > 0)
			GameCanvas.textFont.drawString(g, title, x + w / 2, y + (titleHeight - GameCanvas.textFont.height) / 2, 2);
		// A scroll mark on the right edge when the content is taller than the panel.
		if (contentHeight > h && contentHeight > 0)
		{
			// With h 100, titleHeight 20 and contentHeight 200, track is 72 and knob 36. scrollY
			// -50 places the knob at 42.
			int track = h - titleHeight - 8;
			int knob = track * h / contentHeight;
			// abs() makes either sign of scroll offset work, and max(1, ...) avoids dividing by
			// zero.
			int pos = titleHeight + 4 + (track - knob) * MathUtil.abs(scrollY) / Math.max(1, contentHeight - h);
			g.setColor(border);
			g.fillRect(x + w - 4, y + pos, 2, knob);
		}
	}

	public static void drawPopup(Graphics g, int x, int y, int w, int h, int style)
	{
		drawPanel(g, x, y, w, h, style);
		// The pointer above the box towards the cell it belongs to.
		g.setColor(PANEL_BORDER);
		// A triangle 6 px tall, centred on the box's top edge.
		g.fillTriangle(x + w / 2 - 5, y + 1, x + w / 2 + 5, y + 1, x + w / 2, y - 5);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int style)
	{
		drawPanel(g, x, y, w, h, style);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int borderW)
	{
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		for (int i = 0; i < borderW; i++)
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
	}

	public static void drawHighlight(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(HIGHLIGHT);
		g.fillRoundRect(x, y, w, h, 6, 6);
		g.setColor(PANEL_BORDER);
		g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
	}

	public static void drawHighlight(Graphics g, int y, int w, int h)
	{
		// The left edge is fixed at x = 3.
		drawHighlight(g, 3, y, w, h);
	}

	/**
	 * A grid cell whose left edge is offset; state 1 draws it selected.
	 */
	public static void drawCell(Graphics g, short x, int y, int w, int h, byte state)
	{
		// Any nonzero state is drawn selected, not only 1.
		if (state != 0)
			drawHighlight(g, x + 1, y + 1, w - 2, h - 2);
		else
		{
			g.setColor(0xeadcaa);
			g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
		}
		g.setColor(PANEL_BORDER);
		g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		GameCanvas.textFont.drawString(g, text, x, y, anchor);
	}
}
