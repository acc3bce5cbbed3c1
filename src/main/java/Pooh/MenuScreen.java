package Pooh;

/**
 * A full-screen menu. The screens only compare the current screen with it: nothing in the client
 * opens one.
 */
public final class MenuScreen extends Layout {
	public static MenuScreen instance;

	/**
	 * One shared instance, so comparing the current screen with it by identity works.
	 */
	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}
}
