package Pooh;

public abstract class GameScreen extends Layout
{
	/**
	 * Showing this screen makes it GameCanvas.effects, replacing the previous one.
	 */
	public final void onShow()
	{
		GameCanvas.effects = this;
	}
}
