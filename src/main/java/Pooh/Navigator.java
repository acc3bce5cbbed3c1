package Pooh;

/**
 * A repeating background job: it runs its action every period milliseconds on its own thread
 * until stopped. MainScreen's scheduler is the Navigator that holds the job running now, and the
 * login screen resets it so that no job outlives a logout.
 */
public final class Navigator implements Runnable
{
	public Navigator activeTask;
	private Action job;
	private int period;
	private boolean running;

	Navigator()
	{
	}

	Navigator(Action job, int period)
	{
		this.job = job;
		this.period = period;
	}

	/**
	 * Makes the job the active task of this scheduler, stopping the one before it.
	 */
	public final void start(Navigator task)
	{
		stop();
		activeTask = task;
		task.running = true;
		new Thread(task).start();
	}

	public final void run()
	{
		while (running)
		{
			job.execute();
			try
			{
				Thread.sleep(period);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Ends this job's loop after its current step, and the active task it holds as a scheduler.
	 */
	public final void stop()
	{
		running = false;
		if (activeTask != null)
		{
			activeTask.stop();
			activeTask = null;
		}
	}

	public static void reset()
	{
		MainScreen.getInstance().scheduler.stop();
	}
}
