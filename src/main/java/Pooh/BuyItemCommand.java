package Pooh;

/**
 * Buys one of the item, as the bots do when their stock runs out.
 */
final class BuyItemCommand implements Action {
	private final int itemId;

	BuyItemCommand(int itemId) {
		this.itemId = itemId;
	}

	public final void execute() {
		// Uses the same path as a bulk buy, with a quantity of one.
		new BuyQuantityCommand(this.itemId, 1).execute();
	}
}
