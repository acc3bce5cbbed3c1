/*
 * Sends the selected unit's id and this node's index with mode 2.
 */
package Pooh;

final class SelectNodeAction implements Action {
	private final SpriteFrameRenderer node;

	SelectNodeAction(SpriteFrameRenderer node) {
		this.node = node;
	}

	public final void execute() {
		Network.getInstance().selectNode(BattleManager.selectedUnit.id, node.index, 2);
	}
}
