package Pooh;

import java.util.Vector;

/**
 * What the shop grid sells, taken from the farm catalogue each time a shop is laid out: the
 * crops on offer with their buy and sell prices, the units (products) and the item definitions.
 */
public final class ShopData {
	public static Animation[] offers = new Animation[0];
	public static Vector products = new Vector();
	public static Vector items = new Vector();

	/**
	 * Takes the catalogue as it stands now. The shop's cells index these in the order the
	 * catalogue lists them.
	 */
	public static void load() {
		offers = GameData.records;
		products = GameData.unitInfos;
		items = GameData.itemDefs;
	}
}
