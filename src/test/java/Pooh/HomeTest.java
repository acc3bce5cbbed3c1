package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The home zone (screen 21): the portal home, the floor kept in RMS, moving an object, visits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {

	/**
	 * Looked up on every call because b_ swaps GameState2.instance and puts it back.
	 */
	static GameState2 home() {
		return GameState2.instance;
	}

	/** Presses a game-action key n times. */
	static void keys(int code, int n) throws Exception {
		for (int i = 0; i < n; i++)
			Harness.key(code);
	}

	/**
	 * Moves along x first, then y. The shown code makes -3 lower x, -4 raise it, -1 lower y and -2
	 * raise it. A zero offset presses nothing, and the asserts catch a key that did not move the
	 * cursor.
	 */
	static void cursorTo(int x, int y) throws Exception {
		int dx = x - GameState2.getCursorX(home());
		int dy = y - GameState2.getCursorY(home());
		keys(dx < 0 ? -3 : -4, Math.abs(dx));
		keys(dy < 0 ? -1 : -2, Math.abs(dy));
		assertEquals(x, GameState2.getCursorX(home()));
		assertEquals(y, GameState2.getCursorY(home()));
	}

	/**
	 * Returns null while no object has the id, so waitFor predicates can wait for an object to
	 * arrive.
	 */
	static PositionEntry object(int id) {
		for (int i = 0; i < home().objects.size(); i++) {
			PositionEntry e = (PositionEntry) home().objects.elementAt(i);
			if (e.id == id)
				return e;
		}
		return null;
	}

	/** Opens the friends' list, picks the first row, and chooses it: the visit goes out. */
	static void visitFirstFriend() throws Exception {
		Harness.softRight();
		// The right soft key must open the friends' overlay before fire picks its first row.
		assertNotNull(home().overlay);
		Harness.fire();
		// The choose entry only counts once the overlay has closed; the second fire then sends the
		// visit.
		Harness.waitFor("the choose entry", () -> home().menuItem != null && home().overlay == null);
		assertEquals(Strings.chooseLabel, home().menuItem.label);
		Harness.fire();
	}

	/** Logs in as pooh and takes the world's home portal. */
	static void goHome() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		// The tap only lands once the map objects are in, since the portal is one of them.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && Display2.mapObjects.size() > 0);
		Camera camera = Camera.getInstance();
		// Map position 36 cells times the scale, less the camera offset, gives screen pixels. With
		// scale 2 and camera.x 10, x is 62.
		Harness.tap(36 * Layout.scale - camera.x, 36 * Layout.scale - camera.y);
		Harness.waitFor("the portal's prompt", () -> GameCanvas.popup == GameCanvas.messageBox);
		Harness.softLeft();
		// The home counts as loaded once its single friend row is there.
		Harness.waitFor("the home", () -> GameCanvas.currentScreen == GameState2.instance && home().friends.size() == 1);
	}

	@Test
	public void a_thePortalLeadsHomeAndTheFloorIsKeptInRms() throws Exception {
		goHome();
		Harness.serverSaw("[pooh] openScreen 21 -1");
		Harness.waitFor("the home's objects", () -> home().objects.size() == 2);
		assertEquals(11, Globals.lastEvent);
		assertEquals(301, home().avatarMap.id);
		assertEquals(100, home().avatarMap.data.length);
		assertEquals(3, home().avatarMap.tileAt(0, 0));
		assertEquals(1, home().avatarMap.tileAt(4, 1));

		// The record keeps the map id big-endian in bytes 2 and 3, with the tiles from byte 4. 301
		// is stored as 0x01, 0x2D.
		byte[] record = MathUtil.loadRecord("avatarTileMap");
		assertEquals(301, (record[2] & 0xFF) << 8 | record[3] & 0xFF);
		byte[] tiles = new byte[record.length - 4];
		System.arraycopy(record, 4, tiles, 0, tiles.length);
		assertArrayEquals(home().avatarMap.data, MathUtil.decodeTiles(tiles));
	}

	@Test
	public void b_aNewHomeReadsTheFloorBackFromRms() throws Exception {
		GameState2 shown = home();
		// As after a dropped connection (MessageReader drops the home): the next one starts from the record.
		GameState2.instance = null;
		// Clearing the id as well means 301 can only come from the stored record.
		GameState2.tileMapId = -1;
		GameState2 fresh = GameState2.getInstance();
		assertEquals(301, fresh.avatarMap.id);
		assertArrayEquals(shown.avatarMap.data, fresh.avatarMap.data);
		// Later tests run in name order and expect the home that is on screen.
		GameState2.instance = shown;
	}

	@Test
	public void c_anObjectIsPickedUpAndPutDown() throws Exception {
		// Objects sit on 24-pixel cells, so x 48 is cell 2, where the cursor picks it up.
		assertEquals(48, object(11).x);
		cursorTo(2, 2);
		Harness.fire();
		cursorTo(4, 3);
		Harness.fire();
		Harness.serverSaw("[pooh] home move 11 to 4,3");
		// Cell (4, 3) is pixel (96, 72).
		Harness.waitFor("the object at its new place", () -> object(11).x == 4 * 24 && object(11).y == 3 * 24);
		assertEquals(2, home().objects.size());
	}

	@Test
	public void d_aVisitToAnOfflineOwnerIsRefusedAndTheAvatarGoesHome() throws Exception {
		visitFirstFriend();
		Harness.serverSaw("[pooh] visit refused: 1002 is not online");
		Harness.waitFor("the way home", () -> !GameState2.loading && home().pendingVisit == null);
		// A refused visit puts the local player back at the home position.
		assertEquals(home().homePosition.x, Globals.localPlayer.x);
		assertEquals(home().homePosition.y, Globals.localPlayer.y);
		// An ownerId of -1 marks the player's own home.
		assertEquals(-1, home().ownerId);
		assertNotNull(object(11));
	}

	static Peer tigger;

	@Test
	public void e_aVisitShowsTheOwnersHomeAndBackLeadsHome() throws Exception {
		// The friend is offline (0) until tigger logs in, and then becomes 1.
		assertEquals(0, ((PlayerSlot) home().friends.elementAt(0)).status);
		// Kept static because f_ goes on sending over this connection and closes it.
		tigger = Peer.login("tigger", "654321");
		// The friend's state changes in place (-67 type 0).
		Harness.waitFor("tigger online", () -> ((PlayerSlot) home().friends.elementAt(0)).status == 1);
		// Tigger is out of its home: the visit asks first (-46 result 0); the second choice drops it.
		visitFirstFriend();
		Harness.serverSaw("[pooh] visit question: 1002 is out");
		Harness.waitFor("the question", () -> Harness.dialogOpen() && !GameState2.loading);
		// -2 moves down to the second choice.
		Harness.key(-2);
		Harness.fire();
		Harness.serverSaw("[pooh] visit answer 0");
		assertNull(home().pendingVisit);
		assertEquals(-1, home().ownerId);
		// The first choice visits all the same.
		visitFirstFriend();
		Harness.waitFor("the question again", () -> Harness.dialogOpen() && !GameState2.loading);
		Harness.fire();
		Harness.serverSaw("[pooh] visit answer 1");
		Harness.serverSaw("[pooh] visit to 1002: 2 objects, 1 buildings");
		// loadVisit sets the owner first and closes the wait dialog once the home is filled
		Harness.waitFor("the visited home", () -> home().ownerId == 1002 && GameCanvas.popup == null);
		assertNotNull(object(12));
		assertNotNull(object(22));
		assertEquals(1, home().buildings.size());
		assertEquals(5 * 24, ((PositionEntry) home().buildings.elementAt(0)).x);
		// Objects of a visited home stay where they are.
		cursorTo(2, 2);
		Harness.fire();
		cursorTo(3, 3);
		Harness.fire();
		// The object is still at x 48, so the pick and the put changed nothing in another's home.
		assertEquals(48, object(12).x);
		Harness.softLeft();
		Harness.waitFor("the own home again", () -> home().ownerId == -1 && object(11) != null && object(21) != null);
		// The move made in c_ has held through the visit.
		assertEquals(4 * 24, object(11).x);
	}

	@Test
	public void f_aVisitorAppearsAndItsGiftRefreshesTheHome() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream visit = new DataOutputStream(b);
		// Pooh's id, then 21, the same screen number as the openScreen call.
		visit.writeInt(1001);
		visit.writeByte(21);
		tigger.send(22, b.toByteArray());
		// The reply must arrive before the visitor is looked for.
		tigger.next(-65);
		// The visitor arrives as a unit (51).
		Harness.waitFor("the visitor", () -> Display2.findFriendRow(1002) != null);
		assertEquals(4 * 24, Display2.findFriendRow(1002).x);
		b = new ByteArrayOutputStream();
		DataOutputStream gift = new DataOutputStream(b);
		gift.writeInt(1001);
		// The int 1001 is the receiver, 301 the map id, 7 the item and 1 the count, as in "item 7
		// x1".
		gift.writeShort(301);
		gift.writeInt(7);
		gift.writeByte(1);
		tigger.send(65, b.toByteArray());
		// 76 shows the text, 77 asks for the home again, whose -66 brings the new object.
		Harness.serverSaw("[tigger] home item 7 x1 to 1001");
		Harness.waitFor("the gift in the home", () -> object(7) != null && object(11) != null);
		// The gift lands on cell (1, 7).
		assertEquals(24, object(7).x);
		assertEquals(7 * 24, object(7).y);
		// The refresh keeps the visitor in place.
		assertNotNull(Display2.findFriendRow(1002));
		tigger.close();
	}

	@Test
	public void g_backInTheOwnHomeLeadsToTheWorld() throws Exception {
		Harness.softLeft();
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && Display2.mapObjects.size() > 0 && !Harness.dialogOpen());
		// 9 is the same event that marks reaching the world at login.
		assertEquals(9, Globals.lastEvent);
	}
}
