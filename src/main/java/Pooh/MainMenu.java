package Pooh;

/**
 * Asks the server for the main list, the player's friends. The reply is the generic server list,
 * cached under ItemTarget.cacheKey and shown by ItemTarget.
 */
public final class MainMenu {
	public static MainMenu instance;
	// List kind 0 is the friend list; ItemTarget asks kind 1 after it when pendingAction is 2.
	public static final int FRIEND_LIST = 0;

	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	/**
	 * The caller has already put up the default dialog; the list's arrival closes it.
	 */
	public final void open() {
		// Only the request goes out here; the caller's dialog stays up until the list arrives.
		Network.getInstance().requestList(FRIEND_LIST);
	}
}
