package Pooh;

/**
 * Puts the avatar back to a clean state when the server says the map is ready (event 8) or the
 * saved player comes back: no walk in progress, standing pose, no rope, nothing selected.
 */
public final class StateReset {
	public static void apply() {
		PlayerSlot self = Globals.player;
		self.resetPose();
		self.currentRoute = null;
		self.pendingTarget = null;
		// The target is set to the current spot so no walk resumes.
		self.targetX = self.x;
		self.targetY = self.y;
		self.hidden = false;
		// A rope is removed only if the player holds one.
		Rope rope = SequenceInputScreen.findHolderByNpc(self.id);
		if (rope != null) {
			BattleManager.ropes.removeElement(rope);
		}
		BattleManager.waiting = false;
		Camera.frozen = false;
		Camera.followTarget = false;
	}
}
