package Pooh;

/**
 * Offers the stored good at this index for sale: the grid's command 10.
 */
final class StoredItemAction implements Action {
	private final int index;

	StoredItemAction(int index) {
		this.index = index;
	}

	public final void execute() {
		// Command 10 with this index is the grid's sale offer.
		ShopScreen.getInstance().handleCommand(10, this.index);
	}
}
