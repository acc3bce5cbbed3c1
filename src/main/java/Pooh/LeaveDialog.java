package Pooh;

/**
 * Asks before the player leaves the table; when the table's game is running it warns that the
 * game is given up.
 */
public final class LeaveDialog {
	private static LeaveDialog instance;

	public static LeaveDialog getInstance() {
		if (instance == null) {
			instance = new LeaveDialog();
		}
		return instance;
	}

	public final void show(MatchScreen screen) {
		String text = "R\u1eddi b\u00e0n?";
		// The warning is added only when this is the current match screen with paused set and
		// ended clear.
		if (screen == MatchScreen.instance && MatchScreen.paused && !MatchScreen.ended) {
			text = "V\u00e1n \u0111ang ch\u01a1i s\u1ebd b\u1ecb b\u1ecf. " + text;
		}
		// An empty room name adds no prefix.
		if (RoomInfo.name.length() > 0) {
			text = RoomInfo.name + ". " + text;
		}
		GameCanvas.showOptionDialog(text, new ExitAction());
	}
}
