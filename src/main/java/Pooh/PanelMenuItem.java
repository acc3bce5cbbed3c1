package Pooh;

/**
 * Buys one unit of the kind with the second currency.
 */
final class PanelMenuItem implements Action {
	private final UnitInfo info;

	PanelMenuItem(UnitInfo info) {
		this.info = info;
	}

	public final void execute() {
		// 2 selects the second currency, as 1 selects the first in PanelPreviewAction.
		Controller.getInstance().showPanel(this.info, 2);
		ShopScreen.selectionMode = false;
	}
}
