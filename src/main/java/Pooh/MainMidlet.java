package Pooh;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start creates the canvas, makes it current, starts its loop and shows the
 * login screen; later starts only bring the canvas back.
 */
public final class MainMidlet extends MIDlet
{
	private GameCanvas canvas;

	public MainMidlet()
	{
	}

	protected final void startApp()
	{
		// Later starts only make the existing canvas current again, so there is only ever one
		// canvas and one loop thread.
		if (canvas != null)
		{
			Display.getDisplay(this).setCurrent(canvas);
			return;
		}
		Globals.midlet = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		// Shown full screen, the canvas lays out again as sizeChanged would; that also drops the
		// sub screen the constructor left open.
		canvas.updateLayout();
		new Thread(canvas).start();
		LoginScreen.getInstance().show();
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
		// The loop is stopped first; the connection is closed only if one is open.
		GameCanvas.stop();
		if (Session.getInstance().connected)
			Session.getInstance().disconnect();
	}
}
