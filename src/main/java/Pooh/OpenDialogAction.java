/*
 * Shows the confirm prompt, whose option runs CloseAndResumeAction.
 */
package Pooh;

final class OpenDialogAction implements Action {
	public final void execute() {
		GameCanvas.showOptionDialog(Strings.confirmPrompt, new CloseAndResumeAction());
	}
}
