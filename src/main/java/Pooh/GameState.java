package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The player's progress between scenes: the zone the avatar stands in, the tutorial stage, the
 * scene to fall back to, and the marker drawn over signposts. As a screen it shows the zone
 * marker while a scene change waits for the server.
 */
public final class GameState extends Layout
{
	/**
	 * The one instance; only getInstance creates it, so every caller shares one progress.
	 */
	public static GameState instance;
	// PlayerSlot.facing value of an avatar that looks left.
	public static final int facingLeft = 1;
	// Tutorial stage reached; copied to the player when the tutorial resumes.
	public static byte stage;
	// Chips each seat of a betting table starts with.
	public static int startingStack = 1000;

	// 0..6: the zone the avatar was last in, mapped to a screen id by MainController.
	public int zoneIndex;
	public SpriteSheet effectSprite;
	// The screen that a reset returns to, and the one that is current in the game.
	public Layout defaultScreen;
	public Layout currentScreen;
	private int markerX;
	private int markerY;
	private int frame;

	public static GameState getInstance()
	{
		if (instance == null)
			instance = new GameState();
		return instance;
	}

	private GameState()
	{
		// The screen showing when the game state begins is the one a reset falls back to.
		defaultScreen = GameCanvas.currentScreen;
		currentScreen = defaultScreen;
		layout();
	}

	public final void layout()
	{
		// The marker sits at the screen centre, e.g. 120, 160 on a 240 by 320 screen.
		markerX = GameCanvas.screenWidth / 2;
		markerY = GameCanvas.screenHeight / 2;
	}

	public final void tick()
	{
		// Counts ticks; paint shows frame % frameCount, so the effect loops, e.g. tick 7 of 3
		// frames shows frame 1.
		++frame;
		super.tick();
	}

	public final void paint(Graphics g)
	{
		// The whole screen is cleared to black before the marker and the layout draw over it.
		GameCanvas.applyClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (effectSprite != null)
			effectSprite.drawFrame(frame % effectSprite.frameCount, markerX, markerY, 0, 3, g);
		super.paint(g);
	}
}
