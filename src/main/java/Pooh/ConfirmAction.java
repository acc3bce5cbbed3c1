package Pooh;

/**
 * For a type 4 item, starts action 4 on the owner and selects the target, paused from the current
 * second. For every item, it then dispatches the land id, target id and item id to the Controller.
 */
final class ConfirmAction implements Action {
	private LandScreen owner;
	private final ItemDef source;
	private final short itemId;
	private final MovingUnit target;

	ConfirmAction(LandScreen owner, ItemDef source, short itemId, MovingUnit target) {
		this.owner = owner;
		this.source = source;
		this.itemId = itemId;
		this.target = target;
	}

	public void execute() {
		if (source.type == 4) {
			owner.startAction((byte) 4, itemId);
			Display2.currentTarget = target;
			owner.selectedUnit = Display2.currentTarget;
			owner.selectedUnit.paused = true;
			owner.selectedUnit.pauseStartTime = GameCanvas.currentSeconds();
		}
		Controller.getInstance().dispatch(LandScreen.landId, target.id, itemId);
	}
}
