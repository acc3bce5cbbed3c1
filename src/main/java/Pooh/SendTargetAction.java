package Pooh;

final class SendTargetAction implements Action {
	private LandScreen game;
	private final ItemDef button;
	private final ActionState target;

	SendTargetAction(LandScreen game, ItemDef button, ActionState target) {
		this.game = game;
		this.button = button;
		this.target = target;
	}

	public final void execute() {
		// Nothing happens without a current selection. That selection is cast to both MovingUnit
		// and Config, so it must be both.
		if (Display2.currentTarget == null) {
			return;
		}
		if (button.type == 4) {
			// Type-4 buttons also start targeting and pause the selected unit, recording when the
			// pause began.
			game.startAction((byte) 4, target.actionId);
			game.activeEffect = Display2.currentTarget;
			game.activeEffect.paused = true;
			game.activeEffect.pauseStartTime = GameCanvas.currentSeconds();
		}
		Controller.getInstance().sendTargeted(LandScreen.landId,
				((Config) Display2.currentTarget).ownerId, target.actionId);
	}
}
