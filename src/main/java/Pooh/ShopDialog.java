package Pooh;

/**
 * The yes of the shop question: the player walks into the land shop.
 */
final class ShopDialog implements Action {
	/**
	 * It holds no state; it only opens the shop.
	 */
	public final void execute() {
		LandScreen.getInstance().openShop();
	}
}
