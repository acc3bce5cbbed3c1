package Pooh;

import java.util.Vector;

/**
 * Runs on its own thread. Fertiliser 111 goes on the plot at plotIndex, or on every growing plot
 * for -1, buying more when the stock is short.
 */
final class FertilizerAction implements Action, Runnable {
	private final int plotIndex;

	FertilizerAction(int plotIndex) {
		this.plotIndex = plotIndex;
	}

	public final void execute() {
		// This runs on a new thread because run waits in HandEvaluator.waitUntil.
		new Thread(this).start();
	}

	public final void run() {
		// The land id is read once, so every act goes to the land that was shown at the start.
		int landId = LandScreen.landId;
		Vector plots = LandScreen.plots;
		int needed = 0;

		for (int i = 0; i < plots.size(); ++i) {
			ConstructionSprite plot = (ConstructionSprite) plots.elementAt(i);
			// A plot counts when it is planted (buildingId not -1) and still growing (stage below
			// 5).
			if ((this.plotIndex == -1 || this.plotIndex == i) && plot.buildingId != -1 && plot.stage < 5) {
				++needed;
			}
		}

		if (needed == 0) {
			GameCanvas.showAlert("Kh\u00f4ng c\u00f3 c\u00e2y \u0111ang l\u1edbn");
			return;
		}

		// Waits for needed pieces of item 111 before any is used.
		HandEvaluator.waitUntil(111, needed);

		// The same test runs again after the wait, so the acts follow the plots' current state.
		for (int i = 0; i < plots.size(); ++i) {
			ConstructionSprite plot = (ConstructionSprite) plots.elementAt(i);
			if ((this.plotIndex == -1 || this.plotIndex == i) && plot.buildingId != -1 && plot.stage < 5) {
				Controller.getInstance().act(landId, i, 111);
			}
		}
	}
}
