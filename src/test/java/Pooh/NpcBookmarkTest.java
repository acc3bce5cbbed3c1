/*
 * Tests NPC bookmarks made from the world's menu, in name order against one running program,
 * checking the RMS record AvatarNPC after each change. To show that bookmarks outlive a restart,
 * Restart defines the program's classes afresh in a separate loader, so the store class starts
 * with empty static fields; the tests then call its load command by reflection and read those
 * fields. The tests e_ and f_ fill the list to ten, find no add entry for an eleventh, and reload
 * all ten.
 */
package Pooh;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC bookmarks from the world's menu, kept in the RMS store AvatarNPC. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcBookmarkTest {
	/**
	 * The first NPC's id; the guests in e_ are NPC + 1 to NPC + 10.
	 */
	static final int NPC = 2000000001;

	/**
	 * The program's classes loaded anew, as a restart of the program loads them, over the same
	 * host (its record stores included).
	 */
	static final class Restart extends ClassLoader {
		/**
		 * Reads class bytes from the directory or jar that holds NpcStore; its null parent keeps
		 * it from handing back classes already loaded.
		 */
		final URLClassLoader classes = new URLClassLoader(new URL[] { NpcStore.class.getProtectionDomain().getCodeSource().getLocation() }, null);

		Restart() {
			// Classes outside the program, such as JUnit and the platform, still come from the
			// test's own loader, so the host and its record stores are shared.
			super(Restart.class.getClassLoader());
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only names in the Pooh package are defined anew.
			if (!name.startsWith("Pooh."))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				// A second request for the same name returns the class defined the first time,
				// since defining it twice would throw LinkageError.
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					try (InputStream in = classes.getResourceAsStream(name.replace('.', '/') + ".class")) {
						byte[] b = in.readAllBytes();
						c = defineClass(name, b, 0, b.length);
					} catch (Exception e) {
						// A class file that cannot be read, including a missing one, is reported
						// as ClassNotFoundException.
						throw new ClassNotFoundException(name, e);
					}
				}
				return c;
			}
		}
	}

	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Reads a static field, so no instance is passed.
		return f.get(null);
	}

	/** The label of the bookmark list's row (the selected one when row is -1). */
	static String row(int row) throws Exception {
		ScrollMenu list = ScrollMenu.getInstance();
		Field items = ScrollMenu.class.getDeclaredField("items");
		Field selected = ScrollMenu.class.getDeclaredField("selected");
		items.setAccessible(true);
		selected.setAccessible(true);
		// Row -1 takes its index from the private selected field.
		return ((MenuEntry) ((Vector) items.get(list)).elementAt(row >= 0 ? row : selected.getInt(list))).label;
	}

	@Test
	public void a_theSelectedNpcIsAddedFromTheWorldMenu() throws Exception {
		Harness.startAndLogin("pooh", "123456");
		Harness.waitFor("the NPC in the world", () -> {
			for (int i = 0; i < Display2.players.size(); i++)
				if (((PlayerSlot) Display2.players.elementAt(i)).id == NPC)
					return GameCanvas.currentScreen == BattleManager.instance;
			return false;
		});
		WorldToolsTest.WorldMenu.open();
		// Before any NPC is picked, the menu offers no add entry.
		assertEquals(-1, WorldToolsTest.WorldMenu.indexOf("Thêm NPC"));
		Harness.softLeft();
		// Tapping the map at the NPC picks it; the left soft key then leaves its grid.
		WorldToolsTest.tapMap(180, 200);
		Harness.waitFor("the NPC picked", () -> BattleManager.selectedTarget != null && BattleManager.selectedTarget.id == NPC);
		Harness.softLeft();
		WorldToolsTest.WorldMenu.pick("Thêm NPC");
		// The record holds each name and id followed by a space, so one bookmark ends in a
		// trailing space.
		assertEquals("Ba.Chu.Quan " + NPC + " ", new String(MathUtil.loadRecord("AvatarNPC")));
	}

	@Test
	public void b_theListGoesToItsNpc() throws Exception {
		WorldToolsTest.WorldMenu.pick("D.Sách NPC");
		Harness.waitFor("the bookmark list", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		assertEquals("Ba.Chu.Quan", row(0));
		// The list's left soft key runs the selected row.
		Harness.softLeft();
		Harness.serverSaw("[pooh] select npc " + NPC);
	}

	@Test
	public void c_bookmarksSurviveARestart() throws Exception {
		// Each new Restart defines a new NpcStore distinct from the one in use, so npcCount is 0
		// before loading.
		Class<?> store = new Restart().loadClass("Pooh.NpcStore");
		assertNotSame(NpcStore.class, store);
		assertEquals(0, ((Integer) field(store, "npcCount")).intValue());
		// What LoginScreen does on each start.
		store.getMethod("handleCommand", Vector.class, int.class).invoke(null, null, 4);
		// After command 4 the store holds the single bookmark from a_.
		assertEquals(1, ((Integer) field(store, "npcCount")).intValue());
		assertEquals("Ba.Chu.Quan", ((String[]) field(store, "npcNames"))[0]);
		assertEquals(NPC, ((int[]) field(store, "npcValues"))[0]);
	}

	@Test
	public void d_theListIsDeleted() throws Exception {
		WorldToolsTest.WorldMenu.pick("D.Sách NPC");
		Harness.waitFor("the bookmark list", () -> GameCanvas.subScreen == ScrollMenu.getInstance());
		// The row below the bookmark is the delete entry; running it removes the store, so
		// loadRecord returns null and the menu drops the list entry.
		Harness.key(-2);
		assertEquals("Xoá D.Sách NPC", row(-1));
		Harness.softLeft();
		Harness.waitFor("the store deleted", () -> MathUtil.loadRecord("AvatarNPC") == null);
		WorldToolsTest.WorldMenu.open();
		assertEquals(-1, WorldToolsTest.WorldMenu.indexOf("D.Sách NPC"));
	}

	/** Taps the NPC standing at (x, y) and leaves its grid. */
	static void pick(int x, int y, int id) throws Exception {
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && GameCanvas.popup == null);
		// The tap lands 4 px above (x, y).
		WorldToolsTest.tapMap(x, y - 4);
		Harness.waitFor("the NPC picked", () -> BattleManager.selectedTarget != null && BattleManager.selectedTarget.id == id);
		Harness.softLeft();
	}

	@Test
	public void e_theListHoldsTenAndOffersNoEleventh() throws Exception {
		// d_ left the world's menu open.
		Harness.softLeft();
		// After d_ deleted the store, the first NPC is added again as bookmark one.
		pick(180, 204, NPC);
		WorldToolsTest.WorldMenu.pick("Thêm NPC");
		// Down to the guests in the map's bottom row.
		Harness.waitFor("the world", () -> GameCanvas.currentScreen == BattleManager.instance && GameCanvas.popup == null);
		WorldToolsTest.tapMap(96, 190);
		// The player must stand at (96, 190) with moveState 0 before the guests in the row at y
		// 252 are tapped.
		Harness.waitFor("the walk", () -> Globals.player.x == 96 && Globals.player.y == 190 && Globals.player.moveState == 0);
		Harness.frames(20);
		for (int i = 1; i <= 9; i++) {
			// Guests at x = 16, 32 up to 144 become bookmarks two to ten.
			pick(16 * i, 252, NPC + i);
			WorldToolsTest.WorldMenu.pick("Thêm NPC");
		}
		// Each bookmark is two space-separated tokens, so 20 tokens means ten.
		assertEquals(10, new String(MathUtil.loadRecord("AvatarNPC")).split(" ").length / 2);
		// The guest at x 160 is picked as an eleventh, but the menu now shows the list entry
		// without the add entry.
		pick(160, 252, NPC + 10);
		WorldToolsTest.WorldMenu.open();
		assertEquals(-1, WorldToolsTest.WorldMenu.indexOf("Thêm NPC"));
		assertTrue(WorldToolsTest.WorldMenu.indexOf("D.Sách NPC") >= 0);
	}

	@Test
	public void f_tenBookmarksSurviveARestart() throws Exception {
		Class<?> store = new Restart().loadClass("Pooh.NpcStore");
		store.getMethod("handleCommand", Vector.class, int.class).invoke(null, null, 4);
		assertEquals(10, ((Integer) field(store, "npcCount")).intValue());
		// Index 9 is the last guest added, NPC + 9.
		assertEquals("Khach.9", ((String[]) field(store, "npcNames"))[9]);
		assertEquals(NPC + 9, ((int[]) field(store, "npcValues"))[9]);
	}
}
