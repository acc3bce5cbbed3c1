package Pooh;

/**
 * Closes the info dialog of message -69 and goes back to the map, asking for it again.
 */
final class MenuScreen2 implements Action {
	public final void execute() {
		// The popup is closed before the map is asked for.
		GameCanvas.closePopup();
		BattleManager.reload();
	}
}
