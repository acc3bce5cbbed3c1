package Pooh;

final class ApplyStateAction implements Action {
	private SelectTargetAction2 owner;
	private final int index;
	private final String name;

	ApplyStateAction(SelectTargetAction2 owner, int index, String name) {
		this.owner = owner;
		this.index = index;
		this.name = name;
	}

	/**
	 * Runs as the confirm entry built by SelectTargetAction2. It commits the index and name to
	 * that action's HomeScreen.
	 */
	public final void execute() {
		HomeScreen.setTargetX(owner.owner, HomeScreen.getTargetX(owner.owner));
		HomeScreen.setTargetY(owner.owner, HomeScreen.getTargetY(owner.owner));
		HomeScreen.select(owner.owner, index, name);
	}
}
