package Pooh;

import java.util.Vector;

/**
 * Plain holder of a friend's id, texts and a vector of entries.
 */
public final class FriendRecord {
	public int id;
	public String name;
	public String avatar;
	public String status;
	public String note;
	public String extra;
	public Vector entries;
}
