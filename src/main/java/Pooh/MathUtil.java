package Pooh;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared helpers: random numbers, integer trigonometry in degrees (sin and cos scaled by 1024),
 * image cutting, and the RMS record stores, each holding one record and named with the version
 * prefix.
 */
public final class MathUtil {
	/**
	 * Every store name starts with this prefix, so stores named under any other prefix are never
	 * found.
	 */
	public static final String RECORD_PREFIX = "2.5.0";
	public static String secondToken;
	private static Random rng = new Random();
	/**
	 * sin(d) * 1024 for d = 0..90.
	 */
	private static int[] sinTable;
	/**
	 * tan(d) * 1024 for d = 0..45.
	 */
	private static int[] tanTable;

	private MathUtil() {
	}

	/**
	 * Seeds the random numbers and builds the trigonometry tables.
	 */
	public static void init() {
		rng = new Random(System.currentTimeMillis());
		buildTables();
	}

	private static void buildTables() {
		// The tables are built only once, however many of init, sin and atan2 call this.
		if (sinTable != null) {
			return;
		}
		int[] sin = new int[91];
		int[] tan = new int[46];
		for (int d = 0; d <= 90; d++) {
			// Adding 0.5 rounds to the nearest integer. For example, sin 30 gives 512 and tan 45
			// gives 1024.
			sin[d] = (int) (Math.sin(Math.toRadians(d)) * 1024.0 + 0.5);
		}
		for (int d = 0; d <= 45; d++) {
			tan[d] = (int) (Math.tan(Math.toRadians(d)) * 1024.0 + 0.5);
		}
		// sinTable is assigned last because it is the built flag; whenever it is non-null,
		// tanTable is ready too.
		tanTable = tan;
		sinTable = sin;
	}

	// Random numbers

	/**
	 * 0 to n - 1; 0 when n is not positive.
	 */
	public static int random(int n) {
		if (n <= 0) {
			return 0;
		}
		// The unsigned shift clears the sign bit, so the remainder is never negative.
		return (rng.nextInt() >>> 1) % n;
	}

	public static int randomInt(int n) {
		return random(n);
	}

	/**
	 * 0 to n, both included.
	 */
	public static int randomUpTo(int n) {
		return random(n + 1);
	}

	/**
	 * low to high, both included.
	 */
	public static int randomBetween(int low, int high) {
		if (high < low) {
			return low;
		}
		// For example, randomBetween(3, 5) is 3 + random(3), giving 3..5.
		return low + random(high - low + 1);
	}

	/**
	 * Either a or b, with even odds.
	 */
	public static int randomRange(int a, int b) {
		return random(2) == 0 ? a : b;
	}

	/**
	 * One of four outcomes, 0 to 3.
	 */
	public static int roll() {
		return random(4);
	}

	public static int abs(int n) {
		return n < 0 ? -n : n;
	}

	// Geometry

	public static int sqrt(int n) {
		// Integer Newton steps go down from n until they stop falling, giving the floor of the
		// root. For example, sqrt(10) is 3 and sqrt(16) is 4.
		if (n <= 0) {
			return 0;
		}
		int r = n;
		int next = (r + 1) >> 1;
		while (next < r) {
			r = next;
			next = (r + n / r) >> 1;
		}
		return r;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return sqrt(dx * dx + dy * dy);
	}

	/**
	 * The angle brought into 0..359.
	 */
	public static int normalize(int angle) {
		// Java's % keeps the sign, so -30 stays -30 here and is then lifted to 330.
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public static int normalizeAngle(int angle) {
		return normalize(angle);
	}

	public static int toAngle(int heading) {
		return normalize(heading);
	}

	public static int sin(int angle) {
		buildTables();
		angle = normalize(angle);
		// Only 0..90 is stored; the other quadrants mirror it. For example, sin(210) is
		// -sinTable[30], which is -512.
		if (angle <= 90) {
			return sinTable[angle];
		}
		if (angle <= 180) {
			return sinTable[180 - angle];
		}
		if (angle <= 270) {
			return -sinTable[angle - 180];
		}
		return -sinTable[360 - angle];
	}

	public static int cos(int angle) {
		// For example, cos(60) is sin(150), which is sinTable[30], or 512.
		return sin(angle + 90);
	}

	public static int sinFixed(int angle) {
		return sin(angle);
	}

	public static int cosFixed(int angle) {
		return cos(angle);
	}

	/**
	 * The direction of the vector (dx, dy) in degrees, 0 along +x and counterclockwise, with dy
	 * pointing up (callers pass the negated screen dy).
	 */
	public static int atan2(int dx, int dy) {
		buildTables();
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int ax = abs(dx);
		int ay = abs(dy);
		int base;
		// Dividing the smaller part by the larger keeps the ratio within 0..1024, that is 0..45
		// degrees. Steeper vectors use 90 minus the angle. For example, (1, 2) gives 512, then 27,
		// then 63.
		if (ay <= ax) {
			base = arctan((ay << 10) / ax);
		} else {
			base = 90 - arctan((ax << 10) / ay);
		}
		// For example, (-1, 1) gives 180 - 45 = 135. (0, -1) gives 360 - 90 = 270. A base of 0 in
		// the last quadrant normalizes back to 0.
		if (dx >= 0 && dy >= 0) {
			return base;
		}
		if (dx < 0 && dy >= 0) {
			return 180 - base;
		}
		if (dx < 0) {
			return 180 + base;
		}
		return normalize(360 - base);
	}

	/**
	 * The angle 0..45 whose tangent (scaled by 1024) is nearest to t.
	 */
	private static int arctan(int t) {
		int low = 0;
		int high = 45;
		// The search finds the first angle whose tangent is at least t. The lower neighbour wins
		// only when strictly closer, so ties go up.
		while (low < high) {
			int mid = (low + high) >> 1;
			if (tanTable[mid] < t) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		if (low > 0 && t - tanTable[low - 1] < tanTable[low] - t) {
			return low - 1;
		}
		return low;
	}

	public static int angle(int dx, int dy) {
		return atan2(dx, dy);
	}

	public static int angleOf(int dx, int dy) {
		return atan2(dx, dy);
	}

	// Images

	/**
	 * The part of source at x, y, w by h, clipped to the image; null when nothing is left.
	 */
	public static Image crop(int x, int y, int w, int h, Image source) {
		if (source == null) {
			return null;
		}
		// A negative origin shrinks the size. For example, x = -5 with w = 20 becomes x 0, w 15.
		if (x < 0) {
			w += x;
			x = 0;
		}
		if (y < 0) {
			h += y;
			y = 0;
		}
		if (x + w > source.getWidth()) {
			w = source.getWidth() - x;
		}
		if (y + h > source.getHeight()) {
			h = source.getHeight() - y;
		}
		if (w <= 0 || h <= 0) {
			return null;
		}
		return Image.createImage(source, x, y, w, h, 0);
	}

	/**
	 * A PNG held in data, or null when data is empty or not an image.
	 */
	public static Image createImage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Expands a run-length coded tile map: pairs of (count, tile), each an unsigned byte.
	 */
	public static byte[] decodeTiles(byte[] data) {
		int total = 0;
		// The first pass sizes the array, and a trailing odd byte is ignored. For example, {3, 7,
		// 2, 9} becomes 7, 7, 7, 9, 9.
		for (int i = 0; i + 1 < data.length; i += 2) {
			total += data[i] & 0xFF;
		}
		byte[] tiles = new byte[total];
		int pos = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			int count = data[i] & 0xFF;
			for (int j = 0; j < count; j++) {
				tiles[pos++] = data[i + 1];
			}
		}
		return tiles;
	}

	// Record stores

	/**
	 * Replaces the record of store name (created when missing) with data.
	 */
	public static void saveRecord(String name, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(RECORD_PREFIX + name, true);
		try {
			// Each store keeps a single record with id 1, which is overwritten rather than
			// appended.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} finally {
			// The store is closed even when the write fails; the exception still reaches the
			// caller.
			store.closeRecordStore();
		}
	}

	/**
	 * The record of store name, or null when the store does not exist or is empty.
	 */
	public static byte[] loadRecord(String name) {
		RecordStore store = null;
		try {
			// Without create, a missing store throws a RecordStoreException, which is caught and
			// gives null.
			store = RecordStore.openRecordStore(RECORD_PREFIX + name, false);
			if (store.getNumRecords() == 0) {
				return null;
			}
			return store.getRecord(1);
		} catch (RecordStoreException e) {
			return null;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public static byte[] lookup(String name) {
		return loadRecord(name);
	}

	public static boolean deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(RECORD_PREFIX + name);
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}
}
