/*
 * Shows the rooms of the chosen game as a scrolling list, each with a bar of players against
 * places, and records which screen receives the table packets. setEntries swaps in a new room list
 * and clamps the selection to it; refresh then shows the screen or, when it is already current,
 * lays it out again and resets the soft keys. tick and paint rely on the rowHeight, listY and
 * visibleRows that layout computes. Entering a room, by the centre key, a second tap or the select
 * command, resets the round state, shows a wait dialog and asks the server to join that room
 * number.
 */
package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The room list of the table lobby. The server's game choice registers the screen of that game,
 * which then receives the table packets; choosing a room asks for its tables.
 */
public final class Fonts extends Layout {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	public static Fonts instance;
	// The game chosen by the server: 0 cards, 1 plain table, 2 gem duel, 3 dice.
	public static int gameKind = -1;
	private static final String[] GAME_NAMES = {"Ti\u1ebfn l\u00ean", "B\u00e0n ch\u01a1i", "Kim c\u01b0\u01a1ng", "B\u1ea7u cua"};

	private Vector entries = new Vector();
	private int top;
	private int rowHeight;
	private int listY;
	private int visibleRows;
	private MenuEntry enterCommand;
	private MenuEntry leaveCommand;
	private MenuEntry reloadCommand;

	public static Fonts getInstance() {
		if (instance == null) {
			instance = new Fonts();
		}
		return instance;
	}

	private Fonts() {
		enterCommand = new MenuEntry(Strings.selectLabel, 1);
		leaveCommand = new MenuEntry(Strings.exitLabel, 2);
		reloadCommand = new MenuEntry(Strings.refreshLabel, 3);
	}

	/**
	 * Makes screen the one that receives the packets of game kind.
	 */
	public static void register(int kind, MatchScreen screen) {
		// gameKind also picks the title prefix that paint shows.
		gameKind = kind;
		PacketHandler3.gameScreen = screen;
	}

	public static void attach(int kind, BoardScreen screen) {
		register(kind, screen);
	}

	public static void setScreen(int kind, PlacementScreen screen) {
		register(kind, screen);
	}

	public final void setEntries(Vector rooms) {
		entries = rooms;
		// Clamps in two steps: 3 rooms with selection 5 give 2, and an empty list gives -1, which
		// the second check lifts to 0.
		if (selectedIndex >= entries.size()) {
			selectedIndex = entries.size() - 1;
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	/**
	 * Lays the list out again and brings the room list up.
	 */
	public final void refresh() {
		if (GameCanvas.currentScreen != this) {
			show();
		} else {
			layout();
			initCommands();
		}
	}

	public final void initCommands() {
		// The left key enters a room only when there is a room to enter.
		leftCommand = entries.size() > 0 ? enterCommand : null;
		rightCommand = leaveCommand;
		thirdCommand = reloadCommand;
	}

	final void layout() {
		rowHeight = Layout.rowStep + 4 * Layout.scale;
		listY = Layout.titleTopOffset + Layout.fontHeight + 2 * Layout.padding;
		// Rows that fit between the list top and the bottom bar: for example, 300 clip height, 0
		// padding, a 30 bar, listY 40 and rowHeight 26 give 230 / 26 = 8 rows. The floor of 1
		// keeps scrolling working on a very short screen.
		visibleRows = (GameCanvas.clipHeight - GameCanvas.bottomPadding - Layout.bottomBarHeight - listY) / rowHeight;
		if (visibleRows < 1) {
			visibleRows = 1;
		}
		scrollToSelection();
	}

	private void scrollToSelection() {
		// Keeps the selection inside the window from top to top + visibleRows - 1: selection 10
		// with 8 rows and top 0 moves top to 3.
		if (selectedIndex < top) {
			top = selectedIndex;
		}
		if (selectedIndex >= top + visibleRows) {
			top = selectedIndex - visibleRows + 1;
		}
		if (top < 0) {
			top = 0;
		}
	}

	public final void tick() {
		int count = entries.size();
		if (count > 0) {
			if (GameCanvas.consumeKeyPressed(2)) {
				// Up wraps from the first room to the last, and down wraps from the last to the
				// first.
				selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : count - 1;
				highlightHidden = false;
			} else if (GameCanvas.consumeKeyPressed(8)) {
				selectedIndex = selectedIndex < count - 1 ? selectedIndex + 1 : 0;
				highlightHidden = false;
			} else if (GameCanvas.consumeKeyPressed(5)) {
				enterRoom();
			} else if (GameCanvas.pointerReleasedFlag && GameCanvas.pointerY >= listY
					&& GameCanvas.pointerY < listY + visibleRows * rowHeight) {
				// Maps the tap to a row: a tap 60 px below listY with rowHeight 26 gives row top +
				// 2.
				int row = top + (GameCanvas.pointerY - listY) / rowHeight;
				if (row < count) {
					// The tap is consumed only when it lands on a room, so taps below the last
					// room stay with super.tick.
					GameCanvas.pointerReleasedFlag = false;
					// The first tap selects a row, a second tap on it enters the room.
					if (row == selectedIndex && !highlightHidden) {
						enterRoom();
					}
					selectedIndex = row;
					highlightHidden = false;
				}
			}
			scrollToSelection();
		}
		super.tick();
	}

	private void enterRoom() {
		if (selectedIndex < 0 || selectedIndex >= entries.size()) {
			return;
		}
		ListEntry room = (ListEntry) entries.elementAt(selectedIndex);
		// The round state is reset before the join request goes out.
		RoundState.reset();
		GameCanvas.showCancelDialog(Strings.defaultAlertText);
		NetworkClient.getInstance().joinGame(room.number);
	}

	public final void onCommand(int command) {
		switch (command) {
			case 1:
				enterRoom();
				return;
			case 2:
				GameCanvas.showCancelDialog(Strings.defaultAlertText);
				NetworkClient.getInstance().leaveLobby();
				return;
			case 3:
				GameCanvas.showCancelDialog(Strings.defaultAlertText);
				NetworkClient.getInstance().refresh();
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
		// Only kinds 0 to 3 have a name, so -1 or any other kind gives no prefix.
		String title = gameKind >= 0 && gameKind < GAME_NAMES.length ? GAME_NAMES[gameKind] + " - " : "";
		GameCanvas.textFont.drawString(g, title + "Ph\u00f2ng (" + entries.size() + ")", GameCanvas.centerX, Layout.titleTopOffset, 2);
		for (int i = top; i < entries.size() && i < top + visibleRows; i++) {
			ListEntry room = (ListEntry) entries.elementAt(i);
			int y = listY + (i - top) * rowHeight;
			if (i == selectedIndex && !highlightHidden) {
				Renderer.drawHighlight(g, Layout.panelMargin + Layout.margin, y, width - 2 * Layout.margin, rowHeight - 2);
			}
			int textY = y + (rowHeight - Layout.fontHeight) / 2;
			GameCanvas.textFont.drawString(g, "Ph\u00f2ng " + room.number, Layout.panelMargin + Layout.padding, textY, 0);
			GameCanvas.textFont.drawString(g, room.players + " / " + room.places, GameCanvas.screenWidth - Layout.panelMargin - Layout.padding, textY, 1);
			// The bar fills with the room's players against its places.
			int barWidth = width / 4;
			int barX = GameCanvas.centerX - barWidth / 2 + Layout.padding;
			int barY = y + rowHeight / 2 - 2 * Layout.scale;
			g.setColor(0x3a3a3a);
			g.fillRect(barX, barY, barWidth, 4 * Layout.scale);
			// Rooms with 0 places get no fill, which also avoids dividing by zero.
			if (room.places > 0) {
				// 3 players in 4 places on a 40 px bar fill 30 px; more players than places are
				// capped at the full width and drawn red.
				int filled = room.players * barWidth / room.places;
				if (filled > barWidth) {
					filled = barWidth;
				}
				g.setColor(room.players >= room.places ? 0xd03030 : 0x30b040);
				g.fillRect(barX, barY, filled, 4 * Layout.scale);
			}
		}
		super.paint(g);
	}
}
