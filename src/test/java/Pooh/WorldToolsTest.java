/*
 * Tests the tools of the world's menu in name order on one session. The first test saves tigger's
 * account and logs in as pooh. Later tests rely on the map, the Peer and that saved account, and
 * the last test logs out. WorldMenu reads ChatScreen's private items and selectedIndex by
 * reflection to find an entry by its label and move to it. pickInDialog does the same with
 * DialogManager's entries. assertStopped counts server-log lines before and after a pause to show
 * that a repeating sender has stopped.
 */
package Pooh;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mod's world tools, each from the world's menu (the left soft key on the map). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldToolsTest {
	static Peer tigger;

	/** The world's menu: the left soft key on the map opens ChatScreen's grid. */
	static final class WorldMenu {
		static Vector items() throws Exception {
			Field f = ChatScreen.class.getDeclaredField("items");
			f.setAccessible(true);
			return (Vector) f.get(ChatScreen.instance);
		}

		/**
		 * Returns the first entry whose label matches exactly, or -1; pick asserts that the result
		 * is not -1.
		 */
		static int indexOf(String label) throws Exception {
			Vector items = items();
			for (int i = 0; i < items.size(); i++)
				if (label.equals(((MenuEntry) items.elementAt(i)).label))
					return i;
			return -1;
		}

		static void open() throws Exception {
			// The tools' notices are alerts; each is closed with the right soft key.
			while (Harness.dialogOpen())
				Harness.softRight();
			Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && GameCanvas.popup == null);
			Harness.softLeft();
			Harness.waitFor("the world's menu", () -> GameCanvas.currentScreen == ChatScreen.instance);
		}

		/** Opens the menu, steps right to the entry and fires it. */
		static void pick(String label) throws Exception {
			open();
			int index = indexOf(label);
			assertTrue(label + " in the menu", index >= 0);
			Field f = ChatScreen.class.getDeclaredField("selectedIndex");
			f.setAccessible(true);
			// Steps right with -4 until the private selectedIndex equals the entry's index found
			// above.
			while (f.getInt(ChatScreen.instance) != index)
				Harness.key(-4);
			Harness.fire();
		}
	}

	/** Picks the dialog's entry of this label with the up/down keys and fire. */
	static void pickInDialog(String label) throws Exception {
		Harness.waitFor("the dialog", Harness::dialogOpen);
		Field f = DialogManager.class.getDeclaredField("entries");
		f.setAccessible(true);
		Vector entries = (Vector) f.get(GameCanvas.dialogs);
		int index = -1;
		// Each match overwrites index, so the last entry whose label starts with the given text
		// wins.
		for (int i = 0; i < entries.size(); i++)
			if (((MenuEntry) entries.elementAt(i)).label.startsWith(label))
				index = i;
		assertTrue(label + " in the dialog", index >= 0);
		// Steps down with -2 until the dialog's selectedIndex reaches that entry.
		while (GameCanvas.dialogs.selectedIndex != index)
			Harness.key(-2);
		Harness.fire();
	}

	/** The sends stop: nothing more for a while longer than the tool's period. */
	static void assertStopped(String text, long quiet) throws Exception {
		// The first sleep lets a send already under way reach the log before n is taken. quiet
		// must be longer than the tool's period: a tool firing every 3 s would log at least once
		// in 3500 ms.
		Thread.sleep(300);
		int n = Harness.count(text);
		Thread.sleep(quiet);
		assertEquals(text + " after switching off", n, Harness.count(text));
	}

	static void tapMap(int x, int y) throws Exception {
		Camera camera = Camera.getInstance();
		// Uses the same map-to-screen conversion as WorldTest: scale, then subtract the camera's
		// offset.
		Harness.tap(x * Layout.scale - camera.x, y * Layout.scale - camera.y);
	}

	@Test
	public void a_adminHuntSendsRandomActionsUntilSwitchedOff() throws Exception {
		Harness.startServer();
		Harness.startMidlet();
		// Tigger's account is kept on the phone from the login form's menu, for the switch below.
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
		// The account is saved from the form's menu, so the switch test later finds "tigger" at
		// row 0 of the account list.
		LoginData.instance.usernameField.setText("tigger");
		LoginData.instance.passwordField.setText("654321");
		Harness.fire();
		pickInDialog("Lưu tài khoản");
		Harness.softRight();
		Harness.login("pooh", "123456");
		Harness.waitFor("the world event", () -> Globals.lastEvent == 9);
		WorldMenu.pick("Bật Săn Admin");
		assertFalse(AutoActionTask.autoRunning);
		// The server log must show at least one hunt action before the tool is switched off.
		Harness.serverSaw("[pooh] hunt action ");
		WorldMenu.pick("Tắt Săn Admin");
		assertTrue(AutoActionTask.autoRunning);
		assertStopped("hunt action", 3500);
		WorldMenu.open();
		// After switching off, the menu must offer the switch-on label again; the left soft key
		// then leaves the menu.
		assertTrue(WorldMenu.indexOf("Bật Săn Admin") >= 0);
		Harness.softLeft();
	}

	@Test
	public void b_autoKissSendsRequest101ToTheTargetUntilSwitchedOff() throws Exception {
		tigger = Peer.login("tigger", "654321");
		// The same bytes as shorts(0, -1) in WorldTest. The wait below lasts until a slot with id
		// 1002 is on the map.
		tigger.send(21, new byte[] { 0, 0, -1, -1 });
		Harness.waitFor("Tigger in the world", () -> {
			for (int i = 0; i < Display2.players.size(); i++)
				if (((PlayerSlot) Display2.players.elementAt(i)).id == 1002)
					return true;
			return false;
		});
		PlayerSlot target = null;
		for (int i = 0; i < Display2.players.size(); i++)
			if (((PlayerSlot) Display2.players.elementAt(i)).id == 1002)
				target = (PlayerSlot) Display2.players.elementAt(i);
		// A tap 4 units above the slot picks Tigger. The picked target must be the same object in
		// BattleManager and ConnectionManager, and the sends then name Tigger.
		tapMap(target.x, target.y - 4);
		Harness.waitFor("Tigger picked", () -> BattleManager.currentTarget != null && BattleManager.currentTarget.id == 1002);
		assertSame(BattleManager.currentTarget, ConnectionManager.target);
		Harness.softLeft();
		WorldMenu.pick("Auto Kiss");
		pickInDialog("Bật");
		Harness.serverSaw("[pooh] named action to Tigger: 101");
		assertTrue(AutoKiss.running);
		WorldMenu.pick("Auto Kiss");
		pickInDialog("Tắt");
		assertFalse(AutoKiss.running);
		// No further request 101 may reach the log within 4500 ms of switching off.
		assertStopped("named action to Tigger: 101", 4500);
	}

	@Test
	public void c_autoChatRecordsLinesAndSendsThemUntilSwitchedOff() throws Exception {
		WorldMenu.pick("Auto Chat");
		pickInDialog("Đổi nội dung");
		// A line said to all while recording is kept: the chat from Tigger's grid, left to the
		// system tab, a line and its send key.
		Harness.waitFor("the notice", Harness::dialogOpen);
		// Closes the notice shown when recording starts.
		Harness.softRight();
		PlayerSlot slot = Display2.findFriendRow(1002);
		tapMap(slot.x, slot.y - 4);
		Grid.pick(12);
		ScreenRouter chat = ScreenRouter.instance;
		Harness.waitFor("the chat", () -> GameCanvas.currentScreen == chat);
		// -3 steps through the chat's tabs until the system window is current.
		while (chat.windowAt(chat.index) != chat.systemWindow)
			Harness.key(-3);
		Harness.type("xinchao");
		Harness.fire();
		// Tigger's Peer must get the line as a frame of type -8: the int -1, then the sender's
		// name "Pooh" and the text.
		assertSaidToAll("xinchao");
		// Back: the chat's menu, whose only entry on the system tab it is.
		Harness.softLeft();
		Harness.waitFor("the chat's menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.softLeft();
		WorldMenu.pick("Auto Chat");
		pickInDialog("Lưu nội dung");
		// The save notice must count exactly one line, the one just recorded.
		Harness.waitFor("the notice", () -> Harness.dialogOpen() && Harness.dialogText().equals("Đã lưu 1 dòng"));
		WorldMenu.pick("Auto Chat");
		pickInDialog("Bật Auto Chat");
		assertSaidToAll("xinchao");
		WorldMenu.pick("Auto Chat");
		pickInDialog("Tắt Auto Chat");
		assertFalse(ChatProtocol.playing);
		// After switching off, no further chat to all may reach the log within 5500 ms; the Peer
		// is then closed.
		assertStopped("chat to all", 5500);
		tigger.close();
	}

	static void assertSaidToAll(String line) throws Exception {
		java.io.DataInputStream said = tigger.next(-8);
		assertEquals(-1, said.readInt());
		assertEquals("Pooh", said.readUTF());
		assertEquals(line, said.readUTF());
	}

	@Test
	public void d_typingModeIsPickedFromItsList() throws Exception {
		WorldMenu.pick("Kiểu gõ");
		// Picks the label at index 2 of the mode names and expects mode 2.
		pickInDialog(Part.modeNames[2]);
		assertEquals(2, Part.mode);
	}

	@Test
	public void e_switchCharacterLogsInWithAKeptAccount() throws Exception {
		WorldMenu.pick("Chuyển nhân vật");
		Harness.waitFor("the account list", () -> Display.getDisplay(Globals.midlet).getCurrent() instanceof List);
		List list = (List) Display.getDisplay(Globals.midlet).getCurrent();
		assertEquals("tigger", list.getString(0));
		// The count is read before selecting, so the wait needs a new tigger login, not the Peer's
		// earlier one.
		int logins = Harness.count("login ok: tigger");
		// The device's select command on the first row.
		Field f = Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		list.setSelectedIndex(0, true);
		((CommandListener) f.get(list)).commandAction(new Command("Chọn", Command.OK, 0), list);
		Harness.waitFor("Tigger's login", () -> Harness.count("login ok: tigger") > logins);
		// The switch is done only when the world event has come and the player's name is "Tigger".
		Harness.waitFor("Tigger in the world", () -> Globals.lastEvent == 9 && "Tigger".equals(Globals.player.name));
	}

	@Test
	public void f_logoutDropsTheConnection() throws Exception {
		// Counted before logging out, so only a close after the menu pick ends the wait.
		int closed = Harness.count("client closed (tigger)");
		WorldMenu.pick("Đăng xuất");
		Harness.waitFor("the connection closed", () -> Harness.count("client closed (tigger)") > closed);
		assertFalse(Session.getInstance().connected);
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance);
	}
}
