package Pooh;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The farm: the gate to it, planting, harvesting, feeding and selling through the land screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {

	/**
	 * The screen the farm tests drive and assert on.
	 */
	static LandScreen land() {
		return LandScreen.instance;
	}

	/**
	 * Plots are addressed by their index in LandScreen.plots: plot 0 is the grown one, plot 1 is
	 * unripe and plot 2 is empty at the start.
	 */
	static ConstructionSprite plot(int i) {
		return (ConstructionSprite) LandScreen.plots.elementAt(i);
	}

	/** Logs in and goes through the farm's gate on the world map. */
	static void toFarm() throws Exception {
		toFarm("pooh", "123456");
	}

	static void toFarm(String user, String password) throws Exception {
		Harness.startAndLogin(user, password);
		throughGate();
	}

	static void throughGate() throws Exception {
		// The gate is tapped only once map objects are loaded and no popup covers the map;
		// otherwise the tap would hit nothing or the popup.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && Display2.mapObjects.size() > 0 && GameCanvas.popup == null);
		Camera camera = Camera.getInstance();
		// Map position times Layout.scale minus the camera offset gives the screen point, the same
		// conversion FishingTest.tapMap uses.
		Harness.tap(108 * Layout.scale - camera.x, 36 * Layout.scale - camera.y);
		Harness.waitFor("the gate's prompt", () -> GameCanvas.popup == GameCanvas.messageBox);
		Harness.softLeft();
		// A plot's tileX stays 0 until the plots are placed, so a non-empty list alone does not
		// mean the farm is ready.
		Harness.waitFor("the farm", () -> GameCanvas.currentScreen == land() && LandScreen.plots != null && plot(0).tileX > 0);
	}

	@Test
	public void a_theGateLeadsToTheOwnFarm() throws Exception {
		toFarm();
		Harness.serverSaw("[pooh] farm 51");
		assertEquals(10, Globals.lastEvent);
		assertEquals(24, Display2.mapId);
		assertEquals(25, Display2.sceneId);
		assertEquals(1001, LandScreen.landId);
		assertEquals(8, LandScreen.plots.size());
		// Later steps rely on this split: b harvests the grown plot 0, and d opens the menu of the
		// unripe plot 1.
		assertEquals(5, plot(0).stage);
		assertTrue(plot(1).stage < 5);
		// The farm's other objects, apart from the plots.
		assertEquals(2, LandScreen.landObjects.size());
	}

	/** Opens the shop from the farm's menu on the right soft key (its fifth row). */
	static void openShop() throws Exception {
		Harness.softRight();
		Harness.waitFor("the farm's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		// Each -2 moves one row down, so four presses reach the fifth row.
		for (int i = 0; i < 4; i++)
			Harness.key(-2);
		Harness.softLeft();
		Harness.waitFor("the shop", () -> GameCanvas.currentScreen == ShopScreen.instance);
	}

	/**
	 * Taps a plot: the avatar walks to the tile left of it when it faces no plot; when it faces
	 * one, the cursor takes the tapped plot at once. The plot's choice follows.
	 */
	static void tapPlot(int i) throws Exception {
		// A tap made during an action, or over a popup or dialog, would not reach the plot.
		Harness.waitFor("the screen to settle", () -> LandScreen.actionMode == -1 && GameCanvas.popup == null && !Harness.dialogOpen());
		Camera camera = Camera.getInstance();
		// Tiles are 24 map units wide, so the +12 aims at the middle of the tile.
		Harness.tap(plot(i).tileX * 24 * Layout.scale + 12 - camera.x, plot(i).tileY * 24 * Layout.scale + 12 - camera.y);
	}

	@Test
	public void b_aGrownPlotIsHarvestedIntoTheStore() throws Exception {
		tapPlot(0);
		Harness.serverSaw("[pooh] harvested 5 of 1 on 0");
		Harness.waitFor("the harvest", () -> plot(0).stage == 6);
		// Dividing the position by 24 gives the tile: the avatar ends one tile left of the plot,
		// on the same row.
		assertEquals(plot(0).tileX - 1, Globals.player.x / 24);
		assertEquals(plot(0).tileY, Globals.player.y / 24);
		ActionState stored = ActionState.find(LandScreen.storedItems, 1);
		// 5 is the amount in the server's "harvested 5 of 1" line.
		assertEquals(5, stored.count);
	}

	@Test
	public void c_anEmptyPlotIsDugThenPlanted() throws Exception {
		tapPlot(2);
		// The first tap on an empty plot only digs it; frame 34 and actionMode back at -1 mark
		// that the digging is done.
		Harness.waitFor("the digging", () -> plot(2).frame == 34 && LandScreen.actionMode == -1);
		// The second tap on the dug plot opens the seed menu.
		tapPlot(2);
		Harness.waitFor("the seed menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		Harness.serverSaw("[pooh] planted 1 on 2");
		Harness.waitFor("the seed in the ground", () -> plot(2).buildingId == 1 && plot(2).stage == 0);
		// Planting uses up one seed of kind 1 from the land items.
		assertEquals(4, ActionState.find(LandScreen.getLandItems(), 1).count);
	}

	@Test
	public void d_anUnripePlotOffersItsMenuAndNoHarvest() throws Exception {
		assertTrue(plot(1).stage < 5);
		tapPlot(1);
		Harness.waitFor("the plot's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softRight();
		// The log must never hold a request starting "[pooh] plot 2 1 ", so no harvest goes out
		// for an unripe plot.
		for (int i = 0; i < Harness.serverLog.size(); i++)
			assertFalse(((String) Harness.serverLog.elementAt(i)).startsWith("[pooh] plot 2 1 "));
		assertEquals(1, plot(1).buildingId);
	}

	/**
	 * Opens the farm's menu as the right soft key does when the avatar faces no plot (after its
	 * walk it faces plot 0).
	 */
	static void openMenu() throws Exception {
		Harness.waitFor("the screen to settle", () -> LandScreen.actionMode == -1 && GameCanvas.subScreen == null);
		// After its walk the avatar faces plot 0, so the right soft key would open that plot's
		// choice; the command is called directly instead.
		land().handleCommand(1, 0);
		Harness.waitFor("the menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
	}

	@Test
	public void e_thrownFeedIsEatenByTheHungryChicken() throws Exception {
		MovingUnit chicken = LandScreen.findObject(1);
		assertTrue(chicken instanceof Bullet && chicken.hungry);
		openMenu();
		// Six presses down reach the feed row.
		for (int i = 0; i < 6; i++)
			Harness.key(-2);
		Harness.softLeft();
		Harness.waitFor("the feed menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		// The three queued feed items are counted before the server's answer arrives.
		assertEquals(3, LandScreen.foodQueues[0].size());
		Harness.serverSaw("[pooh] unit 1 got 117: hungry 0");
		Harness.waitFor("the chicken fed", () -> !chicken.hungry && HandEvaluator.getValue(117) == 9);
	}

	@Test
	public void f_theHarvestIsSoldFromTheStore() throws Exception {
		openMenu();
		// Two rows down is the store.
		Harness.key(-2);
		Harness.key(-2);
		Harness.softLeft();
		Harness.waitFor("the store", () -> GameCanvas.currentScreen == ShopScreen.instance);
		// In the store the right soft key sells; the left one then confirms the question.
		Harness.softRight();
		Harness.waitFor("the sale's question", () -> Harness.dialogOpen());
		Harness.softLeft();
		Harness.serverSaw("[pooh] sold 5 of 1, coins 1100");
		// The item has left the store, and the coin counter equals the 1100 in the server's line.
		Harness.waitFor("the sale", () -> ActionState.find(LandScreen.storedItems, 1) == null && Globals.player.counters[0] == 1100);
	}

	@Test
	public void g_theSecondVisitShowsTheFarmAgain() throws Exception {
		// Back leaves the store that the sale has shown again: the farm beneath takes no keys.
		for (int i = 0; i < 3 && Harness.dialogOpen(); i++)
			Harness.softRight();
		// Only once no dialog is open does the left soft key reach the store screen.
		Harness.softLeft();
		Harness.waitFor("the farm", () -> GameCanvas.currentScreen == land() && GameCanvas.subScreen == null);
		// The bots' menu's last row leaves the farm; the world's answer brings a message form.
		FarmBotsTest.bot(6, -1);
		Display display = Display.getDisplay(Globals.midlet);
		Harness.waitFor("the message form", () -> display.getCurrent() instanceof Form);
		// Calling the form's own listener with a BACK command does what the phone's Back key
		// would.
		Form form = (Form) display.getCurrent();
		((CommandListener) DialogsTest.field(form, "listener")).commandAction(new Command("", Command.BACK, 1), form);
		throughGate();
		// plot(0) can still be the sprite from the first visit; it counts only once the new map
		// lists it again.
		Harness.waitFor("the farm's plots", () -> GameCanvas.currentScreen == land() && Display2.mapObjects.contains(plot(0)));
		assertEquals(8, LandScreen.plots.size());
		assertEquals(24, Display2.mapId);
	}
}
