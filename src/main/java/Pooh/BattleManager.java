package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world screen and the session on it: the map scene (Display2) with the avatar and the other
 * players, their fishing ropes, the selected target, the stage and screen to go back to, and the
 * builders of the item cells of the profile grid. Keys and taps walk the avatar, pick players and
 * start fishing on water tiles.
 */
public final class BattleManager extends Layout {
	public static BattleManager instance;

	public static Vector ropes = new Vector();
	public static Vector entries = new Vector();
	public static Vector pending = new Vector();
	public static PlayerSlot[] options = new PlayerSlot[0];
	public static PlayerSlot currentTarget;
	public static PlayerSlot selectedTarget;
	public static PlayerSlot selectedUnit;
	public static PlayerSlot opponent;
	public static PlayerSlot avatar;
	public static ItemRef current;

	public static int stageIndex = -1;
	public static int pendingMenu = -1;
	public static int pendingScreen = -1;
	public static int returnScreen = 0;
	public static int pendingMusic = -1;
	public static int pendingMusicId = -1;
	public static byte pendingMode = -1;
	public static int tutorialData;
	public static int state;
	public static int mode;
	public static int roomId = -1;
	public static int lastBattleId = -1;
	public static boolean capped;
	public static boolean waiting;
	public static boolean enabled;
	public static boolean showDetails;

	public boolean ready;
	public int currentBattle = -1;
	public MenuEntry mainMenuCommand;
	public MenuEntry selectCommand;
	public MenuEntry profileCommand;
	public MenuEntry inviteEntry;
	private boolean running;
	private boolean walkingByKey;

	public static BattleManager getInstance() {
		if (instance == null) {
			instance = new BattleManager();
		}
		return instance;
	}

	public static BattleManager instance() {
		return getInstance();
	}

	public BattleManager() {
		this.mainMenuCommand = new MenuEntry(Strings.menu, 1, this);
		this.selectCommand = new MenuEntry(Strings.select, 2, this);
		this.profileCommand = new MenuEntry(Strings.PROFILE, 3, this);
		this.inviteEntry = new MenuEntry(Strings.inviteLabel, 4, this);
		// The avatar is taken from Globals.player at creation and again on each show.
		avatar = Globals.player;
	}

	public void initCommands() {
		this.leftCommand = this.mainMenuCommand;
		this.thirdCommand = this.selectCommand;
		this.rightCommand = this.profileCommand;
	}

	/**
	 * Shows the map and starts the world tick.
	 */
	public void show() {
		this.running = true;
		avatar = Globals.player;
		// The camera is clamped before the first paint, so the view starts inside the map.
		Camera.getInstance().clamp();
		super.show();
	}

	/**
	 * 1 opens the main grid, 2 the menu of the target (or the own profile), 3 the own profile, 4
	 * invites the target.
	 */
	public void onCommand(int command, int index) {
		switch (command) {
			case 1:
				ChatScreen.showMainMenu();
				break;
			case 2:
				if (currentTarget != null) {
					ChatScreen.getInstance().showMenu();
				} else {
					ChatScreen.showProfileMenu();
				}
				break;
			case 3:
				ChatScreen.showProfileMenu();
				break;
			case 4:
				if (currentTarget == null) {
					GameCanvas.showAlert(Strings.noTarget);
				} else {
					// Waiting is set before the request, so its answer finds it set.
					waiting = true;
					Network.getInstance().sendRequest(currentTarget.id);
				}
				break;
			default:
				super.onCommand(command, index);
				break;
		}
	}

	/**
	 * The world runs every frame while it is shown or a screen over it (fishing, the grid) calls
	 * this; keys and taps are read only while the world itself is current.
	 */
	public void update() {
		tickWorld();
		// The world ticks whenever this is called, but it reads input only while it is the current
		// screen.
		if (GameCanvas.currentScreen == this) {
			super.update();
		}
	}

	final boolean isRunning() {
		return this.running;
	}

	private void tickWorld() {
		if (!this.running) {
			return;
		}
		PlayerSlot self = Globals.player;
		// A tap walk that has just ended sends its position once; key walks send theirs on release
		// in handleInput.
		boolean wasMoving = self.moveState > 0;
		self.update();
		if (wasMoving && self.moveState == 0 && !this.walkingByKey) {
			sendPosition();
		}
		Display2.update();
		// The list is walked backwards, so a removal does not skip the next rope.
		for (int i = ropes.size() - 1; i >= 0; i--) {
			// The index is checked again in case the list got shorter during the loop.
			if (i < ropes.size()) {
				Rope rope = (Rope) ropes.elementAt(i);
				// A rope nobody holds can never be found again by its owner's id.
				if (rope.owner == null) {
					ropes.removeElementAt(i);
				} else {
					rope.update();
				}
			}
		}
		Camera.getInstance().update();
	}

	private static void sendPosition() {
		Network network = Network.getInstance();
		network.sendAction((byte) 0);
		network.sendUpdate();
	}

	/**
	 * Arrow keys walk one step per frame; a tap picks a player, a sign or portal, starts fishing on
	 * a water tile, or walks to the spot.
	 */
	public void handleInput() {
		PlayerSlot self = Globals.player;
		int dx = 0;
		int dy = 0;
		// Left wins over right and up over down; one horizontal and one vertical key together walk
		// diagonally.
		if (GameCanvas.keyHeldFlags[4]) {
			dx = -self.moveSpeed;
		} else if (GameCanvas.keyHeldFlags[6]) {
			dx = self.moveSpeed;
		}
		if (GameCanvas.keyHeldFlags[2]) {
			dy = -self.moveSpeed;
		} else if (GameCanvas.keyHeldFlags[8]) {
			dy = self.moveSpeed;
		}
		if (dx != 0 || dy != 0) {
			stepAvatar(dx, dy);
			this.walkingByKey = true;
		} else if (this.walkingByKey) {
			this.walkingByKey = false;
			self.animState = 0;
			sendPosition();
		}
		// The fire flag is cleared only when the map used it; otherwise it stays for the soft key.
		if (GameCanvas.keyPressedFlags[5] && actOnFront()) {
			GameCanvas.keyPressedFlags[5] = false;
		}
		// Taps on the bottom bar are left to the soft keys. A tap at pointer x 100 with camera x
		// 60 and scale 2 is map x 80.
		if (GameCanvas.pointerReleasedFlag && GameCanvas.pointerY < GameCanvas.screenHeight - Layout.bottomBarHeight) {
			GameCanvas.pointerReleasedFlag = false;
			Camera camera = Camera.getInstance();
			onTap((GameCanvas.pointerX + camera.x) / Layout.scale, (GameCanvas.pointerY + camera.y) / Layout.scale);
		}
		super.handleInput();
	}

	private static void stepAvatar(int dx, int dy) {
		PlayerSlot self = Globals.player;
		// Walking by key drops any route from a tap.
		self.currentRoute = null;
		self.moveState = 0;
		if (dx > 0) {
			self.facing = 0;
			self.direction = 0;
		} else if (dx < 0) {
			self.facing = SpriteTransform.MIRROR;
			self.direction = Config.facingRight;
		}
		// With no tiles loaded, every step is allowed.
		if (Display2.isReachable(self.x + dx, self.y + dy) || Display2.tileIds.length == 0) {
			self.x += dx;
			self.y += dy;
		}
		self.animState = 1;
		// The walk frame moves on every 4 ticks and cycles 0 to 3.
		if (++self.animTimer >= 4) {
			self.animTimer = 0;
			self.animFrame = (self.animFrame + 1) % 4;
		}
	}

	/**
	 * Fire on the map: water in front of the avatar starts fishing, a player close by is picked.
	 * False leaves the key to the centre soft key.
	 */
	private boolean actOnFront() {
		PlayerSlot self = Globals.player;
		// The front tile is one tile ahead in the facing direction; direction 0 faces right.
		int frontX = self.x + (self.direction == 0 ? Display2.tileSize : -Display2.tileSize);
		if (Display2.isWater(Display2.tileAt(frontX, self.y))) {
			startFishing(frontX, self.y);
			return true;
		}
		PlayerSlot nearest = null;
		// Only players closer than 40 map units are candidates; the nearest one wins.
		int best = 40;
		for (int i = 0; i < Display2.players.size(); i++) {
			PlayerSlot slot = (PlayerSlot) Display2.players.elementAt(i);
			int distance = MathUtil.distance(self.x, self.y, slot.x, slot.y);
			if (!slot.hidden && distance < best) {
				best = distance;
				nearest = slot;
			}
		}
		// Picking the current target again does nothing here, and the key goes on to the soft key.
		if (nearest != null && nearest != currentTarget) {
			selectTarget(nearest);
			ChatScreen.getInstance().showMenu();
			return true;
		}
		return false;
	}

	/**
	 * A tap at the map point (x, y).
	 */
	public final void onTap(int x, int y) {
		PlayerSlot hit = playerAt(x, y);
		if (hit != null && hit != Globals.player) {
			selectTarget(hit);
			ChatScreen.getInstance().showMenu();
			return;
		}
		// Later objects are tried first. Only objects whose class is exactly MapEntity count,
		// never subclasses.
		for (int i = Display2.mapObjects.size() - 1; i >= 0; i--) {
			Object item = Display2.mapObjects.elementAt(i);
			if (item != null && item.getClass() == MapEntity.class) {
				MapEntity entity = (MapEntity) item;
				// The hit box is at least one tile wide, even for small entities.
				int half = Math.max(entity.size, Display2.tileSize) / 2;
				if (entity.kind > 0 && MathUtil.abs(entity.x - x) <= half && MathUtil.abs(entity.y - y) <= half) {
					// The move is given in tile cells, not map units.
					new MapMoveAction(entity.x / Display2.tileSize, entity.y / Display2.tileSize, entity.kind).execute();
					return;
				}
			}
		}
		int tile = Display2.tileAt(x, y);
		if (Display2.isWater(tile)) {
			startFishing(x, y);
			return;
		}
		// A negative tile lies off the map, and the avatar does not walk there.
		if (tile >= 0) {
			Globals.player.moveTo(x, y);
		}
	}

	/**
	 * Walks to the shore next to the water tile at (x, y) and opens the fishing screen there.
	 */
	private void startFishing(int x, int y) {
		int size = Display2.tileSize;
		int cellX = x / size;
		int cellY = y / size;
		// Neighbour offsets in x, y pairs: left, right, up, down. With tiles of 16, the left
		// neighbour of cell (3, 5) has its centre at (40, 88).
		int[] order = { -1, 0, 1, 0, 0, -1, 0, 1 };
		for (int i = 0; i < order.length; i += 2) {
			int sx = (cellX + order[i]) * size + size / 2;
			int sy = (cellY + order[i + 1]) * size + size / 2;
			if (Display2.isReachable(sx, sy)) {
				SequenceInputScreen screen = SequenceInputScreen.getInstance();
				screen.onTileSelected(sx, sy);
				screen.show();
				return;
			}
		}
		GameCanvas.showAlert(Strings.notAllowedText);
	}

	private static PlayerSlot playerAt(int x, int y) {
		for (int i = Display2.players.size() - 1; i >= 0; i--) {
			PlayerSlot slot = (PlayerSlot) Display2.players.elementAt(i);
			// The hit box is 24 units wide and runs from the sprite's top to 4 below its feet;
			// later players are tried first.
			if (!slot.hidden && MathUtil.abs(slot.x - x) <= 12 && y <= slot.y + 4 && y >= slot.y - slot.spriteHeight) {
				return slot;
			}
		}
		return null;
	}

	private static void selectTarget(PlayerSlot slot) {
		// The old target loses its highlight before the new one is set.
		if (currentTarget != null) {
			currentTarget.highlighted = false;
		}
		currentTarget = slot;
		selectedTarget = slot;
		selectedUnit = slot;
		// ConnectionManager always gets a target; with no selection it is the avatar.
		ConnectionManager.target = slot != null ? slot : Globals.player;
		Display2.focusTarget = slot;
		if (slot != null) {
			slot.highlighted = true;
		}
	}

	/**
	 * Raw key codes while the world (or fishing, outside its key sequence) is shown: '*' opens
	 * the main grid and '#' the own profile.
	 */
	public final void onKey(int key) {
		switch (key) {
			// Key code 42 is '*', 35 is '#', and 48 is '0', which clears the target.
			case 42:
				ChatScreen.showMainMenu();
				break;
			case 35:
				ChatScreen.showProfileMenu();
				break;
			case 48:
				selectTarget(null);
				break;
		}
	}

	public void onKeyPressed(int key) {
		onKey(key);
	}

	/**
	 * The map with players, ropes, the rank flag and the overlay, in screen coordinates.
	 */
	public final void paintScene(Graphics g) {
		GameCanvas.applyClip(g);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Display2.drawBackground(g);
		Display2.drawForeground(g);
		Display2.render(g);
		for (int i = 0; i < ropes.size(); i++) {
			paintRope(g, (Rope) ropes.elementAt(i));
		}
		// The clip is set again after the ropes, for the layers drawn above them.
		GameCanvas.applyClip(g);
		Display2.draw(g);
		Display2.drawOverlay(g);
		if (enabled) {
			GameCanvas.mediumFont.drawString(g, "#" + Globals.player.rank, Layout.margin, Layout.margin, 0);
		}
	}

	private static void paintRope(Graphics g, Rope rope) {
		if (rope.owner == null || rope.pointCount < 2) {
			return;
		}
		int scale = Layout.scale;
		g.setColor(Rope.colors[0]);
		for (int i = 1; i < rope.pointCount; i++) {
			Destination a = rope.previous[i - 1];
			Destination b = rope.previous[i];
			g.drawLine(a.x, a.y * scale, b.x, b.y * scale);
		}
		Destination tip = rope.previous[rope.pointCount - 1];
		SequenceInputScreen screen = SequenceInputScreen.getInstance();
		SpriteSheet fish = screen.sprite;
		// The fish is drawn only when its image is at least one frame wide; otherwise the back
		// image or a dot marks the tip.
		if (rope.hanging && fish != null && fish.frameCount > 0 && fish.image.getWidth() >= fish.width) {
			// The fish hangs on the line while it is reeled in.
			fish.drawFrame(rope.animFrame % fish.frameCount, tip.x, tip.y * scale, 0, 3, g);
		} else if (screen.backImage != null) {
			g.drawImage(screen.backImage, tip.x, tip.y * scale, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			g.setColor(rope.attacking ? 0xE04030 : 0xF0F0F0);
			g.fillArc(tip.x - 2 * scale, tip.y * scale - 2 * scale, 4 * scale, 4 * scale, 0, 360);
		}
		g.setColor(Rope.colors[1]);
		for (int i = 0; i < rope.sparks.length; i++) {
			Destination spark = rope.sparks[i];
			// A spark at x -10 is unused. The radius grows by one for every 8 timer ticks.
			if (spark.x != -10) {
				int r = 1 + spark.timer / 8;
				g.drawArc(spark.x - r * scale, spark.y * scale - r * scale, 2 * r * scale, 2 * r * scale, 0, 360);
			}
		}
	}

	/**
	 * The map under the bottom bar; painted as the background of another screen, the map alone.
	 */
	public void drawScreen(Graphics g) {
		// With no graphics, only the layout's own drawing runs.
		if (g != null) {
			paintScene(g);
		}
		super.drawScreen(g);
	}

	/**
	 * Back to the map after a screen or native form was shown over it.
	 */
	public final void resume() {
		// A mapId of -1 means no map is held, so the current screen is shown again instead.
		if (Display2.mapId != -1) {
			show();
		} else if (GameCanvas.currentScreen != null) {
			GameCanvas.currentScreen.show();
		}
	}

	public static void resumeGame() {
		GameCanvas.closePopup();
		getInstance().resume();
	}

	/**
	 * Stops the world tick and the music (logout, login screen).
	 */
	public final void stop() {
		this.running = false;
		this.ready = false;
		if (GameCanvas.mapScene != null) {
			GameCanvas.mapScene.stopMusic();
		}
		ropes.removeAllElements();
		selectTarget(null);
	}

	/**
	 * Event 8 with no stage: the map is ready again, so it is shown with its music.
	 */
	public final void continueBattle() {
		this.ready = true;
		if (Display2.mapId != -1) {
			if (GameCanvas.mapScene != null) {
				GameCanvas.mapScene.playMusic(Display2.mapId);
			}
			// An open fishing screen stays on top; only the music starts.
			if (GameCanvas.currentScreen != SequenceInputScreen.getInstance()) {
				show();
			}
		}
	}

	/**
	 * Event 9 inside a stage: the stage's map is asked for again.
	 */
	public static void restart() {
		BattleManager manager = getInstance();
		// The tick stays on while the stage's map is asked for.
		manager.running = true;
		reset();
		ropes.removeAllElements();
		GameCanvas.showDefaultDialog();
		Network.getInstance().openScreen(Display2.mapId != -1 ? Display2.mapId : returnScreen, -1);
	}

	/**
	 * Event 3: the world is left for the table lobby; the screen to come back to is kept.
	 */
	public static void end() {
		BattleManager manager = getInstance();
		// The map is kept only when one is held, so an earlier return screen survives.
		if (Display2.mapId != -1) {
			returnScreen = Display2.mapId;
		}
		manager.running = false;
		ropes.removeAllElements();
		Display2.players.removeAllElements();
		selectTarget(null);
		Globals.player.currentRoute = null;
		Globals.player.moveState = 0;
	}

	/**
	 * Drops the selection and the waiting state; the avatar stops walking.
	 */
	public static void reset() {
		selectTarget(null);
		waiting = false;
		opponent = null;
		Display2.focusTarget = null;
		PlayerSlot self = Globals.player;
		self.currentRoute = null;
		self.pendingTarget = null;
		self.moveState = 0;
	}

	/**
	 * Back to the map's normal soft keys after a fishing action.
	 */
	public final void refresh() {
		initCommands();
		Globals.player.resetPose();
	}

	public static void prepare() {
		opponent = null;
		waiting = false;
	}

	public static void selectOpponent(PlayerSlot player) {
		opponent = player;
		selectTarget(player);
		player.showProfile();
	}

	public static void select(PlayerSlot player) {
		if (player == null) {
			return;
		}
		selectTarget(player);
		player.showProfile();
	}

	/**
	 * A player came onto the map, or one already there moved: it walks to its new spot.
	 */
	public final void addPlayer(PlayerSlot player) {
		// Map players are known by id; the seat id is the same number.
		player.playerId = player.id;
		// The avatar's own entry updates Globals.player and never adds a second row; its position
		// is taken only while it is still at 0, 0.
		if (Globals.player != null && player.id == Globals.player.id) {
			PlayerSlot self = Globals.player;
			self.playerId = player.id;
			self.setName(player.name);
			self.skills = player.skills;
			self.status = player.status;
			self.morale = player.morale;
			self.power = player.power;
			self.exp = player.exp;
			self.choosePet();
			if (self.x == 0 && self.y == 0) {
				self.setPosition(player.x, player.y);
			}
			return;
		}
		PlayerSlot known = Display2.findFriendRow(player.id);
		if (known != null && known != Globals.player) {
			known.setName(player.name);
			known.skills = player.skills;
			known.status = player.status;
			known.morale = player.morale;
			known.power = player.power;
			known.exp = player.exp;
			// A known player walks only when its spot has changed.
			if (known.x != player.x || known.y != player.y) {
				known.moveTo(player.x, player.y);
			}
			return;
		}
		Display2.place(player);
		// Status 1 places the player hidden.
		if (player.status == 1) {
			player.hidden = true;
		}
		player.choosePet();
	}

	public static void applyUnit(PlayerSlot player) {
		getInstance().addPlayer(player);
	}

	public final void removePlayer(int id) {
		PlayerSlot slot = Display2.findFriendRow(id);
		// The avatar is never removed by id.
		if (slot == null || slot == Globals.player) {
			return;
		}
		Display2.players.removeElement(slot);
		// Ropes of the removed player go with it.
		for (int i = ropes.size() - 1; i >= 0; i--) {
			if (((Rope) ropes.elementAt(i)).owner == slot) {
				ropes.removeElementAt(i);
			}
		}
		if (currentTarget == slot) {
			selectTarget(null);
		}
		if (opponent == slot) {
			opponent = null;
		}
	}

	/**
	 * -68: the avatar's counter idx (0 is coins) takes this value; the change floats above it.
	 */
	public final void setCounter(byte idx, int value) {
		PlayerSlot self = Globals.player;
		// An index outside the counters is ignored.
		if (idx < 0 || idx >= self.counters.length) {
			return;
		}
		// The change is taken before the write: 100 going to 150 floats +50.
		int change = value - self.counters[idx];
		if (idx == 0) {
			self.setCoins(value);
		} else {
			self.counters[idx] = value;
		}
		if (change != 0) {
			GameCanvas.addEffect(change, self.x * Layout.scale, (self.y - self.spriteHeight) * Layout.scale, 0);
		}
	}

	/**
	 * 57: count coin drops adding up to value fall on the avatar, one after another.
	 */
	public final void dropCoins(int value, byte count) {
		PlayerSlot self = Globals.player;
		// A count of zero or less counts as one drop.
		if (count <= 0) {
			count = 1;
		}
		int each = value / count;
		for (int i = 0; i < count; i++) {
			// The last drop takes the remainder: 10 in 3 drops falls as 3, 3 and 4, each 5 ticks
			// after the one before.
			int amount = i == count - 1 ? value - each * (count - 1) : each;
			GameCanvas.addEffect(amount, self.x * Layout.scale, (self.y - self.spriteHeight) * Layout.scale, i * 5);
		}
		self.actionsLeft = count;
	}

	/**
	 * 58 (form 0): the action code hit the player targetId with amount; 59 (form 1): the bag holds
	 * extra of the item targetId with wear code, and amount is the coins.
	 */
	public final void applyUpdate(int form, int targetId, int amount, short code, int extra) {
		if (form == 0) {
			PlayerSlot target = Display2.findFriendRow(targetId);
			if (target == null) {
				return;
			}
			target.setAnimation(code);
			target.attacked = true;
			MapEffect effect = new MapEffect();
			effect.effectId = code;
			effect.friendId = targetId;
			effect.listType = 0;
			effect.offsetY = (short) -(target.spriteHeight / 2);
			Display2.effects0.addElement(effect);
			if (amount != 0) {
				GameCanvas.addEffect(amount, target.x * Layout.scale, (target.y - target.spriteHeight) * Layout.scale, 0);
			}
			return;
		}
		applyItem(targetId, amount, code, extra);
	}

	/**
	 * 93: a result for the player id; the avatar's own result is kept and shown.
	 */
	public final void handleResult(int id, int value) {
		PlayerSlot slot = Display2.findFriendRow(id);
		if (slot != null) {
			slot.score = value;
		}
		if (id == Globals.player.id) {
			GameCanvas.showAlert(Strings.resultTabTitle + ": " + GameCanvas.formatNumber(value));
		}
	}

	// World commands go out through the Network and Menu senders.

	public static void sendCommand(int code) {
		Network.getInstance().send(currentTarget != null ? currentTarget.id : -1, code);
		Globals.player.setAnimation(code);
	}

	public static void send(byte code) {
		Network network = Network.getInstance();
		network.sendAction(code);
		network.sendUpdate();
	}

	// Each wait shows before its request goes out: the answer, read on the network thread, closes it.
	public static void sendAction(byte code) {
		GameCanvas.showDefaultDialog();
		send(code);
	}

	public static void sendOption(short option) {
		GameCanvas.showDefaultDialog();
		Menu.getInstance().sendItemAction(option, (byte) 0);
	}

	public static void openRequests() {
		GameCanvas.showDefaultDialog();
		Network.getInstance().requestList(1);
	}

	public static void openTrades() {
		waiting = true;
		GameCanvas.showDefaultDialog();
		Network.getInstance().requestList(2);
	}

	public final void openPanel(int panel) {
		GameCanvas.showDefaultDialog();
		Menu.getInstance().open(panel);
	}

	public static void startBattle(int id) {
		lastBattleId = id;
		getInstance().currentBattle = id;
		GameCanvas.showDefaultDialog();
		Network.getInstance().openScreen(id, -1);
	}

	/**
	 * Asks for the current map again.
	 */
	public static void reload() {
		GameCanvas.showDefaultDialog();
		Network.getInstance().openScreen(Display2.mapId != -1 ? Display2.mapId : returnScreen, -1);
	}

	/**
	 * Leaves the map: the connection is closed and the login form comes back.
	 */
	public static void closeConnection() {
		getInstance().stop();
		Display2.players.removeAllElements();
		Display2.mapId = -1;
		Session.getInstance().disconnect();
		LoginData.getInstance().show();
	}

	public static void disconnect() {
		closeConnection();
	}

	public static void applyState(ActionState state) {
		if (state == null) {
			return;
		}
		GameCanvas.showDefaultDialog();
		Network.getInstance().sendUse(state.actionId, state.itemId);
	}

	// Item cells of the profile grid.

	private static ItemRef findRef(int id) {
		Vector items = Globals.player.items;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof ItemRef && ((ItemRef) item).id == id) {
				return (ItemRef) item;
			}
		}
		return null;
	}

	public static void selectById(int id) {
		ItemRef ref = findRef(id);
		if (ref == null) {
			ref = new ItemRef(id);
		}
		current = ref;
		ShopScreen.clearMessages();
		ShopScreen.addMessage(describe());
	}

	public static void selectItem(Drawable2 item) {
		ItemRef ref = findRef(item.id);
		if (ref == null) {
			ref = new ItemRef(item.id);
			ref.name = ImageBank.getName(item);
			ref.value = item.price;
		}
		current = ref;
	}

	public static String describe() {
		if (current == null) {
			return "";
		}
		String text = current.name == null ? "" : current.name;
		if (current.count > 1) {
			text = text + " x" + current.count;
		}
		return text + " (" + GameCanvas.formatNumber(current.value) + ")";
	}

	public static String getInfoText() {
		if (Strings.infoLabels == null || Strings.infoLabels.length == 0) {
			return describe();
		}
		return Strings.infoLabels[0] + describe();
	}

	/**
	 * A bar of percent over 40 pixels with the label left of it.
	 */
	public static void drawBar(Graphics g, String label, int x, int y, int percent) {
		int scale = Layout.scale;
		int width = 40 * scale;
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		if (label != null && label.length() > 0) {
			GameCanvas.mediumFont.drawString(g, label, x - 2, y, 1);
		}
		g.setColor(0x303030);
		g.fillRect(x, y, width, 3 * scale);
		g.setColor(0x40C040);
		g.fillRect(x, y, width * percent / 100, 3 * scale);
	}

	// The items tab of the avatar's own profile, as last built; a bag change builds it again.
	private static Vector itemCells;

	/**
	 * 59 (form 1): the bag (the item list) holds count of the item code with that wear (none at
	 * 0), and coins are the avatar's coins. The own profile, when it is shown, is laid out again.
	 */
	public static void applyItem(int code, int coins, int wear, int count) {
		PlayerSlot self = Globals.player;
		// The change is taken before setCoins overwrites the balance.
		int change = coins - self.getCoins();
		self.setCoins(coins);
		ItemInfo item = findItem(Globals.friendList, code);
		// A count of zero or less takes the item out of the bag.
		if (count <= 0) {
			if (item != null) {
				Globals.friendList.removeElement(item);
			}
		} else {
			if (item == null) {
				item = new ItemInfo((short) code);
				Globals.friendList.addElement(item);
			}
			item.count = count;
			item.wear = (byte) wear;
		}
		if (change != 0) {
			GameCanvas.addEffect(change, self.x * Layout.scale, (self.y - self.spriteHeight) * Layout.scale, 0);
		}
		ShopScreen grid = ShopScreen.instance;
		// The tab is rebuilt only while the grid shows the very list built last for the items tab
		// (an identity check).
		if (GameCanvas.currentScreen == grid && grid.tabItems.length == 2 && grid.tabItems[1] == itemCells) {
			GameCanvas.closePopup();
			grid.tabItems[0] = getInstance().createEntry(self.itemRef, 0, 0, false);
			grid.tabItems[1] = getInstance().createEntry(Globals.friendList, 1, 0, true);
			grid.refresh();
		}
	}

	private static ItemInfo findItem(Vector list, int code) {
		for (int i = 0; i < list.size(); i++) {
			Object item = list.elementAt(i);
			if (item instanceof ItemInfo && ((ItemInfo) item).itemCode == code) {
				return (ItemInfo) item;
			}
		}
		return null;
	}

	private static String nameOf(ItemInfo item) {
		String name = item.label != null ? item.label : ImageBank.getName(ImageBank.getDrawable(item.itemCode));
		if (name == null || name.length() == 0) {
			name = Strings.itemPrefix + item.itemCode;
		}
		return item.count > 1 ? name + " x" + item.count : name;
	}

	/**
	 * The profile tab of a player: the worn items (the world's unit lists them) with their wear,
	 * then the avatar's coins, then the player with the pet and the stats. The avatar buys another
	 * of a worn item (after a question) or uses it in its slot; another player's items tell what
	 * they are.
	 */
	public static Vector buildActions(PlayerSlot player) {
		Vector cells = new Vector();
		// The player counts as the avatar by reference or by id.
		boolean own = player == Globals.player || player.id == Globals.player.id;
		for (int i = 0; i < player.skills.size(); i++) {
			Object item = player.skills.elementAt(i);
			if (item instanceof ItemInfo) {
				ItemInfo info = (ItemInfo) item;
				ItemStatusAction cell;
				if (own) {
					// The bag's entry of a worn item has its count and wear.
					ItemInfo held = findItem(Globals.friendList, info.itemCode);
					if (held != null) {
						info = held;
					}
					cell = new ItemStatusAction(nameOf(info), new ItemBuyAction(info, player.id, 2, 1), info, cells.size(), 0);
					// The second action names the worn slot by its index in the skills list.
					cell.second = new MenuEntry(Strings.selectLabel, new UseItemAction(info.itemCode, (byte) i));
				} else {
					cell = new ItemStatusAction(nameOf(info), new ItemCallbackAction(ImageBank.getDrawable(info.itemCode)), info, cells.size(), 0);
				}
				cells.addElement(cell);
			}
		}
		if (own) {
			ItemData coin = new ItemData();
			coin.minY = -1;
			cells.addElement(new IconLabel(Strings.balanceLabel, null, coin, GameCanvas.formatNumber(player.getCoins()) + Strings.currency, player.name));
		}
		FriendEntry stats = new FriendEntry();
		stats.id = player.id;
		stats.name = player.name;
		stats.text = Strings.levelPrefix + player.level + "  " + Strings.statLabels[2] + ": " + player.exp;
		MonsterDetailEntry detail = new MonsterDetailEntry(player, petOf(player), stats);
		detail.label = player.name;
		cells.addElement(detail);
		return cells;
	}

	/**
	 * The pet, when its sprite is one the detail can draw.
	 */
	private static MonsterSprite petOf(PlayerSlot player) {
		if (player.pet != null && player.pet.slot != null && ImageBank.getDrawable(player.pet.slot.spriteId) instanceof SpriteInfo) {
			return player.pet;
		}
		return null;
	}

	/**
	 * The cells of a list of the player ownerId, by what the list holds: items (kind 1 is the bag,
	 * used or dropped by the avatar), item references, players, held states, text lines with an
	 * icon, catalogue entries, map points and option numbers.
	 */
	public static Vector listFor(Vector list, int ownerId, int kind) {
		Vector cells = new Vector();
		if (list == null) {
			return cells;
		}
		PlayerSlot owner = Display2.findFriendRow(ownerId);
		// An unknown owner, or the avatar's own id, builds the avatar's cells.
		if (owner == null || ownerId == Globals.player.id) {
			owner = Globals.player;
		}
		boolean own = owner == Globals.player;
		for (int i = 0; i < list.size(); i++) {
			Object item = list.elementAt(i);
			// The index is the cell's position, not the list's: items no branch handles add no
			// cell.
			int index = cells.size();
			if (item instanceof ItemInfo) {
				ItemInfo info = (ItemInfo) item;
				ItemStatusAction cell;
				if (own) {
					cell = new ItemStatusAction(nameOf(info), new ItemUseAction(info.itemCode), info, index, kind);
					cell.second = new MenuEntry(Strings.REMOVE, new ItemDropAction(info.itemCode));
				} else {
					cell = new ItemStatusAction(nameOf(info), new ItemCallbackAction(ImageBank.getDrawable(info.itemCode)), info, index, kind);
				}
				cells.addElement(cell);
			} else if (item instanceof ItemRef) {
				cells.addElement(entryFor((ItemRef) item));
			} else if (item instanceof PlayerSlot) {
				PlayerSlot slot = (PlayerSlot) item;
				cells.addElement(new MenuEntry(slot.name, new MenuSelectAction(optionIndex(slot))));
			} else if (item instanceof ActionState) {
				cells.addElement(stateCell((ActionState) item, own, index, kind));
			} else if (item instanceof TextLine) {
				TextLine line = (TextLine) item;
				cells.addElement(new ImageItem3(line.text, new ActionRelay(ImageBank.getDrawable(line.iconId)), line));
			} else if (item instanceof Drawable2) {
				Drawable2 drawable = (Drawable2) item;
				cells.addElement(new ItemMenuEntry2(ImageBank.getName(drawable), new ActionRelay(drawable), drawable, (byte) index));
			} else if (item instanceof Destination && ScrollMenu.palette != null) {
				Destination point = (Destination) item;
				cells.addElement(new TileMenuItem(Strings.goTitle, point.key, point.tileId));
			} else if (item instanceof Short) {
				short option = ((Short) item).shortValue();
				cells.addElement(new MenuEntry(Strings.optionsLabel + " " + option, new ApplyOptionAction(kind, option)));
			}
		}
		return cells;
	}

	/**
	 * A held state: the avatar's own are applied (kind 1), shown with their template (kind 0) or
	 * with their count (kind 2); another player's is sent back to the server to give.
	 */
	private static MenuEntry stateCell(ActionState state, boolean own, int index, int kind) {
		String name = state.count > 1 ? state.name + " x" + state.count : state.name;
		if (!own) {
			return new SlotSelectAction(name, new ConfirmSendAction(state), state, index);
		}
		if (kind == 0) {
			return new AvatarEntry(name, state.id, state);
		}
		if (kind == 2) {
			return new IconMenuItem(name, state.id, state, index);
		}
		return new SlotSelectAction(name, new StateAction(getInstance(), state), state, index);
	}

	private static int optionIndex(PlayerSlot slot) {
		for (int i = 0; i < options.length; i++) {
			if (options[i] == slot) {
				return i;
			}
		}
		// A player not yet listed is added at the end, so its index stays the same on later calls.
		PlayerSlot[] grown = new PlayerSlot[options.length + 1];
		System.arraycopy(options, 0, grown, 0, options.length);
		grown[options.length] = slot;
		options = grown;
		return options.length - 1;
	}

	/**
	 * A grid cell for an item reference: its icon, and its details when picked.
	 */
	public static MenuEntry entryFor(ItemRef ref) {
		Drawable2 drawable = ImageBank.getDrawable(ref.itemCode);
		String label = ref.name != null && ref.name.length() > 0 ? ref.name : ImageBank.getName(drawable);
		if (ref.count > 1) {
			label = label + " (" + ref.count + ")";
		}
		return new ItemMenuEntry2(label, new ItemCallbackAction(drawable), drawable, ref.kind);
	}

	/**
	 * The first tab of the avatar's profile: its cells, and the item it holds with a partner
	 * (the couple's view, both players and the item) or alone.
	 */
	public final Vector createEntry(ItemRef ref, int tab, int selected, boolean editable) {
		Vector cells = buildActions(Globals.player);
		if (ref != null) {
			PlayerSlot partner = Display2.findFriendRow(ref.id);
			if (partner != null && partner != Globals.player) {
				cells.addElement(new ItemDetailEntry(partner.name, ref.name, Globals.player, partner, ref.itemCode, (byte) ref.count, (byte) ref.value, partner.name));
			} else {
				cells.addElement(entryFor(ref));
			}
		}
		return cells;
	}

	/**
	 * A tab built from a list of the avatar; the editable items tab is remembered, so that a bag
	 * change can lay it out again.
	 */
	public final Vector createEntry(Vector list, int tab, int selected, boolean editable) {
		Vector cells = listFor(list, Globals.player.id, editable ? tab : 0);
		// The items tab is remembered by identity, for applyItem to find.
		if (editable && list == Globals.friendList) {
			itemCells = cells;
		}
		return cells;
	}
}
