/*
 * Restores the default dialog, then sends a command on the target's item code. Type 2 goes as
 * action 1 and type 3 as action 0, each with the argument. Any other type is sent as an item
 * action.
 */
package Pooh;

final class SendCommandAction implements Action {
	private final int actionType;
	private final int argument;
	private final ItemInfo target;

	SendCommandAction(int actionType, int argument, ItemInfo target) {
		this.actionType = actionType;
		this.argument = argument;
		this.target = target;
	}

	public final void execute() {
		GameCanvas.showDefaultDialog();
		if(actionType == 2) {
			Menu.getInstance().sendAction(1, argument, target.itemCode);
		} else if(actionType == 3) {
			Menu.getInstance().sendAction(0, argument, target.itemCode);
		} else {
			Menu.getInstance().sendItemAction(target.itemCode, (byte) actionType);
		}
	}
}
