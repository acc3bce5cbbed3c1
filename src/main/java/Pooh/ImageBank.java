package Pooh;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The image bank: every image and catalogue entry the game draws by number. A number names either
 * a catalogue entry (an item, a weapon or a sprite definition, loaded with the catalogue) or an
 * image, loaded on first use from IMAGE_PATH + id + ".png". Sprite sheets are loaded the same way
 * from SHEET_PATH + index + ".png"; frameInfos cuts frames out of them, in unscaled coordinates
 * that are multiplied by Layout.scale. Also opens and deletes the RMS records kept by the game.
 *
 * The catalogue, CATALOGUE_PATH, holds: short n frames {b sheet, short x, short y, short w, short
 * h}; short n entries {short id, b form (0 item, 1 sprite, 2 animated sprite), b kind, b
 * category, short parentId, short redirect, short itemId, short iconId, UTF name, UTF description,
 * b level, int rate, int price, int range0, int range1, and for forms 1 and 2: b scale, b n, n x
 * {short frameId, b offsetX, b offsetY}}; short n items {short id, UTF label, UTF description, b
 * rarity, b wear, short iconIndex}; then the sections AnimationRegistry reads.
 */
public final class ImageBank {
	public static final String IMAGE_PATH = "/img/";
	public static final String SHEET_PATH = "/img/s";
	public static final String CATALOGUE_PATH = "/data/bank";

	/**
	 * Loaded images by id (Integer to ImageData); a missing image is kept as an unavailable entry.
	 */
	public static Hashtable imageCache = new Hashtable();
	/**
	 * Sprite sheets by index (Integer to ImageData).
	 */
	public static Hashtable spriteCache = new Hashtable();
	/**
	 * Catalogue entries by id (Integer to Drawable2).
	 */
	public static Hashtable entries = new Hashtable();
	/**
	 * Item descriptions by id (Integer to ItemInfo).
	 */
	public static Hashtable items = new Hashtable();
	public static FrameInfo[] frameInfos = new FrameInfo[0];
	/**
	 * The id of the battle in progress, or -1.
	 */
	public static int activeBattle = -1;
	/**
	 * What the client already holds of the land data, sent along when it asks for the land; empty,
	 * so the server sends the land whole.
	 */
	public static byte[] landData = new byte[0];
	static boolean loaded;
	private static int nextIndex;
	/**
	 * Handed out by getDrawable for every id that names no catalogue entry; id, index and status
	 * are -1.
	 */
	private static final SpriteInfo EMPTY = new SpriteInfo();
	/**
	 * Handed out by get for negative ids.
	 */
	private static final ImageData NONE = new ImageData();

	public ImageBank() {
		load();
	}

	// Catalogue

	/**
	 * Reads the catalogue once; a missing or short catalogue leaves what was read so far.
	 */
	public static void load() {
		if (loaded) {
			return;
		}
		// Set first, so a catalogue that fails to read is not read again; reload clears it.
		loaded = true;
		InputStream in = ImageBank.class.getResourceAsStream(CATALOGUE_PATH);
		if (in == null) {
			return;
		}
		DataInputStream stream = new DataInputStream(in);
		try {
			readFrames(stream);
			readEntries(stream);
			readItems(stream);
			// The sections must be read in the order the file stores them.
			AnimationRegistry.read(stream);
		} catch (IOException e) {
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	private static void readFrames(DataInputStream in) throws IOException {
		int count = in.readShort();
		FrameInfo[] frames = new FrameInfo[count];
		for (int i = 0; i < count; i++) {
			frames[i] = new FrameInfo(in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
		}
		frameInfos = frames;
	}

	private static void readEntries(DataInputStream in) throws IOException {
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			short id = in.readShort();
			byte form = in.readByte();
			Drawable2 entry;
			if (form == 2) {
				entry = new SpriteFrameRenderer();
			} else if (form == 1) {
				entry = new SpriteInfo();
			} else {
				entry = new Drawable2();
			}
			entry.id = id;
			// index is the entry's place in the catalogue.
			entry.index = i;
			entry.status = 0;
			entry.kind = in.readByte();
			entry.category = in.readByte();
			entry.parentId = in.readShort();
			entry.redirect = in.readShort();
			entry.itemId = in.readShort();
			entry.iconId = in.readShort();
			entry.name = in.readUTF();
			entry.description = in.readUTF();
			entry.level = in.readByte();
			entry.rate = in.readInt();
			entry.price = in.readInt();
			entry.range[0] = in.readInt();
			entry.range[1] = in.readInt();
			// Forms 1 and 2 both carry frames; the scale byte is read for both but kept only by
			// form 2.
			if (form != 0) {
				SpriteInfo sprite = (SpriteInfo) entry;
				byte scale = in.readByte();
				if (sprite instanceof SpriteFrameRenderer) {
					((SpriteFrameRenderer) sprite).scale = scale;
				}
				int n = in.readByte();
				sprite.frameIds = new short[n];
				sprite.offsetsX = new byte[n];
				sprite.offsetsY = new byte[n];
				for (int j = 0; j < n; j++) {
					sprite.frameIds[j] = in.readShort();
					sprite.offsetsX[j] = in.readByte();
					sprite.offsetsY[j] = in.readByte();
				}
			}
			// A later entry with the same id replaces the earlier one.
			entries.put(new Integer(id), entry);
		}
	}

	private static void readItems(DataInputStream in) throws IOException {
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			ItemInfo item = new ItemInfo(in.readShort());
			item.label = in.readUTF();
			item.description = in.readUTF();
			item.rarity = in.readByte();
			item.wear = in.readByte();
			item.iconIndex = in.readShort();
			items.put(new Integer(item.itemId), item);
		}
	}

	/**
	 * Drops every cached image and reads the catalogue again.
	 */
	public static void reload() {
		flush();
		entries = new Hashtable();
		items = new Hashtable();
		frameInfos = new FrameInfo[0];
		loaded = false;
		ImageStore.clear();
		AnimationRegistry.clear();
		load();
	}

	// Lookups

	/**
	 * The entry numbered id: a catalogue entry, else the image of that number. Never null; an id
	 * that names nothing gives an image entry whose id, index and status are -1.
	 */
	public static ImageData get(short id) {
		return get((int) id);
	}

	private static ImageData get(int id) {
		load();
		// Negative ids never reach the image path.
		if (id < 0) {
			return NONE;
		}
		Integer key = new Integer(id);
		Object entry = entries.get(key);
		// A catalogue entry wins over an image of the same number.
		if (entry != null) {
			((ImageData) entry).used = true;
			return (ImageData) entry;
		}
		ImageData data = (ImageData) imageCache.get(key);
		if (data == null) {
			// Images are numbered in the order they are first loaded.
			data = new ImageData(id, nextIndex++, loadImage(IMAGE_PATH + id + ".png"));
			imageCache.put(key, data);
		}
		// Marks the image as in use for releaseUnused.
		data.used = true;
		return data;
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static ImageData getImageData(short id) {
		return get((int) id);
	}

	public static ImageData getFrameImage(int id) {
		return get(id);
	}

	public static ImageData getInfo(short id) {
		return get((int) id);
	}

	public static ImageData findSprite(int id) {
		return get(id);
	}

	/**
	 * The image numbered id, or null when it is not available.
	 */
	public static ImageData find(short id) {
		ImageData data = get((int) id);
		// getIcon below also rejects an entry without an image; find does not.
		return data.status == -1 ? null : data;
	}

	public static ImageData getIcon(int id) {
		ImageData data = get(id);
		return data.status == -1 || data.image == null ? null : data;
	}

	/**
	 * The icon image of the item itemId.
	 */
	public static ImageData getItemIcon(short itemId) {
		Drawable2 item = getDrawable(itemId);
		// With no entry or no icon, the item's own number names its image.
		if (item.id == -1 || item.iconId < 0) {
			return get((int) itemId);
		}
		return get((int) item.iconId);
	}

	/**
	 * The catalogue entry id; the empty entry when there is none.
	 */
	public static Drawable2 getDrawable(int id) {
		load();
		Object entry = entries.get(new Integer(id));
		if (entry == null) {
			return EMPTY;
		}
		((Drawable2) entry).used = true;
		return (Drawable2) entry;
	}

	public static Drawable2 lookup(int id) {
		return getDrawable(id);
	}

	/**
	 * The entry id, or the entry fallback when id names nothing.
	 */
	public static Drawable2 lookup(int id, int fallback) {
		Drawable2 entry = getDrawable(id);
		// EMPTY has id -1.
		if (entry.id == -1) {
			entry = getDrawable(fallback);
		}
		return entry;
	}

	/**
	 * The description of item id, or null.
	 */
	public static ItemInfo lookup(short id) {
		load();
		return (ItemInfo) items.get(new Integer(id));
	}

	/**
	 * The sprite sheet numbered index.
	 */
	public static ImageData getSheet(int index) {
		Integer key = new Integer(index);
		ImageData sheet = (ImageData) spriteCache.get(key);
		if (sheet == null) {
			// Sheets are kept apart from images and never looked up in the catalogue.
			sheet = new ImageData(index, index, loadImage(SHEET_PATH + index + ".png"));
			spriteCache.put(key, sheet);
		}
		sheet.used = true;
		return sheet;
	}

	public static UnitInfo getUnitInfo(int kind) {
		return AnimationRegistry.getUnitInfo(kind);
	}

	public static Animation getAnimation(int id) {
		return AnimationRegistry.getAnimation(id);
	}

	/**
	 * The recipe of the given land level (GameData.recipeList in order); an empty one when the
	 * list is shorter.
	 */
	public static ItemData2 findItemData(int level) {
		if (level >= 0 && level < GameData.recipeList.size()) {
			return (ItemData2) GameData.recipeList.elementAt(level);
		}
		ItemData2 none = new ItemData2();
		// An empty recipe with no requirements.
		none.name = "";
		none.itemId = -1;
		none.requiredIds = new short[0];
		none.requiredCounts = new short[0];
		return none;
	}

	/**
	 * Categories 40 and up (the special goods) are not bought without a prompt.
	 */
	public static boolean isSpecialCategory(int category) {
		// E.g. 39 is not special, 40 is.
		return category >= 40;
	}

	public static String getName(Drawable2 item) {
		return item.name;
	}

	public static int getLevel(Drawable2 item) {
		// An entry with a parent takes the parent's level.
		if (item.parentId >= 0) {
			return getDrawable(item.parentId).level;
		}
		return item.level;
	}

	/**
	 * Name and level, as "name (level)".
	 */
	public static String describe(Drawable2 item) {
		return new StringBuffer().append(item.name).append(" (").append(getLevel(item)).append(")").toString();
	}

	public static String describeDetail(Drawable2 item) {
		if (item.description != null && item.description.length() > 0) {
			return item.description;
		}
		// With no description the rate is shown as text.
		return String.valueOf(item.rate);
	}

	// Drawing

	/**
	 * Draws entry id: a catalogue entry draws its icon (a sprite its first frame), an image is
	 * drawn as it is.
	 */
	public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
		ImageData data = get(id);
		if (data instanceof Drawable2) {
			Drawable2 entry = (Drawable2) data;
			// A plain item draws only through an icon of another number; with no icon, or its own
			// number, nothing is drawn.
			if (entry.id != -1 && (entry instanceof SpriteInfo || entry.iconId >= 0 && entry.iconId != id)) {
				entry.drawIcon(g, x, y, anchor);
			}
			return;
		}
		// A missing image draws nothing.
		if (data.status != -1 && data.image != null) {
			g.drawImage(data.image, x, y, anchor);
		}
	}

	public static void draw(Graphics g, int id, int x, int y, int anchor) {
		drawIcon(g, id, x, y, anchor);
	}

	public static void drawItemIcon(Graphics g, short id, int x, int y, int anchor) {
		drawIcon(g, id, x, y, anchor);
	}

	/**
	 * Draws a frame cut from sheet at the unscaled rectangle srcX, srcY, w, h, top-left at x, y.
	 */
	public static void drawSheetRegion(Graphics g, int sheet, int srcX, int srcY, int w, int h, int x, int y, int transform) {
		ImageData data = getSheet(sheet);
		if (data.status == -1) {
			return;
		}
		int scale = Layout.scale;
		int sx = srcX * scale;
		int sy = srcY * scale;
		int sw = w * scale;
		int sh = h * scale;
		// After scaling, the frame must lie inside the sheet: e.g. scale 2, frame 10, 10, 16, 16
		// reads 20, 20, 32, 32 and needs a sheet of at least 52 by 52.
		if (sx + sw > data.width || sy + sh > data.height || sw <= 0 || sh <= 0) {
			return;
		}
		// Anchor 0 is top-left.
		g.drawRegion(data.image, sx, sy, sw, sh, transform, x, y, 0);
	}

	// Memory

	/**
	 * Drops the images that were not handed out since the last call.
	 */
	public static void releaseUnused() {
		releaseUnused(imageCache);
		releaseUnused(spriteCache);
	}

	private static void releaseUnused(Hashtable cache) {
		Enumeration keys = cache.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			ImageData data = (ImageData) cache.get(key);
			// An image survives only if it was handed out between two calls: unused ones go, and
			// the rest are marked unused for the next call.
			if (!data.used) {
				cache.remove(key);
			} else {
				data.used = false;
			}
		}
	}

	/**
	 * Drops every cached image; they load again on next use.
	 */
	public static void flush() {
		// New tables drop every reference at once, so the collector can free the images.
		imageCache = new Hashtable();
		spriteCache = new Hashtable();
		System.gc();
	}

	// Records

	/**
	 * The record of store name as a stream, or null when there is none.
	 */
	public static DataInputStream openRecord(String name) {
		byte[] data = MathUtil.loadRecord(name);
		if (data == null) {
			return null;
		}
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	public static void deleteRecord(String name) {
		MathUtil.deleteRecord(name);
	}

	/**
	 * Deletes every record store of the game (stored data of another version) and the caches.
	 */
	public static void clearAll() {
		// Deletes every record store of the MIDlet suite, the stored floor included; a store that
		// cannot be deleted is skipped.
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				try {
					RecordStore.deleteRecordStore(names[i]);
				} catch (RecordStoreException e) {
				}
			}
		}
		landData = new byte[0];
		flush();
	}
}
