package Pooh;

final class AutoKiss
	implements Action, Runnable
{

	private boolean state;
	public static volatile boolean running=false;


	public AutoKiss(boolean flag)
	{
		this.state = flag;
	}

	/**
	 * A false flag only ends the loop; a true flag starts a sending thread unless the static
	 * running flag is already set. The flag is set here, before the thread starts, so a second
	 * call starts no second thread.
	 */
	public final void execute()
	{
		if (!this.state)
		{
			running=false;
			return;
		}
		
		if(!running)
		{
			running=true;
			(new Thread(this)).start();
			GameCanvas.showAlert("Đã bật Auto Kiss");		
		}
	}

	public final void run()
	{
		while (running)
		{		
			// The loop ends once Globals.player has the session's own id.
			if (Globals.player.id == ConnectionManager.target.id)
			{
				this.state=false;
				running=false;
				break;
			}
			Network.getInstance().send(ConnectionManager.target.name, 101);
			try
			{
				// Sends request 101 every 4 seconds; an interrupt only shortens one wait.
				Thread.sleep(4000L);
			} catch (InterruptedException interruptedException)
			{
			}
		}
		GameCanvas.showAlert("Đã tắt Auto Kiss");	
	}
}
