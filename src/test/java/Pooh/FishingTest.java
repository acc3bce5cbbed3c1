package Pooh;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fishing from a tap on the water: a catch, a sequence let run out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FishingTest {
	/**
	 * Counts casts across all tests in this class, so the n-th cast waits for the n-th "bite,
	 * sequence" line in the log.
	 */
	static int bites;

	@Test
	public void a_aTapOnTheWaterWalksToTheShore() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		Harness.waitFor("the map", () -> GameCanvas.currentScreen == BattleManager.getInstance() && GameCanvas.popup == null);
		tapMap(204, 132);
		// moveState 0 means the walk has ended.
		Harness.waitFor("the walk", () -> Globals.player.x == 204 && Globals.player.moveState == 0);
		Camera camera = Camera.getInstance();
		// Taps are converted with the camera offset, so they only land where intended once the
		// camera rests.
		Harness.waitFor("the view to rest", () -> camera.x == camera.targetX && camera.y == camera.targetY);
		// Water from column 11 on; the shore cell to the west of (11, 5) is (10, 5).
		tapMap(11 * 24 + 12, 5 * 24 + 12);
		assertSame(SequenceInputScreen.getInstance(), GameCanvas.currentScreen);
		Harness.serverSaw("[pooh] action 86 at 252,132");
		// 252 = 10 * 24 + 12 and 132 = 5 * 24 + 12: the centre of shore cell (10, 5).
		Harness.waitFor("the shore", () -> Globals.player.x == 252 && Globals.player.y == 132 && GameCanvas.popup == null);
	}

	@Test
	public void b_theRightKeysCatchTheFish() throws Exception {
		byte[] sequence = castAndBite();
		Harness.type(keys(sequence));
		Harness.serverSaw("right");
		// The catch removes the holder for npc 1001 and shakes the camera.
		Harness.waitFor("the catch", () -> SequenceInputScreen.findHolderByNpc(1001) == null && Camera.getInstance().shakeTicks > 0);
		assertFalse(Harness.dialogOpen());
		// 88: the result panel opens in the item grid; its key closes it.
		Harness.waitFor("the result panel", () -> GameCanvas.currentScreen == ShopScreen.instance && ShopScreen.instance.rightCommand instanceof StatsPanel);
		Harness.softRight();
		assertSame(SequenceInputScreen.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void d_keysLeftUnpressedRunOut() throws Exception {
		castAndBite();
		Harness.serverSaw("late");
		Harness.waitFor("the failure", () -> Harness.dialogOpen() && Harness.dialogText().startsWith("Hết giờ"));
	}

	static void tapMap(int x, int y) throws Exception {
		Camera camera = Camera.getInstance();
		Harness.tap(x * Layout.scale - camera.x, y * Layout.scale - camera.y);
	}

	/** Casts with the left soft key and returns the keys of the bite the stand-in printed. */
	static byte[] castAndBite() throws Exception {
		SequenceInputScreen screen = SequenceInputScreen.getInstance();
		Harness.waitFor("the cast key", () -> screen.leftCommand == screen.tabOne && GameCanvas.popup == null && !Harness.dialogOpen());
		Field shown = SequenceInputScreen.class.getDeclaredField("frames");
		shown.setAccessible(true);
		// The frames are captured before the cast, so a new array object marks the fresh sequence
		// and not a stale one.
		Object before = shown.get(screen);
		Harness.softLeft();
		bites++;
		// The log keeps every earlier bite, so the wait compares the count rather than looking for
		// a single line.
		Harness.waitFor("bite " + bites, () -> Harness.count("bite, sequence") == bites);
		// the keys count once the sequence shows, as a player sees it
		Harness.waitFor("the sequence shown", () -> shown.get(screen) != null && shown.get(screen) != before);
		// The loop keeps the last match, which is the bite of this cast.
		String line = null;
		for (int i = 0; i < Harness.serverLog.size(); i++)
			if (((String) Harness.serverLog.elementAt(i)).indexOf("bite, sequence") >= 0)
				line = (String) Harness.serverLog.elementAt(i);
		// The values sit between the last '[' and ']' of the line; for example "[3, 1, 4]" parses
		// to {3, 1, 4}.
		String[] values = line.substring(line.lastIndexOf('[') + 1, line.lastIndexOf(']')).split(", ");
		byte[] sequence = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			sequence[i] = Byte.parseByte(values[i]);
		return sequence;
	}

	/** The keys for the values 1 left, 2 up, 3 right, 4 down. */
	static String keys(byte[] sequence) {
		StringBuffer sb = new StringBuffer();
		// Value 1 gives '4', 2 gives '2', 3 gives '6' and 4 gives '8'; for example {3, 1} gives
		// "64". A value outside 1..4 throws StringIndexOutOfBoundsException.
		for (int i = 0; i < sequence.length; i++)
			sb.append("4268".charAt(sequence[i] - 1));
		return sb.toString();
	}
}
