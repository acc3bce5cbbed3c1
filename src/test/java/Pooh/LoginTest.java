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
		Harness.login("pooh", "wrong");
		Harness.serverSaw("login refused: pooh");
		Harness.waitFor("the refusal", () -> Harness.dialogOpen() && Harness.dialogText().equals("Sai mật khẩu"));
		assertTrue(Globals.lastEvent != 9);
		Harness.softRight();
	}

	@Test
	public void c_loginReachesTheWorldOverTheCodedSocket() throws Exception {
		SelectionScreen.instance.handleCommand(2, 0);
		Harness.login("pooh", "123456");
		Harness.waitFor("the world event", () -> Globals.lastEvent == 9);
		assertTrue(Session.getInstance().connected);
		assertTrue("the -27 key was taken", Session.getInstance().encrypted);
		Harness.serverSaw("login ok: pooh (2.5.0)");
		assertEquals("Pooh", Globals.player.name);
	}

	@Test
	public void d_aFailedReconnectAlertsThenShowsTheForm() throws Exception {
		dropToTheReconnectOffer();
		Harness.softLeft();
		Harness.waitFor("the failure alert", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.connectFailed));
		Harness.softRight();
		Harness.waitFor("the form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
	}

	@Test
	public void e_yesOnTheReconnectOfferLogsInAgain() throws Exception {
		Harness.startServer();
		Harness.login("pooh", "123456");
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		dropToTheReconnectOffer();
		Harness.startServer();
		Harness.softLeft();
		Harness.waitFor("the world again", () -> GameCanvas.currentScreen == BattleManager.instance && !Harness.dialogOpen());
		assertTrue(Session.getInstance().connected);
	}

	/** Stops the stand-in; Close on the disconnect dialog offers to reconnect, over the login form. */
	private static void dropToTheReconnectOffer() throws Exception {
		Harness.stopServer();
		Harness.waitFor("the disconnect dialog", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.disconnected));
		Harness.softLeft();
		Harness.waitFor("the reconnect offer", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.reconnecting));
		assertSame(LoginData.instance, GameCanvas.currentScreen);
	}
}
