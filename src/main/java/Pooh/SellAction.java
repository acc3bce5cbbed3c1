/*
 * Sells land units of one kind, or every kind when kind is -1, on a thread that execute starts.
 * Heroes are skipped. Each other unit that matches gets a speech bubble, and only those old enough
 * and at full health are sent to the controller.
 */
package Pooh;

import java.util.Vector;

final class SellAction implements Action, Runnable {
	private int kind; // -1: all

	public SellAction(int kind) {
		this.kind = kind;
	}

	public final void execute() {
		new Thread(this).start();
	}

	public final void run() {
		byte count = 0;
		Vector v = LandScreen.landObjects;
		for (int i = LandScreen.landObjects.size() - 1; i >= 0; i--) {
			MovingUnit npc;
			if ((npc = (MovingUnit) v.elementAt(i)) instanceof Hero) {
				continue;
			}
			if (npc.kind == kind || kind == -1) {
				// The age in minutes is compared with lifeSpan times 60, e.g. lifeSpan 2 gives
				// 120, so an age of 120 still counts as too young.
				if (npc.ageMinutes <= (AnimationRegistry
						.getKindInfo(npc.kind).lifeSpan * 60)) {
					npc.bubble = new SpeechBubble(25, "C\u00f2n non", (byte) 0);
					npc.bubble.setPosition(npc.x, npc.y - 45);
				} else if (npc.healthPercent < 100) {
					npc.bubble = new SpeechBubble(25, "B\u01a1m m\u00e1u \u0111i \u0111\u00e3", (byte) 0);
					npc.bubble.setPosition(npc.x, npc.y - 45);
				} else {
					count++;
					npc.bubble = new SpeechBubble(25, "Bye bye T.T", (byte) 0);
					npc.bubble.setPosition(npc.x, npc.y - 45);
					Controller.getInstance().sendTo(LandScreen.landId, (byte) npc.id);
				}
			}
		}
		// The item menu opens only if at least one unit was sent.
		if (count > 0) {
			new ItemMenuScreen().show();
		}
	}
}
