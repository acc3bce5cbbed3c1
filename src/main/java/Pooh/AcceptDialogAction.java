package Pooh;

/**
 * Accept on a server dialog: sends the dialog's title back as the accepted answer from behind the
 * default dialog, which the answer replaces.
 */
final class AcceptDialogAction implements Action {
	private final String title;

	AcceptDialogAction(String title) {
		this.title = title;
	}

	public final void execute() {
		// The wait dialog goes up before the answer is sent, so the reply can close it.
		GameCanvas.showDefaultDialog();
		// Type 1 carries the title back as the accepted text.
		Menu.getInstance().submitText((byte) 1, this.title);
	}
}
