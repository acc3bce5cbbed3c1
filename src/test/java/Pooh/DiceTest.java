package Pooh;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNotNull;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The dice table, from the portal and the lobby: Tigger (a bare peer) owns the table and keeps the
 * bank; Pooh (the program) sits, gets ready, puts chips on the cells and gets paid from the roll.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiceTest {
	static Peer tigger;
	static int[] dice;
	static ViewSprite hit;

	@Test
	public void a_chipsGoOnTheCellChosen() throws Exception {
		Harness.startServer();
		tigger = Peer.login("tigger", "654321");
		tigger.send(113, Tables.bytes(8, 1, 1, "Tigger"));
		tigger.next(8);
		Tables.enter(3, "the dice table", () -> GameCanvas.currentScreen == PlacementScreen.instance);
		PlacementScreen screen = PlacementScreen.instance;
		Harness.waitFor("the ready command", () -> screen.leftCommand != null && ((MenuEntry) screen.leftCommand).command == 5);
		Harness.softLeft();
		tigger.next(16);
		tigger.send(110, Tables.bytes(20, 1, 1));
		Harness.waitFor("the bets", () -> MatchScreen.paused && screen.rightCommand != null && "Xong".equals(((MenuEntry) screen.rightCommand).label));

		// The two presses put two chips on the selected cell 0, and the tap then puts one on cell
		// 4: {2, 0, 0, 0, 1, 0}.
		Harness.softLeft();
		Harness.softLeft();
		// A tap puts a chip on the cell under it.
		Cell cell = (Cell) cells().elementAt(4);
		Harness.tap(cell.x + 1, cell.y + 1);
		// A cell's frame holds its chip count.
		assertArrayEquals(new int[] { 2, 0, 0, 0, 1, 0 }, chips());
	}

	@Test
	public void b_aSeventhChipIsRefused() throws Exception {
		// Four presses add only three, 2 + 4 = 6 chips in all; the fourth press would be the
		// seventh chip.
		for (int i = 0; i < 4; i++)
			Harness.softLeft();
		assertArrayEquals(new int[] { 2, 0, 0, 0, 4, 0 }, chips());
		// "Xong" sends the six cells; the stand-in shows them to the table as Pooh's seat.
		Harness.softRight();
		Harness.serverSaw("[pooh] bets [2, 0, 0, 0, 4, 0]");
		DataInputStream seat = tigger.next(21);
		seat.skipBytes(2);
		assertEquals(1, seat.readByte());
	}

	@Test
	public void c_inItsTurnTheSeatMovesItsChipsFromOneCellToAnother() throws Exception {
		PlacementScreen screen = PlacementScreen.instance;
		DataInputStream roll = tigger.next(37);
		roll.skipBytes(2);
		// The three dice are kept for d_, which works the payout out from them.
		dice = new int[] { roll.readByte(), roll.readByte(), roll.readByte() };
		Harness.waitFor("Pooh's turn", () -> screen.pickMode && screen.leftCommand != null && "Ch\u1ecdn".equals(((MenuEntry) screen.leftCommand).label));
		DataInputStream turn = tigger.next(100);
		turn.skipBytes(2);
		assertEquals(1, turn.readByte());
		// Picks cell 4's chips and moves them one cell to the left, to cell 3, so d_'s bets read
		// {2, 0, 0, 4, 0, 0}.
		Harness.softLeft();
		Harness.key(-3);
		Harness.softLeft();
		Harness.serverSaw("dice pick 4 3");
		Harness.waitFor("the chips moved", () -> screen.slotValues[1][3] == 4);
		assertEquals(3, screen.phase);
	}

	@Test
	public void d_theRollPaysTheCellsThatMatch() throws Exception {
		PlacementScreen screen = PlacementScreen.instance;
		int expected = 0;
		int[] bets = { 2, 0, 0, 4, 0, 0 };
		for (int cell = 0; cell < 6; cell++) {
			int hits = 0;
			for (int d : dice)
				if (d == cell)
					hits++;
			// A cell that matches at least one die pays its bet once per match; otherwise the bet
			// is lost. For dice {3, 3, 5}: cell 3 pays 4 * 2 = 8, cell 0 loses 2, expected = 6.
			expected += hits > 0 ? bets[cell] * hits : -bets[cell];
		}
		// The hit flies between Pooh's seat and the bank's with the chips won or lost.
		int chips = Math.abs(expected);
		// With nothing won or lost no hit flies; hit then stays null, and the next test is skipped
		// by assumeNotNull.
		if (chips != 0)
			Harness.waitFor("the hit", () -> screen.popups.size() > 0 && (hit = (ViewSprite) screen.popups.elementAt(0)).tileZ == chips);
		Field f = PlacementScreen.class.getDeclaredField("results");
		f.setAccessible(true);
		Harness.waitFor("the results", () -> f.get(screen) != null);
		int[] results = (int[]) f.get(screen);
		assertEquals(expected, results[1]);
		// The bank's total is always the negative of Pooh's.
		assertEquals(-expected, results[0]);
		assertEquals(dice[0], screen.markerStates[0]);
	}

	@Test
	public void d_theRollsHitHeadsForTheSeatPaidAndLands() throws Exception {
		PlacementScreen screen = PlacementScreen.instance;
		assumeNotNull(hit);
		// It leaves the other seat on the bearing to the one it is paid to, and lands there.
		PlayerSlot from = (PlayerSlot) MatchScreen.slots.elementAt(0);
		// The hit starts on one seat; the other seat is the one it leaves from.
		if (from.x == hit.tileX && from.y == hit.tileY)
			from = (PlayerSlot) MatchScreen.slots.elementAt(1);
		// The y difference is negated because screen y grows downward.
		assertEquals(MathUtil.angleOf(hit.tileX - from.x, -(hit.tileY - from.y)), hit.frame);
		Harness.waitFor("the hit on the seat", () -> !screen.popups.contains(hit));
	}

	@Test
	public void e_finishEndsTheTurnWithoutAMove() throws Exception {
		PlacementScreen screen = PlacementScreen.instance;
		tigger.next(51);
		tigger.send(110, Tables.bytes(20, 1, 1));
		Harness.waitFor("the next round's bets", () -> MatchScreen.paused && screen.rightCommand != null && "Xong".equals(((MenuEntry) screen.rightCommand).label));
		// Done with no chips placed, so nothing is at stake and both totals below read 0.
		Harness.softRight();
		Harness.waitFor("Pooh's turn", () -> screen.pickMode && screen.rightCommand == screen.finishCommand);
		Harness.softRight();
		Harness.serverSaw("] finish");
		assertTrue(MatchScreen.ended);
		DataInputStream results = tigger.next(51);
		results.skipBytes(2);
		assertEquals(0, results.readInt());
		assertEquals(0, results.readInt());
	}

	static Vector cells() throws Exception {
		Field f = PlacementScreen.class.getDeclaredField("cells");
		f.setAccessible(true);
		return (Vector) f.get(PlacementScreen.instance);
	}

	/** The chips Pooh has put on each cell. */
	static int[] chips() throws Exception {
		int[] n = new int[6];
		for (int i = 0; i < 6; i++)
			n[i] = ((Cell) cells().elementAt(i)).frame;
		return n;
	}
}
