package Pooh;

final class CloseAndResumeAction implements Action {
	/**
	 * Puts the default dialog back, then sends confirm(0): the answer closes it.
	 */
	public final void execute() {
		GameCanvas.showDefaultDialog();
		Menu.getInstance().confirm(0);
	}
}
