package Pooh;

/**
 * Uses a tool on a plot: kind 7 (treatment) goes out at once, kind 1 plays mode 2 and the other
 * kinds play their own mode while the request is sent.
 */
final class StartWorkAction implements Action {
	private LandScreen screen;
	private final ItemDef tool;
	private final int plotIndex;

	StartWorkAction(LandScreen screen, ItemDef tool, int plotIndex) {
		this.screen = screen;
		this.tool = tool;
		this.plotIndex = plotIndex;
	}

	public final void execute() {
		// A plot index that no longer exists does nothing.
		if (this.plotIndex < 0 || this.plotIndex >= LandScreen.plots.size()) {
			return;
		}

		ConstructionSprite plot = (ConstructionSprite) LandScreen.plots.elementAt(this.plotIndex);
		LandScreen.cursorPlot.x = plot.tileX;
		LandScreen.cursorPlot.y = plot.tileY;
		byte kind = this.tool.kind;
		// Kind 7 changes no mode, and kind 1 maps to mode 2. The request below is sent for every
		// kind, after the mode is set.
		if (kind != 7) {
			LandScreen.setMode(this.screen, (byte) (kind == 1 ? 2 : kind), this.tool.id);
		}

		Controller.getInstance().act(LandScreen.landId, this.plotIndex, this.tool.id);
	}
}
