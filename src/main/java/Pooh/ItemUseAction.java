package Pooh;

final class ItemUseAction implements Action {
	private final int itemId;

	ItemUseAction(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Sends use code 1 with the item id, then puts the default dialog back.
	 */
	public final void execute() {
		Network.getInstance().sendUse(1, itemId);

		GameCanvas.showDefaultDialog();
	}
}
