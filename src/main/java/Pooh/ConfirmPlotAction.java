package Pooh;

/**
 * Waters a dry plot: the player walks over in mode 1 and finishAction sends the water request.
 * Without a plot it waters the plot under the cursor.
 */
final class ConfirmPlotAction implements Action {
	private LandScreen screen;
	private final ConstructionSprite plot;

	ConfirmPlotAction(LandScreen screen) {
		this(screen, null);
	}

	ConfirmPlotAction(LandScreen screen, ConstructionSprite plot) {
		this.screen = screen;
		this.plot = plot;
	}

	/**
	 * The cursor moves to the plot before setMode, so mode 1 works on that plot. Without a plot
	 * the cursor stays where it is.
	 */
	public final void execute() {
		if (this.plot != null) {
			LandScreen.cursorPlot.x = this.plot.tileX;
			LandScreen.cursorPlot.y = this.plot.tileY;
		}

		LandScreen.setMode(this.screen, (byte) 1, -1);
	}
}
