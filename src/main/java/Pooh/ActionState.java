package Pooh;

import java.util.Vector;

/**
 * An item the player holds (in a bag, a store or on the land): which item, how many, and what it
 * shows.
 */
public final class ActionState {
	public short itemId;
	public short id;
	public int count;
	public int quantity;
	public String name = "";
	public String description = "";
	public short[] iconIds = new short[]{-1, -1};
	public short iconIndex = -1;
	public short actionId;
	public short templateId;
	public byte type;
	public int[] prices = new int[2];

	public ActionState() {
	}

	/**
	 * The first entry of list whose itemId is itemId, or null.
	 */
	public static ActionState find(Vector list, int itemId) {
		if (list == null) {
			return null;
		}
		// A linear search; when itemIds repeat, the earliest entry wins.
		for (int i = 0; i < list.size(); i++) {
			ActionState state = (ActionState) list.elementAt(i);
			if (state.itemId == itemId) {
				return state;
			}
		}
		return null;
	}
}
