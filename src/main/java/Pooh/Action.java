package Pooh;

/**
 * The callback a menu entry, dialog button or command runs when it is chosen.
 */
public interface Action {
	/**
	 * No arguments are passed; each implementation carries the data it needs in its own fields.
	 */
	void execute();
}
