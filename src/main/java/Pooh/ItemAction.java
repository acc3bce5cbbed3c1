/*
 * Sends the item for the message box scene's map, then closes the popup.
 */
package Pooh;

final class ItemAction
	implements Action
{
	private final int item;

	ItemAction(int item)
	{
		this.item = item;
	}

	public final void execute()
	{
		MusicPlayer.getInstance().send(GameCanvas.messageBox.scene.mapId, this.item, 1);

		GameCanvas.closePopup();
	}
}
