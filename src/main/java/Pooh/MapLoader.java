package Pooh;

import java.io.InputStream;

/**
 * Puts the avatar on a map and shows the world: the map comes from the game's data ("/map/ID",
 * laid out as Display2 describes) or inline from the server's map message (50).
 */
public final class MapLoader {
	private static MapLoader instance;

	public static MapLoader getInstance() {
		if (instance == null) {
			instance = new MapLoader();
		}
		return instance;
	}

	/**
	 * Loads the bundled map mapId and puts the avatar on entry point entry (-1 keeps it where it
	 * stands when that is free); a map that is not bundled is asked of the server.
	 */
	public final void load(int mapId, int entry) {
		// A map the game does not bundle comes in the server's map message.
		InputStream bundled = Display2.class.getResourceAsStream("/map/" + mapId);
		if (bundled == null) {
			Network.getInstance().openScreen(mapId, entry);
			return;
		}
		try {
			// This stream only tests that the map is bundled. It is closed, and read is passed
			// null so Display2 loads the bundled map itself.
			bundled.close();
		} catch (java.io.IOException e) {
		}
		if (!read(mapId, null)) {
			return;
		}
		PlayerSlot self = Globals.player;
		// An entry in range places the avatar there. An out-of-range entry, or -1 on an
		// unreachable spot, sends it to the start. -1 on a reachable spot leaves it where it is.
		if (entry >= 0 && entry < Display2.entryPoints.size()) {
			Destination point = (Destination) Display2.entryPoints.elementAt(entry);
			self.setPosition(point.x, point.y);
		} else if (entry >= 0 || !Display2.isReachable(self.x, self.y)) {
			placeAtStart(self);
		}
		show(mapId);
	}

	/**
	 * The server's map message: the avatar stands at (x, y) on map mapId, read from data when
	 * the message carries the map and from the game's data otherwise. A point off the map puts
	 * it on the first entry point.
	 */
	public final void enter(int mapId, int x, int y, InputStream data) {
		if (!read(mapId, data)) {
			return;
		}
		PlayerSlot self = Globals.player;
		self.setPosition(x, y);
		// A negative tile means the point is off the map.
		if (Display2.tileAt(x, y) < 0) {
			placeAtStart(self);
		}
		show(mapId);
	}

	private static boolean read(int mapId, InputStream data) {
		try {
			Display2.loadMap(data, mapId, false);
			return true;
		} catch (Exception e) {
			GameCanvas.closePopup();
			GameCanvas.showAlert(Strings.loadFailed);
			return false;
		}
	}

	private static void placeAtStart(PlayerSlot self) {
		if (Display2.entryPoints.size() > 0) {
			Destination point = (Destination) Display2.entryPoints.elementAt(0);
			self.setPosition(point.x, point.y);
		} else {
			// Without entry points the avatar goes to the map's centre in pixels. For example, 20
			// by 16 tiles of 16 pixels gives (160, 128).
			self.setPosition(Display2.mapWidth * Display2.tileSize / 2, Display2.mapHeight * Display2.tileSize / 2);
		}
	}

	private static void show(int mapId) {
		PlayerSlot self = Globals.player;
		StateReset.apply();
		// The camera works in scaled pixels, so the avatar's map position is multiplied by the
		// scale.
		Camera.getInstance().setPosition(self.x * Layout.scale, self.y * Layout.scale);
		if (GameCanvas.mapScene != null) {
			GameCanvas.mapScene.playMusic(mapId);
		}
		BattleManager manager = BattleManager.getInstance();
		manager.ready = true;
		manager.show();
		// The popup is closed last, so the waiting dialog stays up through the whole load.
		GameCanvas.closePopup();
	}
}
