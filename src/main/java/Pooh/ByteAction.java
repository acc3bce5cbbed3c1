/*
 * Sends its stored byte through Dispatcher as a command for ActionHandler.currentId.
 */
package Pooh;

final class ByteAction
	implements Action
{
	private final byte value;

	ByteAction(byte byteParam)
	{
		this.value = byteParam;
	}

	public final void execute()
	{
		Dispatcher.getInstance().sendCommand(ActionHandler.currentId, this.value);
	}
}
