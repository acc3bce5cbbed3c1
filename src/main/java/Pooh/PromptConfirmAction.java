package Pooh;

/**
 * Yes on a server prompt: confirms the prompt id from behind the default dialog, which the answer replaces.
 */
final class PromptConfirmAction implements Action {
	private final byte promptId;

	PromptConfirmAction(byte promptId) {
		this.promptId = promptId;
	}

	public final void execute() {
		GameCanvas.showDefaultDialog();
		Menu.getInstance().confirm(this.promptId);
	}
}
