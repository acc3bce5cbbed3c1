package Pooh;

import java.util.Hashtable;

/**
 * Chat state kept across screens for one login; dropped on account switch.
 */
public final class ChatHelper {
	/**
	 * Starts null; code that uses it must create it first.
	 */
	public static Hashtable cache;
}
