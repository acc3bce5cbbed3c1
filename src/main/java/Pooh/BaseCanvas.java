package Pooh;

/**
 * Canvas metrics read by the sprites and panels that draw in screen pixels.
 */
public final class BaseCanvas
{
	// Extra scale steps above 1: 0 on small screens, 1 on screens twice as large.
	public static int uiScale;
	public static int fontHeight;
	public static int lineHeight;
	// Distance from the top of a text line to its baseline.
	public static int baseline;

	/**
	 * Takes the metrics from the layout and the text font once they are known.
	 */
	static void update()
	{
		uiScale = Layout.scale - 1;
		// Until the text font exists, the layout's font height is used.
		fontHeight = GameCanvas.textFont != null ? GameCanvas.textFont.height : Layout.fontHeight;
		lineHeight = fontHeight + 6;
		// A font height of 16 gives a baseline at 12.
		baseline = fontHeight - fontHeight / 4;
	}
}
