package Pooh;

/**
 * Yes on a server prompt: confirms the prompt id, then waits behind the default dialog.
 */
final class PromptConfirmAction implements Action {
	private final byte promptId;

	PromptConfirmAction(byte promptId) {
		this.promptId = promptId;
	}

	public final void execute() {
		Menu.getInstance().confirm(this.promptId);
		GameCanvas.showDefaultDialog();
	}
}
