/*
 * Sends the slot option when flag is nonzero or Display2 has no selection, then always goes back
 * from the shop screen.
 */
package Pooh;

final class ApplyOptionAction implements Action {
	private int flag;
	private short slot;

	public ApplyOptionAction(int flag, short slot) {
		this.flag = flag;
		this.slot = slot;
	}

	public final void execute() {
		if (flag != 0 || Display2.selectedIndex == -1) {
			BattleManager.sendOption(slot);
		}
		ShopScreen.getInstance().onBack();
	}
}
