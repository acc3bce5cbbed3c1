package Pooh;

/**
 * Values that last for one login: the flat and percent bonuses of the player's first stat.
 */
public final class SessionData {
	/**
	 * Both stay 0 until set from outside this class.
	 */
	public int flat;
	public int percent;
}
