package Pooh;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The message bar: a server's text (here a refused visit, -46) slides in over the screen. */
public class MessageBarTest {

	@Test
	public void aServerMessageShowsTheBarAndThePaintingGoesOn() throws Exception {
		HomeTest.goHome();
		HomeTest.visitFirstFriend();
		Harness.serverSaw("[pooh] visit refused: 1002 is not online");
		// The bar has slid fully in once its height equals the bubble font's height.
		Harness.waitFor("the bar", () -> GameCanvas.messageBarHeight == Layout.bubbleFontHeight);
		assertEquals("Chủ nhà không ở nhà", ((TextLine) GameCanvas.messageQueue.elementAt(0)).text);
		Image frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The counter is taken before the direct paint, to show that frames keep running after it.
		int painted = GameCanvas.frameCounter;
		GameCanvas.instance.paint(frame.getGraphics());
		// The bar's tiles (the blank placeholder's colour) cover the top of the screen.
		int[] corner = new int[1];
		frame.getRGB(corner, 0, 1, 0, 0, 1, 1);
		// Only the RGB of pixel (0, 0) is compared; alpha is masked off.
		assertEquals(0xfdf3c8, corner[0] & 0xffffff);
		Harness.frames(5);
		assertTrue(GameCanvas.frameCounter > painted);
	}
}
