package Pooh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The map being shown and its scene: tile layers, map objects, players, effects, and the music of
 * the stage. The map is static state; GameCanvas.mapScene holds the one instance that plays
 * the music and animates the backdrop.
 *
 * Map resource "/map/ID" (and the map part of a server map message), all numbers big-endian:
 * u8 width, u8 height, width*height u8 tile ids, then the object part:
 * u8 entryCount, entryCount x {u16 x, u16 y} (entry points, map pixels),
 * u8 objectCount, objectCount x {u8 type, u16 x, u16 y, body}: type 1 MapEntity body {i8 kind,
 * u16 size}; type 8 FrameSprite body {UTF label}; type 6 MapEffect body {u16 effectId, u8 list}.
 */
public final class Display2 {
	/**
	 * Tiles that isWater treats as water: walkers and routes never enter them, and tileColor
	 * paints them in water colours.
	 */
	public static final short WATER = 100;
	public static final short SHORE_WATER = 16;
	public static final short DEEP_WATER = 13;

	/**
	 * Map pixels per tile. Cell indexes, blocking and routes divide by it; drawing multiplies it
	 * by Layout.scale.
	 */
	public static int tileSize = 24;
	public static int unit = 24;
	public static short mapWidth;
	public static short mapHeight;
	public static int mapColumns;
	public static int width;
	public static int mapId = -1;
	// The screen last asked for (Network.openScreen): the land is screen 25 on the farm's map 24 or 53.
	public static int sceneId = -1;
	public static int model = -1;
	public static int viewMode;
	public static int colorIndex;
	public static int cornerStyle = -1;
	public static int baseRows;
	public static short[] tileIds = new short[0];
	/**
	 * tiles shares the array with tileIds, and loadMap points both at the same array after each
	 * load.
	 */
	public static short[] tiles = tileIds;
	/**
	 * One entry per tile: 0 is free, and setCell marks a cell as taken.
	 */
	public static short[] cellKinds = new short[0];
	public static Vector entryPoints = new Vector();

	public static Vector mapObjects = new Vector();
	public static Vector worldObjects = new Vector();
	public static Vector players = new Vector();
	public static Vector units = new Vector();
	public static Vector sprites = new Vector();
	public static Vector effects = new Vector();
	public static Vector effects0 = new Vector();
	public static Vector effects1 = new Vector();
	public static Vector effects2 = new Vector();
	public static Vector effects3 = new Vector();

	public static MovingUnit currentTarget;
	public static Object focusTarget;
	public static Object focusObject;
	public static Object lastVisit;
	public static Destination cursorTarget;
	public static MenuEntry defaultTarget;
	public static int focusIndex = -1;
	public static int selectedIndex = -1;
	public static int selectedSlot = -1;
	public static int pendingDialog = -1;
	public static int dialogResult = -1;
	public static int nextScreen = -1;
	public static int nextScreenParam = -1;
	public static int currentTrack = -1;

	public static Image overlayImage;
	public static Image signImage;
	private static Image tileSet;
	private static boolean tileSetLoaded;

	private Player player;

	public Display2() {
	}

	/**
	 * Opens the bundled map resource with this id, or returns null when there is none.
	 */
	public static InputStream openStream(int id) {
		return Display2.class.getResourceAsStream("/map/" + id);
	}

	/**
	 * Loads a map. A null stream opens the resource of that id. With objectsOnly the tile layer set
	 * by the caller is kept and the stream holds only the object part.
	 */
	public static void loadMap(InputStream in, int id, boolean objectsOnly) throws IOException {
		// With objectsOnly nothing is cleared. Earlier map objects and effects stay and the
		// stream's objects are added to them; only the entry points are replaced.
		if (objectsOnly) {
			// The caller has just set tileIds (the farm widens its rows); the layers follow it.
			tiles = tileIds;
			// Keeps one cellKind per tile; resizing drops the earlier marks.
			if (cellKinds.length != tileIds.length) {
				cellKinds = new short[tileIds.length];
			}
			// Rows follow the widened array: 300 tiles at width 20 give 15 rows. The guard avoids
			// dividing by zero before any full load.
			if (mapWidth > 0) {
				mapHeight = (short) (tileIds.length / mapWidth);
			}
		}
		if (in == null) {
			in = openStream(id);
			if (in == null) {
				throw new IOException("/map/" + id);
			}
		}
		// Loaded once and kept across maps; when the image is missing, a drawn board is used
		// instead.
		if (signImage == null) {
			signImage = loadImage("/map/sign.png", 0x8C5A2B);
		}
		// A DataInputStream passed in by the caller is reused rather than wrapped again.
		DataInputStream data = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
		if (!objectsOnly) {
			mapId = id;
			mapWidth = (short) data.readUnsignedByte();
			mapHeight = (short) data.readUnsignedByte();
			mapColumns = mapWidth;
			width = mapWidth;
			baseRows = mapHeight;
			tileIds = new short[mapWidth * mapHeight];
			for (int i = 0; i < tileIds.length; i++) {
				tileIds[i] = (short) data.readUnsignedByte();
			}
			tiles = tileIds;
			cellKinds = new short[tileIds.length];
			// A full load drops the previous map's objects, players, effects and targets, so
			// nothing keeps pointing into the old map.
			mapObjects.removeAllElements();
			worldObjects.removeAllElements();
			players.removeAllElements();
			effects.removeAllElements();
			effects0.removeAllElements();
			effects1.removeAllElements();
			effects2.removeAllElements();
			effects3.removeAllElements();
			currentTarget = null;
			focusTarget = null;
			BattleManager.currentTarget = null;
			BattleManager.selectedTarget = null;
			BattleManager.ropes.removeAllElements();
		}
		entryPoints.removeAllElements();
		int count = data.readUnsignedByte();
		for (int i = 0; i < count; i++) {
			entryPoints.addElement(new Destination(data.readUnsignedShort(), data.readUnsignedShort()));
		}
		count = data.readUnsignedByte();
		for (int i = 0; i < count; i++) {
			int type = data.readUnsignedByte();
			int x = data.readUnsignedShort();
			int y = data.readUnsignedShort();
			switch (type) {
				case 8:
					mapObjects.addElement(new FrameSprite(data.readUTF(), x, y));
					break;
				case 6:
					MapEffect effect = new MapEffect();
					effect.x = x;
					effect.y = y;
					effect.effectId = data.readShort();
					effect.listType = data.readByte();
					effect.friendId = -1;
					effectList(effect.listType).addElement(effect);
					break;
				// Every type other than 8 and 6 is read with the MapEntity body. Its cell is
				// marked as taken, so walkers route around it.
				default:
					int kind = data.readByte();
					int size = data.readUnsignedShort();
					mapObjects.addElement(new MapEntity(kind, x, y, size));
					setCell(x / tileSize, y / tileSize);
					break;
			}
		}
		// Sorted after reading so that drawing follows y.
		refreshObjects(mapObjects);
	}

	/**
	 * The image at path, or a plain board of that colour when the game data has none.
	 */
	private static Image loadImage(String path, int color) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			// Fallback image: a board on a post in the given colour, 12 map pixels times
			// Layout.scale square.
			int size = 12 * Layout.scale;
			Image image = Image.createImage(size, size);
			Graphics g = image.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, size, size * 2 / 3);
			g.fillRect(size / 2 - 1, 0, 2, size);
			return image;
		}
	}

	static Vector effectList(int listType) {
		switch (listType) {
			case 1:
				return effects1;
			case 2:
				return effects2;
			case 3:
				return effects3;
			default:
				return effects0;
		}
	}

	/**
	 * Index of the tile under the map point (x, y), in pixels.
	 */
	public static int cellIndex(int x, int y) {
		// x and y must not be negative. Integer division rounds toward zero, so x = -1 would land
		// in column 0; tileAt checks the bounds first.
		return (y / tileSize) * mapWidth + x / tileSize;
	}

	public static int tileIndex(int x, int y) {
		return cellIndex(x, y);
	}

	/**
	 * Tile id under the map point (x, y), or -1 outside the map.
	 */
	public static int tileAt(int x, int y) {
		if (x < 0 || y < 0 || x >= mapWidth * tileSize || y >= mapHeight * tileSize) {
			return -1;
		}
		int index = cellIndex(x, y);
		// tiles may be shorter than width times height after an objects-only load.
		if (index < 0 || index >= tiles.length) {
			return -1;
		}
		return tiles[index];
	}

	public static boolean isWater(int tileId) {
		return tileId == WATER || tileId == SHORE_WATER || tileId == DEEP_WATER;
	}

	/**
	 * True when the map point is inside the map on a tile that can be walked on and no map object
	 * takes its cell.
	 */
	public static boolean isReachable(int x, int y) {
		int tile = tileAt(x, y);
		if (tile < 0 || isWater(tile)) {
			return false;
		}
		int index = cellIndex(x, y);
		// Cells past the end of cellKinds count as free.
		return index >= cellKinds.length || cellKinds[index] == 0;
	}

	/**
	 * The collision test of the walkers: true when the point is blocked (off the map, water or a
	 * taken cell).
	 */
	public static boolean checkPosition(int x, int y) {
		return !isReachable(x, y);
	}

	/**
	 * Marks the cell (cellX, cellY) as taken by a map object: kind 51, which the farm reads as a
	 * plot cell.
	 */
	public static void setCell(int cellX, int cellY) {
		int index = cellY * mapWidth + cellX;
		// Only free cells are marked; a kind that is already set stays.
		if (index >= 0 && index < cellKinds.length && cellKinds[index] == 0) {
			cellKinds[index] = 51;
		}
	}

	/**
	 * Sorts map objects by y so that lower ones are drawn over higher ones.
	 */
	public static void refreshObjects(Vector objects) {
		// Insertion sort. Objects with equal y keep their earlier order, and objects of other
		// types sort as y 0, so they come first and are drawn underneath.
		for (int i = 1; i < objects.size(); i++) {
			Object item = objects.elementAt(i);
			int y = sortY(item);
			int j = i - 1;
			while (j >= 0 && sortY(objects.elementAt(j)) > y) {
				j--;
			}
			if (j + 1 != i) {
				objects.removeElementAt(i);
				objects.insertElementAt(item, j + 1);
			}
		}
	}

	private static int sortY(Object item) {
		if (item instanceof MapEntity) {
			MapEntity entity = (MapEntity) item;
			return entity.y;
		}
		if (item instanceof PlayerSlot) {
			return ((PlayerSlot) item).y;
		}
		return 0;
	}

	/**
	 * Puts a map object of this kind at the map point (x, y).
	 */
	public static MapEntity spawnAt(int kind, int x, int y) {
		MapEntity entity = new MapEntity(kind, x, y, tileSize);
		mapObjects.addElement(entity);
		refreshObjects(mapObjects);
		return entity;
	}

	/**
	 * Seats a player on the map at its home point.
	 */
	public static void place(PlayerSlot slot) {
		slot.x = slot.homeX;
		slot.y = slot.homeY;
		slot.baseY = slot.y;
		// The contains check keeps a player from being added twice.
		if (!players.contains(slot)) {
			players.addElement(slot);
		}
	}

	public static PlayerSlot getSlot(int index) {
		// An index out of range gives the own player, not an error.
		if (index < 0 || index >= players.size()) {
			return Globals.player;
		}
		return (PlayerSlot) players.elementAt(index);
	}

	/**
	 * The player on this map with that id, the avatar included.
	 */
	public static PlayerSlot findFriendRow(int id) {
		if (Globals.player != null && Globals.player.id == id) {
			return Globals.player;
		}
		for (int i = 0; i < players.size(); i++) {
			PlayerSlot slot = (PlayerSlot) players.elementAt(i);
			if (slot.id == id) {
				return slot;
			}
		}
		return null;
	}

	public static PlayerSlot findFriend(int id) {
		return findFriendRow(id);
	}

	/**
	 * A walking route from (fromX, fromY) to (toX, toY) in map pixels: cell centres found
	 * breadth-first over walkable cells, ending on the exact target. Without a map, or when the
	 * target cannot be reached, the route is the target alone.
	 */
	public static Vector findRoute(int fromX, int fromY, int toX, int toY) {
		Vector route = new Vector();
		int cells = mapWidth * mapHeight;
		if (cells <= 0 || tileAt(fromX, fromY) < 0 || tileAt(toX, toY) < 0) {
			route.addElement(new Destination(toX, toY));
			return route;
		}
		int start = cellIndex(fromX, fromY);
		int goal = cellIndex(toX, toY);
		// -2 marks a cell not yet visited and -1 marks the start. Any other value is the cell this
		// one was reached from.
		int[] previous = new int[cells];
		for (int i = 0; i < cells; i++) {
			previous[i] = -2;
		}
		// Each cell enters the queue at most once, so one slot per cell is enough.
		int[] queue = new int[cells];
		int head = 0;
		int tail = 0;
		queue[tail++] = start;
		previous[start] = -1;
		// The search stops as soon as the goal is reached, so the route has the fewest steps.
		while (head < tail && previous[goal] == -2) {
			int cell = queue[head++];
			int cx = cell % mapWidth;
			int cy = cell / mapWidth;
			for (int d = 0; d < 4; d++) {
				int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0);
				int ny = cy + (d == 2 ? 1 : d == 3 ? -1 : 0);
				if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) {
					continue;
				}
				int next = ny * mapWidth + nx;
				if (previous[next] != -2) {
					continue;
				}
				// The goal is accepted even when it is blocked, so a route can end on a taken cell
				// such as a plot.
				if (next != goal && !isReachable(nx * tileSize + tileSize / 2, ny * tileSize + tileSize / 2)) {
					continue;
				}
				previous[next] = cell;
				queue[tail++] = next;
			}
		}
		if (previous[goal] != -2) {
			// Walks back from the cell before the goal to just after the start, so neither the
			// start's nor the goal's centre is added. With width 10 and tileSize 24, going from
			// (12,12) to (60,12) passes cells 0, 1, 2 and gives the route (36,12), (60,12). When
			// start and goal are the same cell, the route is the target alone.
			for (int cell = previous[goal]; cell >= 0 && cell != start; cell = previous[cell]) {
				route.insertElementAt(new Destination(cell % mapWidth * tileSize + tileSize / 2,
						cell / mapWidth * tileSize + tileSize / 2), 0);
			}
		}
		route.addElement(new Destination(toX, toY));
		return route;
	}

	/**
	 * Plays the track of this id from "/music/ID.mid", unless it already plays or sound is off.
	 */
	public final void playMusic(int id) {
		// Calling again with the id that is playing does not restart it; with no player, the track
		// is tried again.
		if (id == currentTrack && this.player != null) {
			return;
		}
		stopMusic();
		// The id is remembered even when sound is off or the resource is missing.
		currentTrack = id;
		if (Globals.soundOn == 0 || id < 0) {
			return;
		}
		try {
			InputStream in = Display2.class.getResourceAsStream("/music/" + id + ".mid");
			if (in == null) {
				return;
			}
			this.player = Manager.createPlayer(in, "audio/midi");
			// A loop count of -1 repeats the track until stopMusic.
			this.player.setLoopCount(-1);
			this.player.start();
		} catch (Exception e) {
			this.player = null;
		}
	}

	public final void playTrack(int id) {
		playMusic(id);
	}

	public final void stopMusic() {
		if (this.player != null) {
			try {
				// A failure to close is ignored, and the player is dropped either way.
				this.player.close();
			} catch (Exception e) {
			}
			this.player = null;
		}
	}

	/**
	 * The farm calls this at the end of each frame's input; the scene is kept between frames.
	 */
	public final void flush() {
	}

	/**
	 * One frame of the scene: players walk, signs bob, effects advance.
	 */
	public static void update() {
		for (int i = 0; i < players.size(); i++) {
			((PlayerSlot) players.elementAt(i)).update();
		}
		// Signs advance every third frame.
		if (GameCanvas.frameCounter % 3 == 0) {
			for (int i = 0; i < mapObjects.size(); i++) {
				Object item = mapObjects.elementAt(i);
				if (item instanceof FrameSprite) {
					((FrameSprite) item).advanceFrame();
				}
			}
		}
		for (int i = 0; i < worldObjects.size(); i++) {
			if (worldObjects.elementAt(i) instanceof MovingUnit) {
				((MovingUnit) worldObjects.elementAt(i)).update();
			}
		}
		updateEffects(effects0);
		updateEffects(effects1);
		updateEffects(effects2);
		updateEffects(effects3);
		// Walks backwards so that removing a dead sprite does not skip the next one.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Object item = effects.elementAt(i);
			if (item instanceof ViewSprite) {
				ViewSprite sprite = (ViewSprite) item;
				if (sprite.dead) {
					effects.removeElementAt(i);
				} else if (sprite.view != null) {
					sprite.updateView();
				}
			}
		}
	}

	private static void updateEffects(Vector list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			// An effect's update may take entries out of its list, so the index is checked again
			// each step.
			if (i < list.size()) {
				((MapEffect) list.elementAt(i)).update();
			}
		}
	}

	/**
	 * The tile layer, in map coordinates scaled by Layout.scale; the origin is left on the camera.
	 */
	public static void drawBackground(Graphics g) {
		toCamera(g);
		if (mapId == -1 || tileIds.length == 0) {
			return;
		}
		if (!tileSetLoaded) {
			// The flag is set before trying, so a missing tileset is tried only once; after that
			// the colour fill is used.
			tileSetLoaded = true;
			try {
				tileSet = Image.createImage("/map/tiles.png");
			} catch (Exception e) {
				tileSet = null;
			}
		}
		int size = tileSize * Layout.scale;
		Camera camera = Camera.getInstance();
		// Only tiles on screen are drawn; the camera is in scaled pixels.
		int firstX = Math.max(0, camera.x / size);
		int firstY = Math.max(0, camera.y / size);
		int lastX = Math.min(mapWidth - 1, (camera.x + GameCanvas.screenWidth) / size);
		int lastY = Math.min(mapHeight - 1, (camera.y + GameCanvas.screenHeight) / size);
		for (int ty = firstY; ty <= lastY; ty++) {
			for (int tx = firstX; tx <= lastX; tx++) {
				int index = ty * mapWidth + tx;
				if (index >= tileIds.length) {
					continue;
				}
				int tile = tileIds[index];
				int px = tx * size;
				int py = ty * size;
				if (tileSet != null && tileSet.getWidth() >= tileSize) {
					// A tileset 240 wide holds 10 tiles per row, so tile 13 is read from (72, 24).
					int perRow = tileSet.getWidth() / tileSize;
					int sx = tile % perRow * tileSize;
					int sy = tile / perRow * tileSize;
					// Tiles past the image's last row fall back to the colour fill.
					if (sy + tileSize <= tileSet.getHeight()) {
						g.drawRegion(tileSet, sx, sy, tileSize, tileSize, 0, px, py, 0);
						continue;
					}
				}
				g.setColor(tileColor(tile));
				g.fillRect(px, py, size, size);
			}
		}
	}

	private static int tileColor(int tile) {
		if (isWater(tile)) {
			return tile == DEEP_WATER ? 0x1E50A0 : 0x3C78C8;
		}
		switch (tile % 4) {
			case 0:
				return 0x5CA040;
			case 1:
				return 0x68AC48;
			case 2:
				return 0xC8B070;
			default:
				return 0x508C38;
		}
	}

	/**
	 * Map objects, players with their pets, the farm's units, the effects that follow players and
	 * the bubbles; the origin is left on the camera.
	 */
	public static void drawForeground(Graphics g) {
		toCamera(g);
		// A fresh list each frame, so sorting leaves mapObjects and players untouched.
		Vector order = new Vector();
		for (int i = 0; i < mapObjects.size(); i++) {
			order.addElement(mapObjects.elementAt(i));
		}
		for (int i = 0; i < players.size(); i++) {
			order.addElement(players.elementAt(i));
		}
		// The own player is drawn even when it is not in players, as long as a map is loaded.
		if (Globals.player != null && !order.contains(Globals.player) && mapId != -1) {
			order.addElement(Globals.player);
		}
		refreshObjects(order);
		int scale = Layout.scale;
		for (int i = 0; i < order.size(); i++) {
			Object item = order.elementAt(i);
			if (item instanceof PlayerSlot) {
				PlayerSlot slot = (PlayerSlot) item;
				if (slot.pet != null && !slot.hidden) {
					slot.pet.draw(g);
				}
				slot.draw(g, slot.x * scale, slot.y * scale, true);
			} else if (item instanceof MapEntity) {
				MapEntity entity = (MapEntity) item;
				entity.draw(g);
				// A portal to map kind carries the map marker.
				if (entity.kind > 0 && entity.getClass() == MapEntity.class) {
					ImageBank.drawIcon(g, 243, entity.x * scale, entity.y * scale, 33);
				}
			}
		}
		for (int i = 0; i < worldObjects.size(); i++) {
			Object item = worldObjects.elementAt(i);
			if (item instanceof Entity) {
				((Entity) item).draw(g);
			}
		}
		// List 3 is not drawn here; draw shows it at screen positions.
		drawEffects(g, effects0);
		drawEffects(g, effects1);
		drawEffects(g, effects2);
		// Bubbles come after everything else so they sit on top.
		for (int i = 0; i < order.size(); i++) {
			Object item = order.elementAt(i);
			if (item instanceof PlayerSlot && ((PlayerSlot) item).bubble != null) {
				((PlayerSlot) item).bubble.draw(g);
			}
		}
	}

	private static void drawEffects(Graphics g, Vector list) {
		for (int i = 0; i < list.size(); i++) {
			((MapEffect) list.elementAt(i)).draw(g);
		}
	}

	/**
	 * Puts the origin on the camera: map coordinates times Layout.scale from here on.
	 */
	private static void toCamera(Graphics g) {
		Camera camera = Camera.getInstance();
		// Subtracting the current translation first puts the origin exactly at minus the camera,
		// whatever earlier translates did.
		g.translate(-g.getTranslateX() - camera.x, -g.getTranslateY() - camera.y);
	}

	/**
	 * The sprites of the scene (Display2.effects: workers and other walkers), in map coordinates;
	 * the origin stays on the camera for what the caller draws next.
	 */
	public static void render(Graphics g) {
		toCamera(g);
		for (int i = 0; i < effects.size(); i++) {
			Object item = effects.elementAt(i);
			if (item instanceof ViewSprite) {
				ViewSprite sprite = (ViewSprite) item;
				if (sprite.view != null && !sprite.dead) {
					sprite.paint(g);
				}
			}
		}
	}

	/**
	 * The overlay image over the screen while a tutorial step runs.
	 */
	public static void drawOverlay(Graphics g) {
		if (overlayImage != null && GameCanvas.transition != null) {
			// Back to the screen origin, so the image is centred on the screen rather than on the
			// map.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.drawImage(overlayImage, GameCanvas.centerX, GameCanvas.centerY, 3);
		}
	}

	/**
	 * The effects of list 3, which stay at their place on the screen, over whatever screen calls
	 * this.
	 */
	public static void draw(Graphics g) {
		if (effects3.size() > 0) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			drawEffects(g, effects3);
		}
	}
}
