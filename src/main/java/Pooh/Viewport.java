package Pooh;

/**
 * The zoom between farm coordinates and screen pixels.
 */
public final class Viewport {
	/**
	 * Read once when the class loads; later changes to Layout.scale do not follow.
	 */
	public static int zoom = Layout.scale;

	private Viewport() {
	}
}
