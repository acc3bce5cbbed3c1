package Pooh;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The message bar: a server's text (here a refused visit, -46) slides in over the screen. */
public class MessageBarTest {

	@Test
	public void aServerMessageShowsTheBarAndThePaintingGoesOn() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && Display2.mapObjects.size() > 0);
		Camera camera = Camera.getInstance();
		Harness.tap(36 * Layout.scale - camera.x, 36 * Layout.scale - camera.y);
		Harness.waitFor("the portal's prompt", () -> GameCanvas.popup == GameCanvas.mapController);
		Harness.softLeft();
		Harness.waitFor("the home", () -> GameCanvas.currentScreen == GameState2.instance && GameState2.instance.friends.size() == 1);
		HomeTest.visitFirstFriend();
		Harness.serverSaw("[pooh] visit refused: 1002 is not online");
		Harness.waitFor("the bar", () -> GameCanvas.messageBarHeight == Layout.bubbleFontHeight);
		assertEquals("Chủ nhà không ở nhà", ((TextLine) GameCanvas.messageQueue.elementAt(0)).text);
		Image frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		int painted = GameCanvas.frameCounter;
		GameCanvas.instance.paint(frame.getGraphics());
		// The bar's tiles (the blank placeholder's colour) cover the top of the screen.
		int[] corner = new int[1];
		frame.getRGB(corner, 0, 1, 0, 0, 1, 1);
		assertEquals(0xfdf3c8, corner[0] & 0xffffff);
		Harness.frames(5);
		assertTrue(GameCanvas.frameCounter > painted);
	}
}
