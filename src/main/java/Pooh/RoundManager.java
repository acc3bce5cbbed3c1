package Pooh;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The table of the 13-card game. The hand lies along the bottom, the set to beat in the middle
 * (entries, with its values in selectedCards and its player in selectedIndex), the other players
 * around. On the local turn the third command plays the raised cards, or skips when none is
 * raised; turnPlayerId holds the id of the player whose turn it is.
 */
public final class RoundManager extends MatchScreen {
	private static RoundManager instance;

	/**
	 * entries holds the cards drawn for the set to beat and selectedCards their values;
	 * putOnTable, reset and relayout always replace both together.
	 */
	public Vector entries = new Vector();
	public byte[] selectedCards = new byte[0];
	public MenuEntry skipCommand;
	public boolean waiting;

	Vector hand = new Vector();
	private int cursor;
	private int sortMode;
	private MenuEntry sortCommand;
	// Per player id: {state, cards left}; state 1 passed, 2 out of cards.
	private Hashtable seats = new Hashtable();
	/**
	 * -1 means no winner yet; paint shows the payout line only once this is set.
	 */
	private int winnerId = -1;
	private int payout;
	/**
	 * True once a play or skip has gone out for this turn. It keeps the third command and the
	 * timeout from sending twice, and clears on a new deadline or when the turn leaves the local
	 * player.
	 */
	private boolean sent;
	// The deadline of the turn last seen: a new turn packet sets a new one.
	private long turnSeen;

	public static RoundManager getInstance() {
		if (instance == null) {
			instance = new RoundManager();
		}
		return instance;
	}

	private RoundManager() {
		// 31 and 32 are the action ids onAction handles; 30 plays.
		skipCommand = new MenuEntry("B\u1ecf l\u01b0\u1ee3t", 31);
		sortCommand = new MenuEntry("X\u1ebfp", 32);
		selectedIndex = -1;
		turnPlayerId = -1;
	}

	/**
	 * A new hand: the cards are sorted by sortMode (0 by rank, 1 by suit), and the player in seat
	 * firstSeat has the first turn.
	 */
	public final void setRound(int sortMode, byte firstSeat, Vector cards) {
		this.sortMode = sortMode;
		hand = cards;
		sortHand();
		cursor = 0;
		entries = new Vector();
		selectedCards = new byte[0];
		selectedIndex = -1;
		seats.clear();
		// Every seated player within maxPlayers starts at state 0 with 13 cards.
		for (int i = 0; i < maxPlayers && i < slots.size(); i++) {
			PlayerSlot p = (PlayerSlot) slots.elementAt(i);
			if (p.id != -1) {
				seats.put(new Integer(p.id), new int[]{0, 13});
			}
		}
		// A firstSeat outside slots leaves turnPlayerId as it was.
		if (firstSeat >= 0 && firstSeat < slots.size()) {
			turnPlayerId = ((PlayerSlot) slots.elementAt(firstSeat)).id;
		}
		winnerId = -1;
		payout = 0;
		waiting = false;
		sent = false;
		paused = true;
		ended = false;
		leftCommand = emptyMenu;
		rightCommand = sortCommand;
		thirdCommand = null;
		// With turnSeconds 20 the deadline lies 20 000 ms ahead.
		turnDeadline = System.currentTimeMillis() + turnSeconds * 1000;
	}

	/**
	 * The end of the round: the winner's last cards lie on the table and the payout shows.
	 */
	public final void setRound(int winner, byte[] cards, int payout) {
		winnerId = winner;
		this.payout = payout;
		putOnTable(winner, cards);
		PlayerSlot p = findPlayer(winner);
		if (p != null) {
			showPopup(p.getName() + (payout >= 0 ? " +" : " ") + payout, 100, -1);
			playEffect(winner, payout);
		}
	}

	/**
	 * Cards of one player: the local player's are a new hand, any other player's are the set that
	 * player has just put on the table.
	 */
	public final void setRound(int playerId, byte[] cards) {
		// The local player's cards replace the hand only while the hand is empty or when all 13
		// arrive; anything else is a set the local player has played, and it leaves the hand.
		if (playerId == Globals.player.id && (hand.size() == 0 || cards.length == 13)) {
			hand = new Vector();
			for (int i = 0; i < cards.length; i++) {
				hand.addElement(new AnimFrame(cards[i]));
			}
			sortHand();
			cursor = 0;
			paused = true;
			return;
		}
		putOnTable(playerId, cards);
	}

	private void putOnTable(int playerId, byte[] cards) {
		// Sorted on a copy, so the caller's array keeps its order.
		byte[] set = new byte[cards.length];
		System.arraycopy(cards, 0, set, 0, cards.length);
		HandEvaluator.sortBytes(set);
		selectedCards = set;
		selectedIndex = playerId;
		entries = new Vector();
		for (int i = 0; i < set.length; i++) {
			entries.addElement(new AnimFrame(set[i]));
		}
		if (playerId == Globals.player.id) {
			// Runs from the end so removeElementAt does not shift an unchecked card into the
			// current index; a hand card goes if its value is anywhere in the set.
			for (int i = hand.size() - 1; i >= 0; i--) {
				AnimFrame card = (AnimFrame) hand.elementAt(i);
				for (int j = 0; j < set.length; j++) {
					if (card.value == set[j]) {
						hand.removeElementAt(i);
						break;
					}
				}
			}
			// An emptied hand leaves cursor at -1, which paint checks before drawing the frame.
			if (cursor >= hand.size()) {
				cursor = hand.size() - 1;
			}
		}
		int[] seat = (int[]) seats.get(new Integer(playerId));
		if (seat != null) {
			// Clamped at zero: with 2 cards counted and 3 played the count shows 0, not -1.
			seat[1] -= set.length;
			if (seat[1] < 0) {
				seat[1] = 0;
			}
			// Playing clears the player's pass mark.
			seat[0] = 0;
		}
	}

	/**
	 * Clears the table: the set to beat, its player and the pass marks.
	 */
	public static void reset() {
		RoundManager table = getInstance();
		table.entries = new Vector();
		table.selectedCards = new byte[0];
		table.selectedIndex = -1;
		java.util.Enumeration e = table.seats.elements();
		while (e.hasMoreElements()) {
			int[] seat = (int[]) e.nextElement();
			// Only pass marks (1) clear with the trick; out marks (2) stay.
			if (seat[0] == 1) {
				seat[0] = 0;
			}
		}
	}

	/**
	 * A seat's state (1 passed, 2 out of cards, 0 playing), its cards left and a chip change.
	 */
	public static void apply(int playerId, byte state, int cardsLeft, int chips) {
		RoundManager table = getInstance();
		Integer key = new Integer(playerId);
		int[] seat = (int[]) table.seats.get(key);
		// An id not seen at setRound gets a new seat here.
		if (seat == null) {
			seat = new int[2];
			table.seats.put(key, seat);
		}
		seat[0] = state;
		seat[1] = cardsLeft;
		if (chips != 0) {
			PlayerSlot p = findPlayer(playerId);
			if (p != null) {
				p.setChips(p.getChips() + chips);
				if (playerId == Globals.player.id) {
					// The local player's copy in Globals.localPlayer is kept equal to the seat's
					// chips.
					Globals.localPlayer.setChips(p.getChips());
				}
				playEffect(playerId, chips);
			}
		}
	}

	/**
	 * The commands for the state of the round: after its end only the way back to the room.
	 */
	public final void refresh() {
		if (ended) {
			waiting = true;
			leftCommand = voteMenu;
			rightCommand = null;
			thirdCommand = null;
		} else if (paused) {
			leftCommand = emptyMenu;
			rightCommand = sortCommand;
		}
	}

	/**
	 * Back to the room after a round: the hand and the table are cleared.
	 */
	public void relayout() {
		super.relayout();
		paused = false;
		ended = false;
		waiting = false;
		hand = new Vector();
		entries = new Vector();
		selectedCards = new byte[0];
		selectedIndex = -1;
		turnPlayerId = -1;
		seats.clear();
		winnerId = -1;
		thirdCommand = null;
		rightCommand = null;
	}

	/**
	 * The raised cards of the hand, lowest first.
	 */
	public final byte[] getSelectedCards() {
		// Counts first so the array has exactly the raised cards; sorted so the last entry is the
		// top card beats compares.
		int n = 0;
		for (int i = 0; i < hand.size(); i++) {
			if (((AnimFrame) hand.elementAt(i)).selected) {
				n++;
			}
		}
		byte[] cards = new byte[n];
		n = 0;
		for (int i = 0; i < hand.size(); i++) {
			AnimFrame card = (AnimFrame) hand.elementAt(i);
			if (card.selected) {
				cards[n++] = card.value;
			}
		}
		HandEvaluator.sortBytes(cards);
		return cards;
	}

	private void sortHand() {
		// Exchange sort; a hand holds at most 13 cards.
		for (int i = 0; i < hand.size() - 1; i++) {
			for (int j = i + 1; j < hand.size(); j++) {
				AnimFrame a = (AnimFrame) hand.elementAt(i);
				AnimFrame b = (AnimFrame) hand.elementAt(j);
				// With values below 64, suit decides first and value breaks ties: suit 1 value 5
				// gives 69, above suit 0 value 50.
				int ka = sortMode == 1 ? a.suit() * 64 + a.value : a.value;
				int kb = sortMode == 1 ? b.suit() * 64 + b.value : b.value;
				if (ka > kb) {
					hand.setElementAt(b, i);
					hand.setElementAt(a, j);
				}
			}
		}
	}

	/**
	 * Whether set beats the set on the table: the same kind and size with a higher top card, or
	 * a chop: three pairs or four of a kind on a single two, four of a kind or four pairs on a pair
	 * of twos or on three pairs, four pairs on four of a kind.
	 */
	static boolean beats(byte[] set, byte[] table) {
		// A set rankHand does not accept (-1) never beats anything, even an empty table.
		byte kind = HandEvaluator.rankHand(set);
		if (kind == -1) {
			return false;
		}
		// An empty table means a new trick: any valid set leads.
		if (table.length == 0) {
			return true;
		}
		byte tableKind = HandEvaluator.rankHand(table);
		if (kind == tableKind && set.length == table.length) {
			// Both arrays are sorted, so the last entries are the top cards.
			return set[set.length - 1] > table[table.length - 1];
		}
		// Top card value / 4 of 12 marks twos: value 49 gives 12.
		boolean twos = table[table.length - 1] / 4 == 12;
		if (tableKind == 0 && twos) {
			// Following the doc comment, kind 4 is three pairs, 5 four pairs and 6 four of a kind.
			return kind == 4 || kind == 5 || kind == 6;
		}
		if (tableKind == 2 && twos) {
			return kind == 5 || kind == 6;
		}
		if (tableKind == 4) {
			return kind == 5 || kind == 6;
		}
		if (tableKind == 6) {
			return kind == 5;
		}
		return false;
	}

	private boolean myTurn() {
		// Either id matches; -1 never counts, and only inside a running round.
		return (turnPlayerId == Globals.config.menuId || turnPlayerId == Globals.player.id) && turnPlayerId != -1 && paused && !ended;
	}

	private void play() {
		byte[] set = getSelectedCards();
		// Nothing raised means the command skips.
		if (set.length == 0) {
			skip();
			return;
		}
		if (!beats(set, selectedCards)) {
			GameCanvas.showAlert(Strings.notAllowedText);
			return;
		}
		// sent is set before the request, so the next tick does not send again.
		sent = true;
		thirdCommand = null;
		NetworkClient.getInstance().playCards(set);
	}

	private void skip() {
		// The player who leads a trick has to play.
		if (selectedCards.length == 0) {
			GameCanvas.showAlert(Strings.notAllowedText);
			return;
		}
		sent = true;
		thirdCommand = null;
		// Raised cards are lowered so they do not carry into the next turn.
		for (int i = 0; i < hand.size(); i++) {
			((AnimFrame) hand.elementAt(i)).selected = false;
		}
		NetworkClient.getInstance().skip();
	}

	public void onAction(int action, int data) {
		switch (action) {
			case 30:
				if (myTurn()) {
					play();
				}
				return;
			case 31:
				if (myTurn()) {
					skip();
				}
				return;
			case 32:
				// The cursor keeps its index, so after the new order it may sit on another card.
				sortMode = sortMode == 0 ? 1 : 0;
				sortHand();
				return;
		}
		super.onAction(action, data);
	}

	public void tick() {
		super.tick();
		// Outside a round the screen behaves as the room.
		if (!paused && !ended) {
			idleTick();
			return;
		}
		for (int i = 0; i < hand.size(); i++) {
			((AnimFrame) hand.elementAt(i)).update();
		}
		if (ended || hand.size() == 0) {
			return;
		}
		// 4 and 6 move the cursor with wrap-around, 2 raises, 8 lowers; one key per tick.
		if (GameCanvas.consumeKeyPressed(4)) {
			cursor = cursor > 0 ? cursor - 1 : hand.size() - 1;
		} else if (GameCanvas.consumeKeyPressed(6)) {
			cursor = cursor < hand.size() - 1 ? cursor + 1 : 0;
		} else if (GameCanvas.consumeKeyPressed(2)) {
			toggle(cursor, true);
		} else if (GameCanvas.consumeKeyPressed(8)) {
			toggle(cursor, false);
		} else if (GameCanvas.pointerReleasedFlag) {
			int hit = cardAt(GameCanvas.pointerX, GameCanvas.pointerY);
			if (hit != -1) {
				// The pointer flag is consumed only when a card is hit.
				GameCanvas.pointerReleasedFlag = false;
				cursor = hit;
				toggle(hit, !((AnimFrame) hand.elementAt(hit)).selected);
			}
		}
		// A changed deadline means a new turn, so a new play may be sent.
		if (turnDeadline != turnSeen) {
			turnSeen = turnDeadline;
			sent = false;
		}
		if (myTurn()) {
			if (!sent) {
				// The command shows skip while nothing is raised, play otherwise.
				thirdCommand = getSelectedCards().length == 0 ? skipCommand : playCommand;
			}
			// When the turn runs out the client skips, or leads its lowest card.
			if (!sent && turnDeadline != 0 && System.currentTimeMillis() > turnDeadline) {
				// A leader cannot skip, so the first card of the hand is raised alone and played.
				if (selectedCards.length == 0) {
					for (int i = 0; i < hand.size(); i++) {
						((AnimFrame) hand.elementAt(i)).selected = i == 0;
					}
					play();
				} else {
					skip();
				}
			}
		} else {
			// Off turn the state resets, ready for the next turn.
			sent = false;
			thirdCommand = null;
		}
	}

	private void toggle(int index, boolean raise) {
		if (index >= 0 && index < hand.size()) {
			((AnimFrame) hand.elementAt(index)).selected = raise;
		}
	}

	private int handStep() {
		int n = hand.size();
		int w = AnimFrame.width();
		if (n <= 1) {
			return w;
		}
		// Spreads the hand across the width inside the margins, at most w + 2 apart: width 240,
		// margin 4, w 20 and 13 cards give 212 / 12 = 17; 5 cards would give 53, capped at 22.
		int step = (GameCanvas.screenWidth - 2 * Layout.margin - w) / (n - 1);
		return step > w + 2 ? w + 2 : step;
	}

	private int handX() {
		int n = hand.size();
		// Centers the hand: the span is (n - 1) steps plus one card width.
		return (GameCanvas.screenWidth - (n > 0 ? (n - 1) * handStep() + AnimFrame.width() : 0)) / 2;
	}

	private int handY() {
		return GameCanvas.clipHeight - GameCanvas.bottomPadding - Layout.bottomBarHeight - AnimFrame.height() - 4 * Layout.scale;
	}

	private int cardAt(int x, int y) {
		// Reaches 8 * scale above the hand so raised cards can still be tapped.
		int top = handY() - 8 * Layout.scale;
		if (y < top || y > handY() + AnimFrame.height()) {
			return -1;
		}
		// Later cards lie over earlier ones, so the search runs from the last.
		for (int i = hand.size() - 1; i >= 0; i--) {
			int cx = handX() + i * handStep();
			if (x >= cx && x < cx + AnimFrame.width()) {
				return i;
			}
		}
		return -1;
	}

	public void paint(Graphics g) {
		if (!paused && !ended) {
			paintStatus(g);
			paintPlayers(g);
			paintBubbles(g);
			super.paint(g);
			return;
		}
		GameCanvas.applyClip(g);
		g.setColor(0x1f6b35);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.bottomPadding);
		paintSeats(g);
		int w = AnimFrame.width();
		int n = entries.size();
		int x = GameCanvas.centerX - (n * (w + 2)) / 2;
		for (int i = 0; i < n; i++) {
			((AnimFrame) entries.elementAt(i)).draw(g, x + i * (w + 2), GameCanvas.centerY - AnimFrame.height() / 2, true);
		}
		int step = handStep();
		int hx = handX();
		int hy = handY();
		for (int i = 0; i < hand.size(); i++) {
			((AnimFrame) hand.elementAt(i)).draw(g, hx + i * step, hy, true);
		}
		// The key cursor frame is drawn only on devices without a pointer.
		if (!ended && cursor >= 0 && cursor < hand.size() && !GameCanvas.hasPointer) {
			AnimFrame card = (AnimFrame) hand.elementAt(cursor);
			g.setColor(0xffe000);
			g.drawRect(card.x - 1, card.y - card.lift - 1, w + 1, AnimFrame.height() + 1);
		}
		if (!ended && turnDeadline != 0) {
			// Integer division truncates toward zero, so 1500 ms shows 1 and -500 ms still shows
			// 0.
			long left = (turnDeadline - System.currentTimeMillis()) / 1000;
			if (left >= 0) {
				GameCanvas.textFont.drawString(g, String.valueOf(left), GameCanvas.centerX, GameCanvas.centerY + AnimFrame.height(), 2);
			}
		}
		if (waiting) {
			GameCanvas.textFont.drawString(g, "Ch\u1edd v\u00e1n m\u1edbi", GameCanvas.centerX, GameCanvas.centerY + AnimFrame.height(), 2);
		}
		if (ended && winnerId != -1) {
			PlayerSlot p = findPlayer(winnerId);
			if (p != null) {
				GameCanvas.textFont.drawString(g, p.getName() + ": " + (payout >= 0 ? "+" : "") + payout, GameCanvas.centerX, GameCanvas.centerY - AnimFrame.height(), 2);
			}
		}
		paintBubbles(g);
		super.paint(g);
	}

	/**
	 * The other players at their seats: name, cards left, pass or out mark; the player whose turn
	 * it is blinks.
	 */
	private void paintSeats(Graphics g) {
		for (int i = 0; i < maxPlayers && i < slots.size(); i++) {
			PlayerSlot p = (PlayerSlot) slots.elementAt(i);
			if (p.id == -1) {
				continue;
			}
			// Seats are drawn at positions through slotOrder, not by slot index.
			Destination at = slotPositions[slotOrder[i]];
			int[] seat = (int[]) seats.get(new Integer(p.id));
			boolean turn = p.id == turnPlayerId && !ended;
			if (p.id != Globals.player.id) {
				int x = at.x - AnimFrame.width() / 2;
				int y = at.y - AnimFrame.height() / 2;
				// Kept inside the side margins.
				if (x < Layout.margin) {
					x = Layout.margin;
				}
				if (x > GameCanvas.screenWidth - Layout.margin - AnimFrame.width()) {
					x = GameCanvas.screenWidth - Layout.margin - AnimFrame.width();
				}
				new AnimFrame((byte) 0).draw(g, x, y, false);
				if (seat != null) {
					GameCanvas.textFont.drawString(g, String.valueOf(seat[1]), x + AnimFrame.width() / 2, y + AnimFrame.height() / 3, 2);
				}
				// The player on turn blinks: name shown 6 of every 10 frames.
				if (!turn || GameCanvas.frameCounter % 10 < 6) {
					GameCanvas.textFont.drawString(g, p.getName(), x + AnimFrame.width() / 2, y + AnimFrame.height() + 2, 2);
				}
				if (seat != null && seat[0] != 0) {
					// Mark 1 shows as passed, 2 as out.
					GameCanvas.textFont.drawString(g, seat[0] == 1 ? "B\u1ecf" : "V\u1ec1", x + AnimFrame.width() / 2, y - Layout.fontHeight - 2, 2);
				}
			} else if (turn && GameCanvas.frameCounter % 10 < 6) {
				g.setColor(0xffe000);
				g.fillTriangle(GameCanvas.centerX - 5, handY() - 14 * Layout.scale, GameCanvas.centerX + 5, handY() - 14 * Layout.scale, GameCanvas.centerX, handY() - 9 * Layout.scale);
			}
		}
	}
}
