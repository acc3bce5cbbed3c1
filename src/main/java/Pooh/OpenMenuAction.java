/*
 * Shows a confirmation dialog with the reset prompt, passing ResetGameAction as its action.
 */
package Pooh;

final class OpenMenuAction implements Action {
	public final void execute() {
		GameCanvas.showOptionDialog(Strings.resetConfirm, new ResetGameAction());
	}
}
