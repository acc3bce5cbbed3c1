package Pooh;

import java.util.Vector;

/**
 * Runs on its own thread. Every ripe plot (stage 5) is harvested by its index, then one SeedAction
 * runs if any were.
 */
final class HarvestAction implements Action, Runnable {
   @Override
   public final void execute() {
      new Thread(this).start();
   }

   public final void run() {
      int landId = LandScreen.landId;
      Vector plots = LandScreen.plots;
      boolean harvested = false;

      for(int i = 0; i < plots.size(); ++i) {
         if (((ConstructionSprite)plots.elementAt(i)).stage == 5) {
            Dispatcher.getInstance().harvest(landId, i);
            harvested = true;
         }
      }

      if (harvested) {
         (new SeedAction()).execute();
      }
   }
}
