package Pooh;

/**
 * The avatar that walks the home zone: the local player, set when the home is built.
 */
public final class PlayerData {
	/**
	 * One shared static avatar. It stays null until the home is built.
	 */
	public static PlayerSlot avatar;
}
