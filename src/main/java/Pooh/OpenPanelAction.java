/*
 * Opens the panel for its kind and slot with argument 2, then turns off shop selection mode.
 */
package Pooh;

final class OpenPanelAction implements Action {
	private final int kind;
	private final int slot;

	OpenPanelAction(int kind, int slot) {
		this.kind = kind;
		this.slot = slot;
	}

	public final void execute() {
		Controller.getInstance().openPanel((short) kind, (byte) slot, 2);
		ShopScreen.selectionMode = false;
	}
}
