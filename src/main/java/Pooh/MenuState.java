package Pooh;

/**
 * State of the main menu grid kept across screens. slots holds one value per menu setting; slot
 * 4 is the highlighted page. dirty asks the grid to lay itself out again.
 */
public final class MenuState
{
	private static MenuState instance;
	/**
	 * Static and shared. It stays set until the grid clears it.
	 */
	public static boolean dirty;

	/**
	 * Eight slots, all 0 until something sets them.
	 */
	public int[] slots = new int[8];

	public static MenuState getInstance()
	{
		// A single instance keeps the grid's state when screens are rebuilt.
		if (instance == null)
			instance = new MenuState();
		return instance;
	}
}
