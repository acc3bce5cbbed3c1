/*
 * Starts the program with nothing stored, waits for the login form, and checks that the "avlogin"
 * record begins with "2.5.0". Command 51 on the first screen must then set settings slot 4 to 1.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The start with nothing stored: splash, background, and at frame 52 the first-run choice. */
public class StartTest {

	@Test
	public void firstRunPicksServerSetAndShowsTheForm() throws Exception {
		Harness.startMidlet();
		assertSame(LoginScreen.instance, GameCanvas.currentScreen);
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance);
		assertEquals(0, Profile.getInstance().settings[4]);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(MathUtil.loadRecord("avlogin")));
		assertEquals("2.5.0", saved.readUTF());

		LoginScreen.getInstance().onCommand(51, 0);
		assertEquals(1, Profile.getInstance().settings[4]);
		// The slot is cleared only in memory before the reload, so reading 1 afterwards shows that
		// the value was stored.
		Profile.getInstance().settings[4] = 0;
		Profile.getInstance().reload();
		assertEquals("the choice is kept", 1, Profile.getInstance().settings[4]);
	}
}
