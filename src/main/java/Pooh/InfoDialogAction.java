package Pooh;

/**
 * Close of a server text shown as a dialog: the dialog goes away and the game goes on.
 */
final class InfoDialogAction implements Action {
	public final void execute() {
		// Only the popup layer goes; the current screen stays as it was.
		GameCanvas.closePopup();
	}
}
