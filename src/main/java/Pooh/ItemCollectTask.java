/*
 * On its own thread, treats each damaged object on the land that is not the Hero with item 122,
 * one use per 20 health points missing. It buys another of the item whenever none is held, and
 * puts a speech bubble over each treated object.
 */
package Pooh;

import java.util.Vector;

final class ItemCollectTask implements Action, Runnable {

    public final void execute() {
        (new Thread(this)).start();
    }

    public final void run() {
        // The count is read once, so objects added to the land while this runs are not visited.
        Vector objects = LandScreen.landObjects;
        int count = LandScreen.landObjects.size();
        HandEvaluator.waitUntil(122, count * 3);

        for(int index = 0; index < count; ++index) {
            Entity entity = (Entity)objects.elementAt(index);
            if(entity.healthPercent != 100 && !(entity instanceof Hero)) {
                // Doses round up. For example, 45 health gives 55 / 20 = 2, and the remainder 5
                // adds one, so 3 doses.
                int doses = (100 - entity.healthPercent) / 20;
                if(entity.healthPercent % 20 != 0) {
                    ++doses;
                }

                for(int dose = 0; dose < doses; ++dose) {
                    // With none held, one is bought and the thread polls every 20 ms until the
                    // count is non-zero; it stays blocked for as long as that takes.
                    if(HandEvaluator.getValue(122) == 0) {
                        (new BuyItemCommand(122)).execute();
                        // wait until the item is available again
                        while(HandEvaluator.getValue(122) == 0) {
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    Controller.getInstance().useItem(LandScreen.landId, entity.id, 122);
                }

                entity.bubble = new SpeechBubble(25, "\u0110\u00e3 b\u01a1m thu\u1ed1c", (byte)0);
                entity.bubble.setPosition(entity.x, entity.y - 45);
            }
        }
    }
}
