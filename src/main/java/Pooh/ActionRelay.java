package Pooh;

/**
 * Sends action code 2 with the owner's id through the shared Network instance.
 */
final class ActionRelay implements Action {
	private final Drawable2 owner;

	ActionRelay(Drawable2 owner) {
		this.owner = owner;
	}

	public void execute() {
		Network.getInstance().send(owner.id, 2);
	}
}
