package Pooh;

final class MenuSelectAction implements Action {
	private final int index;

	MenuSelectAction(int index) {
		this.index = index;
	}

	public final void run() {
		// Ignored while status is 2; the cast requires localPlayer to be a FriendRow.
		if(((FriendRow)Globals.localPlayer).status != 2) {
			BattleManager.select(BattleManager.options[index]);
		}
	}
}
