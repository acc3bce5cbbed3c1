/*
 * Keeps five on/off choices for the settings screen, lets the player toggle them with keys or
 * taps, and stores them in a record store. change() edits only settings, while apply() copies them
 * into flags and the globals they drive (sound, Wi-Fi, touch keypad) and save() writes them; both
 * run through select(), which the back command calls before closing. getInstance() creates the
 * single instance and reloads the record, so stored choices are in effect from first use. layout()
 * must run before tick() or paint(), since it sets the row geometry both use and adds the Wi-Fi
 * row on BlackBerry.
 */
package Pooh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The settings screen. settings holds the choices as the player left them and flags the ones in
 * effect; select() applies and stores them. Both are kept across starts in the record store.
 */
public final class Profile extends Layout
{
	public static Profile instance;
	// Indexes of settings and flags.
	static final int SOUND_OFF = 0;
	static final int HIDE_SIGNS = 1;
	static final int TOUCH_KEYPAD = 2;
	static final int WIFI = 3;
	static final int SERVER_SET = 4;
	private static final String STORE = "avSetting";
	// The rows the screen shows, as indexes of settings; Wi-Fi only on BlackBerry.
	private static int[] ROWS = { SOUND_OFF, HIDE_SIGNS, TOUCH_KEYPAD, SERVER_SET };

	public static boolean useWifi;
	public static boolean touchKeypad;

	public int[] settings = new int[5];
	public int[] flags = new int[5];
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int rowHeight;

	public static Profile getInstance()
	{
		if (instance == null)
		{
			instance = new Profile();
			// Reloading right away puts the stored choices into effect before the screen is first
			// shown.
			instance.reload();
		}
		return instance;
	}

	private Profile()
	{
	}

	/**
	 * Reads the stored settings; a missing or unreadable record leaves the defaults, all 0.
	 */
	public final void reload()
	{
		for (int i = 0; i < settings.length; i++)
			settings[i] = 0;
		byte[] data = MathUtil.loadRecord(STORE);
		if (data != null)
		{
			try
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// The record starts with a count byte, and entries past the five settings are
				// skipped; a short or broken record keeps the values read so far and leaves the
				// rest at 0.
				int count = in.readUnsignedByte();
				for (int i = 0; i < count && i < settings.length; i++)
					settings[i] = in.readByte();
				in.close();
			}
			catch (IOException e)
			{
			}
		}
		apply();
	}

	/**
	 * Applies and stores the settings, and puts the cursor on the given row.
	 */
	public final void select(int row)
	{
		// An out-of-range row puts the cursor back on the first row.
		selectedIndex = row < 0 || row >= ROWS.length ? 0 : row;
		apply();
		save();
	}

	private void apply()
	{
		// A stored server index outside Globals.serverHosts falls back to 0; for example, 2 with
		// two hosts becomes 0.
		if (settings[SERVER_SET] < 0 || settings[SERVER_SET] >= Globals.serverHosts.length)
			settings[SERVER_SET] = 0;
		for (int i = 0; i < settings.length; i++)
			flags[i] = settings[i];
		// SOUND_OFF set to 1 means muted, so soundOn is its inverse.
		Globals.soundOn = flags[SOUND_OFF] == 0 ? 1 : 0;
		useWifi = flags[WIFI] == 1;
		boolean keypad = flags[TOUCH_KEYPAD] == 1;
		// The layout is recomputed only when the keypad choice actually changes, not on every
		// apply.
		if (keypad != touchKeypad)
		{
			touchKeypad = keypad;
			if (GameCanvas.instance != null)
				GameCanvas.instance.updateLayout();
		}
	}

	private void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// This is the format reload() reads: a count byte, then one byte per setting. A failed
			// write is ignored and leaves the old record in place.
			out.writeByte(settings.length);
			for (int i = 0; i < settings.length; i++)
				out.writeByte(settings[i]);
			out.close();
			MathUtil.saveRecord(STORE, bytes.toByteArray());
		}
		catch (Exception e)
		{
		}
	}

	public final void layout()
	{
		if (GameCanvas.isBlackBerry)
			ROWS = new int[] { SOUND_OFF, HIDE_SIGNS, TOUCH_KEYPAD, WIFI, SERVER_SET };
		rowHeight = Layout.lineHeight + Layout.rowPad;
		panelWidth = GameCanvas.screenWidth - 2 * Layout.panelMargin;
		panelX = Layout.panelMargin;
		// Centres the rows in the space above the bottom bar; for example, height 320, a 40 px bar
		// and four 20 px rows give panelY 100.
		panelY = (GameCanvas.screenHeight - Layout.bottomBarHeight - ROWS.length * rowHeight) / 2;
	}

	public final void initCommands()
	{
		leftCommand = new MenuEntry(Strings.backLabel, 0, this);
		rightCommand = new MenuEntry(Strings.selectLabel, 1, this);
	}

	public final void onCommand(int command)
	{
		switch (command)
		{
		case 0:
			// Leaving keeps what was chosen.
			select(selectedIndex);
			close();
			break;
		case 1:
			change(selectedIndex);
			break;
		}
	}

	private void change(int row)
	{
		int index = ROWS[row];
		// Any nonzero value becomes 0, so the server row also flips only between indexes 0 and 1.
		settings[index] = settings[index] == 0 ? 1 : 0;
	}

	public final void tick()
	{
		if (GameCanvas.consumeKeyPressed(2) && selectedIndex > 0)
			--selectedIndex;
		else if (GameCanvas.consumeKeyPressed(8) && selectedIndex < ROWS.length - 1)
			++selectedIndex;
		else if (GameCanvas.consumeKeyPressed(4) || GameCanvas.consumeKeyPressed(6))
			change(selectedIndex);
		if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointInRect(panelX, panelY, panelWidth, ROWS.length * rowHeight - 1))
		{
			// For example, a tap 45 px below panelY with 20 px rows selects and toggles row 2.
			int row = (GameCanvas.pointerY - panelY) / rowHeight;
			// The release is consumed here so the same tap is handled only once.
			GameCanvas.pointerReleasedFlag = false;
			if (row >= 0 && row < ROWS.length)
			{
				selectedIndex = row;
				change(row);
			}
		}
		super.tick();
	}

	private static String valueLabel(int index, int value)
	{
		if (index == SERVER_SET)
			return value == 0 ? Strings.firstOptionLabel : Strings.secondOptionLabel;
		return value == 1 ? Strings.yesLabel : Strings.noLabel;
	}

	private static String rowLabel(int index)
	{
		switch (index)
		{
		case SOUND_OFF:
			return Strings.MUTE;
		case HIDE_SIGNS:
			return Strings.hideTitle;
		case TOUCH_KEYPAD:
			return Strings.keypadLabel;
		case WIFI:
			return Strings.wifiLabel;
		default:
			return Strings.LIST;
		}
	}

	public final void paint(Graphics g)
	{
		GameCanvas.applyClip(g);
		g.setColor(0xdce8f0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.textFont.drawString(g, Strings.SETTINGS, GameCanvas.centerX, panelY - Layout.lineHeight, 2);
		for (int row = 0; row < ROWS.length; row++)
		{
			int y = panelY + row * rowHeight;
			if (row == selectedIndex)
			{
				g.setColor(0x9cc3e6);
				g.fillRect(panelX, y, panelWidth, rowHeight - 2);
			}
			int index = ROWS[row];
			GameCanvas.textFont.drawString(g, rowLabel(index), panelX + Layout.padding, y + Layout.rowPad / 2, 0);
			GameCanvas.textFont.drawString(g, valueLabel(index, settings[index]), panelX + panelWidth - Layout.padding, y + Layout.rowPad / 2, 1);
		}
		super.paint(g);
	}
}
