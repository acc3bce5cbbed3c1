package Pooh;

/**
 * Connection control: leaving the mini-game portal and connecting again after a drop.
 */
public final class Controller2 {
	public static Controller2 instance;
	// The popup that may stay open over the portal grid while its menus are drawn.
	public static BaseScreen portalPopup;

	public static Controller2 getInstance() {
		if (instance == null)
			instance = new Controller2();
		return instance;
	}

	// 60 reset: no payload; leaves the portal, the server answers with event 9
	public final void reset() {
		GameCanvas.showDefaultDialog();
		Session.sendPacket(Session.getInstance(), new PacketBuffer((byte) 60));
	}

	/**
	 * Connects again with the credentials in the login form, as on the first login.
	 */
	public final void reconnect() {
		Session session = Session.getInstance();
		// The activity stamp is set before the connection is dropped and opened again.
		session.lastActivity = System.currentTimeMillis();
		if (session.connected)
			session.disconnect();
		LoginData login = LoginData.getInstance();
		String user = login.usernameField.text;
		String password = login.passwordField.text;
		// With no user name or password there is nothing to send, so it logs out instead of
		// connecting.
		if (user == null || user.equals("") || password == null || password.equals("")) {
			login.logout();
			return;
		}
		GameCanvas.showCancelDialog(Strings.connectingMessage);
		login.resetSession();
		GameCanvas.connect();
		if (login.token != null)
			ItemService.getInstance().markSeen(login.token.hashCode());
		// The user name is always sent in lower case.
		ItemService.getInstance().login(user.toLowerCase(), password, "2.5.0");
	}
}
