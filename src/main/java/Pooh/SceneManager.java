package Pooh;

/**
 * Returns to a screen with one of its entries chosen, as a list or grid that opened a picker
 * asks.
 */
public final class SceneManager {
	public static SceneManager instance;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/**
	 * Shows the screen again with the entry at index selected. A null screen goes nowhere.
	 */
	public final void goTo(Layout screen, short index) {
		// index is a short, so entries past 32767 cannot be chosen.
		if (screen == null) {
			return;
		}
		screen.open(index);
	}
}
