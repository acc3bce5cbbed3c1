/*
 * Action that, when executed, passes its stored tutorial screen to TutorialScreen.dispatch.
 */
package Pooh;

final class DispatchAction implements Action {
	private TutorialScreen screen;

	DispatchAction(TutorialScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		TutorialScreen.dispatch(screen);
	}
}
