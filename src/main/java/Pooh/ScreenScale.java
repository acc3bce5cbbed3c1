package Pooh;

/**
 * The factor between unscaled art coordinates and screen pixels, as used by the detail panels.
 */
public final class ScreenScale {
	/**
	 * Read once when the class loads, like Scale.factor.
	 */
	public static int factor = Layout.scale;

	private ScreenScale() {
	}
}
