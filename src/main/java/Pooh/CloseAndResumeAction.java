package Pooh;

final class CloseAndResumeAction implements Action {
	/**
	 * Sends confirm(0), then puts the default dialog back.
	 */
	public final void execute() {
		Menu.getInstance().confirm(0);

		GameCanvas.showDefaultDialog();
	}
}
