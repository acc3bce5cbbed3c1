/*
 * Opens the shop screen with three tabs: a list built here from AnimationRegistry, then
 * LandScreen's weapon and item lists. enter runs before setItems, and show only calls execute.
 */
package Pooh;

import java.util.Vector;

final class ItemMenuScreen implements Action {
	public final void execute() {
		ShopScreen.getInstance().enter();
		ShopScreen.getInstance().setItems(new String[] { "Giống", "Vật phẩm", "Kho hàng" },
				new Vector[] { itemIds(), LandScreen.getInstance().weaponList(), LandScreen.getInstance().itemList() }, null);
	}
	
	public final void show() {
		this.execute();
	}

	private static Vector itemIds() {
		Vector vector = new Vector();
		// One entry per item id; indices above 10 are shifted by 19 for the QuantityAction, so 11
		// becomes 30, while the entry keeps i.
		for (int i = 0; i < AnimationRegistry.itemIds.length; i++)
			vector.addElement(new ProductItemEntry("Chọn", new QuantityAction(
					(i > 10 ? i + 19 : i)), i));
		// Then one entry per registered unit, each holding its UnitInfo and list position.
		for (int i = 0; i < AnimationRegistry.units.size(); i++) {
			UnitInfo unitInfo;
			vector.addElement(new UnitEntry("Chọn", new UnitAction(
					(unitInfo = (UnitInfo) AnimationRegistry.units.elementAt(i))), unitInfo, i));
		}
		return vector;
	}
}
