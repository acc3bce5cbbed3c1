/*
 * Checks a recipe's parts against held stock, then sends the craft request and closes the shop.
 */
package Pooh;

/**
 * Crafts a recipe when the store holds every part it needs.
 */
final class CraftAction implements Action {
	private final ItemData2 recipe;

	CraftAction(ItemData2 recipe) {
		this.recipe = recipe;
	}

	public final void execute() {
		// Each part counts stored plus for-sale copies: 2 stored and 1 for sale meet a need of 3.
		for (int i = 0; i < this.recipe.requiredIds.length; ++i) {
			int have = 0;
			ActionState stored = LandScreen.findStoredItem(this.recipe.requiredIds[i]);
			if (stored != null) {
				have += stored.count;
			}

			ActionState sold = LandScreen.findSellItem(this.recipe.requiredIds[i]);
			if (sold != null) {
				have += sold.count;
			}

			if (have < this.recipe.requiredCounts[i]) {
				GameCanvas.showAlert("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u");
				// One short part stops the check, so nothing is sent.
				return;
			}
		}

		Dispatcher.getInstance().craft(LandScreen.landId, this.recipe.itemId);
		ShopScreen.getInstance().close();
	}
}
