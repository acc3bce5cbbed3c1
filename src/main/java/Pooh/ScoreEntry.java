package Pooh;

/**
 * One line of the home zone's score table.
 */
public final class ScoreEntry {
	/**
	 * Public fields: name stays null and the numbers 0 until filled.
	 */
	public String name;
	public int points;
	public int rank;
}
