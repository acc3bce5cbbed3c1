/*
 * Selects an entry on a GameState2: clears the cursor; if a cursor position remains, it moves the
 * local player and the camera there. It then marks the state dirty and pending, records the index,
 * installs a choose entry wrapping ApplyStateAction, and closes the overlay and dialog.
 */
package Pooh;

final class SelectTargetAction2 implements Action {
	final GameState2 owner;
	private final int index;
	private final String name;

	SelectTargetAction2(GameState2 owner, int index, String name) {
		this.owner = owner;
		this.index = index;
		this.name = name;
	}

	public final void execute() {
		GameState2.clearCursor(owner);
		if (GameState2.getCursorX(owner) != -1) {
			GameState2.setCursorX(owner, GameState2.getCursorX(owner));
			GameState2.setCursorY(owner, GameState2.getCursorY(owner));
			// Cursor cells are 24 units, e.g. cursor x 3 gives x 72, which is then scaled by
			// tileSize for the camera.
			Globals.localPlayer.x = GameState2.getCursorX(owner) * 24;
			Globals.localPlayer.y = GameState2.getCursorY(owner) * 24;
			Camera.getInstance().setPosition(Globals.localPlayer.x * Layout.tileSize,
					Globals.localPlayer.y * Layout.tileSize);
		}
		GameState2.dirty = true;
		GameState2.pending = true;
		GameState2.setSelected(owner, index);
		owner.menuItem = new MenuEntry(Strings.chooseLabel, new ApplyStateAction(this,
				index, name));
		owner.overlay = null;
		owner.dialog = null;
	}
}
