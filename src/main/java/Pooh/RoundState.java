package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The table list of a room: each table's number, players and seats, its bet (count, shown as
 * name), and whether it is locked or playing.
 */
public final class RoundState extends Layout {
	public static RoundState instance;

	// Filter of the list: defaultState shows every table, freeState only tables with a free place.
	public static final int defaultState = 0;
	public static final int freeState = 1;
	/**
	 * Switched by key 0 in tick.
	 */
	public static int state = defaultState;
	// The table a join was asked for, idleState when none.
	public static final int idleState = -1;
	public static int activeState = idleState;
	// First row shown.
	public static int round;
	// 1 while a table list or a join waits for its answer.
	public static int pending;
	// The room of the list, and the table SendAction asks for (-1: any free table).
	public static byte code;
	public int param = -1;
	public byte sortMode;
	public Vector entries = new Vector();
	// Index into entries of the selected table.
	public int index;

	/**
	 * Indexes into entries of the tables the filter keeps, in list order; round and row positions
	 * count in this array.
	 */
	private int[] visible = new int[0];
	private int rowHeight;
	private int listY;
	private int visibleRows;
	private MenuEntry joinCommand;
	private MenuEntry quickCommand;
	private MenuEntry backCommand;

	public static RoundState getInstance() {
		if (instance == null) {
			instance = new RoundState();
		}
		return instance;
	}

	private RoundState() {
		joinCommand = new MenuEntry(Strings.joinLabel, 1);
		quickCommand = new MenuEntry(Strings.playLabel, new SendAction(this));
		backCommand = new MenuEntry(Strings.backLabel, 2);
	}

	/**
	 * Puts the list back at its top with nothing asked for.
	 */
	public static void reset() {
		RoundState list = getInstance();
		list.index = 0;
		round = 0;
		pending = 0;
		activeState = idleState;
	}

	/**
	 * Orders the tables by sortMode (1 by bet, 2 by players, otherwise as sent), applies the filter
	 * and brings the list up.
	 */
	public final void refresh() {
		// The list has come, so nothing waits any more.
		pending = 0;
		if (sortMode == 1 || sortMode == 2) {
			for (int i = 0; i < entries.size() - 1; i++) {
				for (int j = i + 1; j < entries.size(); j++) {
					CharacterData a = (CharacterData) entries.elementAt(i);
					CharacterData b = (CharacterData) entries.elementAt(j);
					// 1 orders by ascending bet count, 2 by descending players; ties keep no set
					// order.
					boolean swap = sortMode == 1 ? a.count > b.count : a.players < b.players;
					if (swap) {
						entries.setElementAt(b, i);
						entries.setElementAt(a, j);
					}
				}
			}
		}
		applyFilter();
		// Already on screen only the commands are rebuilt.
		if (GameCanvas.currentScreen != this) {
			show();
		} else {
			initCommands();
		}
		// Leaving to play again (MatchScreen.resetGame) closes the curtain; the list opens it.
		if (GameCanvas.curtainState == 0) {
			GameCanvas.curtainState = 1;
		}
	}

	private void applyFilter() {
		int count = 0;
		// Sized for every table, then trimmed to the count kept.
		int[] rows = new int[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			CharacterData table = (CharacterData) entries.elementAt(i);
			// The free filter keeps tables with players below seats.
			if (state == defaultState || table.players < table.seats) {
				rows[count++] = i;
			}
		}
		visible = new int[count];
		System.arraycopy(rows, 0, visible, 0, count);
		// A selection the filter hides moves to the first visible table, or to 0 when none is
		// left.
		if (position() == -1) {
			index = count > 0 ? visible[0] : 0;
		}
		scrollToSelection();
	}

	private int position() {
		for (int i = 0; i < visible.length; i++) {
			if (visible[i] == index) {
				return i;
			}
		}
		return -1;
	}

	public final void initCommands() {
		// Join is offered only while some row is shown.
		leftCommand = visible.length > 0 ? joinCommand : null;
		thirdCommand = quickCommand;
		rightCommand = backCommand;
	}

	final void layout() {
		rowHeight = Layout.rowStep + 6 * Layout.scale;
		listY = Layout.titleTopOffset + Layout.fontHeight + 2 * Layout.padding;
		// Clip 320, no padding, bar 30, listY 40 and rowHeight 25 give 250 / 25 = 10 rows; never
		// fewer than 1.
		visibleRows = (GameCanvas.clipHeight - GameCanvas.bottomPadding - Layout.bottomBarHeight - listY) / rowHeight;
		if (visibleRows < 1) {
			visibleRows = 1;
		}
		scrollToSelection();
	}

	private void scrollToSelection() {
		int pos = position();
		if (pos < 0) {
			pos = 0;
		}
		// Keeps the selected position within round .. round + visibleRows - 1: with 5 rows,
		// position 7 and round 0, round becomes 3.
		if (pos < round) {
			round = pos;
		}
		if (visibleRows > 0 && pos >= round + visibleRows) {
			round = pos - visibleRows + 1;
		}
		if (round < 0) {
			round = 0;
		}
	}

	public final void tick() {
		int count = visible.length;
		if (count > 0) {
			int pos = position();
			if (GameCanvas.consumeKeyPressed(2)) {
				// Wraps at both ends; a selection not in the list (-1) goes to the last row on up
				// and the first on down.
				index = visible[pos > 0 ? pos - 1 : count - 1];
				highlightHidden = false;
			} else if (GameCanvas.consumeKeyPressed(8)) {
				index = visible[pos < count - 1 ? pos + 1 : 0];
				highlightHidden = false;
			} else if (GameCanvas.consumeKeyPressed(5)) {
				askJoin();
			} else if (GameCanvas.pointerReleasedFlag && GameCanvas.pointerY >= listY
					&& GameCanvas.pointerY < listY + visibleRows * rowHeight) {
				// Row in visible from the tap's height below listY, counted from the first row
				// shown.
				int row = round + (GameCanvas.pointerY - listY) / rowHeight;
				if (row < count) {
					GameCanvas.pointerReleasedFlag = false;
					// The first tap selects a table, a second tap on it asks to sit there.
					if (visible[row] == index && !highlightHidden) {
						askJoin();
					}
					index = visible[row];
					highlightHidden = false;
				}
			}
			scrollToSelection();
		}
		// Key 0 switches between every table and the tables with a free place.
		if (GameCanvas.consumeKeyPressed(0)) {
			state = state == defaultState ? freeState : defaultState;
			applyFilter();
			initCommands();
		}
		super.tick();
	}

	/**
	 * A locked table only shows why; any other asks to sit down, through SelectItemAction2.
	 */
	private void askJoin() {
		// Guards an index left from an older, longer list.
		if (index < 0 || index >= entries.size()) {
			return;
		}
		CharacterData table = (CharacterData) entries.elementAt(index);
		if (table.locked) {
			GameCanvas.showAlert("B\u00e0n " + table.number + " \u0111\u00e3 kh\u00f3a");
			return;
		}
		// Holds the asked table until RoomState.refresh sets it back to idleState.
		activeState = index;
		GameCanvas.showOptionDialog("B\u00e0n " + table.number + " - " + table.name, new SelectItemAction2(this));
	}

	public final void onCommand(int command) {
		switch (command) {
			case 1:
				askJoin();
				return;
			case 2:
				// Back clears the list state before leaving for the Fonts screen.
				reset();
				Fonts.getInstance().show();
				return;
		}
	}

	public final void paint(Graphics g) {
		GameCanvas.applyClip(g);
		g.setColor(0x1b3a5c);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.bottomPadding);
		int width = GameCanvas.screenWidth - 2 * Layout.panelMargin;
		Renderer.drawPanel(g, Layout.panelMargin, Layout.titleTopOffset - Layout.padding, width,
				GameCanvas.clipHeight - GameCanvas.bottomPadding - Layout.bottomBarHeight - Layout.titleTopOffset + Layout.padding);
		GameCanvas.textFont.drawString(g, "Ph\u00f2ng " + code + (state == freeState ? " (*)" : ""), GameCanvas.centerX, Layout.titleTopOffset, 2);
		for (int i = round; i < visible.length && i < round + visibleRows; i++) {
			CharacterData table = (CharacterData) entries.elementAt(visible[i]);
			int y = listY + (i - round) * rowHeight;
			if (visible[i] == index && !highlightHidden) {
				Renderer.drawHighlight(g, Layout.panelMargin + Layout.margin, y, width - 2 * Layout.margin, rowHeight - 2);
			}
			int textY = y + (rowHeight - Layout.fontHeight) / 2;
			int left = Layout.panelMargin + Layout.padding;
			GameCanvas.textFont.drawString(g, String.valueOf(table.number), left, textY, 0);
			GameCanvas.textFont.drawString(g, table.name, left + 3 * Layout.fontHeight, textY, 0);
			// One box per place, filled for a seated player.
			int box = Layout.fontHeight / 2;
			// Boxes are right-aligned: 4 seats with box 6 take 32 px.
			int seatsX = GameCanvas.screenWidth - Layout.panelMargin - Layout.padding - table.seats * (box + 2);
			for (int s = 0; s < table.seats; s++) {
				// Taken places are orange while the table plays and green otherwise; free places
				// grey.
				g.setColor(s < table.players ? (table.playing ? 0xd07020 : 0x30a040) : 0x8a8a8a);
				g.fillRect(seatsX + s * (box + 2), y + (rowHeight - box) / 2, box, box);
			}
			if (table.locked) {
				g.setColor(0xc02020);
				// The lock mark is a crossed square left of the boxes.
				g.drawRect(seatsX - box - 4, y + (rowHeight - box) / 2, box, box);
				g.drawLine(seatsX - box - 4, y + (rowHeight - box) / 2, seatsX - 4, y + (rowHeight + box) / 2);
			}
		}
		super.paint(g);
	}
}
