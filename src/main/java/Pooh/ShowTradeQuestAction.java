package Pooh;

final class ShowTradeQuestAction implements Action {
	private LandScreen owner;
	private final MovingUnit target;

	ShowTradeQuestAction(LandScreen owner, MovingUnit target) {
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Offers the first held kind 6 item in trade with the target on this land. With none, it
	 * runs menu action 8 before the alert.
	 */
	public final void execute() {
		boolean found = false;

		for(int i = 0; i < LandScreen.playerItems.size(); ++i) {
			ActionState listItem = null;
			ItemDef defItem = LandScreen.findItemDef((listItem =
				(ActionState)LandScreen.playerItems.elementAt(i)).itemId);
			if(defItem.kind == 6) {
				Controller.getInstance().trade(LandScreen.landId, target.id, listItem.itemId);
				found = true;
				owner.onCommand(10, -1);
				break;
			}
		}

		if(!found) {
			LandScreen.getInstance().onMenuAction(8, -1);
			GameCanvas.showAlert(Strings.noTradeItemMessage);
		}

	}
}
