/*
 * Runs login through one program instance whose screens carry over from test to test in name
 * order, so ba_ and bb_ work on the server list reached after b_, and da_ starts from the form
 * that d_ leaves. The private helpers read static layout fields of SelectionScreen by reflection
 * to tap and drag its rows. dropToTheReconnectOffer stops the server to reach the reconnect
 * dialog, which d_ and e_ answer with the server down and up.
 */
package Pooh;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The login form, the server list and the connection against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	@Test
	public void a_emptyFieldIsRefusedByTheForm() throws Exception {
		// Fresh server and program; the form's own check refuses the empty password before
		// anything is sent, and the form stays current.
		Harness.startServer();
		Harness.startMidlet();
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
		LoginData.instance.usernameField.setText("pooh");
		LoginData.instance.passwordField.setText("");
		Harness.softLeft();
		assertTrue(Harness.dialogOpen());
		assertEquals("Nhập MK", Harness.dialogText());
		assertSame(LoginData.instance, GameCanvas.currentScreen);
		Harness.softRight();
	}

	@Test
	public void b_wrongPasswordIsRefusedByTheServer() throws Exception {
		// The wrong password does reach the server, which refuses it; event 9 is what c_ waits for
		// on success, so it must not be set here.
		Harness.login("pooh", "wrong");
		Harness.serverSaw("login refused: pooh");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Sai mật khẩu"));
		assertTrue(Globals.lastEvent != 9);
		Harness.softRight();
	}

	@Test
	public void ba_aTapOnTheOpenSectionsTitleClosesItThere() throws Exception {
		SelectionScreen list = SelectionScreen.instance;
		Harness.waitFor("the server list", () -> GameCanvas.currentScreen == list && !Harness.dialogOpen());
		// up past the first item closes the section; down picks the second, Select opens it
		while (list.subIndex > 0)
			Harness.key(-1);
		Harness.key(-2);
		Harness.softLeft();
		// Cursor 1 with subIndex 1 means the second section is open with its first item selected.
		assertEquals(1, list.cursor);
		assertEquals(1, list.subIndex);
		// Tapping that section's own title row closes it without moving the cursor to another
		// section.
		tapRow(1);
		assertEquals(0, list.subIndex);
		assertEquals("the tapped section stays picked", 1, list.cursor);
	}

	@Test
	public void bb_aDragKeepsOnlyItsOwnPoints() throws Exception {
		// Two separate drags of 4 and 2 steps: the points vector holds 2 entries, the second
		// drag's moves, not all 6.
		drag(4);
		drag(2);
		java.lang.reflect.Field points = GameCanvas.class.getDeclaredField("dragPoints");
		points.setAccessible(true);
		assertEquals(2, ((java.util.Vector) points.get(null)).size());
	}

	@Test
	public void c_loginReachesTheWorldOverTheCodedSocket() throws Exception {
		SelectionScreen.instance.handleCommand(2, 0);
		Harness.login("pooh", "123456");
		Harness.waitFor("the world event", () -> Globals.lastEvent == 9);
		assertTrue(Session.getInstance().connected);
		// The encrypted flag shows the key from message -27 was applied, not just that the socket
		// connected.
		assertTrue("the -27 key was taken", Session.getInstance().encrypted);
		Harness.serverSaw("login ok: pooh (2.5.0)");
		assertEquals("Pooh", Globals.player.name);
	}

	@Test
	public void d_aFailedReconnectAlertsThenShowsTheForm() throws Exception {
		// The server stays stopped, so accepting the reconnect offer fails and an alert follows;
		// closing it shows the form.
		dropToTheReconnectOffer();
		Harness.softLeft();
		Harness.waitFor("the failure alert", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.connectFailed));
		Harness.softRight();
		Harness.waitFor("the form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
	}

	@Test
	public void da_theOtherServerSetsListIsFetchedAfterALogin() throws Exception {
		// the form after d, over the list still open on the pick that c logged in with
		Harness.startServer();
		// With the server up again, menu entry 3 from the form opens the settings screen.
		AccountsTest.menu(3);
		Harness.waitFor("the settings", () -> GameCanvas.currentScreen == Profile.instance);
		// Three downs and the soft keys set the server-set setting to 1 and leave; the assert
		// checks the stored value.
		Harness.key(-2);
		Harness.key(-2);
		Harness.key(-2);
		Harness.softRight();
		Harness.softLeft();
		assertEquals(1, Profile.getInstance().settings[Profile.SERVER_SET]);
		// The finally block resets the setting to 0 and selects it again, so e_ uses the first
		// server set even if a wait here times out.
		try {
			Harness.waitFor("the form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
			LoginData.instance.usernameField.setText("pooh");
			LoginData.instance.passwordField.setText("123456");
			Harness.softLeft();
			// With set 1, the login fetches its server list over HTTP at /list/1, and the list
			// screen is ready once menuItems[1] is filled.
			Harness.waitFor("the second set's list", () -> GameCanvas.currentScreen == SelectionScreen.instance
					&& Globals.menuItems[1].length > 0 && !Harness.dialogOpen());
			Harness.serverSaw("http /list/1");
			// Fire on that list leads back to the form, where e_ logs in.
			Harness.fire();
			Harness.waitFor("Exit back to the form", () -> GameCanvas.currentScreen == LoginData.instance);
		} finally {
			Profile.getInstance().settings[Profile.SERVER_SET] = 0;
			Profile.getInstance().select(0);
		}
	}

	@Test
	public void e_yesOnTheReconnectOfferLogsInAgain() throws Exception {
		// The server is started before the login and again after the drop, so unlike in d_ the
		// left soft key on the offer reconnects to the world.
		Harness.startServer();
		Harness.login("pooh", "123456");
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		dropToTheReconnectOffer();
		Harness.startServer();
		Harness.softLeft();
		Harness.waitFor("the world again", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		assertTrue(Session.getInstance().connected);
	}

	/** Taps the server list's row, counted from its top. */
	private static void tapRow(int row) throws Exception {
		// Aims 20 px in from the list's left edge and at the middle of the row, less the scroll
		// offset; row 1 is at listY + 1.5 * rowHeight - scrollPos.
		Harness.tap(listInt("listX") + 20, listInt("listY") + row * Layout.rowHeight + Layout.rowHeight / 2 - listInt("scrollPos"));
	}

	/** Drags down the server list by steps of 15 px, far enough not to count as a tap. */
	private static void drag(int steps) throws Exception {
		// Presses 5 px below the list's top and moves 15 px per step with a frame between, so 4
		// steps end 60 px down; frames after press and release let the canvas handle each event.
		int x = listInt("listX") + 20;
		int y = listInt("listY") + 5;
		GameCanvas.instance.pointerPressed(x, y);
		Harness.frames(2);
		for (int i = 1; i <= steps; i++) {
			GameCanvas.instance.pointerDragged(x, y + 15 * i);
			Harness.frames(1);
		}
		GameCanvas.instance.pointerReleased(x, y + 15 * steps);
		Harness.frames(2);
	}

	private static int listInt(String name) throws Exception {
		// Reads a static int field of SelectionScreen; a wrong name throws NoSuchFieldException.
		java.lang.reflect.Field f = SelectionScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Stops the stand-in; Close on the disconnect dialog offers to reconnect, over the login form. */
	private static void dropToTheReconnectOffer() throws Exception {
		Harness.stopServer();
		// Waiting for the disconnect text shows the drop was seen before the left soft key closes
		// that dialog.
		Harness.waitFor("the disconnect dialog", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.disconnected));
		Harness.softLeft();
		Harness.waitFor("the reconnect offer", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.reconnecting));
		assertSame(LoginData.instance, GameCanvas.currentScreen);
	}
}
