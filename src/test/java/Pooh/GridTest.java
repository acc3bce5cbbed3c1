/*
 * Runs the mini-game grid from end to end on one program that all four tests share, in name order.
 * Each test starts on the screen the previous one left. mainMenu opens the world's main grid and
 * steps right to a labelled entry. pick chooses a row of the phone's List by calling its command
 * listener directly. The tests then check IconGridScreen through its static flags and private
 * fields, read with field.
 */
package Pooh;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mini-game grid: from the world's main grid ('*') through the phone list that GameCanvas handles. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridTest {

	/**
	 * getDeclaredField looks only at the object's own class, so an inherited field is not found.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the world's main grid and moves right to the entry of that label, then confirms it. */
	static void mainMenu(String label) throws Exception {
		// pressed again while the world is still coming in
		Harness.waitFor("the main grid", () -> {
			// Key code 42 is the character '*'. It is sent only while the world shows with no
			// popup, and polling stops once ChatScreen is current.
			if (GameCanvas.currentScreen == BattleManager.getInstance() && GameCanvas.popup == null)
				Harness.key(42);
			return GameCanvas.currentScreen == ChatScreen.getInstance();
		});
		ChatScreen menu = ChatScreen.getInstance();
		// The 30-press limit makes a missing label fail the test instead of cycling right forever.
		for (int i = 0; i < 30; i++) {
			Vector items = (Vector) field(menu, "items");
			if (((MenuEntry) items.elementAt((Integer) field(menu, "selectedIndex"))).label.equals(label)) {
				Harness.fire();
				return;
			}
			Harness.key(-4);
		}
		fail("no entry " + label);
	}

	/** The phone's list: the row is picked as its implicit select command does. */
	static void pick(int row) throws Exception {
		Harness.waitFor("the list", () -> Display.getDisplay(Globals.midlet).getCurrent() instanceof List);
		List list = (List) Display.getDisplay(Globals.midlet).getCurrent();
		list.setSelectedIndex(row, true);
		// The list's listener is fetched by reflection through the implementation's
		// getCommandListener; calling commandAction with SELECT_COMMAND acts as the list's
		// implicit select.
		Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(list)).commandAction(List.SELECT_COMMAND, list);
		// Returning only after the canvas is current again lets the caller's next wait see the
		// screen the row led to.
		Harness.waitFor("the canvas", () -> Display.getDisplay(Globals.midlet).getCurrent() == GameCanvas.instance);
	}

	@Test
	public void a_gridOpensFromTheList() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		mainMenu("Mini game");
		pick(1);
		Harness.waitFor("the grid", () -> GameCanvas.currentScreen == IconGridScreen.instance);
		assertTrue(IconGridScreen.enabled);
	}

	@Test
	public void b_topShowsTheLeaderboard() throws Exception {
		// The first fire acts on the selected icon, which sends mode 1 and opens the leaderboard;
		// the second fire closes that dialog.
		Harness.fire();
		Harness.serverSaw("setMode 1");
		Harness.waitFor("the leaderboard", () -> Harness.dialogOpen() && Harness.dialogText().startsWith("Top"));
		assertTrue(Harness.dialogText().indexOf("Tigger") > 0);
		Harness.fire();
		assertSame(IconGridScreen.instance, GameCanvas.currentScreen);
	}

	@Test
	public void c_lastIconLeavesThePortal() throws Exception {
		// One press of -2 moves the selection to index 4, whose soft key leaves the portal.
		// lastEvent goes back to 9, the world event that login also waits for.
		Harness.key(-2);
		assertEquals(4, field(IconGridScreen.instance, "selected"));
		Harness.softLeft();
		Harness.serverSaw("leave portal");
		Harness.waitFor("the grid to close", () -> GameCanvas.currentScreen != IconGridScreen.instance && Globals.lastEvent == 9);
		assertFalse(IconGridScreen.enabled);
		assertSame(BattleManager.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void d_tappedIconStartsItsGame() throws Exception {
		mainMenu("Mini game");
		pick(1);
		Harness.waitFor("the grid", () -> GameCanvas.currentScreen == IconGridScreen.instance && GameCanvas.popup == null);
		IconGridScreen grid = IconGridScreen.instance;
		// gridX plus two cell widths is the left edge of the third column, so the tap picks that
		// icon, and the room list reports game kind 2.
		int x = (Integer) field(grid, "gridX") + 2 * (Integer) field(grid, "cellWidth");
		Harness.tap(x, (Integer) field(grid, "gridY"));
		Harness.waitFor("the room list", () -> GameCanvas.currentScreen == Fonts.instance && !Harness.dialogOpen());
		assertEquals(2, Fonts.gameKind);
		assertSame(BoardScreen.instance, PacketHandler3.gameScreen);
	}
}
