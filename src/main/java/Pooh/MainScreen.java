package Pooh;

/**
 * The holder of the client's background jobs while a session runs; a lost connection stops the
 * job its scheduler runs.
 */
public final class MainScreen extends Layout
{
	public static MainScreen instance;
	/**
	 * The scheduler lives as long as this holder and is never replaced.
	 */
	public final Navigator scheduler = new Navigator();

	public static MainScreen getInstance()
	{
		if (instance == null)
			instance = new MainScreen();
		return instance;
	}

	private MainScreen()
	{
	}
}
