/*
 * Walks one session through the table lobby against a second client, with tests run in name order
 * so each inherits the screen and seat the last one left: e_ runs before ea_ and eb_, which run
 * before f_. The helper Wire reaches the lobby from the world through the main grid and a phone
 * list, and packs request bodies. The second login, tigger, sends those bodies and reads what the
 * server relays to it, so each step is checked from both sides.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The table lobby: the rooms, the tables, a seat next to a second player, ready, start, chat and a kick. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest {
	/**
	 * Shared by all the tests in order; its reads check from the other side what this client
	 * sends.
	 */
	static Peer tigger;

	@Test
	public void a_theGameCellLeadsToTheRoomsAndATable() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		tigger = Peer.login("tigger", "654321");
		// Tigger takes a seat first with message 113 and waits for its reply of type 8, so the
		// table is not empty when pooh arrives.
		tigger.send(113, Wire.bytes(8, 1, 1, "Tigger"));
		tigger.next(8);

		Wire.enterLobby(0);
		// enterLobby(0) chose the first game; the room list counts as shown once any wait dialog
		// has closed.
		Harness.waitFor("the room list", () -> GameCanvas.currentScreen == Fonts.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen());
		assertEquals(1, RoundState.code);
		// Fire on the first table asks before joining; the left soft key accepts.
		Harness.fire();
		assertTrue(Harness.dialogOpen());
		Harness.softLeft();
		Harness.waitFor("the table", () -> GameCanvas.currentScreen == RoundManager.getInstance() && GameCanvas.curtainState == -1);
		// Tigger (1002) sat first and stays the current player; pooh (1001) takes the second slot.
		assertEquals(1002, MatchScreen.currentPlayerId);
		assertEquals(1001, ((PlayerSlot) MatchScreen.slots.elementAt(1)).id);
		// Tigger is told of the join through a message of type 12 carrying a byte of 1 and then
		// pooh's id.
		DataInputStream joined = tigger.next(12);
		assertEquals(1, joined.readByte());
		assertEquals(1001, joined.readInt());
	}

	@Test
	public void b_chatGoesBothWays() throws Exception {
		// Typing opens text input; the left soft key sends the line and closes it.
		Harness.type("xin chao");
		assertTrue(InputDispatcher.active);
		Harness.softLeft();
		assertFalse(InputDispatcher.active);
		// The relayed chat line starts with two bytes the test skips, then the sender's id and the
		// text.
		DataInputStream line = tigger.next(9);
		line.skipBytes(2);
		assertEquals(1001, line.readInt());
		assertEquals("xin chao", line.readUTF());
		// The sender sees its own bubble at once, without waiting for the echo.
		assertNotNull(MatchScreen.findPlayer(1001).bubble);
		tigger.send(115, Wire.bytes(9, 1, 1, "chao Pooh"));
		Harness.waitFor("Tigger's bubble", () -> MatchScreen.findPlayer(1002).bubble != null);
		// The bubble keeps its text as wrapped lines; joining them with spaces gives back the sent
		// text.
		assertEquals("chao Pooh", String.join(" ", MatchScreen.findPlayer(1002).bubble.lines));
	}

	@Test
	public void c_readyIsToggledAndRelayed() throws Exception {
		// With no text input open, the left soft key toggles ready; tigger gets pooh's id and
		// true.
		Harness.softLeft();
		DataInputStream ready = tigger.next(16);
		assertEquals(1001, ready.readInt());
		assertTrue(ready.readBoolean());
		Harness.waitFor("the ready flag", () -> MatchScreen.findPlayer(1001).ready && !Harness.dialogOpen());
	}

	@Test
	public void d_theOwnerKicksThePlayerBackToTheTables() throws Exception {
		// Tigger sends a kick as message 110, and this client shows the kicked dialog before the
		// left soft key returns it to the table list.
		tigger.send(110, Wire.bytes(11, 1, 1, 0, 0, 3, 0xe9));
		Harness.waitFor("the kick dialog", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.kickedText));
		Harness.softLeft();
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen());
		// Back in the list, the first table counts only tigger.
		assertEquals(1, ((CharacterData) RoundState.getInstance().entries.elementAt(0)).players);
	}

	@Test
	public void e_theOwnersStartIsRefusedWhileASeatIsNotReady() throws Exception {
		// Down to the second table and into it; pooh is alone there and so becomes the current
		// player, the one whose start is tested below.
		Harness.key(-2);
		Harness.fire();
		Harness.softLeft();
		Harness.waitFor("the second table", () -> GameCanvas.currentScreen == RoundManager.getInstance() && MatchScreen.tableNumber == 2 && GameCanvas.curtainState == -1);
		assertEquals(1001, MatchScreen.currentPlayerId);
		// The same join message as at the start, now with 2 as the table byte, seats tigger at
		// table 2.
		tigger.send(113, Wire.bytes(8, 1, 2, "Tigger"));
		Harness.waitFor("Tigger at the table", () -> MatchScreen.findPlayer(1002) != null);
		// Start is pressed while tigger is not ready: the refusal dialog shows and no start
		// request reaches the server log.
		Harness.softLeft();
		assertTrue(Harness.dialogOpen());
		assertEquals(Strings.notAllowedText, Harness.dialogText());
		Harness.softRight();
		assertFalse(Harness.dialogOpen());
		assertFalse(Harness.serverLog.toString().contains("start at room"));
	}

	@Test
	public void ea_theOwnerViewsAPlayersProfile() throws Exception {
		PlainTableTest.menu(1);
		Field f = ScrollMenu.class.getDeclaredField("items");
		f.setAccessible(true);
		// The menu's private items are read by reflection and polled, since the list fills after a
		// round trip; its first row carries command 14 and tigger's name.
		Harness.waitFor("the player list", () -> ((MenuEntry) ((Vector) f.get(ScrollMenu.getInstance())).elementAt(0)).command == 14);
		assertEquals(MatchScreen.findPlayer(1002).getName(), ((MenuEntry) ((Vector) f.get(ScrollMenu.getInstance())).elementAt(0)).label);
		PlainTableTest.menu(0);
		Harness.serverSaw("profile 1002");
		// Choosing that row asks for tigger's profile, shown as the name and a number.
		Harness.waitFor("the profile", () -> Harness.dialogOpen() && Harness.dialogText().equals("Tigger: 10000"));
		Harness.softLeft();
	}

	@Test
	public void eb_theOwnerRenamesTheTable() throws Exception {
		// The profile dialog must close before the menu is used again.
		Harness.waitFor("the profile to close", () -> !Harness.dialogOpen());
		PlainTableTest.menu(0);
		PlainTableTest.menu(1);
		Harness.waitFor("the text input", () -> GameCanvas.popup == GameCanvas.textInput);
		// The text typed into the input goes out as the table's name, and a sent dialog follows
		// that the right soft key dismisses.
		Harness.type("77");
		Harness.softLeft();
		Harness.serverSaw("table name 77");
		assertEquals(Strings.sentText, Harness.dialogText());
		Harness.softRight();
	}

	@Test
	public void f_theOwnerStartsOnceEverySeatIsReady() throws Exception {
		// Tigger's ready for table 2 fills the last seat; the left command then becomes the
		// owner's start, command 2.
		tigger.send(114, Wire.bytes(16, 1, 2, 1));
		Harness.waitFor("Tigger ready", () -> MatchScreen.findPlayer(1002).ready);
		Harness.waitFor("the owner's start", () -> RoundManager.getInstance().leftCommand != null && ((MenuEntry) RoundManager.getInstance().leftCommand).command == 2);
		Harness.softLeft();
		Harness.serverSaw("start at room 1 table 2");
		// The deal leaves the client paused with 13 cards in hand.
		Harness.waitFor("the deal", () -> MatchScreen.paused && RoundManager.getInstance().hand.size() == 13);
		// Tigger's deal message of type 20 is 7 bytes longer than the 13 cards.
		assertEquals(13, tigger.next(20).available() - 7);
	}
}

/** The way into the lobby, and request bytes. */
final class Wire {
	/** From the world: the main grid ('*'), its "Mini game" entry, the phone list's second row, the grid's icon'th game. */
	static void enterLobby(int icon) throws Exception {
		// Starts from the world with no popup; 42 is the key code of '*', which opens the main
		// grid.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.getInstance() && GameCanvas.popup == null);
		Harness.key(42);
		Harness.waitFor("the main grid", () -> GameCanvas.currentScreen == ChatScreen.getInstance());
		Field items = ChatScreen.class.getDeclaredField("items");
		Field selected = ChatScreen.class.getDeclaredField("selectedIndex");
		items.setAccessible(true);
		selected.setAccessible(true);
		// Moves right until the selected entry's label is Mini game, reading the grid's private
		// fields by reflection; the cap of 20 steps stops the loop if the label never comes up.
		for (int i = 0; i < 20 && !((MenuEntry) ((Vector) items.get(ChatScreen.getInstance())).elementAt(selected.getInt(ChatScreen.getInstance()))).label.equals("Mini game"); i++)
			Harness.key(-4);
		Harness.fire();
		// The Mini game entry shows an LCDUI List rather than a canvas screen; selecting its
		// second row and passing SELECT_COMMAND to the canvas acts as a press.
		Harness.waitFor("the phone list", () -> Display.getDisplay(Globals.midlet).getCurrent() instanceof List);
		List list = (List) Display.getDisplay(Globals.midlet).getCurrent();
		list.setSelectedIndex(1, true);
		GameCanvas.instance.commandAction(List.SELECT_COMMAND, list);
		Harness.waitFor("the grid", () -> GameCanvas.currentScreen == IconGridScreen.instance && GameCanvas.popup == null);
		// Each right key moves one icon further in the game grid, and the left soft key opens the
		// chosen game.
		for (int i = 0; i < icon; i++)
			Harness.key(-4);
		Harness.softLeft();
	}

	/** Integer values as bytes, Strings as UTF. */
	static byte[] bytes(Object... values) throws Exception {
		// Each Number keeps only its low eight bits, so values outside -128 to 255 are cut; each
		// String is written as a two-byte length and its modified UTF-8 bytes, and any other
		// object fails the Number cast.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object v : values) {
			if (v instanceof String)
				out.writeUTF((String) v);
			else
				out.writeByte(((Number) v).intValue());
		}
		return bytes.toByteArray();
	}
}
