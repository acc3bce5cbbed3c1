package Pooh;

import java.util.Vector;

/**
 * What the farm's units, shop entries and panels read of the land being shown: the pens' bounds,
 * the thrown food per queue, the store and the buy-land countdown. LandScreen publishes it.
 */
public final class ActionHandler {
	private static ActionHandler instance;
	public static int columns;
	public static int rows;
	public static Destination landPlot = new Destination();
	/**
	 * Starts out as LandScreen's array, and is taken again on each publish.
	 */
	public static Vector[] foodQueues = LandScreen.foodQueues;
	public static Vector storedItems = new Vector();
	public static Vector soldItems = new Vector();
	public static int cooldownSeconds;
	public static int landLevel;
	public static FarmHud landStatus;
	public static int currentId;

	public static ActionHandler getInstance() {
		if (instance == null) {
			instance = new ActionHandler();
		}

		return instance;
	}

	/**
	 * The left pen is mapWidth tiles wide and the pond, from the spawn point, mapHeight tiles; the
	 * yard between them starts mapWidth + 3 tiles in.
	 */
	static void publish() {
		columns = LandScreen.mapWidth;
		rows = LandScreen.mapHeight;
		// Without a spawn point, the plot published last stays.
		if (LandScreen.spawnPoint != null) {
			landPlot = LandScreen.spawnPoint;
		}

		foodQueues = LandScreen.foodQueues;
		// A null list on the land leaves the previous one, so this class never sets these lists to
		// null.
		if (LandScreen.storedItems != null) {
			storedItems = LandScreen.storedItems;
		}

		if (LandScreen.soldItems != null) {
			soldItems = LandScreen.soldItems;
		}

		cooldownSeconds = LandScreen.cooldownSeconds;
		landLevel = LandScreen.buyLandCount;
		landStatus = LandScreen.farmHud;
	}

	public static ItemDef findItemDef(int id) {
		return LandScreen.findItemDef(id);
	}

	public static ActionState findActionState(int itemId) {
		return LandScreen.findStoredItem(itemId);
	}

	public static ActionState findSellItem(int itemId) {
		return LandScreen.findSellItem(itemId);
	}

	public static void openItemMenu(int id, int type) {
		LandScreen.openItemMenu(id, type);
	}

	public static void showDetail(UnitInfo info) {
		LandScreen.showDetail(info);
	}

	public static boolean tryUseItem(short itemId, int target) {
		return LandScreen.tryUseItem(itemId, target);
	}

	/**
	 * Asks to sell the whole stack of a stored or harvested good; the answer goes out as the
	 * type byte for that id.
	 */
	public static void onMenuAction(int itemId, int type) {
		// Only the owner of the land being shown may sell; a visitor gets the alert and nothing is
		// sent.
		if (Globals.player.objectId != LandScreen.landId) {
			GameCanvas.showAlert(Strings.notMine);
			return;
		}

		// The store is searched first, then the harvested goods.
		ActionState item = LandScreen.findStoredItem(itemId);
		if (item == null) {
			item = LandScreen.findSellItem(itemId);
		}

		// An unknown id or an empty stack asks nothing.
		if (item == null || item.count <= 0) {
			return;
		}

		String name = item.name;
		if (name == null) {
			ItemDef def = LandScreen.findItemDef(itemId);
			name = def != null ? def.name : "";
		}

		// The dialog's action carries only the type byte, so the item id is kept here for whoever
		// handles the answer.
		currentId = itemId;
		GameCanvas.showOptionDialog("B\u00e1n " + item.count + " " + name + "?", new ByteAction((byte) type));
	}

	/**
	 * Mode 1 opens the chosen item's sell prompt.
	 */
	public final void selectSlot(ActionState item, int mode) {
		if (mode == 1) {
			onMenuAction(item.itemId, 0);
		}
	}
}
