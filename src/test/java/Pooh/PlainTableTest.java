/*
 * Drives the program through a table of kind 7 with one Peer seated beside it, and checks the
 * round's end and the table's menu. The tests run in name order, and each one starts from the
 * screen the one before it left. The shared Peer is created only in the first test, so any later
 * test run alone finds it null. Each call to next drops every earlier frame of another type. The
 * menu helper opens the table's menu and steps down to a row.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A table of kind 7 (61/7: RestartHandler, LobbyScreen), whose game the stand-in runs; then the
 * table's menu: leaving through LeaveDialog, leaving to play again, and a room asked for by number.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlainTableTest {
	static Peer tigger;

	@Test
	public void a_theServersRoundStartsAndEndsOnTheTable() throws Exception {
		Tables.enter(1, "the plain table", () -> GameCanvas.currentScreen == LobbyScreen.instance);
		tigger = Tables.seatAndStart();
		// The round-end payload is read as two skipped bytes, then the winner's id and the payout
		// as ints; the lobby status must show exactly the winner's name, ": +" and that payout.
		DataInputStream end = tigger.next(21);
		end.skipBytes(2);
		int winner = end.readInt();
		int payout = end.readInt();
		// The wait needs both the ended flag and a ':' in the status, so the equality check never
		// reads a status that is still empty.
		Harness.waitFor("the round's end", () -> MatchScreen.ended && LobbyScreen.instance.status.indexOf(':') > 0);
		assertEquals(MatchScreen.findPlayer(winner).getName() + ": +" + payout, LobbyScreen.instance.status);
		Harness.softLeft();
		// After the soft key, the table must be reset: not ended, not paused, and the status back
		// to "".
		Harness.waitFor("the table again", () -> !MatchScreen.ended && !MatchScreen.paused && "".equals(LobbyScreen.instance.status));
	}

	@Test
	public void b_leavingAsksAndGoesBackToTheTables() throws Exception {
		menu(3);
		assertTrue(Harness.dialogOpen());
		assertTrue(Harness.dialogText().startsWith(RoomInfo.name));
		Harness.softLeft();
		// The leave frame lists both seated ids as ints, Pooh's 1001 first and then Tigger's 1002.
		DataInputStream left = tigger.next(14);
		assertEquals(1001, left.readInt());
		assertEquals(1002, left.readInt());
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen());
		// Leaving from room 1 must reopen the table list with code 1.
		assertEquals(1, RoundState.code);
	}

	@Test
	public void c_playingAgainLeavesAndListsTheTables() throws Exception {
		Harness.fire();
		Harness.softLeft();
		Harness.waitFor("the table", () -> GameCanvas.currentScreen == LobbyScreen.instance && GameCanvas.curtainState == -1 && MatchScreen.findPlayer(1001) != null);
		// The frame of type 12 is drained so that the next call for type 14 sees only the frame
		// sent after leaving.
		tigger.next(12);
		menu(2);
		assertEquals(1001, tigger.next(14).readInt());
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen() && GameCanvas.curtainState == -1);
	}

	@Test
	public void d_aTypedRoomNumberListsThatRoomsTables() throws Exception {
		Harness.key(-2);
		Harness.fire();
		Harness.softLeft();
		Harness.waitFor("an empty table", () -> GameCanvas.currentScreen == LobbyScreen.instance && GameCanvas.curtainState == -1 && MatchScreen.currentPlayerId == 1001);
		menu(0);
		menu(0);
		Harness.waitFor("the text input", () -> GameCanvas.popup == GameCanvas.textInput);
		// The room number is typed into the text input, and the server log must show the request
		// for room 3's tables before the list opens with code 3.
		Harness.type("3");
		Harness.softLeft();
		Harness.serverSaw("table list of room 3");
		Harness.waitFor("the tables of room 3", () -> GameCanvas.currentScreen == RoundState.instance && RoundState.code == 3);
	}

	/** Opens the table's menu (fire) unless a list is open, and takes its row. */
	static void menu(int row) throws Exception {
		// Fire is pressed only when the list is not already up, then row presses of -2 step down
		// from the first entry, so row 0 takes the first entry.
		if (GameCanvas.subScreen != ScrollMenu.getInstance())
			Harness.fire();
		Harness.waitFor("the menu", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		for (int i = 0; i < row; i++)
			Harness.key(-2);
		Harness.softLeft();
	}
}
