package Pooh;

/**
 * Leaves the current account: closes the connection and clears the session's screens and data,
 * keeping the login form's fields.
 */
public final class LogoutAction implements Action {

	public final void execute() {
		// The session is reset before its handlers are dropped. resetSession then clears them once
		// more and forgets the account, leaving the typed fields as they are.
		Session.getInstance().reset();
		NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
		dispatcher.pending = null;
		dispatcher.listener = null;
		dispatcher.handler = null;
		Account.getInstance().packetHandler = null;
		Globals.lastEvent = -1;
		GameCanvas.subScreen = null;
		GameCanvas.closePopup();
		LoginData.getInstance().resetSession();
	}
}
