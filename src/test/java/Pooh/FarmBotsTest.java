package Pooh;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mod's farm bots, each run from the farm menu against the stand-in's farm. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmBotsTest {

	static ConstructionSprite plot(int i) {
		return (ConstructionSprite) LandScreen.plots.elementAt(i);
	}

	/**
	 * Counts every log line that contains text anywhere in it, not only at its start; waitFor
	 * polls it, so the count rises as lines arrive.
	 */
	static int saw(String text) {
		int n = 0;
		for (int i = 0; i < Harness.serverLog.size(); i++)
			if (((String) Harness.serverLog.elementAt(i)).indexOf(text) >= 0)
				n++;
		return n;
	}

	/** Opens the farm menu on the left soft key, picks its row, then the bot at column in the strip. */
	static void bot(int row, int column) throws Exception {
		// Waits a few frames so an alert from the last bot has time to open before it is checked
		// for.
		Harness.frames(10);
		// A bot's closing alert is closed on its default entry (the right soft key).
		for (int i = 0; i < 3 && Harness.dialogOpen(); i++)
			Harness.softRight();
		Harness.waitFor("the screen to settle", () -> GameCanvas.subScreen == null && !Harness.dialogOpen());
		Harness.softLeft();
		Harness.waitFor("the farm menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		for (int i = 0; i < row; i++)
			Harness.key(-2);
		Harness.softLeft();
		// A negative column stops after the row is picked, for a row whose bot runs without the
		// strip, as the care bot at row 0 does.
		if (column < 0)
			return;
		Harness.waitFor("the bots", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		// The strip keeps the list's selection: it starts at the row just picked.
		for (int i = row; i < column; i++)
			Harness.key(-4);
		for (int i = row; i > column; i--)
			Harness.key(-3);
		Harness.softLeft();
	}

	@Test
	public void a_theHarvestBotHarvestsTheRipePlotAndSowsTheEmptyOnes() throws Exception {
		FarmTest.toFarm();
		bot(1, 1);
		Harness.serverSaw("[pooh] harvested 5 of 1 on 0");
		// Five empty plots get sown, and plot 7 is still left empty.
		Harness.waitFor("the sowing", () -> saw("] planted 1 on ") == 5);
		Harness.waitFor("the plots", () -> plot(0).buildingId == 1 && plot(0).stage == 0 && plot(7).buildingId == -1);
		assertNull(ActionState.find(LandScreen.getLandItems(), 1));
		assertEquals(5, ActionState.find(LandScreen.storedItems, 1).count);
	}

	@Test
	public void b_theFertiliserBotBuysWhatItLacksAndFeedsEveryGrowingPlot() throws Exception {
		bot(1, 0);
		Harness.serverSaw("[pooh] buy 111 x99");
		// " 111" shows up once in the buy line and once in each of the six feeding lines, so the
		// wait is for 7.
		Harness.waitFor("the fertiliser", () -> saw(" 111") == 1 + 6);
		// The stock starts at 3, gains the 99 bought and loses the 6 used, leaving 96.
		Harness.waitFor("the stock", () -> HandEvaluator.getValue(111) == 3 + 99 - 6);
	}

	@Test
	public void c_theCareBotCuresAndFeedsEveryAnimal() throws Exception {
		MovingUnit fish = LandScreen.findObject(2);
		assertTrue(fish.hungry && fish.sick[0]);
		bot(0, -1);
		Harness.serverSaw("[pooh] unit 2 got 121");
		Harness.serverSaw("[pooh] unit 2 got 116: hungry 0");
		Harness.serverSaw("[pooh] unit 1 got 117: hungry 0");
		Harness.waitFor("the animals", () -> !fish.hungry && !fish.sick[0] && !LandScreen.findObject(1).hungry);
	}

	@Test
	public void d_theMedicineBotHealsTheWeakAnimal() throws Exception {
		MovingUnit fish = LandScreen.findObject(2);
		assertEquals(60, fish.healthPercent);
		bot(2, 0);
		Harness.waitFor("the doses", () -> fish.healthPercent == 100);
		// Two doses of 122 bring the fish from 60 up to 100 percent.
		assertEquals(2, saw("[pooh] plot 4 2 122"));
	}

	@Test
	public void e_theSellBotSellsOnlyTheGrownHealthyAnimal() throws Exception {
		int coins = Globals.player.counters[0];
		bot(2, 1);
		Harness.waitFor("the sale menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		Harness.serverSaw("[pooh] sold animal 1");
		Harness.waitFor("the chicken gone", () -> LandScreen.findObject(1) == null);
		assertNotNull(LandScreen.findObject(2));
		// Only the chicken is sold, for 150 coins; the weak fish is kept.
		assertEquals(coins + 150, Globals.player.counters[0]);
	}

	/** Picks the bots' shop's first seed and types the quantity into the prompt. */
	static void buyFirstSeed(String quantity) throws Exception {
		Harness.waitFor("the shop", () -> GameCanvas.currentScreen == ShopScreen.instance && ShopScreen.tabIndex == 0);
		Harness.softRight();
		Harness.waitFor("the quantity prompt", () -> GameCanvas.popup == GameCanvas.messageBox);
		Harness.type(quantity);
		Harness.softLeft();
	}

	@Test
	public void f_aTypedQuantityBuysThatManySeeds() throws Exception {
		// The sale ends in the bots' shop (SellAction shows the farm menu's ItemMenuScreen).
		assertSame(ShopScreen.instance, GameCanvas.currentScreen);
		// The seed tab holds five items, 3 + 2.
		assertEquals(3 + 2, ShopScreen.getInstance().tabItems[0].size());
		buyFirstSeed("7");
		Harness.serverSaw("[pooh] buy 0 x7");
		Harness.waitFor("the seeds", () -> ActionState.find(LandScreen.getLandItems(), 0) != null
				&& ActionState.find(LandScreen.getLandItems(), 0).count == 7);
	}

	@Test
	public void g_aTypedQuantityOf0IsRefused() throws Exception {
		// A refused quantity sends no buy, so the count from before must stay the same after 20
		// frames.
		int buys = saw("] buy ");
		buyFirstSeed("0");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Số lần mua không đúng"));
		Harness.frames(20);
		assertEquals(buys, saw("] buy "));
	}

	@Test
	public void h_anEmptyQuantityIsRefused() throws Exception {
		int buys = saw("] buy ");
		// Closes the refusal alert that g left open, on its default entry, before the shop is used
		// again.
		Harness.softRight();
		buyFirstSeed("");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Số lần mua không đúng"));
		Harness.frames(20);
		assertEquals(buys, saw("] buy "));
	}
}
