package Pooh;

/**
 * When a current target exists, asks the owner to spawn effects for the target, passing 0 when the
 * state's slot is 1 and 1 otherwise.
 */
final class ToggleListener implements Action {
	private LandScreen owner;
	private final ActionState target;
	private final UnitInfo state;

	ToggleListener(LandScreen owner, ActionState target, UnitInfo state) {
		this.owner = owner;
		this.target = target;
		this.state = state;
	}

	public void execute() {
		if (Display2.currentTarget != null)
			owner.spawnEffects(target, state.slot == 1 ? 0 : 1);
	}
}
