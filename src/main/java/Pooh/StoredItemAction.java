package Pooh;

/**
 * Offers the stored good at this index for sale.
 */
final class StoredItemAction implements Action {
	private final int index;

	StoredItemAction(int index) {
		this.index = index;
	}

	public final void execute() {
		if (this.index < LandScreen.storedItems.size()) {
			ActionState item = (ActionState) LandScreen.storedItems.elementAt(this.index);
			ActionHandler.onMenuAction(item.itemId, 0);
		}
	}
}
