/*
 * Runs the shop tests in name order against shared state; each test starts on the screen and
 * selection that the previous one left. coins is read before the shop opens and read again after
 * the buy, so each coin check compares against the total just before it. held looks an id up among
 * the player's items and counts a missing item as zero. That lets the buy test compare counts even
 * when the item was never held.
 */
package Pooh;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shop against the stand-in: it opens over the farm from the farm's menu, the quantity wraps
 * at 0 and 99, a buy of two changes coins and stock, a buy the coins do not cover is refused, and
 * Back closes the quantity, then returns to the farm.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static int coins;

	static int held(int id) {
		ActionState item = ActionState.find(LandScreen.playerItems, id);
		return item == null ? 0 : item.count;
	}

	@Test
	public void a_theShopOpensFromTheFarmWithItsList() throws Exception {
		FarmTest.toFarm();
		Harness.waitFor("the store", () -> LandScreen.storedItems != null);
		coins = Globals.player.getCoins();
		FarmTest.openShop();
		// The shop must open with three tabs, and tab 1 must have at least one entry.
		assertEquals(3, ShopScreen.getInstance().tabItems.length);
		assertTrue(ShopScreen.getInstance().tabItems[1].size() > 0);
	}

	@Test
	public void b_theQuantityWrapsAt0And99() throws Exception {
		Harness.key(-1);
		Harness.key(-4);
		Harness.key(-2);
		// The key sequence must land on tab 1, which this assert checks before the quantity is
		// opened.
		assertEquals(1, ShopScreen.tabIndex);
		Harness.softRight();
		assertTrue("the first choice opens the quantity", ShopScreen.isSelectionMode());
		assertEquals(0, ShopScreen.getQuantity());
		// From 0, one press of -3 wraps the quantity to 99 and one press of -4 wraps it back to 0,
		// the two ends of its range.
		Harness.key(-3);
		assertEquals(99, ShopScreen.getQuantity());
		Harness.key(-4);
		assertEquals(0, ShopScreen.getQuantity());
	}

	@Test
	public void c_buyingTwoChangesCoinsAndStock() throws Exception {
		ItemDef item = (ItemDef) ShopData.items.elementAt(ShopScreen.selectedIndex);
		int before = held(item.id);
		// Two presses of -4 from 0 give a quantity of 2. The expected cost is twice buyValue, so a
		// buyValue of 5 would take 10 coins.
		Harness.key(-4);
		Harness.key(-4);
		Harness.softRight();
		assertTrue("the price is asked", Harness.dialogOpen());
		Harness.fire();
		Harness.serverSaw("] buy " + item.id + " x2");
		Harness.waitFor("the bought items", () -> held(item.id) == before + 2);
		assertEquals(coins - 2 * item.buyValue, Globals.player.getCoins());
		assertFalse(ShopScreen.isSelectionMode());
		// The new total becomes the baseline for the refused buy.
		coins = Globals.player.getCoins();
	}

	@Test
	public void d_aBuyTheCoinsDoNotCoverIsRefused() throws Exception {
		Harness.key(-1);
		Harness.key(-4);
		Harness.key(-4);
		Harness.key(-2);
		assertEquals(0, ShopScreen.tabIndex);
		Harness.key(-4);
		Harness.key(-4);
		Animation crop = ShopData.offers[ShopScreen.selectedIndex];
		// The offer must cost more than the coins at 99 units, or the refusal would not be
		// reached.
		assertTrue(99 * crop.prices[0] > coins);
		Harness.softRight();
		Harness.key(-3);
		Harness.key(-3);
		Harness.key(-3);
		// However many presses are needed, the quantity must end at 99, the most the buy can ask
		// for.
		assertEquals(99, ShopScreen.getQuantity());
		Harness.softRight();
		Harness.fire();
		Harness.serverSaw("buy refused: " + crop.id + " x99");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Không đủ xu"));
		// A refused buy must leave the coin total unchanged, and the right soft key closes the
		// refusal.
		assertEquals(coins, Globals.player.getCoins());
		Harness.softRight();
	}

	@Test
	public void e_backClosesTheQuantityThenReturnsToTheFarm() throws Exception {
		// The right soft key reopens the quantity. The first Back closes only the quantity and
		// keeps the shop current, and the second returns to the farm.
		Harness.softRight();
		assertTrue(ShopScreen.isSelectionMode());
		Harness.softLeft();
		assertFalse(ShopScreen.isSelectionMode());
		assertSame(ShopScreen.instance, GameCanvas.currentScreen);
		Harness.softLeft();
		Harness.waitFor("the farm", () -> GameCanvas.currentScreen == LandScreen.instance);
		assertFalse(Harness.dialogOpen() || ShopScreen.isSelectionMode());
	}
}
