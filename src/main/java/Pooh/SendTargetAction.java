package Pooh;

final class SendTargetAction implements Action {
	private LandScreen game;
	private final ItemDef def;
	private final ActionState item;

	SendTargetAction(LandScreen game, ItemDef def, ActionState item) {
		this.game = game;
		this.def = def;
		this.item = item;
	}

	public final void execute() {
		// Nothing happens without a current selection. That selection is cast to both MovingUnit
		// and Config, so it must be both.
		if (Display2.currentTarget == null) {
			return;
		}
		if (def.type == 4) {
			// Type-4 items also start targeting and pause the selected unit, recording when the
			// pause began.
			game.startAction((byte) 4, item.actionId);
			game.activeEffect = Display2.currentTarget;
			game.activeEffect.paused = true;
			game.activeEffect.pauseStartTime = GameCanvas.currentSeconds();
		}
		Controller.getInstance().sendTargeted(LandScreen.landId,
				((Config) Display2.currentTarget).ownerId, item.actionId);
	}
}
