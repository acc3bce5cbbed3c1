/*
 * Same request as SelectNodeAction, with the selected unit and node index, but with mode 1.
 */
package Pooh;

final class SelectTargetAction implements Action {
	private final SpriteFrameRenderer node;

	SelectTargetAction(SpriteFrameRenderer node) {
		this.node = node;
	}

	public final void execute() {
		Network.getInstance().selectNode(BattleManager.selectedUnit.id, node.index, 1);
	}
}
