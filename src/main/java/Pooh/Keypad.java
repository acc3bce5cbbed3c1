package Pooh;

/**
 * The on-screen keypad of touch devices. The direction pad sends the arrow, fire, soft and clear
 * key codes; its "ABC" cell opens the number pad on a tap and changes the letter case on a long
 * press. The number pad types digits by multi-tap in the focused text pane. With
 * GameCanvas.keypadFlipped both pads stand at the right edge, otherwise along the bottom.
 */
public final class Keypad
{
	public static final String ARROW_UP = "^";
	public static final String ARROW_DOWN = "v";
	public static final String ARROW_LEFT = "<";
	public static final String ARROW_RIGHT = ">";

	public int x;
	public int y;
	public int width;
	public int height;
	public int selected = -1;
	public boolean numericMode;
	public boolean holdPending;
	public long holdStartTime;

	public int columns = 3;
	public int rows = 3;
	public int cellWidth;
	public int cellHeight;
	public String[] labels = { "L", ARROW_UP, "ABC", ARROW_LEFT, "OK", ARROW_RIGHT, "R", ARROW_DOWN, "C" };
	/**
	 * Codes pair with labels by position: L -6, up -1, ABC 0, left -3, OK -5, right -4, R -7, down
	 * -2, C -8. ABC's 0 sends no key; a tap on it opens the number pad.
	 */
	public int[] keyCodes = { -6, -1, 0, -3, -5, -4, -7, -2, -8 };
	public String[] iconLabels = { ARROW_RIGHT, ARROW_DOWN, ARROW_LEFT, ARROW_UP };
	// Transforms of the right-pointing arrow: none, rotate 90, mirror, rotate 270.
	public int[] iconFrames = { 0, 5, 2, 6 };

	public int numX;
	public int numY;
	public int numColumns;
	public int numRows;
	public int numCellWidth;
	public int numCellHeight;
	public int[] numKeys;
	public String[] numLabels;

	public Keypad()
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		if (GameCanvas.keypadFlipped)
		{
			// In flipped mode the pad is a right-hand column a quarter of the screen wide. On a
			// 240x320 screen it is 60x320, with 20x106 cells.
			width = w / 4;
			height = h;
			x = w - width;
			y = 0;
			numColumns = 3;
			numRows = 4;
			// The mode label must stay at index 11 here and index 3 in the other layout, because
			// refreshLabels writes to those positions.
			numLabels = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "<", "0", Part.modeNames[0] };
		}
		else
		{
			width = w;
			height = h / 4;
			x = 0;
			y = h - height;
			numColumns = 4;
			numRows = 3;
			numLabels = new String[] { "1", "2", "3", Part.modeNames[0], "4", "5", "6", "<", "7", "8", "9", "0" };
		}
		// Integer division means the leftover pixels of the width and height belong to no cell.
		cellWidth = width / columns;
		cellHeight = height / rows;
		numX = x;
		numY = y;
		numCellWidth = width / numColumns;
		numCellHeight = height / numRows;
		numKeys = new int[numColumns * numRows];
		// A number key holds its own cell index, not a digit; numLabels gives what each cell
		// means.
		for (int i = 0; i < numKeys.length; i++)
			numKeys[i] = i;
	}

	/**
	 * Steps the text input mode abc, ABC, 123 of the text panes.
	 */
	public static void toggleInputMode()
	{
		// Steps through every mode and wraps to 0 after the last one.
		Part.mode = (Part.mode + 1) % Part.modeNames.length;
		if (GameCanvas.keypad != null)
			GameCanvas.keypad.refreshLabels();
	}

	/**
	 * A long press on the "ABC" cell swaps lower and upper case letters.
	 */
	public final void handleLongPress()
	{
		// Toggles between modes 0 and 1 only. From any other mode it goes to 1.
		Part.mode = Part.mode == 1 ? 0 : 1;
		selected = -1;
		refreshLabels();
	}

	private void refreshLabels()
	{
		int modeCell = GameCanvas.keypadFlipped ? 11 : 3;
		// Guards the write in case numLabels has fewer cells than the mode cell's index.
		if (modeCell < numLabels.length)
			numLabels[modeCell] = Part.modeNames[Part.mode];
	}
}
