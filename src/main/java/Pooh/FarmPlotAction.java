package Pooh;

/**
 * The owner's cut on a growing plot: after a yes the crop is dug out.
 */
final class FarmPlotAction implements Action {
	private LandScreen screen;
	private final ConstructionSprite plot;

	FarmPlotAction(LandScreen screen, ConstructionSprite plot) {
		this.screen = screen;
		this.plot = plot;
	}

	public final void execute() {
		// Only the owner of the shown land may dig; anyone else gets an alert.
		if (Globals.player.objectId != LandScreen.landId) {
			GameCanvas.showAlert(Strings.notMine);
			return;
		}

		// The cursor is moved onto the plot before the confirmation is asked.
		LandScreen.cursorPlot.x = this.plot.tileX;
		LandScreen.cursorPlot.y = this.plot.tileY;
		LandScreen.confirmClear(this.screen, this.plot);
	}
}
