package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * The plain table of game kind 7: seats, chat, ready and start; the game itself runs on the
 * server, which tells its start, its messages and its end (RestartHandler).
 */
public final class LobbyScreen extends MatchScreen {
	public static LobbyScreen instance;
	// The last message of the running game.
	String status = "";

	public static LobbyScreen getInstance() {
		if (instance == null) {
			instance = new LobbyScreen();
		}
		return instance;
	}

	/**
	 * The commands follow the table state: an idle table runs its own handling, an ended game
	 * offers the vote menu, and a running game leaves only the empty menu.
	 */
	public void tick() {
		super.tick();
		if (!paused && !ended) {
			idleTick();
		} else if (ended) {
			leftCommand = voteMenu;
			thirdCommand = null;
		} else {
			leftCommand = emptyMenu;
			thirdCommand = null;
		}
	}

	/**
	 * A new layout always starts the table idle with no game message.
	 */
	public void relayout() {
		super.relayout();
		paused = false;
		ended = false;
		status = "";
	}

	public void paint(Graphics g) {
		paintStatus(g);
		// While a game runs or has ended, a panel with the room name and the last message covers
		// the table; players and bubbles are still drawn over it.
		if (paused || ended) {
			GameCanvas.applyClip(g);
			g.setColor(0x24324a);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.bottomPadding);
			GameCanvas.textFont.drawString(g, RoomInfo.name, GameCanvas.centerX, GameCanvas.centerY - Layout.fontHeight * 2, 2);
			GameCanvas.textFont.drawString(g, status, GameCanvas.centerX, GameCanvas.centerY, 2);
		}
		paintPlayers(g);
		paintBubbles(g);
		super.paint(g);
	}
}
