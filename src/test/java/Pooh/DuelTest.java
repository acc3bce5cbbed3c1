package Pooh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The gem duel, from the portal and the lobby: Pooh (the program) owns the table and plays first,
 * Tigger (a bare peer) sits, gets ready and plays back through the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelTest {
	static Peer tigger;

	@Test
	public void a_aSwapThatMakesALineGoesOutAndClears() throws Exception {
		Tables.enter(2, "the board", () -> GameCanvas.currentScreen == BoardScreen.instance);
		tigger = Tables.seatAndStart();
		BoardScreen board = BoardScreen.instance;
		Harness.waitFor("the first turn", () -> board.leftCommand == board.selectCommand);
		// 1001 is Pooh's id and 1002 is Tigger's; pendingId names the player whose turn it is.
		assertEquals(1001, board.pendingId);

		int[] swap = findSwap(true);
		swapByKeys(swap[0], swap[1]);
		DataInputStream moved = tigger.next(21);
		moved.skipBytes(2);
		assertEquals(1001, moved.readInt());
		assertEquals(swap[0], moved.readByte());
		assertEquals(swap[1], moved.readByte());
		assertTrue(Harness.serverSaw("board, ").indexOf("board, 0 ") < 0);
		DataInputStream result = tigger.next(64);
		result.skipBytes(2);
		// A line takes at least three gems, so at least three are cleared.
		assertTrue(result.readByte() >= 3);
		// The board settles, no line is left: the turn goes over to Tigger.
		DataInputStream turn = tigger.next(49);
		turn.skipBytes(2);
		assertEquals(1002, turn.readInt());
		Harness.waitFor("Tigger's turn", () -> board.pendingId == 1002);
		PlayerSlot hit = MatchScreen.findPlayer(1002);
		// hpDelta counts damage still being shown, so the pending loss is taken into account.
		assertTrue(hit.hp + hit.hpDelta < hit.maxHp);
	}

	@Test
	public void b_aSwapThatMakesNoLineIsUndone() throws Exception {
		BoardScreen board = BoardScreen.instance;
		tigger.send(110, Tables.bytes(49, 1, 1));
		Harness.waitFor("Pooh's turn", () -> board.pendingId == 1001 && board.leftCommand == board.selectCommand);
		int[] swap = findSwap(false);
		short[] before = tags();
		int swaps = Harness.count("swap ");
		swapByKeys(swap[0], swap[1]);
		// Lets the swap play out and be undone before the board is compared.
		Harness.frames(15);
		assertArrayEquals(before, tags());
		assertSame(board.selectCommand, board.leftCommand);
		// A refused swap sends nothing to the server.
		assertEquals(swaps, Harness.count("swap "));
	}

	@Test
	public void c_withNoMoveLeftTheTurnPassesByItself() throws Exception {
		BoardScreen board = BoardScreen.instance;
		// Pooh gives the turn up (the right soft key).
		Harness.softRight();
		Harness.waitFor("Tigger's turn", () -> board.pendingId == 1002);
		// Tigger's move leaves a board with no swap that makes a line; then the turn comes back.
		byte[] stuck = new byte[64];
		for (int i = 0; i < 64; i++)
			stuck[i] = (byte) ((i / 8 + 2 * (i % 8)) % 6);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(Tables.bytes(64, 1, 1));
		b.write(stuck);
		tigger.send(122, b.toByteArray());
		Harness.waitFor("the stuck board", () -> {
			short[] now = tags();
			for (int i = 0; i < 64; i++)
				if (now[i] != stuck[i])
					return false;
			return true;
		});
		assertFalse(board.hasPossibleMove());
		tigger.send(110, Tables.bytes(49, 1, 1));
		Harness.serverSaw("[pooh] pass");
		DataInputStream next = tigger.next(24);
		next.skipBytes(2);
		assertEquals(1002, next.readInt());
		Harness.waitFor("Tigger's turn on a new board", () -> board.pendingId == 1002 && board.hasPossibleMove());
	}

	@Test
	public void d_theDuelEndsWhenAHealthRunsOut() throws Exception {
		BoardScreen board = BoardScreen.instance;
		int coins = Globals.localPlayer.getCoins();
		// Tigger clears the top three rows at once: 24 gems, more than Pooh's health holds.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(Tables.bytes(64, 1, 1));
		for (int i = 0; i < 64; i++)
			b.write(i < 24 ? -1 : i % 6);
		tigger.send(122, b.toByteArray());
		DataInputStream end = tigger.next(51);
		end.skipBytes(2);
		assertEquals(1002, end.readInt());
		assertEquals(100, end.readInt());
		Harness.waitFor("the result", () -> board.active);
		// The loss of 100 coins, the same sum as the end message's second int.
		assertEquals(coins - 100, Globals.localPlayer.getCoins());
		String lines = TooltipPanel.getInstance().lines.toString();
		// Both texts must appear after the start of the tooltip's lines, not merely at position 0.
		assertTrue(lines, lines.indexOf(Strings.loseText) > 0 && lines.indexOf(Strings.winText) > 0);
		// The left soft key shows the result and brings the table back.
		Harness.softLeft();
		Harness.waitFor("the result panel", () -> GameCanvas.popup == TooltipPanel.getInstance() && !MatchScreen.paused);
	}

	/** The program's board, cell by cell. */
	static short[] tags() throws Exception {
		Field f = BoardScreen.class.getDeclaredField("tiles");
		f.setAccessible(true);
		ViewSprite[][] tiles = (ViewSprite[][]) f.get(BoardScreen.instance);
		short[] t = new short[64];
		for (int i = 0; i < 64; i++)
			t[i] = tiles[i / 8][i % 8].tag;
		return t;
	}

	/** A swap of a cell with its right or lower neighbour that makes a line, or that makes none. */
	static int[] findSwap(boolean line) throws Exception {
		short[] t = tags();
		for (int i = 0; i < 64; i++)
			for (int j : new int[] { i + 1, i + 8 }) {
				// Skips cells past the board, column 7's right neighbour (which would wrap to the
				// next row), and equal gems, whose swap changes nothing.
				if (j >= 64 || (j == i + 1 && i % 8 == 7) || t[i] == t[j])
					continue;
				short[] s = t.clone();
				s[i] = t[j];
				s[j] = t[i];
				if ((inLine(s, i) || inLine(s, j)) == line)
					return new int[] { i, j };
			}
		throw new AssertionError("no such swap");
	}

	static boolean inLine(short[] s, int i) {
		// Counts the run of equal gems through i, first along its row, then along its column;
		// three or more make a line.
		int r = i / 8, c = i % 8, run = 1;
		for (int k = c - 1; k >= 0 && s[r * 8 + k] == s[i]; k--)
			run++;
		for (int k = c + 1; k < 8 && s[r * 8 + k] == s[i]; k++)
			run++;
		if (run >= 3)
			return true;
		run = 1;
		for (int k = r - 1; k >= 0 && s[k * 8 + c] == s[i]; k--)
			run++;
		for (int k = r + 1; k < 8 && s[k * 8 + c] == s[i]; k++)
			run++;
		return run >= 3;
	}

	/** Moves the cursor to from with the direction keys, selects it (fire) and pushes it toward to. */
	static void swapByKeys(int from, int to) throws Exception {
		BoardScreen board = BoardScreen.instance;
		// Columns first, then rows. -4 raises the column and -3 lowers it; -2 raises the row and
		// -1 lowers it.
		while (board.cursor % 8 != from % 8)
			Harness.key(board.cursor % 8 < from % 8 ? -4 : -3);
		while (board.cursor / 8 != from / 8)
			Harness.key(board.cursor / 8 < from / 8 ? -2 : -1);
		Harness.fire();
		assertEquals(from, board.pendingTarget);
		// findSwap only yields the right or lower neighbour, so pushing right or down covers both
		// cases.
		Harness.key(to == from + 1 ? -4 : -2);
	}

}

/**
 * The way to a table game: Pooh logged in through the program, the mini-game grid's icon of the
 * game (the stand-in's 61 follows the pick), room 1, its first table; for the duel Tigger sits
 * there, gets ready, and Pooh, the owner, starts with the left soft key.
 */
final class Tables {
	static void enter(int icon, String what, Harness.Condition atTable) throws Exception {
		Harness.startAndLogin("pooh", "123456");
		Wire.enterLobby(icon);
		Harness.waitFor("the room list", () -> GameCanvas.currentScreen == Fonts.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.softLeft();
		// A curtainState of -1 means the screen transition has finished and keys reach the table.
		Harness.waitFor(what, () -> atTable.holds() && GameCanvas.curtainState == -1);
	}

	static Peer seatAndStart() throws Exception {
		Peer tigger = Peer.login("tigger", "654321");
		tigger.send(113, bytes(8, 1, 1, "Tigger"));
		tigger.next(8);
		tigger.send(114, bytes(16, 1, 1, 1));
		Harness.waitFor("Tigger ready", () -> MatchScreen.findPlayer(1002) != null && MatchScreen.findPlayer(1002).ready);
		// Command 2 on the left soft key is the owner's start, offered only once Tigger is ready.
		Harness.waitFor("the owner's start", () -> ((MatchScreen) GameCanvas.currentScreen).leftCommand != null
				&& ((MenuEntry) ((MatchScreen) GameCanvas.currentScreen).leftCommand).command == 2);
		Harness.softLeft();
		return tigger;
	}

	/**
	 * A String is written by writeUTF (a 2-byte length, then its bytes); any other value must be
	 * an Integer and is written as one byte, so only its low 8 bits are kept.
	 */
	static byte[] bytes(Object... values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		for (Object v : values) {
			if (v instanceof String)
				out.writeUTF((String) v);
			else
				out.writeByte(((Integer) v).intValue());
		}
		return bytes.toByteArray();
	}
}
