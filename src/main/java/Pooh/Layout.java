package Pooh;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen, and the holder of the UI metrics every screen lays out with. A screen
 * becomes GameCanvas.currentScreen through show() (enter, onStart and onEnter are the same step
 * under the names its subclasses use). The three soft commands are drawn along the bottom bar and
 * fire from the soft keys, the fire key or a tap on their buttons.
 */
public abstract class Layout
{
	// 1 on small screens, 2 on screens at least 480 px both ways.
	public static int scale = 1;
	public static int pixelScale = 1;
	public static int density = 1;
	// Map positions are multiplied by these to get screen pixels; both follow the scale.
	public static int unit = 1;
	public static int tileSize = 1;
	public static int fontHeight = 12;
	public static int lineHeight = 18;
	public static int lineSpacing = 14;
	public static int lineGap = 2;
	public static int glyphHeight = 10;
	public static int digitHeight = 10;
	public static int fontOffset = 2;
	public static byte mediumFontHeight;
	public static byte bubbleFontHeight;
	public static byte textFontHeight;
	public static byte pressedFontHeight;
	public static int margin = 4;
	public static int padding = 6;
	public static int spacing = 4;
	public static int gap = 4;
	public static int panelMargin = 8;
	public static int headerGap = 4;
	public static int rowHeight = 16;
	public static int rowStep = 20;
	public static int rowPad = 4;
	public static int defaultRowHeight = 20;
	public static int iconPad = 8;
	public static int badgeOffset = 0;
	public static int titleTopOffset = 20;
	public static int topOffset = 10;
	public static int bottomBarHeight = 20;
	public static Image touchButtonImage;
	public static Image chatIconImage;
	public static Image background;
	// A screen waiting to become current once the one showing has finished its frame.
	public static Layout pendingScreen;

	public MenuEntry leftCommand;
	public MenuEntry rightCommand;
	public MenuEntry thirdCommand;
	public MenuEntry menu;
	public int selectedIndex;
	// Hides the highlight of the selected entry, as after a drag on a touch screen.
	public boolean highlightHidden;
	// The same for screens that draw a list cursor; setHighlightHidden sets both.
	public boolean cursorHidden;
	// Set while paint runs, and while the screen paints as another screen's background.
	private boolean painting;
	private boolean asBackground;
	// The screen that was current when this one was shown; close() returns to it.
	protected Layout previousScreen;

	/**
	 * Works the metrics out from the screen size and the font heights already stored here.
	 */
	static void computeMetrics(int width, int height)
	{
		// For example, 480x800 gives scale 2 and 240x320 gives 1; both sides must reach 480.
		scale = width >= 480 && height >= 480 ? 2 : 1;
		pixelScale = scale;
		density = scale;
		unit = scale;
		tileSize = scale;
		// The font heights are 0 until measured. Until then sizes fall back to 12 px per scale
		// step.
		fontHeight = textFontHeight > 0 ? textFontHeight : 12 * scale;
		glyphHeight = mediumFontHeight > 0 ? mediumFontHeight : fontHeight - 2;
		digitHeight = pressedFontHeight > 0 ? pressedFontHeight : fontHeight - 2;
		lineHeight = fontHeight + 6;
		lineSpacing = fontHeight + 2;
		lineGap = 2 * scale;
		// A 12 px font, for example, gives an offset of 2.
		fontOffset = fontHeight / 6;
		// Screens narrower than 176 px get a 2 px margin whatever the scale.
		margin = width < 176 ? 2 : 4 * scale;
		padding = 6 * scale;
		spacing = 4 * scale;
		gap = 4 * scale;
		panelMargin = 8 * scale;
		headerGap = 4 * scale;
		rowHeight = fontHeight + 4;
		rowStep = fontHeight + 8;
		rowPad = 4 * scale;
		defaultRowHeight = (GameCanvas.hasPointer ? 30 : 20) * scale;
		iconPad = 8 * scale;
		badgeOffset = 2 * scale;
		topOffset = 10 * scale;
		// A 12 px font on scale 1 gives 20. Touch screens raise it to at least 30 per scale step
		// so the buttons can be tapped.
		bottomBarHeight = (bubbleFontHeight > 0 ? bubbleFontHeight : fontHeight) + 8 * scale;
		if (GameCanvas.hasPointer && bottomBarHeight < 30 * scale)
			bottomBarHeight = 30 * scale;
		// Other classes copy these values, so this must run again whenever the font heights
		// change.
		MenuLayout.headerHeight = 6 * scale;
		BaseScreen.footerHeight = bottomBarHeight;
		BaseScreen.minMargin = 20 * scale;
	}

	/**
	 * Drops every overlay layer: popup, dialog, dialog overlay and sub screen.
	 */
	public static void closeAll()
	{
		GameCanvas.closePopup();
		GameCanvas.dialogOverlay = null;
		GameCanvas.subScreen = null;
	}

	public void show()
	{
		Layout current = GameCanvas.currentScreen;
		// Showing the current screen again calls no onHide and keeps previousScreen, so close()
		// still returns to the earlier screen.
		if (current != this)
		{
			if (current != null)
				current.onHide();
			previousScreen = current;
		}
		GameCanvas.currentScreen = this;
		// Key flags raised for the old screen must not act on the new one.
		GameCanvas.clearKeyPressed();
		initCommands();
		onShow();
	}

	public void enter()
	{
		show();
	}

	public void onStart()
	{
		show();
	}

	public void onEnter()
	{
		show();
	}

	/**
	 * Opens this screen with the given entry selected.
	 */
	public void open(int index)
	{
		show();
		setSelectedIndex(index, true);
	}

	public void onShow()
	{
		// Touch screens start with the highlight hidden; key devices show it at once.
		highlightHidden = cursorHidden = GameCanvas.hasPointer;
		layout();
	}

	public void onHide()
	{
	}

	/**
	 * Takes this screen off whichever layer holds it; the current screen hands back to the screen
	 * shown before it, or to the pending one.
	 */
	public void close()
	{
		if (GameCanvas.popup == this)
			GameCanvas.popup = null;
		if (GameCanvas.subScreen == this)
			GameCanvas.subScreen = null;
		if (GameCanvas.dialogOverlay == this)
			GameCanvas.dialogOverlay = null;
		if (GameCanvas.currentScreen == this)
		{
			// A pending screen comes before the previous one, and it is used up here.
			Layout next = pendingScreen != null ? pendingScreen : previousScreen;
			pendingScreen = null;
			// With nowhere to go, the screen stays current and only gets onHide.
			if (next != null && next != this)
				next.show();
			else
				onHide();
		}
	}

	public void refresh()
	{
		layout();
		initCommands();
	}

	void layout()
	{
	}

	public void initCommands()
	{
	}

	public void onMenusChanged()
	{
		initCommands();
	}

	public void preUpdate()
	{
		// Only the current screen performs the switch, and a screen that set itself as pending is
		// not reshown.
		if (pendingScreen != null && pendingScreen != this && GameCanvas.currentScreen == this)
		{
			Layout next = pendingScreen;
			pendingScreen = null;
			next.show();
		}
	}

	public void postUpdate()
	{
		animate();
	}

	// The table screens read their cursor keys and taps in draw(), so it runs in the update pass:
	// GameCanvas drops the pointer flags at its end, before the paint.
	public void update()
	{
		tick();
		draw();
	}

	public void tick()
	{
		updateInput();
	}

	public void updateInput()
	{
		handleInput();
	}

	public void handleInput()
	{
		processKeys();
	}

	/**
	 * Fires the soft commands: left soft key, right soft key and fire for the third command, or a
	 * tap on their buttons in the bottom bar.
	 */
	public void processKeys()
	{
		// Each branch returns, so at most one command fires per frame.
		if (leftCommand != null && GameCanvas.consumeKeyPressed(12))
		{
			leftCommand.activate();
			return;
		}
		if (rightCommand != null && GameCanvas.consumeKeyPressed(13))
		{
			rightCommand.activate();
			return;
		}
		if (thirdCommand != null && GameCanvas.consumeKeyPressed(5))
		{
			thirdCommand.activate();
			return;
		}
		// A tap outside the buttons is left for the screen to use.
		if (GameCanvas.hasPointer && GameCanvas.pointerReleasedFlag)
		{
			MenuEntry hit = Renderer.commandAt(GameCanvas.pointerX, GameCanvas.pointerY, leftCommand, thirdCommand, rightCommand);
			if (hit != null)
			{
				GameCanvas.pointerReleasedFlag = false;
				hit.activate();
			}
		}
	}

	public void animate()
	{
		if (leftCommand != null)
			leftCommand.animate();
		if (rightCommand != null)
			rightCommand.animate();
		if (thirdCommand != null)
			thirdCommand.animate();
	}

	/**
	 * The screen's own scrolling, advanced also while it shows under another one (ChatScreen,
	 * ItemTarget). The touch scroller is not polled here: the canvas loop polls it each frame.
	 */
	public void updateScroll()
	{
	}

	public void keyPressed(int key)
	{
		onKeyPressed(key);
	}

	public void onKeyPressed(int key)
	{
	}

	/**
	 * The base paint draws the bottom bar with the soft commands; screens paint their content and
	 * end with super.paint. Screens that only override paintScreen get their content painted
	 * through drawOverlay and paintScreen.
	 */
	public void paint(Graphics g)
	{
		// Only the outermost paint clears the flag; a nested paint leaves it set.
		boolean outer = !painting;
		painting = true;
		Renderer.graphics = g;
		drawOverlay();
		Renderer.flush();
		if (outer)
			painting = false;
	}

	public void draw()
	{
	}

	public void drawOverlay()
	{
		paintScreen(Renderer.graphics);
	}

	/**
	 * Inside paint this is the last step, the bottom bar. Called from outside, by a screen drawn
	 * over this one, it paints this whole screen.
	 */
	public void paintScreen(Graphics g)
	{
		// This flag stops the loop between paint, drawOverlay and paintScreen. Outside a paint,
		// the call starts a full paint instead.
		if (painting)
			drawScreen(g);
		else
			paint(g);
	}

	/**
	 * Draws the bottom bar with the three soft commands, unless the screen is painted as the
	 * background of another one or a sub screen covers the bar.
	 */
	public void drawScreen(Graphics g)
	{
		// A null Graphics draws nothing.
		if (asBackground || g == null)
			return;
		GameCanvas.applyClip(g);
		if (GameCanvas.subScreen == null)
		{
			Renderer.drawMenuBackground(g);
			Renderer.drawMenus(g, thirdCommand, leftCommand, rightCommand);
		}
	}

	/**
	 * Paints this screen behind another one, without its bottom bar.
	 */
	public void paintBackground(Graphics g)
	{
		// The old flag is put back, so nested background paints keep their state.
		boolean was = asBackground;
		asBackground = true;
		paintScreen(g);
		asBackground = was;
		// The clip is applied again after the background, ready for the screen drawn on top.
		GameCanvas.applyClip(g);
	}

	public void setSelectedIndex(int index, boolean silent)
	{
		selectedIndex = index;
		// A silent selection leaves the highlight hidden or shown as it was.
		if (!silent)
			highlightHidden = cursorHidden = false;
	}

	public void setHighlightHidden(boolean hidden)
	{
		highlightHidden = cursorHidden = hidden;
	}

	public void forwardEvent(int command, int index)
	{
		handleCommand(command, index);
	}

	public void handleCommand(MenuEntry entry)
	{
		if (entry != null)
			entry.activate();
	}

	// ScrollMenu hands over a row's value first and its command second.
	public void handleAction(int value, int command)
	{
		// The arguments swap here: the command goes first to handleCommand.
		handleCommand(command, value);
	}

	public void handleCommand(int command, int index)
	{
		// Subclasses may override any link of this chain. The base chain ends in onCommand(int),
		// which does nothing.
		onCommand(command, index);
	}

	public void onCommand(int command, int index)
	{
		onMenuSelect(command, index);
	}

	public void onMenuSelect(int command, int index)
	{
		onCommand(command);
	}

	public void onCommand(int command)
	{
	}

	// A dialog's entry made for this screen with an id (GameCanvas.showInfoDialogWithId).
	public void onEvent(int event)
	{
		// The event id serves as both command and index.
		handleCommand(event, event);
	}
}
