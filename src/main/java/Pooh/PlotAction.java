package Pooh;

/**
 * Digs an empty or withered plot, asking first when something still grows on it.
 */
final class PlotAction implements Action {
	private LandScreen screen;
	private final ConstructionSprite plot;

	PlotAction(LandScreen screen, ConstructionSprite plot) {
		this.screen = screen;
		this.plot = plot;
	}

	public final void execute() {
		// The cursor moves to the plot first, so the confirmation refers to this plot.
		LandScreen.cursorPlot.x = this.plot.tileX;
		LandScreen.cursorPlot.y = this.plot.tileY;
		LandScreen.confirmClear(this.screen, this.plot);
	}
}
