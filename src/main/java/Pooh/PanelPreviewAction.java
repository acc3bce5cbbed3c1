package Pooh;

/**
 * Buys the chosen quantity of an item with the first currency, then leaves selection mode.
 */
final class PanelPreviewAction implements Action {
	private final int itemId;
	private final int quantity;

	PanelPreviewAction(int itemId, int quantity) {
		this.itemId = itemId;
		this.quantity = quantity;
	}

	public final void execute() {
		// The id is narrowed to a short and the quantity to a byte, so values outside those ranges
		// wrap.
		Controller.getInstance().openPanel((short) this.itemId, (byte) this.quantity, 1);
		ShopScreen.selectionMode = false;
	}
}
