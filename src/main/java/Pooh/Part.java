package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text input pane. On phone keypads the digit keys type letters by multi-tap in the
 * modes abc and ABC and digits in 123; '#' changes the mode and '*' or the clear key deletes. On
 * QWERTY keyboards and on the touch keypad the key codes are the characters themselves.
 */
public final class Part implements Action
{
	public static final String[] modeNames = { "abc", "ABC", "123" };
	/**
	 * Indexed by digit. Each run cycles its letters and then the digit itself: key 2 pressed three
	 * times gives 'c', four times '2'.
	 */
	private static final String[] KEY_LETTERS = { " 0", ".,?!1@'-_:/", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	// Multi-tap waits this many frames before it commits the pending letter.
	private static final int COMMIT_FRAMES = 20;

	public static int mode;
	// 0 phone keypad, 1 soft-key layout, 3 QWERTY (BlackBerry).
	private static int keyboardType;
	private static boolean numericKeysFree = true;
	// The pane that takes the keys; resetInput clears the multi-tap state of this one.
	private static Part focused;

	public String text = "";
	public String value = "";
	public int x;
	public int y;
	public int width;
	public int height;
	// The size a popup gives the pane; 0 leaves width and height.
	public int paneWidth;
	public int paneHeight;
	public boolean visible = true;
	// True while the pane takes input and no multi-tap letter is pending.
	public boolean finished;
	// Bit 1 allows digits only, bit 2 hides the text as a password.
	public int flags;
	public int maxLength = 100;
	private boolean active;
	private int lastKey = -1;
	private int tapIndex;
	private int idleFrames;
	private int cursorBlink;
	private int scrollX;
	private MenuEntry modeCommand;

	public Part()
	{
		// The pane is the font height plus 6 tall, or 18 without a font.
		height = GameCanvas.textFont != null ? GameCanvas.textFont.height + 6 : 18;
		paneHeight = height;
		width = GameCanvas.screenWidth - 20;
	}

	public static void setKeyboardType(int type)
	{
		keyboardType = type;
	}

	public static void setNumericKeysFree(boolean free)
	{
		numericKeysFree = free;
	}

	/**
	 * Drops the pending multi-tap letter of the focused pane.
	 */
	public static void resetInput()
	{
		if (focused != null)
		{
			focused.lastKey = -1;
			focused.tapIndex = 0;
			// finished follows active, so a pane that does not take input never counts as
			// finished.
			focused.finished = focused.active;
		}
	}

	public final void setActive(boolean active)
	{
		this.active = active;
		if (active)
		{
			focused = this;
			visible = true;
		}
		else if (focused == this)
			focused = null;
		// resetInput acts on the focused pane, so finished is set again for a pane that was not
		// focused.
		resetInput();
		finished = active;
	}

	public final void setText(String s)
	{
		if (s == null)
			s = "";
		// Longer text is cut to maxLength.
		if (s.length() > maxLength)
			s = s.substring(0, maxLength);
		text = s;
		value = s;
		lastKey = -1;
		finished = active;
	}

	public final void setContent(String s)
	{
		setText(s);
	}

	/**
	 * The mode change, as the action of the command from createCommand.
	 */
	public final void execute()
	{
		// The pending letter is committed first, so the next tap starts a new letter in the new
		// mode.
		commitPending();
		mode = (mode + 1) % modeNames.length;
		if (modeCommand != null)
			modeCommand.label = modeNames[mode];
	}

	public final MenuEntry createCommand()
	{
		modeCommand = new MenuEntry(modeNames[mode], this);
		return modeCommand;
	}

	/**
	 * The command a screen shows once typing rests: the mode change.
	 */
	public final MenuEntry result()
	{
		if (modeCommand == null)
			createCommand();
		modeCommand.label = modeNames[mode];
		return modeCommand;
	}

	public final void keyPressed(int key)
	{
		if (!active)
			return;
		focused = this;
		// -8 and 8 delete on every keyboard; '*' deletes and '#' changes mode only on the phone
		// keypad, and elsewhere they are typed.
		if (key == -8 || key == 8 || (key == 42 && keyboardType == 0))
		{
			deleteChar();
			return;
		}
		if (key == 35 && keyboardType == 0)
		{
			execute();
			return;
		}
		boolean digitsOnly = (flags & 1) != 0;
		if (key >= 48 && key <= 57)
		{
			// Digits go in as typed in mode 123, in digit-only panes, on QWERTY, or when number
			// keys are not free on a non-keypad layout; otherwise they multi-tap.
			if (mode == 2 || digitsOnly || keyboardType == 3 || !numericKeysFree && keyboardType != 0)
			{
				commitPending();
				insert((char) key);
			}
			else
				multiTap(key - 48);
			return;
		}
		// Codes below 32 are ignored, and so is any non-digit in a digit-only pane.
		if (key >= 32 && !digitsOnly)
		{
			commitPending();
			char c = (char) key;
			if (mode == 1)
				c = Character.toUpperCase(c);
			insert(c);
		}
	}

	private void multiTap(int digit)
	{
		String letters = KEY_LETTERS[digit];
		// The same key before the commit replaces the last character with the next one in its run.
		if (digit == lastKey && !finished && text.length() > 0)
		{
			tapIndex = (tapIndex + 1) % letters.length();
			text = text.substring(0, text.length() - 1);
		}
		else
		{
			commitPending();
			tapIndex = 0;
			// A new letter is dropped at maxLength, but a pending one can still cycle because it
			// replaces itself.
			if (text.length() >= maxLength)
				return;
		}
		char c = letters.charAt(tapIndex);
		if (mode == 1)
			c = Character.toUpperCase(c);
		text = text + c;
		value = text;
		lastKey = digit;
		finished = false;
		idleFrames = 0;
	}

	private void commitPending()
	{
		lastKey = -1;
		tapIndex = 0;
		finished = active;
	}

	private void insert(char c)
	{
		if (text.length() >= maxLength)
			return;
		text = text + c;
		value = text;
	}

	private void deleteChar()
	{
		commitPending();
		if (text.length() > 0)
		{
			text = text.substring(0, text.length() - 1);
			value = text;
		}
	}

	public final void update()
	{
		cursorBlink++;
		// After more than 20 idle frames the pending letter is committed, so pressing the same key
		// again starts a new letter.
		if (!finished && ++idleFrames > COMMIT_FRAMES)
			commitPending();
		if (active && GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(x, y, width, height))
		{
			focused = this;
			visible = true;
		}
	}

	/**
	 * Scrolls the shown part of a text wider than the pane.
	 */
	public final void scroll(int amount)
	{
		// Only the lower bound is kept here; draw limits the effect.
		scrollX += amount;
		if (scrollX < 0)
			scrollX = 0;
	}

	public final void paint(Graphics g)
	{
		draw(g);
	}

	public final void draw(Graphics g)
	{
		if (!visible)
			return;
		int w = paneWidth > 0 ? paneWidth : width;
		int h = paneHeight > 0 ? paneHeight : height;
		g.setColor(0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(active ? 0x8a5a1c : 0x999999);
		g.drawRect(x, y, w - 1, h - 1);
		String shown = text;
		if ((flags & 2) != 0)
		{
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		TextFont font = GameCanvas.textFont;
		int textWidth = font.stringWidth(shown);
		// The text shifts left so its end and the cursor stay visible: 150 pixels of text in a
		// 100-wide pane shift by 58.
		int offset = textWidth > w - 8 ? textWidth - (w - 8) : 0;
		// Scrolling moves the view back toward the start, never past it.
		if (offset > scrollX)
			offset = offset - scrollX > 0 ? offset - scrollX : 0;
		// Drawing is clipped to the inside of the border; applyClip restores the canvas clip
		// afterwards.
		g.setClip(x + 2, y + 1, w - 4, h - 2);
		font.drawString(g, shown, x + 4 - offset, y + (h - font.height) / 2, 0);
		// The cursor blinks 8 frames on and 8 frames off.
		if (active && focused == this && (cursorBlink / 8) % 2 == 0)
		{
			g.setColor(0x3a2308);
			g.fillRect(x + 4 - offset + textWidth, y + 3, 1, h - 6);
		}
		GameCanvas.applyClip(g);
	}
}
