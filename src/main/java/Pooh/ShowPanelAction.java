/*
 * Shows the given unit info's panel through the controller with argument 1.
 */
package Pooh;

final class ShowPanelAction implements Action {
	private final UnitInfo panel;

	ShowPanelAction(UnitInfo panel) {
		this.panel = panel;
	}

	public final void execute() {
		Controller.getInstance().showPanel(panel, 1);
	}
}
