/*
 * Action that forwards each execute call to the action given at construction.
 */
package Pooh;

final class DelegatingAction implements Action {
	private final Action action;

	DelegatingAction(Action action) {
		this.action = action;
	}

	public final void execute() {
		action.execute();
	}
}
