/*
 * Drives the item grid through a login and four follow-on tests that run in name order, each
 * starting from the screen and bag the previous one left. Bag contents are read back through held,
 * which scans Globals.friendList by item code. Grid cells are read through cell and itemOf, which
 * reads the private item field of a cell by reflection. The server log and these reads confirm
 * each buy, use, drop and refusal.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The profile and the bag in the item grid against the stand-in: the worn item is bought again
 * after a question, a bag item is used and dropped, and an item that is gone is refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {

	/**
	 * Returns the first entry in Globals.friendList whose itemCode matches, or null when none
	 * does; the tests treat null as the item having left the bag.
	 */
	static ItemInfo held(int code) {
		Vector bag = Globals.friendList;
		for (int i = 0; i < bag.size(); i++)
			if (((ItemInfo) bag.elementAt(i)).itemCode == code)
				return (ItemInfo) bag.elementAt(i);
		return null;
	}

	static MenuEntry cell(int tab, int index) {
		return (MenuEntry) ShopScreen.getInstance().tabItems[tab].elementAt(index);
	}

	@Test
	public void a_profileShowsTheWornItemTheCoinsAndThePlayer() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		// Waits for the bag to hold items 1, 2 and 3 with two of item 1, the counts that the use
		// and drop tests below start from.
		Harness.waitFor("the bag", () -> held(1) != null && held(2) != null && held(3) != null && held(1).count == 2);
		Harness.waitFor("the world with the worn item", () -> GameCanvas.currentScreen == BattleManager.instance
				&& Globals.player.skills.size() == 1 && !Harness.dialogOpen());
		// The 1000 coins here and the 800 after the buy in the next test put the price of one item
		// 3 at 200.
		assertEquals(1000, Globals.player.getCoins());
		Harness.softRight();
		Harness.waitFor("the profile grid", () -> GameCanvas.currentScreen == ShopScreen.instance);
		assertEquals(0, ShopScreen.tabIndex);
		// Tab 0 holds the profile cells and tab 1 the bag cells; the bag starts with one cell for
		// each of the three held items.
		assertTrue(cell(0, 0) instanceof ItemStatusAction);
		assertTrue(cell(0, 1) instanceof IconLabel);
		assertTrue(cell(0, 2) instanceof MonsterDetailEntry);
		assertEquals(3, ShopScreen.getInstance().tabItems[1].size());
	}

	@Test
	public void b_buyingAnotherWornItemAsksFirst() throws Exception {
		// Still on the profile tab, the right soft key offers to buy the worn item again; since
		// one is already held, a question opens before anything is sent.
		Harness.softRight();
		assertTrue("a question comes before the buy", Harness.dialogOpen());
		assertEquals(1, held(3).count);
		// Fire confirms the question, and only then does the buy request reach the server.
		Harness.fire();
		Harness.serverSaw("buy item 3 x1");
		Harness.waitFor("the bought item", () -> held(3).count == 2 && !Harness.dialogOpen());
		assertEquals(800, Globals.player.getCoins());
	}

	@Test
	public void c_usingABagItemTakesOne() throws Exception {
		// Up, then along to the next tab, then down onto its first row; tab index 1 is the bag,
		// whose first cell holds item 1.
		Harness.key(-1);
		Harness.key(-4);
		Harness.key(-2);
		assertEquals(1, ShopScreen.tabIndex);
		assertSame(held(1), itemOf(cell(1, 0)));
		// The right soft key uses the selected bag item; the server logs one left, matching the
		// count going from 2 to 1.
		Harness.softRight();
		Harness.serverSaw("use item 1 (kind 1), left 1");
		Harness.waitFor("one used", () -> held(1).count == 1 && !Harness.dialogOpen());
	}

	@Test
	public void d_droppingABagItemTakesItAway() throws Exception {
		assertSame(held(1), itemOf(cell(1, 0)));
		// Fire on the same cell drops item 1 outright rather than one of it, so held(1) becomes
		// null and the grid shrinks from three cells to two.
		Harness.fire();
		Harness.serverSaw("drop item 1");
		Harness.waitFor("the item gone", () -> held(1) == null);
		assertEquals(2, ShopScreen.getInstance().tabItems[1].size());
		// After the drop, item 2 moves up into the first cell.
		assertSame(held(2), itemOf(cell(1, 0)));
	}

	@Test
	public void e_usingAnItemThatIsGoneIsRefused() throws Exception {
		// The same account drops item 2 from another connection; this grid still shows it.
		Peer other = Peer.login("pooh", "123456");
		// Builds a drop request for item 2 on a second login of the same account: a short item
		// code and then an int of -1, sent as message 57.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(2);
		d.writeInt(-1);
		other.send(57, b.toByteArray());
		Harness.serverSaw("drop item 2");
		// This grid has not seen that drop, so its first cell still points at the local record of
		// item 2.
		assertSame(held(2), itemOf(cell(1, 0)));
		// Using it now is refused by the server, which answers with the text the wait checks for.
		Harness.softRight();
		Harness.serverSaw("item 2 refused");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Không còn vật phẩm"));
	}

	/**
	 * Reads the private item field declared on ItemStatusAction; the cell passed must be an
	 * ItemStatusAction or the read throws.
	 */
	static ItemInfo itemOf(MenuEntry cell) throws Exception {
		java.lang.reflect.Field f = ItemStatusAction.class.getDeclaredField("item");
		f.setAccessible(true);
		return (ItemInfo) f.get(cell);
	}
}
