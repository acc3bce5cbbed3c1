package Pooh;

import java.util.Vector;

/**
 * The Open key of a server list. It pops up the list's commands; picking one sends the list id,
 * its category, the selected row and the command id.
 */
final class FriendCommandAction implements Action {
	private final ItemTarget target;
	private final String key;
	private final String[] labels;
	private final int listId;
	private final byte category;
	private final byte[] commandIds;
	/**
	 * -1 marks the menu action. Any other value indexes both labels and commandIds, so the two
	 * arrays must be the same length.
	 */
	private final int command;

	FriendCommandAction(ItemTarget target, String key, String[] labels, int listId, byte category, byte[] commandIds) {
		this.target = target;
		this.key = key;
		this.labels = labels;
		this.listId = listId;
		this.category = category;
		this.commandIds = commandIds;
		this.command = -1;
	}

	private FriendCommandAction(FriendCommandAction menu, int command) {
		this.target = menu.target;
		this.key = menu.key;
		this.labels = menu.labels;
		this.listId = menu.listId;
		this.category = menu.category;
		this.commandIds = menu.commandIds;
		this.command = command;
	}

	public final void execute() {
		if (this.command == -1) {
			Vector entries = new Vector();
			for (int i = 0; i < this.labels.length; ++i) {
				// Each entry is a copy of this action that carries its label index.
				entries.addElement(new MenuEntry(this.labels[i], new FriendCommandAction(this, i)));
			}
			// The list opens with its first command selected.
			ScrollMenu.getInstance().showList(entries, 0);
			return;
		}
		// An empty list has no row to act on.
		if (ItemTarget.friends == null || this.target.selectedIndex < 0 || this.target.selectedIndex >= ItemTarget.friends.size()) {
			return;
		}
		GameCanvas.showDefaultDialog();
		// What goes to the server is commandIds[command], not the label index, with the selected
		// row of ItemTarget.friends.
		Menu.getInstance().send(this.listId, this.category, this.target.selectedIndex, this.commandIds[this.command]);
	}
}
