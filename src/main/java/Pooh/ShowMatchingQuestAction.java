/*
 * Uses every held item of kind 5 whose category equals the target kind's slot and whose count is
 * above zero. For each one it marks the target not hungry, tries the item on the target and runs
 * command 10. With no match it alerts and runs menu action 8.
 */
package Pooh;

final class ShowMatchingQuestAction implements Action {
	private LandScreen owner;
	private final MovingUnit target;

	ShowMatchingQuestAction(LandScreen owner, MovingUnit target) {
		this.owner = owner;
		this.target = target;
	}

	public final void execute() {
		boolean found = false;
		UnitInfo kindInfo = AnimationRegistry.getUnitInfo(target.kind);

		for(int i = 0; i < LandScreen.playerItems.size(); ++i) {
			ActionState listItem = null;
			ItemDef defItem = LandScreen.findItemDef((listItem =
				(ActionState)LandScreen.playerItems.elementAt(i)).itemId);
			if(defItem.category == kindInfo.slot && defItem.kind == 5 && listItem.count > 0) {
				found = true;
				target.hungry = false;
				LandScreen.getInstance();
				LandScreen.tryUseItem(defItem.id, target.id);
				owner.onCommand(10, -1);
			}
		}

		if(!found) {
			GameCanvas.showAlert(Strings.noMatchingItemMessage);
			owner.onMenuAction(8, -1);
		}

	}
}
