package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen picture shown between scenes. Effects play over it unscaled and unclipped by the
 * camera, and a relayout recentres the picture.
 */
public final class SplashScreen extends Layout
{
	public static SplashScreen instance;
	private static int centerX;
	private static int centerY;

	public static SplashScreen getInstance()
	{
		if (instance == null)
			instance = new SplashScreen();
		return instance;
	}

	private SplashScreen()
	{
		relayout();
	}

	public static void relayout()
	{
		centerX = GameCanvas.screenWidth >> 1;
		centerY = GameCanvas.screenHeight >> 1;
	}

	public final void paint(Graphics g)
	{
		GameCanvas.applyClip(g);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (Layout.background != null)
			g.drawImage(Layout.background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		super.paint(g);
	}
}
