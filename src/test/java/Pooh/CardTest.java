/*
 * Plays one round of the 13-card game with Pooh driven through the client's keys and Tigger as a
 * Peer talking straight to the server. The four tests run in name order and share tigger and
 * tiggerHand: Pooh leads a single, tries a set that rankHand refuses, then skips, and Tigger
 * empties his hand to end the round. Each step reads the messages Tigger receives and waits for
 * the table state the client shows.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The 13-card game at a table of two: a legal play, a set rankHand refuses, a skip and the round's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTest {
	static Peer tigger;
	static byte[] tiggerHand = new byte[13];

	/**
	 * Highest byte in Tigger's dealt hand; Tigger plays it over Pooh's single and leaves it out of
	 * his final play.
	 */
	static byte tiggersTop() {
		byte top = tiggerHand[0];
		for (int i = 1; i < 13; i++)
			top = (byte) Math.max(top, tiggerHand[i]);
		return top;
	}

	@Test
	public void a_theOwnerLeadsALegalSingle() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		tigger = Peer.login("tigger", "654321");
		Wire.enterLobby(0);
		Harness.waitFor("the room list", () -> GameCanvas.currentScreen == Fonts.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.waitFor("the table list", () -> GameCanvas.currentScreen == RoundState.instance && !Harness.dialogOpen());
		Harness.fire();
		Harness.softLeft();
		Harness.waitFor("the table", () -> GameCanvas.currentScreen == RoundManager.getInstance() && GameCanvas.curtainState == -1);
		tigger.send(113, Wire.bytes(8, 1, 1, "Tigger"));
		tigger.send(114, Wire.bytes(16, 1, 1, 1));
		Harness.waitFor("Tigger ready", () -> MatchScreen.findPlayer(1002) != null && MatchScreen.findPlayer(1002).ready);
		Harness.softLeft();
		DataInputStream deal = tigger.next(20);
		// The three bytes before the cards are skipped, and the 13 bytes that follow are Tigger's
		// hand.
		deal.skipBytes(3);
		deal.readFully(tiggerHand);
		RoundManager table = RoundManager.getInstance();
		// Pooh's turn shows as a full hand with skip offered on the third soft key.
		Harness.waitFor("Pooh's turn", () -> table.hand.size() == 13 && table.thirdCommand == table.skipCommand);

		// Pressing key -1 selects the card at hand position 0, which turns the third command into
		// play.
		byte lowest = ((AnimFrame) table.hand.elementAt(0)).value;
		Harness.key(-1);
		assertSame(MatchScreen.playCommand, table.thirdCommand);
		Harness.fire();
		DataInputStream played = tigger.next(50);
		played.skipBytes(2);
		// 1001 is Pooh's id and 1002 Tigger's; the message carries the card count and then the
		// card itself.
		assertEquals(1001, played.readInt());
		assertEquals(1, played.readByte());
		assertEquals(lowest, played.readByte());
		Harness.waitFor("the single on the table", () -> table.selectedCards.length == 1 && table.hand.size() == 12);
		assertEquals(lowest, table.selectedCards[0]);
	}

	@Test
	public void b_aSetThatRankHandRefusesIsNotSent() throws Exception {
		RoundManager table = RoundManager.getInstance();
		byte top = tiggersTop();
		// Tigger's pending turn message is read before he answers with his top card.
		tigger.next(49);
		tigger.send(119, Wire.bytes(49, 1, 1, 1, top));
		Harness.waitFor("Pooh's turn over Tigger's card", () -> table.selectedCards.length == 1 && table.selectedCards[0] == top
				&& table.thirdCommand == table.skipCommand);
		// The lowest and the highest card: two ranks, no set.
		Harness.key(-1);
		Harness.key(-3);
		Harness.key(-1);
		byte[] chosen = table.getSelectedCards();
		assertEquals(-1, HandEvaluator.rankHand(chosen));
		Harness.fire();
		// The refused set raises notAllowedText locally instead of being sent.
		assertTrue(Harness.dialogOpen());
		assertEquals(Strings.notAllowedText, Harness.dialogText());
		Harness.softRight();
		// The reverse keys undo the selection, leaving no card chosen and the hand still at 12.
		Harness.key(-2);
		Harness.key(-4);
		Harness.key(-2);
		assertEquals(0, table.getSelectedCards().length);
		assertEquals(12, table.hand.size());
		// The server log holds only the single from the first test, so the refused set never
		// reached it.
		assertEquals(1, Harness.serverLog.toString().split("\\[pooh\\] plays").length - 1);
	}

	@Test
	public void c_aSkipPassesTheTurnAndTigerLeadsAgain() throws Exception {
		RoundManager table = RoundManager.getInstance();
		// With skip as the third command, fire passes Pooh's turn.
		Harness.fire();
		Harness.serverSaw("[pooh] skips");
		DataInputStream skip = tigger.next(51);
		skip.skipBytes(2);
		assertEquals(1001, skip.readInt());
		assertEquals(1, skip.readByte());
		// The 12 matches Pooh's hand size after his single.
		assertEquals(12, skip.readInt());
		DataInputStream turn = tigger.next(49);
		turn.skipBytes(2);
		assertEquals(1002, turn.readInt());
		turn.readInt();
		// With Pooh passing, the turn goes back to Tigger as a new trick.
		assertTrue("a new trick", turn.readBoolean());
		Harness.waitFor("the table cleared", () -> table.selectedCards.length == 0 && table.thirdCommand == null);
	}

	@Test
	public void d_anEmptyHandEndsTheRound() throws Exception {
		RoundManager table = RoundManager.getInstance();
		byte top = tiggersTop();
		byte[] rest = new byte[12];
		int n = 0;
		for (int i = 0; i < 13; i++)
			if (tiggerHand[i] != top)
				rest[n++] = tiggerHand[i];
		// The request is the four header bytes from Wire.bytes followed by Tigger's other 12
		// cards, all played at once, which empties his hand.
		byte[] request = new byte[4 + 12];
		System.arraycopy(Wire.bytes(49, 1, 1, 12), 0, request, 0, 4);
		System.arraycopy(rest, 0, request, 4, 12);
		tigger.send(119, request);
		DataInputStream end = tigger.next(21);
		end.skipBytes(2);
		assertEquals(1002, end.readInt());
		Harness.waitFor("the round's end", () -> MatchScreen.ended && table.waiting);
		assertSame(MatchScreen.voteMenu, table.leftCommand);
		assertEquals(12, table.selectedCards.length);
		// Pooh started with 10000 chips and loses 100 for the round.
		assertEquals(10000 - 100, MatchScreen.findPlayer(1001).getChips());
		// The left soft key, now the vote menu, leads back to the room with the hand cleared.
		Harness.softLeft();
		Harness.waitFor("the room again", () -> !MatchScreen.paused && !MatchScreen.ended && table.hand.size() == 0);
	}
}
