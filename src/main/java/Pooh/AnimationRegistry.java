package Pooh;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shop catalogue: the crop templates sold as seeds (itemIds holds their item ids in the same
 * order), the units (animals) and the weapon entries. It is read with ImageBank's catalogue; crops
 * and units it does not list are looked up in the farm's GameData.
 *
 * Its sections of the catalogue: short n units {b kind, UTF name, UTF description, int value,
 * short iconId, short spriteId, short skillId, short effectId, b tier, b slot, short lifeSpan
 * (hours), 3 x 12 b frameData}; short n templates {short id, short itemId, UTF name, short icon,
 * b level, short duration (hours), int buy, int sell, bool hasProduct, short productId, int output,
 * b n, n x short frameId}; short n entries, n x short id of an ImageBank entry.
 */
public final class AnimationRegistry {
	public static Animation[] templates = new Animation[0];
	public static Drawable2[] entries = new Drawable2[0];
	public static short[] itemIds = new short[0];
	public static Vector units = new Vector();
	/**
	 * The land whose data the client holds, or -1 before the land data arrives.
	 */
	public static int currentLand = -1;
	private static final Animation EMPTY_ANIMATION = new Animation();
	private static final UnitInfo EMPTY_UNIT = new UnitInfo();
	/**
	 * Templates found by id lately (Integer to Animation), so that drawing every frame does not
	 * search the lists again.
	 */
	private static Hashtable cache = new Hashtable();

	private AnimationRegistry() {
	}

	/**
	 * First run (nothing stored yet): reads the catalogue afresh, with no land held.
	 */
	public static void init() {
		currentLand = -1;
		ImageBank.reload();
	}

	static void read(DataInputStream in) throws IOException {
		Vector unitList = new Vector();
		// Counts are read as signed shorts.
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			UnitInfo info = new UnitInfo();
			info.kind = in.readByte();
			info.displayName = in.readUTF();
			info.description = in.readUTF();
			info.value = in.readInt();
			info.iconId = in.readShort();
			info.spriteId = in.readShort();
			info.skillId = in.readShort();
			info.effectId = in.readShort();
			info.tier = in.readByte();
			info.slot = in.readByte();
			info.lifeSpan = in.readShort();
			for (int s = 0; s < 3; s++) {
				in.readFully(info.frameData[s]);
			}
			info.spriteIds = new short[]{info.spriteId};
			unitList.addElement(info);
		}
		// Each section is swapped in only after it is read whole, so a read that fails midway
		// leaves that list and the later ones as they were.
		units = unitList;

		count = in.readShort();
		Animation[] list = new Animation[count];
		short[] ids = new short[count];
		for (int i = 0; i < count; i++) {
			Animation anim = new Animation();
			anim.id = in.readShort();
			anim.itemId = in.readShort();
			anim.name = in.readUTF();
			anim.iconId = in.readShort();
			// Catalogue templates always take their frames from ImageBank.frameInfos.
			anim.bankFrames = true;
			anim.level = in.readByte();
			anim.duration = in.readShort();
			// Catalogue templates build in the same hours they take to grow.
			anim.buildTime = anim.duration;
			anim.prices = new int[]{in.readInt(), in.readInt()};
			anim.hasProduct = in.readBoolean();
			anim.productId = in.readShort();
			anim.output = in.readInt();
			int n = in.readByte();
			anim.frameIds = new short[n];
			for (int j = 0; j < n; j++) {
				anim.frameIds[j] = in.readShort();
			}
			list[i] = anim;
			// ids[i] is the item id of templates[i], so the two arrays stay index for index.
			ids[i] = anim.itemId;
		}
		templates = list;
		itemIds = ids;

		count = in.readShort();
		Drawable2[] weapons = new Drawable2[count];
		for (int i = 0; i < count; i++) {
			weapons[i] = ImageBank.getDrawable(in.readShort());
		}
		entries = weapons;
	}

	/**
	 * The crop template id: from this catalogue, else from the farm's; never null.
	 */
	public static Animation get(int id) {
		Integer key = new Integer(id);
		// Only hits are cached, so an id that is missing now is searched for again on the next
		// call.
		Animation cached = (Animation) cache.get(key);
		if (cached != null) {
			return cached;
		}
		Animation anim = search(id);
		if (anim != null) {
			cache.put(key, anim);
			return anim;
		}
		// One shared empty template is returned for unknown ids, so callers never see null.
		return EMPTY_ANIMATION;
	}

	private static Animation search(int id) {
		for (int i = 0; i < templates.length; i++) {
			if (templates[i].id == id) {
				return templates[i];
			}
		}
		return GameData.findAnimation(id);
	}

	/**
	 * The template whose item is itemId (a seed or a harvest), else the template id itemId.
	 */
	public static Animation getAnimation(int itemId) {
		// An item id is tried before the template id, so a number that is both resolves by item.
		for (int i = 0; i < templates.length; i++) {
			if (templates[i].itemId == itemId) {
				return templates[i];
			}
		}
		return get(itemId);
	}

	public static Animation getIcon(int itemId) {
		return getAnimation(itemId);
	}

	public static Animation getTemplate(int id) {
		// Here id is first taken as an index into templates, and only when out of range as a
		// template id.
		if (id >= 0 && id < templates.length) {
			return templates[id];
		}
		return get(id);
	}

	/**
	 * Draws the icon of template id.
	 */
	public static void draw(Graphics g, int id, int x, int y, int anchor) {
		get(id).draw(g, 7, x, y, anchor);
	}

	/**
	 * The unit of the given kind: from this catalogue, else from the farm's; never null.
	 */
	public static UnitInfo findUnit(int kind) {
		for (int i = 0; i < units.size(); i++) {
			UnitInfo info = (UnitInfo) units.elementAt(i);
			if (info.kind == kind) {
				return info;
			}
		}
		UnitInfo info = GameData.findUnit(kind);
		return info != null ? info : EMPTY_UNIT;
	}

	public static UnitInfo getUnitInfo(int kind) {
		return findUnit(kind);
	}

	public static UnitInfo getKindInfo(int kind) {
		return findUnit(kind);
	}

	/**
	 * Forgets the templates found lately; the catalogue itself stays.
	 */
	public static void releaseUnused() {
		// Replacing the table frees the cached templates; later calls fill it again.
		cache = new Hashtable();
	}

	/**
	 * Forgets the land: its data is asked for again on the next visit.
	 */
	public static void reset() {
		currentLand = -1;
		cache = new Hashtable();
	}

	/**
	 * Forgets the land and the catalogue; ImageBank reads the catalogue again on next use.
	 */
	public static void clear() {
		currentLand = -1;
		templates = new Animation[0];
		entries = new Drawable2[0];
		itemIds = new short[0];
		units = new Vector();
		cache = new Hashtable();
		ImageBank.loaded = false;
	}
}
