/*
 * Resets game flow: clears loading, transition and tutorial step, unfreezes the camera, returns
 * GameState to its default screen, resets battles and rebuilds LandScreen's commands.
 */
package Pooh;

final class ResetGameAction implements Action {
	public final void execute() {
		GameCanvas.isLoading = false;
		GameCanvas.transition = null;
		TutorialScreen.step = 0;
		Camera.frozen = false;
		((GameState)GameState.getInstance()).currentScreen = GameState.getInstance().defaultScreen;
		BattleManager.getInstance().reset();
		LandScreen.getInstance().initCommands();
	}
}
