package Pooh;

/**
 * One entry of a server option menu. Picking it sends the menu's level and index with the
 * chosen option from behind the default dialog, which the answer replaces.
 */
final class OptionSelectAction implements Action {
	private final int option;
	private final int level;
	private final byte index;

	OptionSelectAction(int option, int level, byte index) {
		this.option = option;
		this.level = level;
		this.index = index;
	}

	public final void execute() {
		// The dialog opens before the request is sent, so it is already up when the answer
		// arrives.
		GameCanvas.showDefaultDialog();
		Menu.getInstance().send(this.level, this.index, this.option, (byte) -1);
	}
}
