/*
 * Finds the first held item with id 121, looks up its definition and queues its action on the
 * target. With none, it alerts and runs menu action 8 on the land screen instance.
 */
package Pooh;

final class ShowNextQuestAction implements Action {
	private LandScreen owner;
	private final MovingUnit target;

	ShowNextQuestAction(LandScreen owner, MovingUnit target) {
		this.owner = owner;
		this.target = target;
	}

	public final void execute() {
		boolean found = false;

		for(int i = 0; i < LandScreen.playerItems.size(); ++i) {
			ActionState listItem = null;
			listItem = (ActionState)LandScreen.playerItems.elementAt(i);
			if(listItem.itemId == 121) {
				ItemDef defItem = LandScreen.findItemDef(listItem.itemId);
				LandScreen.queueItemAction(owner, defItem, listItem.itemId, target);
				found = true;
				break;
			}
		}

		if(!found) {
			GameCanvas.showAlert(Strings.noItem121Message);
			LandScreen.getInstance().onMenuAction(8, -1);
		}
	}
}
