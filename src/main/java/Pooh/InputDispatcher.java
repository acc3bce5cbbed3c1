package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The chat line of a match. A character key in a match opens it over the match screen with that
 * character; while it is active the canvas sends the keys to the match screen, which hands them
 * back here through dispatch, and updates and paints this line. The soft keys and fire reach the
 * canvas only as flags: the left soft key or fire sends the text, the right soft key closes the
 * line.
 */
public final class InputDispatcher
{
	public static InputDispatcher instance;
	public static boolean active;

	public Layout target;
	private Part input = new Part();
	private MenuEntry sendCommand;
	private MenuEntry closeCommand;
	private int boxY;
	private int boxHeight;

	public static InputDispatcher getInstance()
	{
		if (instance == null)
			instance = new InputDispatcher();
		return instance;
	}

	public InputDispatcher()
	{
		// A chat line holds at most 60 characters.
		input.maxLength = 60;
		layout();
	}

	public final void layout()
	{
		boxHeight = input.height + (Layout.padding << 1);
		// The box sits right above the bottom bar. That is why open() lays it out again, picking
		// up metrics that changed since construction.
		boxY = GameCanvas.clipHeight - Layout.bottomBarHeight - boxHeight;
		input.x = Layout.padding;
		input.y = boxY + Layout.padding;
		input.width = GameCanvas.screenWidth - (Layout.padding << 1);
		input.paneWidth = input.width;
		input.paneHeight = input.height;
	}

	public final void dispatch(int key, MatchScreen screen)
	{
		if (!active)
		{
			// Control codes below 32 and the '#' and '*' keys (35, 42) do not open the line. Any
			// other key opens it and is typed as the line's first character.
			if (key < 32 || key == 35 || key == 42)
				return;
			open(screen);
		}
		input.keyPressed(key);
	}

	private void open(Layout screen)
	{
		target = screen;
		active = true;
		sendCommand = new MenuEntry(Strings.send, 0);
		closeCommand = new MenuEntry(Strings.close, 1);
		input.setText("");
		input.setActive(true);
		layout();
		// Clears the key flags raised before the line opened, so they cannot send or close it at
		// once.
		GameCanvas.clearKeyPressed();
	}

	private void send()
	{
		String text = input.text.trim();
		// The target is read first because close() sets it to null.
		Layout screen = target;
		close();
		// The match sends the line and shows it over the local player.
		if (screen instanceof MatchScreen)
			((MatchScreen) screen).onError(text);
	}

	private void close()
	{
		input.setActive(false);
		active = false;
		target = null;
		GameCanvas.clearKeyPressed();
	}

	public final void update()
	{
		if (!active)
			return;
		input.update();
		// 12 and 5 are the left soft key and fire, and 13 is the right soft key, the same codes
		// Layout.processKeys uses.
		if (GameCanvas.consumeKeyPressed(12) || GameCanvas.consumeKeyPressed(5))
			send();
		else if (GameCanvas.consumeKeyPressed(13))
			close();
		else if (GameCanvas.pointerReleasedFlag)
		{
			MenuEntry hit = Renderer.commandAt(GameCanvas.pointerX, GameCanvas.pointerY, sendCommand, null, closeCommand);
			if (hit != null)
			{
				// The tap is consumed only when it hits a command button. Other taps stay for the
				// canvas.
				GameCanvas.pointerReleasedFlag = false;
				if (hit == sendCommand)
					send();
				else
					close();
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (!active)
			return;
		GameCanvas.applyClip(g);
		Renderer.drawPanel(g, 0, boxY, GameCanvas.screenWidth, boxHeight, 1);
		input.draw(g);
		// The bottom bar is drawn after the box, so the send and close buttons stay on top.
		Renderer.drawMenuBackground(g);
		Renderer.drawMenus(g, null, sendCommand, closeCommand);
	}
}
