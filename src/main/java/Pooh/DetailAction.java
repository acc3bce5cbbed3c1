package Pooh;

/**
 * Buys one unit of the kind with the first currency.
 */
final class DetailAction implements Action {
	private final UnitInfo info;

	DetailAction(UnitInfo info) {
		this.info = info;
	}

	public final void execute() {
		// Currency 1 is sent, and selection mode ends once the request is out.
		Controller.getInstance().showPanel(this.info, 1);
		ShopScreen.selectionMode = false;
	}
}
