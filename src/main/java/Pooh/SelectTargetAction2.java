package Pooh;

final class SelectTargetAction2 implements Action {
	final HomeScreen owner;
	private final int index;
	private final String name;

	SelectTargetAction2(HomeScreen owner, int index, String name) {
		this.owner = owner;
		this.index = index;
		this.name = name;
	}

	public final void execute() {
		// The cursor is cleared before it is read. A cursorX of -1 leaves the player and camera
		// where they are.
		HomeScreen.clearCursor(owner);
		if (HomeScreen.getCursorX(owner) != -1) {
			HomeScreen.setCursorX(owner, HomeScreen.getCursorX(owner));
			HomeScreen.setCursorY(owner, HomeScreen.getCursorY(owner));
			Globals.localPlayer.x = HomeScreen.getCursorX(owner) * 24;
			Globals.localPlayer.y = HomeScreen.getCursorY(owner) * 24;
			Camera.getInstance().setPosition(Globals.localPlayer.x * Layout.tileSize,
					Globals.localPlayer.y * Layout.tileSize);
		}
		HomeScreen.dirty = true;
		HomeScreen.pending = true;
		HomeScreen.setSelected(owner, index);
		// Replaces the menu with a confirm entry. The overlay and dialog are dropped.
		owner.menuItem = new MenuEntry(Strings.chooseLabel, new ApplyStateAction(this,
				index, name));
		owner.overlay = null;
		owner.dialog = null;
	}
}
