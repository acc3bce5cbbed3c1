/*
 * Tests saved accounts end to end against a started server and midlet. The three tests run in name
 * order and share state: the first empties the store and keeps two accounts, the second switches
 * between them through the list, and the third deletes one of the two. The menu and choose helpers
 * drive the login form's menu by keys and the LCDUI list by calling its command listener directly.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mod's saved accounts (record store "Pooh"), kept from the login form's menu and switched to from the LCDUI list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest {

	/** Opens the login form's menu and picks its row-th entry. */
	static void menu(int row) throws Exception {
		Harness.fire();
		Harness.waitFor("the menu", Harness::dialogOpen);
		// Each key(-2) press moves one entry down, so row 1 lands on the menu's second entry.
		for (int i = 0; i < row; i++)
			Harness.key(-2);
		Harness.fire();
	}

	/** What a person does on the phone's list: highlights a row and presses the command of that priority. */
	static void choose(List list, int row, int priority) throws Exception {
		list.setSelectedIndex(row, true);
		// getCommands and getCommandListener are not public on Displayable, so reflection reaches
		// them to run the same listener a phone would.
		Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(list);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			// SwitchCharAction gives choose priority 0, delete priority 1 and back priority 2, so
			// the first command with the wanted priority is the one to run.
			if (c.getPriority() == priority) {
				((CommandListener) listener.invoke(list)).commandAction(c, list);
				return;
			}
		}
		fail("no command of priority " + priority);
	}

	/** The saved-accounts list, from the world's main grid ('*'), as SwitchCharAction puts it on the phone's display. */
	static List accounts() throws Exception {
		GridTest.mainMenu("Chuyển nhân vật");
		Harness.waitFor("the list", () -> Display.getDisplay(Globals.midlet).getCurrent() instanceof List);
		return (List) Display.getDisplay(Globals.midlet).getCurrent();
	}

	static void keep(String user, String password) throws Exception {
		LoginData.instance.usernameField.setText(user);
		LoginData.instance.passwordField.setText(password);
		// The login form menu's second entry keeps the account typed into the fields; the test
		// then waits for the result dialog.
		menu(1);
		Harness.waitFor("the answer", Harness::dialogOpen);
	}

	@Test
	public void a_keepsTwoAccountsAndRefusesADuplicate() throws Exception {
		Harness.startServer();
		Harness.startMidlet();
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
		// Emptying the store first makes the later counts and record checks exact.
		while (PersistentPairStore.getEntries().size() > 0)
			PersistentPairStore.removeEntry(0);

		keep("Pooh", "123456");
		assertEquals("Thêm vào thành công", Harness.dialogText());
		Harness.softRight();
		keep("tigger", "654321");
		Harness.softRight();
		// "POOH" is refused as already kept because the store holds user names in lower case, as
		// "pooh" below shows.
		keep("POOH", "other");
		assertEquals("Đã tồn tại", Harness.dialogText());
		Harness.softRight();
		// An empty password is refused with "Nhập MK", so only two accounts end up kept.
		keep("piglet", "");
		assertEquals("Nhập MK", Harness.dialogText());
		Harness.softRight();

		Vector kept = PersistentPairStore.getEntries();
		assertEquals(2, kept.size());
		assertEquals("pooh", ((String[]) kept.elementAt(0))[0]);
		assertEquals("654321", ((String[]) kept.elementAt(1))[1]);
		RecordStore store = RecordStore.openRecordStore("Pooh", false);
		// Record 1 holds the pairs as writeUTF strings one after another: the first user, the
		// first password, then the second user.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals("kept in the record", "pooh", record.readUTF());
		record.readUTF();
		assertEquals("tigger", record.readUTF());
	}

	@Test
	public void b_switchesToTheOtherAccount() throws Exception {
		Harness.login("pooh", "123456");
		Harness.waitFor("the world event", () -> Globals.lastEvent == 9);
		List list = accounts();
		assertEquals(2, list.size());
		assertEquals("tigger", list.getString(1));
		// Row 1 with priority 0 picks tigger and logs in as that account.
		choose(list, 1, 0);
		Harness.waitFor("the canvas", () -> Display.getDisplay(Globals.midlet).getCurrent() == GameCanvas.instance);
		Harness.serverSaw("login ok: tigger");
		Harness.waitFor("the other account", () -> "Tigger".equals(Globals.player.name));
		// Switching also writes the chosen user into the login form.
		assertEquals("tigger", LoginData.instance.usernameField.text);
	}

	@Test
	public void c_deletesOne() throws Exception {
		List list = accounts();
		// Row 0 with priority 1 deletes pooh and leaves tigger.
		choose(list, 0, 1);
		assertEquals(1, PersistentPairStore.getEntries().size());
		assertEquals("tigger", ((String[]) PersistentPairStore.getEntries().elementAt(0))[0]);
		assertEquals("Xóa thành công!", Harness.dialogText());
	}
}
