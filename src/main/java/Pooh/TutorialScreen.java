package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial overlay that GameCanvas.transition holds while a first game is guided. Until the
 * player confirms it, the overlay shades the screen and waits; once active it only marks the
 * place to act on (the shop panel, or the map entity that draws the marker at yOffset) and the
 * screen below takes the input. close() ends the step after a short fade.
 */
public final class TutorialScreen
{
	// The overlay marks its target and lets the screen below take input.
	public static boolean active;
	// The step is done and the overlay fades out.
	public static boolean closing;
	// The overlay is attached to the shop while the player looks for the item to take.
	public static boolean searching;
	// 0 when no tutorial runs, then the number of the step being shown.
	public static int step;
	// Shop rows the marker may walk over; fewer while the quantity picker takes room.
	public static int visibleCount = 3;

	// Bounce of the marker, in pixels above its rest position.
	public int yOffset;
	private int frame;
	private int fadeTicks;
	private ShopScreen shop;

	/**
	 * The flags are static and shared, so a new overlay resets them to the waiting state; step is
	 * kept.
	 */
	public TutorialScreen()
	{
		active = false;
		closing = false;
	}

	/**
	 * Shows the current step over the scene; stage is the tutorial stage the server reports, which
	 * the caller then gives to the player.
	 */
	public final void start(int stage)
	{
		// The cast keeps the low 8 bits, so stages above 127 turn negative.
		GameState.stage = (byte) stage;
		// step 0 means no tutorial, so the first call starts at step 1 and later calls keep the
		// current step.
		if (step == 0)
			step = 1;
		active = false;
		closing = false;
		searching = false;
		shop = null;
	}

	/**
	 * Carries on the current step without the confirmation.
	 */
	public final void resume(int stage)
	{
		GameState.stage = (byte) stage;
		if (step == 0)
			step = 1;
		active = true;
		closing = false;
	}

	public final void attach(ShopScreen screen)
	{
		shop = screen;
		searching = true;
		active = true;
		closing = false;
	}

	/**
	 * The confirmation of a step: the overlay stops shading and marks the target.
	 */
	public static void dispatch(TutorialScreen screen)
	{
		if (screen == null)
			return;
		active = true;
		screen.frame = 0;
		// Drops the confirming key so the screen below does not act on the same press.
		GameCanvas.clearKeyPressed();
	}

	/**
	 * Ends the step the player has just done; the next one starts with the next scene's data.
	 */
	public static void close()
	{
		TutorialScreen screen = GameCanvas.transition;
		// A second close would restart the fade, so it is ignored while one runs.
		if (screen == null || closing)
			return;
		closing = true;
		screen.fadeTicks = 8;
	}

	public final void update()
	{
		++frame;
		// The marker rises 8 px and falls back over 16 frames.
		int phase = frame % 16;
		// Layout.scale multiplies the bounce: with scale 2 the peak at phase 8 is 16 px.
		yOffset = (phase < 8 ? phase : 16 - phase) * Layout.scale;
		if (closing)
		{
			// step advances only when the fade runs out, and the overlay clears transition only if
			// it is still the one held there.
			if (--fadeTicks <= 0)
			{
				closing = false;
				active = false;
				searching = false;
				++step;
				if (GameCanvas.transition == this)
					GameCanvas.transition = null;
			}
			return;
		}
		if (!active)
		{
			// The step waits for the player: the right soft key leaves the tutorial (OpenMenuAction
			// asks first), any other confirmation goes on.
			if (GameCanvas.consumeKeyPressed(13))
				new OpenMenuAction().execute();
			else if (GameCanvas.consumeKeyPressed(5) || GameCanvas.consumeKeyPressed(12) || GameCanvas.pointerReleasedFlag)
			{
				// Cleared so one tap confirms only once.
				GameCanvas.pointerReleasedFlag = false;
				new DispatchAction(this).execute();
			}
		}
		else if (shop != null && GameCanvas.currentScreen != shop)
		{
			// Leaving the shop ends the search but keeps the step.
			shop = null;
			searching = false;
		}
	}

	public final void paint(Graphics g)
	{
		GameCanvas.applyClip(g);
		// A dialog over the scene (the leave question) is left readable.
		if (closing || GameCanvas.popup != null)
			return;
		if (!active)
		{
			// Every second line is drawn black, shading the scene without hiding it.
			g.setColor(0);
			for (int y = 0; y < GameCanvas.screenHeight; y += 2)
				g.drawLine(0, y, GameCanvas.screenWidth, y);
			ImageBank.drawIcon(g, 900, GameCanvas.centerX, GameCanvas.centerY - yOffset, 33);
			int textY = GameCanvas.screenHeight - Layout.bottomBarHeight - Layout.lineHeight;
			GameCanvas.textFont.drawString(g, Strings.nextTitle + " " + step, GameCanvas.centerX, textY, 2);
			GameCanvas.textFont.drawString(g, Strings.cancelLabel, GameCanvas.screenWidth - Layout.padding, textY, 1);
			return;
		}
		if (shop != null)
		{
			// The marker bounces over the first rows of the shop grid.
			int row = (frame / 32) % (visibleCount > 0 ? visibleCount : 1);
			ImageBank.drawIcon(g, 900, GameCanvas.centerX, ShopScreen.panelY + row * ShopScreen.cellSize - yOffset, 33);
		}
	}
}
