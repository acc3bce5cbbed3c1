package Pooh;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The settings screen from the login form's menu: the touch keypad turned on and used, and kept in "avSetting". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

	@Test
	public void a_touchKeypadIsTurnedOnAndUsed() throws Exception {
		Harness.startServer();
		Harness.startMidlet();
		Harness.waitFor("the login form", () -> GameCanvas.currentScreen == LoginData.instance && GameCanvas.popup == null);
		assertTrue(GameCanvas.hasPointer);
		AccountsTest.menu(3);
		Harness.waitFor("the settings", () -> GameCanvas.currentScreen == Profile.instance);
		// Two rows down, then the right soft key, which sets TOUCH_KEYPAD to 1.
		Harness.key(-2);
		Harness.key(-2);
		Harness.softRight();
		assertEquals(1, Profile.getInstance().settings[Profile.TOUCH_KEYPAD]);
		// The pad is built only when the screen is left, so it is still null here.
		assertNull("applied on leaving", GameCanvas.keypad);
		Harness.softLeft();
		assertSame(LoginData.instance, GameCanvas.currentScreen);
		assertTrue(Profile.touchKeypad);
		Keypad pad = GameCanvas.keypad;
		assertNotNull(pad);

		// the pad's middle cell is the fire key, which opens the form's menu
		Harness.tap(pad.x + pad.cellWidth * 3 / 2, pad.y + pad.cellHeight * 3 / 2);
		Harness.waitFor("the menu", Harness::dialogOpen);
		assertEquals("Menu", Harness.dialogText());
		Harness.softRight();
		// its "v" cell moves the form's focus down to the password
		Harness.tap(pad.x + pad.cellWidth * 3 / 2, pad.y + pad.cellHeight * 5 / 2);
		java.lang.reflect.Field focus = LoginData.class.getDeclaredField("focus");
		focus.setAccessible(true);
		// Focus 1 is the password field, and 0 is the username.
		assertEquals(1, focus.get(LoginData.instance));
	}

	@Test
	public void b_settingIsKeptAcrossARestart() throws Exception {
		// Clearing the instance and the flag makes getInstance() load again, so this checks the
		// stored value, not the one in memory.
		Profile.instance = null;
		Profile.touchKeypad = false;
		assertEquals(1, Profile.getInstance().settings[Profile.TOUCH_KEYPAD]);
		assertTrue(Profile.touchKeypad);
	}

	@AfterClass
	public static void keypadOff() {
		// Turned off after the class, so later classes start without the pad.
		Profile.getInstance().settings[Profile.TOUCH_KEYPAD] = 0;
		Profile.getInstance().select(0);
	}
}
