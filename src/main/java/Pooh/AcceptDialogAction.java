package Pooh;

/**
 * Accept on a server dialog: sends the dialog's title back as the accepted answer, then waits
 * behind the default dialog.
 */
final class AcceptDialogAction implements Action {
	private final String title;

	AcceptDialogAction(String title) {
		this.title = title;
	}

	public final void execute() {
		Menu.getInstance().submitText((byte) 1, this.title);
		GameCanvas.showDefaultDialog();
	}
}
