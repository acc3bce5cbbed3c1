package Pooh;

/**
 * Id of the battle the local player takes part in, -1 when none; the land map marks its button
 * while one is active.
 */
public final class BattleState {
	/**
	 * Any value other than -1 counts as an active battle id.
	 */
	public static int activeId = -1;

	/**
	 * All state is static, so no instance is ever made.
	 */
	private BattleState() {
	}
}
