/*
 * Runs one care pass over the current land on a new thread, so the calls below do not block the
 * caller. It cancels the HUD timer, calls HandEvaluator.waitUntil for each action id it may send,
 * then walks plots and land objects side by side, sending one Controller action per task and
 * setting speech bubbles on animals.
 */
package Pooh;

import java.util.Vector;

final class StatusRefreshTask implements Action, Runnable {
	public final void execute() {
		(new Thread(this)).start();
	}

	public final void run() {
		Controller.getInstance().cancelTimer(LandScreen.farmHud.timerId);
		int landId = LandScreen.landId;
		Vector plots = LandScreen.plots;
		// Both sizes are fixed before the loop runs.
		int plotCount = LandScreen.plots.size();
		Vector objects = LandScreen.landObjects;
		int objectCount = LandScreen.landObjects.size();
		HandEvaluator.waitUntil(124, plotCount);
		HandEvaluator.waitUntil(123, plotCount);
		HandEvaluator.waitUntil(121, objectCount);
		HandEvaluator.waitUntil(120, objectCount);
		// A single index covers both lists, e.g. 3 plots and 5 objects run i from 0 to 4, with
		// plot work only while i < 3.
		for (int i = 0; i < plotCount || i < objectCount; i++) {
			if (i < plotCount) {
				ConstructionSprite plot = (ConstructionSprite)plots.elementAt(i);
				// Every plot gets action 100, is marked not dry and has its tile set to 0x25;
				// actions 124 and 123 follow only when the left or right marker shows.
				Controller.getInstance().sendAction(landId, i, 100);
				plot.dry = false;
				Display2.tiles[plot.tileY * Display2.mapWidth + plot.tileX] = 0x25;
				if (plot.showLeftMarker)
					Controller.getInstance().sendAction(landId, i, 124);
				if (plot.showRightMarker)
					Controller.getInstance().sendAction(landId, i, 123);
			}
			if (i < objectCount) {
				String s = "";
				MovingUnit unit;
				// Each set sickness flag sends its action (121 or 120) and adds its text, joined
				// by a comma when both are set.
				if ((unit = (MovingUnit)objects.elementAt(i)).sick[0]) {
					Controller.getInstance().sendAction(LandScreen.landId, unit.unitId, 121);
					s = "Hết tiêu chảy";
				}
				if (unit.sick[1]) {
					Controller.getInstance().sendAction(LandScreen.landId, unit.unitId, 120);
					if (!s.equals(""))
						s = (new StringBuffer()).append(s).append(", ").toString();
					s = (new StringBuffer()).append(s).append("Hết cúm").toString();
				}
				if (!s.equals("")) {
					unit.bubble = new SpeechBubble(25, s, (byte)0);
					unit.bubble.setPosition(unit.x, unit.y - 45);
				}
				// The hunger bubble that follows replaces any sickness bubble set just above, so
				// only the last message is shown.
				if (!unit.hungry) {
					unit.bubble = new SpeechBubble(25, "Không đói", (byte)0);
					unit.bubble.setPosition(unit.x, unit.y - 45);
				} else {
					int actionId;
					// Feed action by kind: 50 and 56 use 117, 51, 52 and 55 use 118, 54 uses 116;
					// any other kind sends nothing and gets a different bubble.
					switch (unit.kind) {
						case 50:
						case 56:
							actionId = 117;
							break;

						case 51:
						case 52:
						case 55:
							actionId = 118;
							break;

						case 54:
							actionId = 116;
							break;

						default:
							actionId = -1;
							break;
					}
					if (actionId != -1) {
						// For feed actions, waitUntil gets three times the object count.
						HandEvaluator.waitUntil(actionId, objects.size() * 3);
						Controller.getInstance().sendAction(LandScreen.landId, unit.unitId, actionId);
						unit.bubble = new SpeechBubble(25, "No bụng", (byte)0);
						unit.bubble.setPosition(unit.x, unit.y - 45);
					} else {
						unit.bubble = new SpeechBubble(25, "Chưa hỗ trợ", (byte)0);
						unit.bubble.setPosition(unit.x, unit.y - 45);
					}
				}
			}
		}
	}
}
