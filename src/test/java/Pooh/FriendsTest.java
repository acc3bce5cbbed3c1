package Pooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program (Pooh) and a bare second player (Tigger) on the stand-in's map. Pooh picks
 * Tigger on the map and asks for friendship from the action grid, Tigger accepts, they chat in a
 * private tab both ways, and Pooh removes Tigger through the friend list's own command. The steps
 * build on each other, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {
	static Peer tigger;

	@BeforeClass
	public static void start() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		tigger = Peer.login("tigger", "654321");
		// The wait below needs row 1002 (Tigger) on Pooh's map, so this packet is sent before
		// waiting.
		tigger.send(21, bytes(0, -1));
		Harness.waitFor("Tigger on the map", () -> GameCanvas.currentScreen == BattleManager.instance
				&& Display2.findFriendRow(1002) != null && !Harness.dialogOpen());
	}

	/**
	 * The result is two big-endian shorts, 4 bytes; for example bytes(0, -1) is 00 00 FF FF.
	 */
	static byte[] bytes(int screen, int param) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(screen);
		d.writeShort(param);
		return b.toByteArray();
	}

	static void friendList() throws Exception {
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		Harness.softLeft();
		// Cell 5 of the world's grid opens the friend list.
		Grid.pick(5);
		Harness.waitFor("the friend list", () -> GameCanvas.currentScreen == ItemTarget.instance && ItemTarget.friends != null);
	}

	/** A tap on Tigger on the map selects him and opens the target's grid. */
	static PlayerSlot tapTigger() throws Exception {
		PlayerSlot slot = Display2.findFriendRow(1002);
		Camera camera = Camera.getInstance();
		// The tap is aimed 4 map units above the slot's y and converted like any other map tap.
		Harness.tap(slot.x * Layout.scale - camera.x, (slot.y - 4) * Layout.scale - camera.y);
		return slot;
	}

	@Test
	public void a_friendRequestAcceptedByThePeer() throws Exception {
		PlayerSlot slot = tapTigger();
		Harness.waitFor("the target's grid", () -> GameCanvas.currentScreen == ChatScreen.instance);
		assertTrue(BattleManager.currentTarget == slot);
		// Two left soft presses lead to the grid where cell 4 asks for friendship.
		Harness.softLeft();
		Harness.softLeft();
		Grid.pick(4);

		// Tigger's -6 packet carries an int request id, Pooh's id 1001 and his name, in that
		// order.
		DataInputStream request = tigger.next(-6);
		int requestId = request.readInt();
		assertEquals(1001, request.readInt());
		assertEquals("Pooh", request.readUTF());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeInt(requestId);
		// Accepting echoes the same request id back.
		tigger.send(50, b.toByteArray());
		Harness.waitFor("the notice", () -> Harness.dialogOpen() && Harness.dialogText().equals("Pooh và Tigger đã là bạn"));
		Harness.softRight();

		friendList();
		assertEquals(1, ItemTarget.friends.size());
		assertEquals("Tigger", ((PlayerSlot) ItemTarget.friends.elementAt(0)).nameText);
		assertEquals(1002, ((PlayerSlot) ItemTarget.friends.elementAt(0)).playerId);
	}

	@Test
	public void b_privateChatBothWays() throws Exception {
		// On the list, the right key chats with the selected friend.
		Harness.softRight();
		ScreenRouter router = ScreenRouter.instance;
		Harness.waitFor("the chat", () -> GameCanvas.currentScreen == router);
		// The window at router.index is the tab on show.
		ChatWindow window = router.windowAt(router.index);
		assertEquals("Tigger", window.title);
		Harness.type("chao");
		Harness.fire();
		// Tigger's -8 packet carries the sender id, the sender name and the text.
		DataInputStream message = tigger.next(-8);
		assertEquals(1001, message.readInt());
		assertEquals("Pooh", message.readUTF());
		assertEquals("chao", message.readUTF());

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(1001);
		d.writeUTF("hi Pooh");
		tigger.send(52, b.toByteArray());
		Harness.waitFor("Tigger's line", () -> text(window).indexOf("Tigger: hi Pooh") >= 0);

		// An empty text sends nothing and adds no line.
		int lines = window.lines.size();
		Harness.fire();
		// The 30 frames give an unwanted send time to show up before counting.
		Harness.frames(30);
		assertEquals(lines, window.lines.size());
		// Only the earlier "chao" may appear as a private message to 1002.
		int sent = 0;
		for (int i = 0; i < Harness.serverLog.size(); i++)
			if (((String) Harness.serverLog.elementAt(i)).indexOf("private message to 1002") >= 0)
				sent++;
		assertEquals(1, sent);

		// A line with "hack" goes out as a report; the admin answers in a read-only tab.
		Harness.type("hack");
		Harness.fire();
		// The report carries the chat's history: Tigger's line earlier, and Pooh's "hack" last.
		String report = Harness.serverSaw("report on 1002: hack ");
		assertTrue(report.indexOf("Tigger: hi Pooh") > 0 && report.endsWith("Pooh: hack"));
		Harness.waitFor("the admin tab", () -> router.findWindow(0) != null);
		// The admin tab has no send command, which makes it read-only.
		assertEquals(null, router.findWindow(0).sendCommand);
	}

	@Test
	public void ba_theGridAnswersAfterAChatFromTheList() throws Exception {
		// Back from the chat that the list opened, the world's grid takes an arrow and a tap.
		leaveChat();
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance);
		Harness.softLeft();
		Harness.waitFor("the grid", () -> GameCanvas.currentScreen == ChatScreen.instance);
		int selected = Grid.selected();
		// -4 steps right in the grid; a changed selection shows the grid takes keys again.
		Harness.key(-4);
		assertTrue(Grid.selected() != selected);
		Grid.tap(5);
		Harness.waitFor("the friend list", () -> GameCanvas.currentScreen == ItemTarget.instance);
	}

	@Test
	public void bb_aChatFromTheTargetsGridShowsHisTab() throws Exception {
		// The admin tab comes after Tigger's, and the chat from his grid still shows his.
		Harness.fire();
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance);
		tapTigger();
		Grid.pick(12);
		ScreenRouter router = ScreenRouter.instance;
		Harness.waitFor("the chat", () -> GameCanvas.currentScreen == router);
		// Tigger's tab stays current, and the admin tab sits directly to its right.
		assertTrue(router.windowAt(router.index) == router.findWindow(1002));
		assertTrue(router.windowAt(router.index + 1) == router.findWindow(0));
	}

	@Test
	public void bc_tabsSwitchAndClose() throws Exception {
		// System, Tigger and admin tabs: left and right step with wraparound.
		ScreenRouter router = ScreenRouter.instance;
		ChatWindow peer = router.findWindow(1002);
		ChatWindow admin = router.findWindow(0);
		assertTrue(router.windowAt(router.index) == peer);
		// From Tigger's tab, right goes to admin and then wraps round to the system tab; left (-3)
		// wraps back to admin.
		Harness.key(-4);
		assertTrue(router.windowAt(router.index) == admin);
		Harness.key(-4);
		assertTrue(router.windowAt(router.index) == router.systemWindow);
		Harness.key(-3);
		assertTrue(router.windowAt(router.index) == admin);
		// The menu's first entry, Close, drops the current tab and selects the one to its left.
		Harness.softLeft();
		Harness.waitFor("the chat's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		Harness.waitFor("the admin tab to close", () -> router.findWindow(0) == null);
		// Closing admin, the rightmost tab, selects Tigger's tab on its left.
		assertTrue(router.windowAt(router.index) == peer);
	}

	/** Back from the chat: its menu, then Back. */
	static void leaveChat() throws Exception {
		Harness.softLeft();
		Harness.waitFor("the chat's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		// One row down on the chat's menu is Back.
		Harness.key(-2);
		Harness.softLeft();
	}

	static String text(ChatWindow window) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < window.lines.size(); i++)
			sb.append(window.lines.elementAt(i));
		return sb.toString();
	}

	@Test
	public void c_removeThroughTheListsCommand() throws Exception {
		// Back from the chat to the world, and the cached list again.
		leaveChat();
		friendList();
		// Tigger is still listed, so the remove command has a row to act on.
		assertEquals(1, ItemTarget.friends.size());
		Harness.softLeft();
		Harness.waitFor("the list's commands", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		Harness.serverSaw("friend list command 1 on row 0");
		// The list is assumed both reloaded (not null) and empty.
		Harness.waitFor("the empty list", () -> ItemTarget.friends != null && ItemTarget.friends.size() == 0);
	}

	@Test
	public void cc_theServersPlayerListItsCommandAndRetry() throws Exception {
		Harness.waitFor("the list", () -> GameCanvas.currentScreen == ItemTarget.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance);
		tapTigger();
		// Cell 11 of the target's grid asks the server for its player list.
		Grid.pick(11);
		Harness.waitFor("the player list", () -> GameCanvas.currentScreen == ItemTarget.instance && ItemTarget.friends != null
				&& ItemTarget.friends.size() == 1);
		assertEquals(1002, ((PlayerSlot) ItemTarget.friends.elementAt(0)).playerId);
		// Open: the server's one command goes out with the list id, the row and its id.
		Harness.softLeft();
		Harness.waitFor("the list's commands", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		Harness.serverSaw("player list command 2 on row 0");
		// The list command reaches Tigger as a -6 packet of the same shape as a friend request,
		// with Pooh's 1001 as the second int.
		DataInputStream request = tigger.next(-6);
		request.readInt();
		assertEquals(1001, request.readInt());
		// Retry (the right key) sends -1 and the list comes again.
		Harness.waitFor("the list again", () -> GameCanvas.currentScreen == ItemTarget.instance && !Harness.dialogOpen());
		// The right key retries: the server logs command -1 and sends the list again.
		Harness.softRight();
		Harness.serverSaw("player list command -1 on row 0");
		Harness.waitFor("the list again", () -> GameCanvas.currentScreen == ItemTarget.instance && !Harness.dialogOpen()
				&& ItemTarget.friends != null && ItemTarget.friends.size() == 1);
	}

	@Test
	public void d_targetGridEmoteAndChat() throws Exception {
		Harness.waitFor("the list", () -> GameCanvas.currentScreen == ItemTarget.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance);
		tapTigger();
		// The target's grid: a private chat with the target.
		Grid.pick(12);
		ScreenRouter router = ScreenRouter.instance;
		Harness.waitFor("the chat", () -> GameCanvas.currentScreen == router && router.findWindow(1002) != null);
		Harness.softLeft();
		Harness.waitFor("the chat's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.key(-2);
		Harness.softLeft();
		// The main grid's emotes: the first one goes to the target with code 4.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance);
		Harness.softLeft();
		// Cell 2 opens the emotes, and cell 19 is the first of them.
		Grid.pick(2);
		Grid.pick(19);
		Harness.serverSaw("player action 4 on 1002");
	}

	@Test
	public void e_leaveConfirmation() throws Exception {
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		// Row -100 is the exit's slot on the map, and it is tapped the same way as a player.
		PlayerSlot exit = Display2.findFriendRow(-100);
		Camera camera = Camera.getInstance();
		Harness.tap(exit.x * Layout.scale - camera.x, (exit.y - 4) * Layout.scale - camera.y);
		Harness.waitFor("the target's grid", () -> GameCanvas.currentScreen == ChatScreen.instance);
		Harness.softLeft();
		Harness.softLeft();
		// Fire answers the leave question with yes; the server logs "leave room -1 mode 0".
		Harness.waitFor("the question", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.CONFIRM_LEAVE));
		Harness.fire();
		Harness.serverSaw("leave room -1 mode 0");
	}

	@Test
	public void f_declinedRequest() throws Exception {
		// Tigger asks; Pooh's question offers accept and cancel, and cancel declines.
		tigger.send(26, java.nio.ByteBuffer.allocate(4).putInt(1001).array());
		// ByteBuffer writes big-endian by default, like the DataOutputStream packets above.
		Harness.waitFor("the request", () -> Harness.dialogOpen() && Harness.dialogText().equals("Tigger: muốn kết bạn"));
		// -2 moves the question's choice from accept to cancel.
		Harness.key(-2);
		Harness.fire();
		Harness.serverSaw("[pooh] decline request");
		assertFalse(Harness.dialogOpen());
	}
}
