package Pooh;

public abstract class GameScreen extends Layout
{
	/**
	 * Showing this screen makes it GameCanvas.dialogOverlay, replacing the previous one.
	 */
	public final void onShow()
	{
		GameCanvas.dialogOverlay = this;
	}
}
