package Pooh;

/**
 * The scheduler of MainScreen: it holds the background job that runs now, which a lost connection
 * and a logout stop.
 */
public final class Navigator
{
	public Navigator activeTask;

	Navigator()
	{
	}

	/**
	 * Ends the active task this scheduler holds.
	 */
	public final void stop()
	{
		if (activeTask != null)
		{
			// The task is itself a Navigator, so stopping it also stops any task it holds.
			activeTask.stop();
			activeTask = null;
		}
	}

	public static void reset()
	{
		// Only the MainScreen scheduler's task is stopped.
		MainScreen.getInstance().scheduler.stop();
	}
}
