package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A soft command or a menu item. Activating it runs its action when it has one, opens its sub
 * screen when it has one, and otherwise hands its command and value to its target screen, or to
 * the screen on top when it has no target.
 */
public class MenuEntry
{
	public String label;
	public Action action;
	public int command;
	public int param;
	public int value;
	public Layout sub;
	public Layout target;
	// Frame counter of the highlight animation, advanced by animate().
	public int frame;
	public boolean selected;

	/**
	 * Command, param and value all take the command here, so the target's handleCommand receives
	 * the command as its value too.
	 */
	public MenuEntry(String label, int command)
	{
		this.label = label;
		this.command = command;
		this.param = command;
		this.value = command;
	}

	/**
	 * param still follows command; only the value handed to handleCommand or sub.open differs.
	 */
	public MenuEntry(String label, int command, int value)
	{
		this.label = label;
		this.command = command;
		this.param = command;
		this.value = value;
	}

	public MenuEntry(String label, int command, Layout target)
	{
		this(label, command);
		this.target = target;
	}

	/**
	 * Action entries get -1 everywhere, but activate never reaches the command branch while action
	 * is non-null.
	 */
	public MenuEntry(String label, Action action)
	{
		this.label = label;
		this.action = action;
		this.command = -1;
		this.param = -1;
		this.value = -1;
	}

	public MenuEntry(String label, Action action, Layout sub)
	{
		this(label, action);
		this.sub = sub;
	}

	/**
	 * Command -1 is the close entry of dialogs and popups: it closes the popup first, and with no
	 * target that is all it does.
	 */
	public void activate()
	{
		// Order matters: an action wins over a sub screen, and a sub screen wins over the command.
		if (action != null)
		{
			action.execute();
			return;
		}
		if (sub != null)
		{
			sub.open(value);
			return;
		}
		// With a target, the close entry closes the popup and then still passes -1 to that target.
		if (command == -1)
		{
			GameCanvas.closePopup();
			if (target == null)
				return;
		}
		Layout screen = target;
		if (screen == null)
		{
			// Topmost first. Closing the popup above makes the next layer down the receiver.
			if (GameCanvas.popup != null)
				screen = GameCanvas.popup;
			else if (GameCanvas.dialogOverlay != null)
				screen = GameCanvas.dialogOverlay;
			else if (GameCanvas.subScreen != null)
				screen = GameCanvas.subScreen;
			else
				screen = GameCanvas.currentScreen;
		}
		// With no screen at all, the command is dropped.
		if (screen != null)
			screen.handleCommand(command, value);
	}

	public void select()
	{
		activate();
	}

	public void onSelect()
	{
		selected = true;
	}

	public void onClick()
	{
	}

	/**
	 * Runs once per frame while the list holding this entry has a new selection; the selection
	 * hooks decide for themselves whether this entry is the selected one.
	 */
	public void animate()
	{
		// frame is only ever incremented here, never reset.
		frame++;
		onSelect();
		onClick();
	}

	public void draw(Graphics g, int x, int y)
	{
		paint(g, x, y);
	}

	/**
	 * The cell shows the entry's icon only; its label is the text of the soft command while the
	 * entry is selected.
	 */
	public void paint(Graphics g, int x, int y)
	{
		drawIcon(g, x, y);
		paintIcon(g, x, y);
		paintItem(g, x, y);
	}

	public void drawIcon(Graphics g, int x, int y)
	{
	}

	public void paintIcon(Graphics g, int x, int y)
	{
	}

	public void paintItem(Graphics g, int x, int y)
	{
	}
}
