package Pooh;

/**
 * An entity that belongs to a player: playerId is the player it stands for and ownerId the player
 * it follows. Also holds the shared random helpers and the facing and timing constants.
 */
public class Config extends Entity {
	public static final int flipMode = SpriteTransform.MIRROR;
	public static final byte facingRight = 1;
	public static final int idleFrames = 40;
	public static final int turnSeconds = 30;
	public int playerId;
	public int ownerId;

	public Config() {
	}

	/**
	 * Thin forwards to MathUtil, so subclasses can call random and absValue without naming
	 * MathUtil.
	 */
	public static int random(int n) {
		return MathUtil.random(n);
	}

	public static int absValue(int n) {
		return MathUtil.abs(n);
	}
}
