package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The message dialog shown over every screen as GameCanvas.popup. It shows a wrapped text and,
 * below it, a list of entries to choose from; the default entry is its soft command. With neither
 * entries nor a default entry it is the wait dialog, with the loading animation under the text.
 */
public final class DialogManager extends BaseScreen
{
	/**
	 * The command id of the select soft command; handleCommand deals with it itself.
	 */
	private static final int SELECT = -100;
	// Eight frames of a turning wheel, stacked vertically.
	public static SpriteSheet loadingAnimation;

	public boolean open;
	public boolean visible = true;
	private String[] lines = new String[0];
	private Vector entries;
	private MenuEntry defaultEntry;
	private int x;
	private int y;
	private int width;
	private int height;
	private int rowHeight;
	private int textTop;
	private int listTop;
	private int frame;

	public DialogManager()
	{
		// One sheet, built once and shared by every dialog. Each frame is 16 map pixels times
		// Layout.scale square.
		if (loadingAnimation == null)
			loadingAnimation = new SpriteSheet(createWheel(), 16 * Layout.scale, 16 * Layout.scale);
		layout();
	}

	private static Image createWheel()
	{
		int s = 16 * Layout.scale;
		Image img = Image.createImage(s, s * 8);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, s, s * 8);
		for (int f = 0; f < 8; f++)
		{
			for (int d = 0; d < 8; d++)
			{
				// Greys run from 40 to 250, and the brightest segment moves one step per frame: f
				// 0 lights d 7, f 1 lights d 0. Adding 8 keeps the remainder non-negative.
				int shade = ((d - f + 8) % 8) * 30 + 40;
				g.setColor((shade << 16) | (shade << 8) | shade);
				g.fillArc(2, f * s + 2, s - 4, s - 4, d * 45, 30);
			}
			g.setColor(0);
			// A black disc over the centre leaves a ring.
			g.fillArc(s / 3, f * s + s / 3, s / 3, s / 3, 0, 360);
		}
		return img;
	}

	/**
	 * title is wrapped to the dialog width; entries may be null, and so may defaultEntry.
	 */
	public final void show(String title, MenuEntry defaultEntry, Vector entries)
	{
		this.defaultEntry = defaultEntry;
		// An empty vector counts as no entries: there is no select command, and the wait layout
		// applies.
		this.entries = entries != null && entries.size() > 0 ? entries : null;
		lines = GameCanvas.textFont.wrap(title == null ? "" : title, textWidth());
		selectedIndex = 0;
		frame = 0;
		leftCommand = null;
		rightCommand = null;
		thirdCommand = null;
		if (this.entries != null)
			leftCommand = new MenuEntry(Strings.selectLabel, SELECT, this);
		if (defaultEntry != null)
			rightCommand = defaultEntry;
		// Layout runs after the lines are wrapped, because the height depends on how many there
		// are.
		layout();
		visible = true;
		setOpen(true);
	}

	private int textWidth()
	{
		return GameCanvas.screenWidth - 40 - (Layout.padding << 1);
	}

	final void layout()
	{
		width = GameCanvas.screenWidth - 40;
		// On narrow screens the width widens instead: a 128 screen gives 88, so the width becomes
		// 124.
		if (width < 100)
			width = GameCanvas.screenWidth - 4;
		rowHeight = Layout.defaultRowHeight;
		int textHeight = lines.length * Layout.lineSpacing;
		int listHeight = entries != null ? entries.size() * rowHeight : 0;
		int waitHeight = entries == null && defaultEntry == null ? loadingAnimation.height + Layout.padding : 0;
		height = textHeight + listHeight + waitHeight + 3 * Layout.padding;
		int room = GameCanvas.clipHeight - Layout.bottomBarHeight;
		// The height is capped to the room above the bottom bar. Content past the cap is cut off
		// by the clip in paint.
		if (height > room - 4)
			height = room - 4;
		x = (GameCanvas.screenWidth - width) / 2;
		y = (room - height) / 2;
		textTop = y + Layout.padding;
		listTop = textTop + textHeight + Layout.padding;
	}

	public final void setOpen(boolean open)
	{
		this.open = open;
		if (open)
		{
			GameCanvas.popup = this;
		}
		else if (GameCanvas.popup == this)
		{
			GameCanvas.popup = null;
		}
	}

	/**
	 * Hiding drops the dialog's content; the next show fills it again.
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
		if (!visible)
		{
			entries = null;
			defaultEntry = null;
			setOpen(false);
		}
	}

	/**
	 * The select command runs the highlighted entry; any other command closes the dialog and goes
	 * to the current screen. The dialog closes first, so the entry may open another one.
	 */
	public final void handleCommand(int command, int index)
	{
		if (command == SELECT)
		{
			if (entries != null && selectedIndex < entries.size())
			{
				MenuEntry entry = (MenuEntry) entries.elementAt(selectedIndex);
				setOpen(false);
				run(entry);
			}
			return;
		}
		setOpen(false);
		if (GameCanvas.currentScreen != null)
			GameCanvas.currentScreen.handleCommand(command, index);
	}

	// An entry for a screen with an id goes to the screen's onEvent.
	private static void run(MenuEntry entry)
	{
		if (entry.target != null && entry.action == null && entry.sub == null && entry.command != -1)
			entry.target.onEvent(entry.command);
		else
			entry.activate();
	}

	public final void update()
	{
		frame++;
		if (defaultEntry != null && GameCanvas.consumeKeyPressed(13))
		{
			MenuEntry entry = defaultEntry;
			setOpen(false);
			run(entry);
			return;
		}
		if (entries != null)
		{
			if (GameCanvas.consumeKeyPressed(2))
				selectedIndex = selectedIndex == 0 ? entries.size() - 1 : selectedIndex - 1;
			else if (GameCanvas.consumeKeyPressed(8))
				selectedIndex = (selectedIndex + 1) % entries.size();
			else if (GameCanvas.consumeKeyPressed(5))
			{
				handleCommand(SELECT, selectedIndex);
				return;
			}
			if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(x, listTop, width, entries.size() * rowHeight))
			{
				// The flag is cleared so the screen underneath does not take the same release.
				GameCanvas.pointerReleasedFlag = false;
				// Row from the pointer: with listTop 60, rowHeight 20 and pointerY 105 this gives
				// row 2. The rectangle test keeps the row inside the list.
				selectedIndex = (GameCanvas.pointerY - listTop) / rowHeight;
				handleCommand(SELECT, selectedIndex);
				return;
			}
		}
		super.update();
	}

	public final void paint(Graphics g)
	{
		if (!visible)
			return;
		GameCanvas.applyClip(g);
		Renderer.drawPanel(g, x, y, width, height, 0);
		// The clip keeps the text and the list inside the panel border.
		g.setClip(x + 2, y + 2, width - 4, height - 4);
		for (int i = 0; i < lines.length; i++)
			GameCanvas.textFont.drawString(g, lines[i], GameCanvas.centerX, textTop + i * Layout.lineSpacing, 2);
		if (entries != null)
		{
			for (int i = 0; i < entries.size(); i++)
			{
				int ry = listTop + i * rowHeight;
				if (i == selectedIndex)
					Renderer.drawHighlight(g, x + Layout.padding, ry, width - (Layout.padding << 1), rowHeight);
				MenuEntry entry = (MenuEntry) entries.elementAt(i);
				GameCanvas.textFont.drawString(g, entry.label, GameCanvas.centerX, ry + (rowHeight - GameCanvas.textFont.height) / 2, 2);
			}
		}
		else if (defaultEntry == null)
		{
			loadingAnimation.drawFrame(frame % loadingAnimation.frameCount, GameCanvas.centerX, listTop + loadingAnimation.height / 2, 0, 3, g);
		}
		// The full clip is restored before the base class draws the commands.
		GameCanvas.applyClip(g);
		super.paint(g);
	}
}
