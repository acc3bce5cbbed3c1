/*
 * Plants the stored item key using LandScreen's pending mode, then calls moveToPending on the
 * screen.
 */
package Pooh;

final class RefreshItemAction implements Action {
	private LandScreen screen;
	private final Destination item;

	RefreshItemAction(LandScreen screen, Destination item) {
		this.screen = screen;
		this.item = item;
	}

	public final void execute() {
		LandScreen.plant(LandScreen.pendingMode, item.key);
		LandScreen.moveToPending(screen);
	}
}
