package Pooh;

/**
 * Throws the chosen food to the units of a slot: slot 1 feeds food queue 0 and any other slot
 * queue 1.
 */
final class TypedItemAction implements Action {
	private final byte category;
	private final ActionState item;

	TypedItemAction(byte category, ActionState item) {
		this.category = category;
		this.item = item;
	}

	public final void execute() {
		// Category 1 gives queue 0; every other value, 0 included, gives queue 1.
		LandScreen.spawnEffects(this.item, this.category == 1 ? 0 : 1);
	}
}
