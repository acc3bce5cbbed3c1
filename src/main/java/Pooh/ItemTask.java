package Pooh;

/**
 * Restocks an item for the bots with the largest purchase allowed, 99.
 */
final class ItemTask implements Action {
	private final int itemId;

	ItemTask(int itemId) {
		this.itemId = itemId;
	}

	public final void execute() {
		// The quantity is fixed at 99 on every run.
		new BuyQuantityCommand(this.itemId, 99).execute();
	}
}
