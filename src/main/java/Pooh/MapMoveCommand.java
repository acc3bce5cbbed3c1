package Pooh;

/**
 * Runs when the "move to tile?" prompt is accepted: the avatar walks to the tile, and a portal
 * (kind above 0) asks for the map it leads to.
 */
final class MapMoveCommand implements Action {
	private final int tileX;
	private final int tileY;
	private final int kind;

	MapMoveCommand(int tileX, int tileY, int kind) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.kind = kind;
	}

	public final void execute() {
		GameCanvas.closePopup();
		int size = Display2.tileSize;
		// The avatar walks to the tile's centre. For example, tile (3, 2) with 16-pixel tiles
		// gives (56, 40).
		Globals.player.moveTo(this.tileX * size + size / 2, this.tileY * size + size / 2);
		if (this.kind > 0) {
			Display2.nextScreen = this.kind;
			Display2.nextScreenParam = -1;
			// The dialog stays up until the map arrives, when MapLoader closes it.
			GameCanvas.showDefaultDialog();
			Network.getInstance().openScreen(this.kind, -1);
		}
	}
}
