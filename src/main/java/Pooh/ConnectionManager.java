package Pooh;

/**
 * The player the world's menu acts on: the selected target, or the own player when none is
 * selected (BattleManager.selectTarget keeps it).
 */
public final class ConnectionManager {
	/**
	 * Copies Globals.player once, at class load; later changes to Globals.player are not followed.
	 */
	public static PlayerSlot target = Globals.player;
}
