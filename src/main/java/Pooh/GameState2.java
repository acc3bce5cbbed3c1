package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The home zone: its floor (the avatar tile map), the objects placed on it, the friends whose
 * homes can be visited with their states, and the score table. A cursor walks the floor. Picking a
 * friend from the target list moves the avatar to the cursor and offers "Chọn"; choosing sends
 * the visit, whose answer arrives as -65 (loadVisit) or -46.
 */
public final class GameState2 extends Layout {
	public static GameState2 instance;
	public static GameState2 current;
	// The target list or the score table covers the zone.
	public static boolean blocking = false;
	// A visit was asked for and its answer has not come yet.
	public static boolean loading = false;
	// The zone changed since it was last painted.
	public static boolean dirty = true;
	// A target is picked and waits for "Chọn".
	public static boolean pending = false;
	public static short tileMapId = -1;

	private static final int[] FLOOR = { 0x6B8E3A, 0x7FA84A, 0xB89B6A, 0x9C7A4E, 0x5C8FB8, 0x8A8A8A, 0xC8B070, 0x4E6E2E };

	public HomeMap avatarMap = new HomeMap();
	// Where the avatar stood when a visit was sent; it comes back here when the visit ends.
	public PositionEntry homePosition = new PositionEntry();
	public PlayerSlot pendingVisit;
	public Object savedBattle;
	public int zoneIndex;
	// "Chọn", the centre key while a target is picked.
	public MenuEntry menuItem;
	// The rows of the target list while it is open.
	public Vector overlay;
	// A line shown over the zone.
	public String dialog;
	public Vector objects = new Vector();
	public Vector buildings = new Vector();
	public Vector friends = new Vector();
	public ScoreEntry[] scores;
	public int ownerId = -1;
	private boolean showScores = false;
	private int cursorX = -1;
	private int cursorY = -1;
	private boolean cursorVisible = false;
	private int targetX = -1;
	private int targetY = -1;
	private int selected = -1;
	private int listIndex = 0;
	private int cameraX;
	private int cameraY;
	// The object picked up by the cursor, put down by the next fire.
	private PositionEntry held;

	/**
	 * The first call ties PlayerData.avatar to the local player and shows the stored floor until
	 * the server sends one.
	 */
	public static GameState2 getInstance() {
		if (instance == null) {
			instance = new GameState2();
			PlayerData.avatar = Globals.localPlayer;
			instance.readTileMap();
		}
		return instance;
	}

	/**
	 * The floor kept in the record store "avatarTileMap" (the previous map id, the map id, the
	 * map's (count, tile) pairs) shows until the server's -73 replaces it.
	 */
	private void readTileMap() {
		byte[] record = MathUtil.loadRecord("avatarTileMap");
		// A record without its 4-byte header is ignored: the floor stays empty and the cursor keys
		// do nothing.
		if (record == null || record.length < 4) {
			return;
		}
		// Bytes 2 and 3 are the map id, high byte first, e.g. 0x01, 0x2C give 300; bytes 0 and 1
		// are skipped.
		tileMapId = (short) ((record[2] & 0xFF) << 8 | record[3] & 0xFF);
		byte[] tiles = new byte[record.length - 4];
		System.arraycopy(record, 4, tiles, 0, tiles.length);
		this.avatarMap.id = tileMapId;
		this.avatarMap.data = MathUtil.decodeTiles(tiles);
	}

	public static int getCursorX(GameState2 state) {
		return state.cursorX;
	}

	public static int getCursorY(GameState2 state) {
		return state.cursorY;
	}

	public static void setCursorX(GameState2 state, int x) {
		state.cursorX = x;
	}

	public static void setCursorY(GameState2 state, int y) {
		state.cursorY = y;
	}

	/**
	 * Hides the cursor; its place is kept.
	 */
	public static void clearCursor(GameState2 state) {
		state.cursorVisible = false;
	}

	public static int getTargetX(GameState2 state) {
		return state.targetX;
	}

	public static int getTargetY(GameState2 state) {
		return state.targetY;
	}

	/**
	 * The target follows the cursor when it is given -1.
	 */
	public static void setTargetX(GameState2 state, int x) {
		// With -1 the target takes the cursor's column, which is itself -1 before the cursor is
		// placed.
		state.targetX = x != -1 ? x : state.cursorX;
	}

	public static void setTargetY(GameState2 state, int y) {
		state.targetY = y != -1 ? y : state.cursorY;
	}

	public static void setSelected(GameState2 state, int index) {
		state.selected = index;
	}

	/**
	 * Sends the visit to the chosen friend's home. The avatar's place is kept as the way back.
	 */
	public static void select(GameState2 state, int index, String name) {
		pending = false;
		state.menuItem = null;
		// An index outside the friends list only drops the picked target; nothing is sent.
		if (index < 0 || index >= state.friends.size()) {
			return;
		}
		PlayerSlot friend = (PlayerSlot) state.friends.elementAt(index);
		PlayerSlot avatar = PlayerData.avatar != null ? PlayerData.avatar : Globals.localPlayer;
		// The target is in tiles and the way back in pixels, e.g. tile 3 with 24-pixel tiles gives
		// 72.
		if (state.targetX >= 0 && state.targetY >= 0) {
			state.homePosition.x = state.targetX * Display2.tileSize;
			state.homePosition.y = state.targetY * Display2.tileSize;
		} else {
			state.homePosition.x = avatar.x;
			state.homePosition.y = avatar.y;
		}
		state.selected = index;
		state.pendingVisit = friend;
		state.dialog = name;
		// Set before the send; loadVisit or answer 51 clears it.
		loading = true;
		GameCanvas.showDefaultDialog();
		// A player action on the friend with the home screen's id: visit that home.
		Network.getInstance().send(friend.playerId, 21);
	}

	public final void show() {
		current = this;
		super.show();
	}

	public final void initCommands() {
		this.leftCommand = new MenuEntry(Strings.backLabel, 0);
		this.rightCommand = new MenuEntry(Strings.friendsLabel, 1);
		this.thirdCommand = this.menuItem;
	}

	/**
	 * A new floor has been stored (after the saved record took the previous map id): the map takes
	 * its id, the cursor starts under the avatar and the zone shows.
	 */
	public final void tilesLoaded() {
		this.avatarMap.id = tileMapId;
		// The own home: its objects follow as -66.
		this.ownerId = -1;
		this.objects = new Vector();
		this.buildings = new Vector();
		this.held = null;
		// Units of the map left behind; visitors of the home come as 51 and stay over a refresh.
		if (GameCanvas.currentScreen != this) {
			Display2.players.removeAllElements();
		}
		PlayerSlot avatar = PlayerData.avatar != null ? PlayerData.avatar : Globals.localPlayer;
		// The cursor is placed under the avatar only the first time; later floors keep its place.
		if (this.cursorX < 0) {
			this.cursorX = avatar.x / Display2.tileSize;
			this.cursorY = avatar.y / Display2.tileSize;
		}
		dirty = true;
		if (GameCanvas.currentScreen != this) {
			this.show();
		}
	}

	/**
	 * The visited home: its owner, levels, zone, objects and buildings.
	 */
	public final void loadVisit(byte type, int playerId, short[] levels, byte zone, Vector objects, Vector buildings) {
		loading = false;
		this.ownerId = playerId;
		this.zoneIndex = zone;
		this.objects = objects;
		// A missing building list becomes empty, so paint can walk it.
		this.buildings = buildings != null ? buildings : new Vector();
		Display2.players.removeAllElements();
		this.overlay = null;
		this.showScores = false;
		blocking = false;
		dirty = true;
		GameCanvas.closePopup();
		if (GameCanvas.currentScreen != this) {
			this.show();
		}
	}

	/**
	 * Type 0 sets the state of the friend at index value to flag. Any other type brings the
	 * friends' list, each with its state; their names come from the cached friend list.
	 */
	public final void updateFriends(byte type, byte flag, short value, Vector list) {
		if (type == 0) {
			// A state for a row the list does not have is dropped.
			if (value >= 0 && value < this.friends.size()) {
				((PlayerSlot) this.friends.elementAt(value)).status = flag;
			}
		} else if (list != null) {
			for (int i = 0; i < list.size(); ++i) {
				PlayerSlot slot = (PlayerSlot) list.elementAt(i);
				if (ItemTarget.cachedFriends != null) {
					PlayerSlot known = ItemTarget.findFriendById(slot.playerId);
					if (known != null) {
						slot.nameText = known.nameText;
						slot.name = known.nameText;
					}
				}
				// A friend without a name is listed by its player id.
				if (slot.nameText == null || slot.nameText.equals("")) {
					slot.nameText = String.valueOf(slot.playerId);
				}
			}
			this.friends = list;
		}
		// An open list is rebuilt so its rows show the new states.
		if (this.overlay != null) {
			this.openTargets();
		}
		dirty = true;
	}

	/**
	 * -66 gives the place in tiles; objects are kept in pixels.
	 */
	public final void updatePosition(PositionEntry entry) {
		int x = entry.x * Display2.tileSize;
		int y = entry.y * Display2.tileSize;
		for (int i = 0; i < this.objects.size(); ++i) {
			PositionEntry object = (PositionEntry) this.objects.elementAt(i);
			// A known object only moves; its state is taken only when it is first added.
			if (object.id == entry.id) {
				object.x = x;
				object.y = y;
				dirty = true;
				return;
			}
		}
		PositionEntry added = new PositionEntry();
		added.id = entry.id;
		added.x = x;
		added.y = y;
		added.state = entry.state;
		this.objects.addElement(added);
		dirty = true;
	}

	public final void setScores(ScoreEntry[] scores) {
		this.scores = scores;
		this.showScores = true;
		blocking = true;
		GameCanvas.closePopup();
		if (GameCanvas.currentScreen != this) {
			this.show();
		}
	}

	/**
	 * The target list: one row per friend, with its state.
	 */
	private void openTargets() {
		Vector rows = new Vector();
		for (int i = 0; i < this.friends.size(); ++i) {
			PlayerSlot friend = (PlayerSlot) this.friends.elementAt(i);
			String name = friend.nameText;
			// Each row reads "name (state)".
			rows.addElement(new MenuEntry(name + " (" + friend.status + ")", new SelectTargetAction2(this, i, name)));
		}
		this.overlay = rows;
		// A shorter list puts the highlight back on the first row.
		if (this.listIndex >= rows.size()) {
			this.listIndex = 0;
		}
		blocking = true;
	}

	private void closeOverlay() {
		this.overlay = null;
		this.showScores = false;
		blocking = false;
	}

	/**
	 * 0 steps back: the score table, then the list, then a picked target, then the zone itself. 1
	 * opens the target list. 50 and 51 answer the visit's question.
	 */
	public final void handleCommand(int command, int index) {
		switch (command) {
			case 0:
				// Back closes one layer per press, in the order the method comment gives.
				if (this.showScores || this.overlay != null) {
					this.closeOverlay();
				} else if (this.menuItem != null) {
					this.menuItem = null;
					pending = false;
				} else if (this.visiting()) {
					// From a visited home the way back is the own home.
					GameCanvas.showDefaultDialog();
					Network.getInstance().openScreen(21, 0);
				} else {
					GameCanvas.showDefaultDialog();
					Network.getInstance().openScreen(BattleManager.returnScreen, -1);
				}
				break;
			case 1:
				this.showScores = false;
				this.openTargets();
				break;
			case 50:
				// The wait shows before the answer goes out: the visit (-65) closes it.
				GameCanvas.showDefaultDialog();
				Menu.getInstance().confirm(1);
				break;
			case 51:
				Menu.getInstance().confirm(0);
				this.pendingVisit = null;
				loading = false;
				break;
		}
	}

	private int listTop() {
		return Layout.topOffset + Layout.defaultRowHeight;
	}

	public final void handleInput() {
		if (this.showScores) {
			// Fire or a tap closes the scores; the list under them keeps the zone covered.
			if (GameCanvas.consumeKeyPressed(5) || GameCanvas.pointerReleasedFlag) {
				GameCanvas.pointerReleasedFlag = false;
				this.showScores = false;
				blocking = this.overlay != null;
			}
		} else if (this.overlay != null) {
			int size = this.overlay.size();
			if (GameCanvas.consumeKeyPressed(2) && size > 0) {
				// Adding size - 1 instead of subtracting 1 keeps the index positive, e.g. row 0 of
				// 5 goes to row 4.
				this.listIndex = (this.listIndex + size - 1) % size;
			} else if (GameCanvas.consumeKeyPressed(8) && size > 0) {
				this.listIndex = (this.listIndex + 1) % size;
			} else if (GameCanvas.consumeKeyPressed(5) && this.listIndex < size) {
				((MenuEntry) this.overlay.elementAt(this.listIndex)).activate();
			} else if (GameCanvas.pointerReleasedFlag) {
				// Row of the tap below the title. The check below is needed because division
				// rounds towards zero, so a tap just above the list also gives row 0.
				int row = (GameCanvas.pointerY - this.listTop()) / Layout.defaultRowHeight;
				if (GameCanvas.pointerY >= this.listTop() && row < size) {
					GameCanvas.pointerReleasedFlag = false;
					// The first tap on a row highlights it, a tap on the highlighted row activates
					// it.
					if (row == this.listIndex) {
						((MenuEntry) this.overlay.elementAt(row)).activate();
					} else {
						this.listIndex = row;
					}
				}
			}
			// The activated row may have closed the list.
			if (this.overlay == null) {
				blocking = false;
			}
		} else if (this.avatarMap.data.length > 0) {
			int dx = 0;
			int dy = 0;
			if (GameCanvas.consumeKeyPressed(4)) {
				dx = -1;
			} else if (GameCanvas.consumeKeyPressed(6)) {
				dx = 1;
			} else if (GameCanvas.consumeKeyPressed(2)) {
				dy = -1;
			} else if (GameCanvas.consumeKeyPressed(8)) {
				dy = 1;
			}
			if (dx != 0 || dy != 0) {
				this.moveCursor(this.cursorX + dx, this.cursorY + dy);
			} else if (this.menuItem == null && GameCanvas.consumeKeyPressed(5)) {
				this.pickOrPlace();
			} else if (GameCanvas.pointerReleasedFlag && GameCanvas.pointerY < GameCanvas.screenHeight - Layout.bottomBarHeight) {
				GameCanvas.pointerReleasedFlag = false;
				int ts = Display2.tileSize;
				// Screen to tile: e.g. pointer 50, camera 100, 24-pixel tiles give column 6.
				this.moveCursor((GameCanvas.pointerX + this.cameraX) / ts, (GameCanvas.pointerY + this.cameraY) / ts);
			}
		}
		// "Chọn" is hidden while the list or scores cover the zone.
		this.thirdCommand = blocking ? null : this.menuItem;
		super.handleInput();
	}

	private boolean visiting() {
		// ownerId -1 is the own home, as is the player's own id.
		return this.ownerId != -1 && this.ownerId != Globals.player.id;
	}

	/**
	 * In the own home, fire on an object picks it up; the next fire asks the server to put it
	 * under the cursor, and its -66 moves it.
	 */
	private void pickOrPlace() {
		// Objects are moved only in the own home and only after the cursor has a place.
		if (this.visiting() || this.cursorX < 0) {
			return;
		}
		if (this.held != null) {
			// The object stays where it was until the server's -66 moves it.
			MusicPlayer.getInstance().move(this.held.id, this.cursorX, this.cursorY);
			this.held = null;
			dirty = true;
			return;
		}
		int ts = Display2.tileSize;
		// Searched from the end: the object added last is drawn on top, so it is the one picked.
		for (int i = this.objects.size() - 1; i >= 0; --i) {
			PositionEntry object = (PositionEntry) this.objects.elementAt(i);
			if (object.x / ts == this.cursorX && object.y / ts == this.cursorY) {
				this.held = object;
				this.cursorVisible = true;
				dirty = true;
				return;
			}
		}
	}

	private void moveCursor(int x, int y) {
		// A move off the floor is ignored, so the cursor always stays on a tile.
		if (x < 0 || y < 0 || x >= this.avatarMap.columns() || y >= this.avatarMap.rows()) {
			return;
		}
		this.cursorX = x;
		this.cursorY = y;
		this.cursorVisible = true;
		dirty = true;
	}

	public final void paint(Graphics g) {
		GameCanvas.applyClip(g);
		int ts = Display2.tileSize;
		int columns = this.avatarMap.columns();
		int rows = this.avatarMap.rows();
		int screenW = GameCanvas.screenWidth;
		int screenH = GameCanvas.screenHeight - Layout.bottomBarHeight;
		PlayerSlot avatar = PlayerData.avatar != null ? PlayerData.avatar : Globals.localPlayer;
		// The view centres on the cursor while it shows, otherwise on the avatar, and stays on the
		// floor.
		int focusX = this.cursorVisible ? this.cursorX * ts + ts / 2 : avatar.x;
		int focusY = this.cursorVisible ? this.cursorY * ts + ts / 2 : avatar.y;
		// E.g. focus 60 on a 240-pixel screen gives -60, clamped to 0.
		this.cameraX = clampView(focusX - screenW / 2, columns * ts - screenW);
		this.cameraY = clampView(focusY - screenH / 2, rows * ts - screenH);
		g.setColor(0x203018);
		g.fillRect(0, 0, screenW, GameCanvas.screenHeight);
		int firstColumn = this.cameraX / ts;
		int firstRow = this.cameraY / ts;
		// Only the tiles on screen are drawn.
		for (int row = firstRow; row < rows && row * ts - this.cameraY < screenH; ++row) {
			for (int column = firstColumn; column < columns && column * ts - this.cameraX < screenW; ++column) {
				int tile = this.avatarMap.tileAt(column, row);
				// Cells past the end of the data are left as background.
				if (tile < 0) {
					continue;
				}
				int x = column * ts - this.cameraX;
				int y = row * ts - this.cameraY;
				// Tile numbers above 7 reuse the colours, e.g. tile 9 takes colour 1.
				g.setColor(FLOOR[tile % FLOOR.length]);
				g.fillRect(x, y, ts, ts);
				g.setColor(0x000000);
				g.drawRect(x, y, ts - 1, ts - 1);
			}
		}
		for (int i = 0; i < this.objects.size(); ++i) {
			PositionEntry object = (PositionEntry) this.objects.elementAt(i);
			this.paintBase(g, object, 0x8A5A2A);
			ImageBank.drawIcon(g, object.id, object.x - this.cameraX + ts / 2, object.y - this.cameraY + ts / 2, 3);
		}
		for (int i = 0; i < this.buildings.size(); ++i) {
			Object building = this.buildings.elementAt(i);
			if (building instanceof PositionEntry) {
				PositionEntry entry = (PositionEntry) building;
				this.paintBase(g, entry, 0xA03030);
				ImageBank.drawIcon(g, entry.id, entry.x - this.cameraX + ts / 2, entry.y - this.cameraY + ts / 2, 3);
			}
		}
		for (int i = 0; i < Display2.players.size(); ++i) {
			PlayerSlot visitor = (PlayerSlot) Display2.players.elementAt(i);
			// The avatar and the player are drawn once, after the visitors.
			if (visitor != avatar && visitor != Globals.player) {
				// Units stand at the bottom centre of their tile.
				visitor.draw(g, visitor.x - this.cameraX + ts / 2, visitor.y - this.cameraY + ts, true);
			}
		}
		avatar.draw(g, avatar.x - this.cameraX + ts / 2, avatar.y - this.cameraY + ts, true);
		if (this.held != null) {
			g.setColor(0xFFE000);
			g.drawRect(this.held.x - this.cameraX, this.held.y - this.cameraY, ts - 1, ts - 1);
		}
		if (this.cursorVisible && this.cursorX >= 0) {
			g.setColor(0xFFFFFF);
			g.drawRect(this.cursorX * ts - this.cameraX, this.cursorY * ts - this.cameraY, ts - 1, ts - 1);
			g.drawRect(this.cursorX * ts - this.cameraX + 1, this.cursorY * ts - this.cameraY + 1, ts - 3, ts - 3);
		}
		if (this.dialog != null) {
			GameCanvas.textFont.drawString(g, this.dialog, screenW / 2, Layout.topOffset, 17);
		}
		if (this.overlay != null) {
			this.paintList(g);
		}
		if (this.showScores && this.scores != null) {
			this.paintScores(g);
		}
		// Cleared only after everything of the zone is drawn.
		dirty = false;
		super.paint(g);
	}

	/**
	 * The place an object or building takes, under its icon (its icon comes from the server).
	 */
	private void paintBase(Graphics g, PositionEntry entry, int color) {
		int ts = Display2.tileSize;
		g.setColor(color);
		g.fillRect(entry.x - this.cameraX + 3, entry.y - this.cameraY + 3, ts - 6, ts - 6);
		g.setColor(0x000000);
		g.drawRect(entry.x - this.cameraX + 3, entry.y - this.cameraY + 3, ts - 7, ts - 7);
	}

	/**
	 * The upper bound goes first, so a floor narrower than the screen gives 0, not a negative
	 * view.
	 */
	private static int clampView(int value, int max) {
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	private void paintList(Graphics g) {
		int rowHeight = Layout.defaultRowHeight;
		int x = Layout.margin << 1;
		int width = GameCanvas.screenWidth - (x << 1);
		int size = this.overlay.size();
		// One row for the title plus one per friend.
		Renderer.drawPanel(g, x, Layout.topOffset, width, rowHeight * (size + 1) + Layout.padding);
		GameCanvas.textFont.drawString(g, Strings.friendsLabel, GameCanvas.screenWidth / 2, Layout.topOffset + 2, 17);
		for (int i = 0; i < size; ++i) {
			int y = this.listTop() + i * rowHeight;
			if (i == this.listIndex) {
				Renderer.drawHighlight(g, x + 2, y, width - 4, rowHeight);
			}
			GameCanvas.textFont.drawString(g, ((MenuEntry) this.overlay.elementAt(i)).label, x + Layout.padding, y + (rowHeight - Layout.fontHeight) / 2, 20);
		}
	}

	private void paintScores(Graphics g) {
		int rowHeight = Layout.rowStep;
		int x = Layout.margin << 1;
		int width = GameCanvas.screenWidth - (x << 1);
		Renderer.drawPanel(g, x, Layout.topOffset, width, rowHeight * (this.scores.length + 1) + Layout.padding);
		for (int i = 0; i < this.scores.length; ++i) {
			ScoreEntry score = this.scores[i];
			int y = Layout.topOffset + Layout.padding + i * rowHeight;
			GameCanvas.textFont.drawString(g, score.rank + ". " + score.name, x + Layout.padding, y, 20);
			GameCanvas.textFont.drawString(g, GameCanvas.formatNumber(score.points), x + width - Layout.padding, y, 24);
		}
	}
}
