package Pooh;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Picks a cell of the world's action grid (ChatScreen) the way a player does: right until the cell
 * is selected, then fire.
 */
final class Grid {
	/** The first cell whose code (param) is code. */
	static void pick(int code) throws Exception {
		Harness.waitFor("the action grid", () -> GameCanvas.currentScreen == ChatScreen.instance && index(code) >= 0);
		int index = index(code);
		// This relies on right steps reaching every cell; it keeps pressing until the index
		// matches.
		while (selected() != index)
			Harness.key(-4);
		Harness.fire();
	}

	/** Taps the first cell whose code is code, once it has slid into its place. */
	static void tap(int code) throws Exception {
		Harness.waitFor("the action grid", () -> GameCanvas.currentScreen == ChatScreen.instance && index(code) >= 0);
		// Cell i sits in column i % columns and row i / columns; for example i = 5 with 4 columns
		// is column 1, row 1.
		int i = index(code), columns = (Integer) get("colCount"), space = (Integer) get("itemSpace");
		int size = (Integer) get("itemHeight");
		// A cell still sliding would take the tap at the wrong spot, so the wait allows up to 2
		// pixels of offset.
		Harness.waitFor("the cell in place", () -> i % columns * space - ((short[]) get("offsets"))[i] <= 2);
		Harness.tap((Integer) get("x") + i % columns * space + size / 2, (Integer) get("y") + i / columns * space + size / 2);
	}

	/**
	 * Returns the first cell with that param, or -1 when there is none.
	 */
	static int index(int code) throws Exception {
		Vector items = (Vector) get("items");
		for (int i = 0; i < items.size(); i++)
			if (((MenuEntry) items.elementAt(i)).param == code)
				return i;
		return -1;
	}

	static int selected() throws Exception {
		return ((Integer) get("selectedIndex")).intValue();
	}

	/**
	 * Reads private fields of ChatScreen.instance by reflection.
	 */
	private static Object get(String name) throws Exception {
		Field f = ChatScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ChatScreen.instance);
	}
}
