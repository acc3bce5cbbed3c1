package Pooh;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The farm's catalogue: crops, units, items, recipes and the frames of harvest effects, as the
 * land data reply lists them.
 */
public final class GameData {
	public static Animation[] records = new Animation[0];
	public static Vector itemDefs = new Vector();
	public static Vector unitInfos = new Vector();
	public static Vector recipeList = new Vector();
	public static FrameInfo[] frameInfos = new FrameInfo[0];
	public static Image[] spriteSheets = new Image[0];

	/**
	 * This returns null when no crop has the id.
	 */
	public static Animation findAnimation(int id) {
		for (int i = 0; i < records.length; ++i) {
			if (records[i].id == id) {
				return records[i];
			}
		}

		return null;
	}

	/**
	 * Like findAnimation, but a crop this catalogue lacks comes from the shop's; never null.
	 */
	public static Animation getAnimation(int id) {
		Animation anim = findAnimation(id);
		return anim != null ? anim : AnimationRegistry.get(id);
	}

	/**
	 * The crop whose harvest is the given item id, or null.
	 */
	public static Animation findStructure(int itemId) {
		for (int i = 0; i < records.length; ++i) {
			if (records[i].itemId == itemId) {
				return records[i];
			}
		}

		return null;
	}

	public static UnitInfo findUnit(int kind) {
		for (int i = 0; i < unitInfos.size(); ++i) {
			UnitInfo info = (UnitInfo) unitInfos.elementAt(i);
			if (info.kind == kind) {
				return info;
			}
		}

		return null;
	}

	/**
	 * Layout: short n crops {short id, UTF name, short icon, short duration (hours), short limit
	 * (minutes, -1 none), bool usesImage, b n, n x short frameId, short itemId, int buy, int sell};
	 * short n units {b kind, UTF name, UTF text, short icon, b slot, int buy, int sell, short
	 * productId, short markerImageId, short growMinutes, short lifeSpan (hours), short effectId,
	 * short skillId, b n, n x short spriteId}; short n items {short id, UTF name, short icon, b kind, b category, bool
	 * sellable, int buy, int sell}; short n recipes {short itemId, UTF name, short points, b n, n x
	 * {short id, short count}}; short n frames {b sheet, short x, short y, short w, short h}; b n
	 * sheets {short len, len bytes of PNG}.
	 */
	public static void load(DataInputStream in) throws IOException {
		// The sections must be read in exactly this order; any field read or skipped out of turn
		// shifts every later one. Counts are signed, and a negative count makes the array
		// allocation throw NegativeArraySizeException.
		int count = in.readShort();
		records = new Animation[count];

		for (int i = 0; i < count; ++i) {
			Animation anim = new Animation();
			anim.id = in.readShort();
			anim.name = in.readUTF();
			anim.iconId = in.readShort();
			anim.duration = in.readShort();
			// buildTime and extraTime copy duration and limit, so both pairs hold the same values.
			anim.buildTime = anim.duration;
			anim.limit = in.readShort();
			anim.extraTime = anim.limit;
			anim.usesImage = in.readBoolean();
			// The frame count is a signed byte, so at most 127.
			int frames = in.readByte();
			anim.frameIds = new short[frames];

			for (int j = 0; j < frames; ++j) {
				anim.frameIds[j] = in.readShort();
			}

			anim.itemId = in.readShort();
			// prices[0] is the buy price and prices[1] the sell price.
			anim.prices = new int[]{in.readInt(), in.readInt()};
			records[i] = anim;
		}

		// Without the shop's catalogue (its bank file), the bots' shop lists the farm's crops.
		if (AnimationRegistry.templates.length == 0) {
			// The registry shares this array, and its itemIds run parallel to it by index.
			AnimationRegistry.templates = records;
			AnimationRegistry.itemIds = new short[count];
			for (int i = 0; i < count; ++i) {
				AnimationRegistry.itemIds[i] = records[i].itemId;
			}
		}

		// Each section replaces its previous table, so a reload drops the old entries.
		unitInfos = new Vector();
		count = in.readShort();

		for (int i = 0; i < count; ++i) {
			UnitInfo info = new UnitInfo();
			info.kind = in.readByte();
			info.displayName = in.readUTF();
			info.description = in.readUTF();
			info.iconId = in.readShort();
			info.slot = in.readByte();
			info.stats[0] = in.readInt();
			info.stats[1] = in.readInt();
			info.productId = in.readShort();
			info.markerImageId = in.readShort();
			info.growMinutes = in.readShort();
			info.lifeSpan = in.readShort();
			info.effectId = in.readShort();
			info.skillId = in.readShort();
			int sprites = in.readByte();
			info.spriteIds = new short[sprites];

			for (int j = 0; j < sprites; ++j) {
				info.spriteIds[j] = in.readShort();
			}

			// The first sprite becomes the unit's default. With none, spriteId keeps its initial
			// value.
			if (sprites > 0) {
				info.spriteId = info.spriteIds[0];
			}

			unitInfos.addElement(info);
			// The units' drawing and the bots read the kinds from the registry.
			if (AnimationRegistry.findUnit(info.kind) == info) {
				AnimationRegistry.units.addElement(info);
			}
		}

		itemDefs = new Vector();
		count = in.readShort();

		for (int i = 0; i < count; ++i) {
			ItemDef def = new ItemDef();
			def.id = in.readShort();
			def.name = in.readUTF();
			def.iconId = in.readShort();
			def.kind = in.readByte();
			def.category = in.readByte();
			def.sellable = in.readBoolean();
			def.buyValue = in.readInt();
			def.sellValue = in.readInt();
			// These copies let the type, slot, price and altPrice names read the same values as
			// kind, category, buy and sell.
			def.type = def.kind;
			def.slot = def.category;
			def.price = def.buyValue;
			def.altPrice = def.sellValue;
			itemDefs.addElement(def);
		}

		recipeList = new Vector();
		count = in.readShort();

		for (int i = 0; i < count; ++i) {
			ItemData2 recipe = new ItemData2();
			recipe.itemId = in.readShort();
			recipe.name = in.readUTF();
			recipe.points = in.readShort();
			int parts = in.readByte();
			// requiredIds and requiredCounts are parallel arrays of the same length.
			recipe.requiredIds = new short[parts];
			recipe.requiredCounts = new short[parts];

			for (int j = 0; j < parts; ++j) {
				recipe.requiredIds[j] = in.readShort();
				recipe.requiredCounts[j] = in.readShort();
			}

			recipeList.addElement(recipe);
		}

		count = in.readShort();
		frameInfos = new FrameInfo[count];

		for (int i = 0; i < count; ++i) {
			FrameInfo frame = new FrameInfo();
			frame.sheetIndex = in.readByte();
			frame.x = in.readShort();
			frame.y = in.readShort();
			frame.width = in.readShort();
			frame.height = in.readShort();
			frameInfos[i] = frame;
		}

		// The sheet count is a signed byte.
		count = in.readByte();
		spriteSheets = new Image[count];

		for (int i = 0; i < count; ++i) {
			// The PNG length is a signed short, so it is at most 32767 bytes. readFully throws
			// EOFException when the stream ends first.
			byte[] png = new byte[in.readShort()];
			in.readFully(png);
			// createImage throws IllegalArgumentException for data it cannot decode, and then the
			// whole load fails.
			spriteSheets[i] = Image.createImage(png, 0, png.length);
		}
	}
}
