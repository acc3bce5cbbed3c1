package Pooh;

import java.util.Vector;

/**
 * Runs on its own thread. Every empty or withered plot of the own land gets the first seed still
 * held; a withered one is dug first.
 */
final class SeedAction implements Action, Runnable {
	public final void execute() {
		// Runs on its own thread because it sleeps while waiting and between plots.
		new Thread(this).start();
	}

	private static boolean hasRipe(Vector plots) {
		for (int i = 0; i < plots.size(); ++i) {
			ConstructionSprite plot = (ConstructionSprite) plots.elementAt(i);
			// Stage 5 counts as ripe here.
			if (plot.buildingId != -1 && plot.stage == 5) {
				return true;
			}
		}

		return false;
	}

	public final void run() {
		// Only the player's own land can be sown.
		if (Globals.player.objectId != LandScreen.landId) {
			GameCanvas.showAlert(Strings.notMine);
			return;
		}

		// Land and plot list are taken once at the start.
		int landId = LandScreen.landId;
		Vector plots = LandScreen.plots;

		// Right after a harvest the ripe plots wait for their replies, up to three seconds.
		for (int wait = 0; wait < 150 && hasRipe(plots); ++wait) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
			}
		}

		Vector seeds = LandScreen.getLandItems();
		// The counts are taken now: the replies take the planted seeds off the list meanwhile.
		int[] left = new int[seeds.size()];
		for (int j = 0; j < left.length; ++j) {
			left[j] = ((ActionState) seeds.elementAt(j)).count;
		}
		// A clone, so removals from the shared list do not shift the loop's indexes.
		seeds = (Vector) seeds.clone();
		int[] used = new int[seeds.size()];
		int planted = 0;

		for (int i = 0; i < plots.size(); ++i) {
			ConstructionSprite plot = (ConstructionSprite) plots.elementAt(i);
			// Plots with a building below stage 6 are skipped; empty plots (-1) and stage 6 or
			// later are sown.
			if (plot.buildingId != -1 && plot.stage < 6) {
				continue;
			}

			int pick = -1;

			for (int j = 0; j < seeds.size() && j < used.length; ++j) {
				ActionState seed = (ActionState) seeds.elementAt(j);
				// The first seed with an animation and count left is used; used tracks this run's
				// plantings.
				if (GameData.findAnimation(seed.itemId) != null && left[j] - used[j] > 0) {
					pick = j;
					break;
				}
			}

			if (pick == -1) {
				GameCanvas.showAlert("H\u1ebft h\u1ea1t gi\u1ed1ng");
				// Stops at the first plot without a seed; plots sown so far still count.
				break;
			}

			if (plot.buildingId != -1) {
				// A withered plot is reported with -1 first, before its seed.
				Controller.getInstance().report(landId, i, -1);
			}

			++used[pick];
			++planted;
			Controller.getInstance().report(landId, i, ((ActionState) seeds.elementAt(pick)).itemId);

			try {
				// 100 ms between plots paces the requests.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}

		if (planted > 0) {
			GameCanvas.showAlert("\u0110\u00e3 gieo " + planted + " \u00f4");
		}
	}
}
