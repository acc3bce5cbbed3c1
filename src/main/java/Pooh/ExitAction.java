package Pooh;

/**
 * Leaves the table: the server is told, the table state goes, and the room's table list is asked
 * for again.
 */
public final class ExitAction implements Action {

	public ExitAction() {
	}

	public final void execute() {
		GameCanvas.closePopup();
		MatchScreen.paused = false;
		MatchScreen.ended = false;
		MatchScreen.confirming = false;
		if (MatchScreen.instance != null) {
			MatchScreen.instance.clearBoard();
		}
		NetworkClient client = NetworkClient.getInstance();
		// Code 15 is sent and flushed before the local state is reset and the room is joined
		// again.
		client.sendCode((byte) 15);
		client.flush();
		RoundState.reset();
		GameCanvas.showCancelDialog(Strings.defaultAlertText);
		// Joining the same room number asks the server for its table list again.
		client.joinGame(MatchScreen.roomNumber);
	}
}
