/*
 * Looks through the player's items for id 120 and queues that item's action on the target, using
 * its definition. Without one, it alerts and runs menu action 8 on the land screen.
 */
package Pooh;

final class ShowAlternateQuestAction implements Action {
	private LandScreen owner;
	private final MovingUnit target;

	ShowAlternateQuestAction(LandScreen owner, MovingUnit target) {
		this.owner = owner;
		this.target = target;
	}

	public final void execute() {
		boolean found = false;

		for(int i = 0; i < LandScreen.playerItems.size(); ++i) {
			ActionState listItem = null;
			listItem = (ActionState)LandScreen.playerItems.elementAt(i);
			ItemDef defItem = LandScreen.findItemDef(listItem.itemId);
			// Only the first match is queued, since the loop breaks there.
			if(listItem.itemId == 120) {
				LandScreen.queueItemAction(owner, defItem, listItem.itemId, target);
				found = true;
				break;
			}
		}

		if(!found) {
			GameCanvas.showAlert(Strings.noItem120Message);
			LandScreen.getInstance().onMenuAction(8, -1);
		}

	}
}
