/*
 * Applies a chosen entry: writes the target X and Y of the GameState2 held by the owning
 * SelectTargetAction2 back to it, then selects index and name there.
 */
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

	public final void execute() {
		GameState2.setTargetX(owner.owner, GameState2.getTargetX(owner.owner));
		GameState2.setTargetY(owner.owner, GameState2.getTargetY(owner.owner));
		GameState2.select(owner.owner, index, name);
	}
}
