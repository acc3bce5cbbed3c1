package Pooh;

final class ItemUseAction implements Action {
	private final int itemId;

	ItemUseAction(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Puts the default dialog back, then sends use code 1 with the item id: the answer closes it.
	 */
	public final void execute() {
		GameCanvas.showDefaultDialog();
		Network.getInstance().sendUse(1, itemId);
	}
}
