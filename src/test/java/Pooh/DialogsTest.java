package Pooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's dialogs. Each test opens the menu scene from the world grid (its sub-menu
 * sends process, the stand-in answers event 12, the client asks for menu type 1), picks an entry,
 * and works the dialog the stand-in sends for it once the world is back.
 */
public class DialogsTest {
	/**
	 * Logs in once for the whole class, so every test starts in the world that the previous test
	 * left behind.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Harness.startAndLogin("pooh", "123456");
	}

	/** From the world: the grid, its code 1 sub-menu, then the scene's entry (0-based). */
	static void scene(int entry) throws Exception {
		// A leftover alert, sub-screen or overlay from an earlier step would take the soft key
		// below, so the world must be bare first.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen()
				&& GameCanvas.subScreen == null && GameCanvas.dialogOverlay == null);
		Harness.softLeft();
		Grid.pick(1);
		Grid.pick(-1);
		Harness.waitFor("the scene's menu", () -> Harness.dialogOpen() && Harness.dialogText().equals("Menu 1"));
		pick(entry);
	}

	/**
	 * Each -2 moves the selection one entry on from the first, so 0 fires the first entry as it
	 * stands.
	 */
	static void pick(int index) throws Exception {
		for (int i = 0; i < index; i++)
			Harness.key(-2);
		Harness.fire();
	}

	static void dialog(String text) throws Exception {
		Harness.waitFor("the dialog \"" + text + "\"", () -> Harness.dialogOpen() && Harness.dialogText().equals(text));
	}

	/**
	 * Waits until the alert is gone so that the next scene() or dialog() cannot match the old one.
	 */
	static void closeAlert() throws Exception {
		Harness.softRight();
		Harness.waitFor("the dialog to close", () -> !Harness.dialogOpen());
	}

	@Test
	public void alertAndTextDialog() throws Exception {
		scene(0);
		Harness.serverSaw("scene menu 1");
		dialog("Chào Pooh");
		closeAlert();
		scene(1);
		dialog("Thư cho Pooh");
		// The text comes with one Close entry (InfoDialogAction).
		Harness.fire();
		Harness.waitFor("the dialog to close", () -> !Harness.dialogOpen());
	}

	@Test
	public void acceptSendsTheTitle() throws Exception {
		scene(2);
		dialog("Nhận quà?");
		pick(0);
		Harness.serverSaw("text 1: qua1001");
		dialog("Đã nhận: qua1001");
		closeAlert();
	}

	@Test
	public void optionListSendsTheChoice() throws Exception {
		scene(3);
		Harness.waitFor("the option list", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		Harness.key(-2);
		Harness.softLeft();
		Harness.serverSaw("option 1 of level 7/2");
		dialog("Đã chọn 1");
		closeAlert();
	}

	/** The soft key labelled Back closes the list unpicked; after a row is tapped, so does a tap outside. */
	@Test
	public void optionListClosesOnBackAndOnATapOutside() throws Exception {
		scene(3);
		ScrollMenu menu = optionList();
		// The count is taken before Back, so any option sent by closing would show as growth.
		int sent = Harness.count("option ");
		// The Back label may sit on either soft key; the key that carries it is the one pressed.
		Harness.key(Strings.backLabel.equals(menu.leftCommand.label) ? -6 : -7);
		Harness.waitFor("the list to close", () -> GameCanvas.subScreen == null);
		// Gives a late send time to reach the log before the count is compared.
		Harness.frames(10);
		assertEquals(sent, Harness.count("option "));

		scene(3);
		optionList();
		// The middle of row 0, one pixel below the list's top. The coordinates come from the first
		// open's instance.
		Harness.tap(menu.left + menu.width / 2, menu.top + 1 + menu.itemHeight / 2);
		Harness.serverSaw("option 0 of level 7/2");
		dialog("Đã chọn 0");
		closeAlert();
		scene(3);
		optionList();
		// (5, 5) lies outside the list's box, so this tap must close it without a pick.
		Harness.tap(5, 5);
		Harness.waitFor("the list to close on the tap outside", () -> GameCanvas.subScreen == null);
	}

	/** The server's option list, once it has slid into its place. */
	static ScrollMenu optionList() throws Exception {
		ScrollMenu menu = ScrollMenu.getInstance();
		// The list slides in, and taps or keys before baseY reaches top would land on the wrong
		// row.
		Harness.waitFor("the option list in place", () -> GameCanvas.subScreen == menu && (Integer) field(menu, "baseY") == menu.top);
		return menu;
	}

	@Test
	public void promptConfirmsItsId() throws Exception {
		scene(4);
		dialog("Đổi 10 xu?");
		pick(0);
		Harness.serverSaw("confirm 9");
		dialog("Đã xác nhận 9");
		closeAlert();
	}

	@Test
	public void linksCommandsAndPages() throws Exception {
		scene(5);
		dialog("Liên kết");
		pick(1);
		Harness.serverSaw("command xu=10");
		dialog("xu = 10");
		closeAlert();

		// The page opens in the rich-text panel, with its inline image; Back asks for the kind.
		scene(5);
		dialog("Liên kết");
		pick(2);
		Harness.serverSaw("open page 4 gioithieu");
		Harness.waitFor("the panel", () -> TextPanel.instance != null && GameCanvas.dialogOverlay == TextPanel.instance
				&& TextPanel.instance.title.equals("gioithieu"));
		// Read by reflection, because images is not reachable otherwise; the walk up the
		// superclasses is in field().
		assertEquals(1, ((Vector) field(TextPanel.instance, "images")).size());
		Harness.softLeft();
		Harness.serverSaw("back of panel 1");
		Harness.waitFor("the contents", () -> TextPanel.instance != null && TextPanel.instance.title.equals("Mục lục"));
		assertEquals(null, TextPanel.instance.leftCommand);
		// Its paragraph marker splits the text into two lines, the last one whole.
		Harness.frames(2);
		Vector lines = (Vector) field(TextPanel.instance, "lines");
		assertEquals(2, lines.size());
		assertEquals("Trang 1", ((TextLine) lines.elementAt(1)).text);
		Harness.softRight();
		Harness.waitFor("the panel to close", () -> GameCanvas.dialogOverlay == null && TextPanel.instance == null);

		// Continue: the confirm prompt, whose Yes sends confirm 0.
		scene(5);
		dialog("Liên kết");
		pick(3);
		dialog(Strings.confirmPrompt);
		pick(0);
		Harness.serverSaw("confirm 0");
		// CloseAndResumeAction puts the default dialog up after sending, so it may cover the answer.
		Harness.frames(10);
		while (Harness.dialogOpen())
			closeAlert();

		// Skip: the reset prompt, whose Yes leaves the loading state on the client alone.
		GameCanvas.isLoading = true;
		scene(5);
		dialog("Liên kết");
		pick(4);
		dialog(Strings.resetConfirm);
		pick(0);
		Harness.waitFor("the reset", () -> !GameCanvas.isLoading && !Harness.dialogOpen());
	}

	@Test
	public void linkGoesToThePlatform() throws Exception {
		// The host's own platform request: the emulator hook records the URL it is handed.
		final org.microemu.MicroEmulator host = org.microemu.MIDletBridge.getMicroEmulator();
		final Vector urls = new Vector();
		// Every call is passed on to the real emulator; only platformRequest's first argument is
		// also recorded.
		org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
				host.getClass().getClassLoader(), new Class[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest"))
						urls.addElement(args[0]);
					return method.invoke(host, args);
				}));
		try {
			scene(5);
			dialog("Liên kết");
			pick(0);
			Harness.waitFor("the platform request", () -> urls.size() == 1);
			assertEquals("http://127.0.0.1/pooh", urls.elementAt(0));
		} finally {
			// Restored in finally, so later tests get the real emulator even when an assertion
			// above fails.
			org.microemu.MIDletBridge.setMicroEmulator(host);
		}
		Harness.frames(10);
		while (Harness.dialogOpen())
			closeAlert();
	}

	@Test
	public void historyListClosesOnItsKey() throws Exception {
		scene(6);
		Harness.waitFor("the history", () -> GameCanvas.popup instanceof HistoryListScreen);
		String[] labels = (String[]) field(GameCanvas.popup, "labels");
		assertEquals("Pooh câu cá", labels[1]);
		Harness.softRight();
		Harness.waitFor("the history to close", () -> GameCanvas.popup == null);
	}

	@Test
	public void textEntrySendsTheTextButNotAnEmptyField() throws Exception {
		scene(7);
		Display display = Display.getDisplay(Globals.midlet);
		Harness.waitFor("the form", () -> display.getCurrent() instanceof Form);
		Form form = (Form) display.getCurrent();
		TextField field = (TextField) form.get(0);
		// The listener and its ok command are read by reflection so OK can be fired directly,
		// without the device's keys.
		CommandListener listener = (CommandListener) field(form, "listener");
		Command ok = (Command) field(listener, "ok");

		// With the field empty, OK must leave the form current and send no "text 2:" line.
		listener.commandAction(ok, form);
		Harness.frames(20);
		assertTrue(display.getCurrent() == form);
		for (int i = 0; i < Harness.serverLog.size(); i++)
			assertFalse(((String) Harness.serverLog.elementAt(i)).indexOf("text 2:") >= 0);

		field.setString("xin chao");
		listener.commandAction(ok, form);
		Harness.serverSaw("text 2: xin chao");
		Harness.waitFor("the game again", () -> display.getCurrent() == GameCanvas.instance);
		dialog("Đã nhận: xin chao");
		closeAlert();
	}

	/**
	 * Walks up the superclasses because the field may be declared in a parent. Past Object it
	 * rethrows the last NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Class c = o.getClass();
		while (true) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}
}
