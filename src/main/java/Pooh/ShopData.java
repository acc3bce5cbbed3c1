package Pooh;

import java.io.IOException;
import java.util.Vector;

/**
 * What the shop grid sells, taken from the catalogue each time a shop is laid out: the crops on
 * offer with their buy and sell prices, the units (products) and the item definitions. The shop
 * asks the server for its list when it opens; the answer is the catalogue.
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
		// These are references, not copies. The shop sees later changes inside these objects, but
		// not a replacement of the GameData fields until load runs again.
		offers = GameData.records;
		products = GameData.unitInfos;
		items = GameData.itemDefs;
	}

	// 103: b 4 (the shop's list; the answer is the catalogue, 100)
	public static void request() {
		PacketBuffer packet = new PacketBuffer((byte) 103);
		try {
			// An IOException here is ignored, and the packet is still sent.
			packet.outStream.writeByte(4);
		} catch (IOException e) {
		}
		Session.sendPacket(Session.getInstance(), packet);
	}
}
