/*
 * Shows the default dialog, then sends the stored value to the controller narrowed to a short.
 */
package Pooh;

final class ShortCommandAction implements Action {
	private final int value;

	ShortCommandAction(int v) {
		value = v;
	}

	public final void execute() {
		GameCanvas.showDefaultDialog();
		Controller.getInstance().sendShort((short) value);
	}
}
