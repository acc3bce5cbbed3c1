/*
 * Action that sends BattleManager's room id and mode through Network.sendPassword.
 */
package Pooh;

final class ApplyStateAction2 implements Action {
	public final void execute() {
		Network.getInstance().sendPassword(BattleManager.roomId, BattleManager.mode);
	}
}
