package Pooh;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The farm, more of it, on the second account's untended land: tending a plot by hand, the units' quests,
 * selling an animal, buying land and crafting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmMoreTest {

	static ConstructionSprite plot(int i) {
		return FarmTest.plot(i);
	}

	@Test
	public void a_anUntendedPlotIsWateredWeededSprayedAndFertilisedByHand() throws Exception {
		FarmTest.toFarm("tigger", "654321");
		ConstructionSprite plot = plot(1);
		// The second account's plot 1 starts dry, weedy and with pests, below 80 %; each tap below
		// removes one of these.
		assertTrue(plot.dry && plot.showLeftMarker && plot.showRightMarker && plot.progressPercent < 80);
		// The first tap waters (mode 1, then finishAction's request) and the weeding waits its turn.
		FarmTest.tapPlot(1);
		Harness.serverSaw("[tigger] tended 1/100");
		Harness.serverSaw("[tigger] tended 1/124");
		Harness.waitFor("the plot watered and weeded", () -> !plot.dry && !plot.showLeftMarker);
		FarmTest.tapPlot(1);
		Harness.serverSaw("[tigger] tended 1/123");
		Harness.waitFor("the pests gone", () -> !plot.showRightMarker);
		FarmTest.tapPlot(1);
		Harness.serverSaw("[tigger] tended 1/111");
		Harness.waitFor("the plot cared for", () -> plot.progressPercent == 100);
		// One each of items 124 and 123 is left after the hand-tending.
		assertEquals(1, HandEvaluator.getValue(124));
		assertEquals(1, HandEvaluator.getValue(123));
	}

	/** Opens the farm menu's search for units that need help (its last row). */
	static void search() throws Exception {
		FarmTest.openMenu();
		// Eight presses reach the menu's ninth, last row.
		for (int i = 0; i < 8; i++)
			Harness.key(-2);
		Harness.softLeft();
		Harness.waitFor("a unit found", () -> LandScreen.searching && Display2.currentTarget != null);
	}

	@Test
	public void b_theUnitsThatNeedHelpAreFoundAndHelpedInTurn() throws Exception {
		MovingUnit chicken = LandScreen.findObject(1);
		MovingUnit fish = LandScreen.findObject(2);
		search();
		// The hungry chicken is fed, and the search goes on to the sick fish.
		assertSame(chicken, Display2.currentTarget);
		Harness.fire();
		Harness.serverSaw("[tigger] unit 1 got 117: hungry 0");
		Harness.waitFor("the fish", () -> Display2.currentTarget == fish);
		Harness.fire();
		Harness.serverSaw("[tigger] unit 2 got 120");
		Harness.waitFor("the fish cured", () -> !fish.sick[0]);
		// Cured but weak, the fish is given the tonic (kind 6) in trade.
		search();
		assertSame(fish, Display2.currentTarget);
		Harness.fire();
		Harness.serverSaw("[tigger] unit 2 got 125: hungry 0, health 100");
		Harness.waitFor("the fish strong", () -> fish.healthPercent == 100);
	}

	@Test
	public void c_aPickedAnimalIsSoldFromItsMenu() throws Exception {
		MovingUnit fish = LandScreen.findObject(2);
		// The search ends (on the next row when it still offers the fish) with its alert.
		if (LandScreen.searching)
			Harness.softRight();
		Harness.waitFor("the search's end", () -> !LandScreen.searching && Harness.dialogOpen());
		Harness.softRight();
		// The picked unit's menu, as fire opens it when the avatar faces no plot: its feed, then the coin.
		Harness.waitFor("the screen to settle", () -> !Harness.dialogOpen() && GameCanvas.subScreen == null);
		assertSame(fish, Display2.currentTarget);
		// Called directly, as fire would call it when the avatar faces no plot.
		FarmTest.land().handleCommand(2, 0);
		Harness.waitFor("the unit's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.key(-2);
		Harness.softLeft();
		Harness.serverSaw("[tigger] sold animal 2, coins 1120");
		Harness.waitFor("the fish gone", () -> LandScreen.findObject(2) == null && Globals.player.counters[0] == 1120);
		assertNull(Display2.currentTarget);
	}

	@Test
	public void d_theBuyLandMarkerBuysFourPlots() throws Exception {
		// The marker stands in the cell after the last plot: group 0's ninth cell.
		Harness.waitFor("the screen to settle", () -> LandScreen.actionMode == -1 && GameCanvas.subScreen == null && !Harness.dialogOpen());
		Camera camera = Camera.getInstance();
		// Tile to pixel is tile * 24 * Layout.scale, plus 12 to land inside the cell, minus the
		// camera offset to get screen coordinates.
		Harness.tap((plot(0).tileX + 2) * 24 * Layout.scale + 12 - camera.x, plot(0).tileY * 24 * Layout.scale + 12 - camera.y);
		Harness.serverSaw("[tigger] land 12 1002 0");
		Harness.waitFor("the new plots", () -> LandScreen.plots.size() == 12 && plot(11).tileX > 0);
		// The four plots cost 1120 - 620 = 500 coins.
		assertEquals(620, Globals.player.counters[0]);
	}

	/** Opens the recipes from the farm menu's fourth row. */
	static void recipes() throws Exception {
		FarmTest.openMenu();
		for (int i = 0; i < 3; i++)
			Harness.key(-2);
		Harness.softLeft();
		Harness.waitFor("the recipes", () -> GameCanvas.currentScreen == ShopScreen.instance);
		// With land to buy, its tab opens first: back to the recipes' tab.
		Harness.key(-3);
		assertEquals(0, ShopScreen.tabIndex);
	}

	@Test
	public void e_fiveCarrotsOfTheStoreMakeACake() throws Exception {
		FarmTest.tapPlot(0);
		Harness.waitFor("the harvest", () -> ActionState.find(LandScreen.storedItems, 1) != null);
		recipes();
		Harness.softRight();
		Harness.serverSaw("[tigger] crafted 140");
		Harness.waitFor("the cake", () -> HandEvaluator.getValue(140) == 1 && ActionState.find(LandScreen.storedItems, 1) == null);
	}

	@Test
	public void f_theEmptyCellAfterTheRecipeSelectsNothing() throws Exception {
		recipes();
		// Moves past the only recipe onto an empty cell, which must offer no right command.
		Harness.key(-4);
		assertEquals(1, ShopScreen.selectedIndex);
		assertNull(ShopScreen.instance.rightCommand);
	}
}
