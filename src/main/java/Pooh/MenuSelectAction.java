/*
 * Menu action that picks BattleManager.options[index] as the battle choice, with the index fixed
 * when the entry is built.
 */
package Pooh;

final class MenuSelectAction implements Action {
	private final int index;

	MenuSelectAction(int index) {
		this.index = index;
	}

	public final void execute() {
		// Ignored while status is 2.
		if(Globals.localPlayer.status != 2) {
			BattleManager.select(BattleManager.options[index]);
		}
	}
}
