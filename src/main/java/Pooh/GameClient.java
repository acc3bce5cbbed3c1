package Pooh;

/**
 * The running client: the canvas that shows the screens and their popups.
 */
public final class GameClient {
	public static GameClient instance;
	public GameCanvas screen;

	public static GameClient getInstance() {
		if (instance == null)
			instance = new GameClient();
		// screen is refreshed on every call, so it follows whatever GameCanvas.instance currently
		// is.
		instance.screen = GameCanvas.instance;
		return instance;
	}
}
