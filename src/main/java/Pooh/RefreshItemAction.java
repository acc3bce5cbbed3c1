package Pooh;

final class RefreshItemAction implements Action {
	private LandScreen screen;
	private final Destination item;

	RefreshItemAction(LandScreen screen, Destination item) {
		this.screen = screen;
		this.item = item;
	}

	public final void execute() {
		// The pending mode is applied to the item's slot before the screen redraws.
		LandScreen.applyMode(LandScreen.pendingMode, item.slot);
		LandScreen.refresh(screen);
	}
}
