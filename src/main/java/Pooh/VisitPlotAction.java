package Pooh;

/**
 * The first step on a queued plot while planting by picking: the player digs it without asking,
 * and the queued RefreshItemAction then plants.
 */
final class VisitPlotAction implements Action {
	private LandScreen screen;
	private final ConstructionSprite plot;

	VisitPlotAction(LandScreen screen, ConstructionSprite plot) {
		this.screen = screen;
		this.plot = plot;
	}

	public final void execute() {
		// The cursor is moved onto the plot before the mode change, so mode 0 starts on the queued
		// plot.
		LandScreen.cursorPlot.x = this.plot.tileX;
		LandScreen.cursorPlot.y = this.plot.tileY;
		LandScreen.setMode(this.screen, (byte) 0, -1);
	}
}
