package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A screen laid over the one it was opened from: the screen below stays visible under a dark
 * band, and the back command returns to it.
 */
public final class OverlayScreen extends Layout
{
	public static OverlayScreen instance;
	private int bandY;
	private int bandHeight;

	public static OverlayScreen getInstance()
	{
		if (instance == null)
			instance = new OverlayScreen();
		return instance;
	}

	private OverlayScreen()
	{
		layout();
	}

	public final void layout()
	{
		// The band is a third of the screen, centred; a 320-pixel screen gives a band 106 tall
		// starting at 107.
		bandHeight = GameCanvas.screenHeight / 3;
		bandY = (GameCanvas.screenHeight - bandHeight) / 2;
	}

	public final void initCommands()
	{
		leftCommand = new MenuEntry(Strings.backLabel, 0, this);
	}

	public final void onCommand(int command)
	{
		if (command == 0)
			close();
	}

	public final void paint(Graphics g)
	{
		// The screen must not paint itself as its own background.
		if (previousScreen != null && previousScreen != this)
			previousScreen.paint(g);
		GameCanvas.applyClip(g);
		g.setColor(0);
		// Only every second line is drawn, so the screen below shows through between them.
		for (int y = bandY; y < bandY + bandHeight; y += 2)
			g.drawLine(0, y, GameCanvas.screenWidth, y);
		super.paint(g);
	}
}
