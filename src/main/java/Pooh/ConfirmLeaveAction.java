package Pooh;

final class ConfirmLeaveAction implements Action {
	public final void execute() {
		Network.getInstance().sendPassword(BattleManager.roomId, BattleManager.mode);
	}
}
