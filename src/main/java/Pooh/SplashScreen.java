package Pooh;

/**
 * A full-screen picture shown between scenes. GameCanvas compares the current screen with it and
 * relayouts it: nothing in the client shows one.
 */
public final class SplashScreen extends Layout
{
	public static SplashScreen instance;

	/**
	 * Left empty: nothing is laid out.
	 */
	public static void relayout()
	{
	}
}
