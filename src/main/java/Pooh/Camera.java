package Pooh;

/**
 * View offset over the world map. x/y is the top-left corner in screen pixels; it eases toward
 * targetX/targetY, follows the avatar unless held on a focus point, and can shake for a few frames.
 */
public final class Camera {
	private static Camera instance;
	// Set while the view is held on a point given to focus(); cleared, it follows the avatar.
	public static boolean followTarget = false;
	public static boolean frozen = false;
	public int x;
	public int y;
	public int offsetX;
	public int offsetY;
	public int targetX;
	public int targetY;
	private int mode;
	private int shakeAmount;
	int shakeTicks;
	private int shakeX;
	private int shakeY;

	public static Camera getInstance() {
		if (instance == null) {
			instance = new Camera();
		}
		return instance;
	}

	public static Camera get() {
		return getInstance();
	}

	/**
	 * Mode 0 eases toward the target, mode 1 jumps straight to it.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		clamp();
	}

	public final void setPosition(int x, int y) {
		this.targetX = x - GameCanvas.screenWidth / 2;
		this.targetY = y - GameCanvas.screenHeight / 2;
		clampTarget();
		// Unlike focus, this moves the view at once. The offset and the drawn position jump to the
		// clamped target, so no easing follows.
		this.offsetX = this.x = this.targetX;
		this.offsetY = this.y = this.targetY;
	}

	/**
	 * Centres the target on the given world point in screen pixels.
	 */
	public final void focus(int x, int y) {
		this.targetX = x - GameCanvas.screenWidth / 2;
		this.targetY = y - GameCanvas.screenHeight / 2;
		clampTarget();
	}

	/**
	 * Centres on the player with this id, or else on the map object of this kind, and holds the
	 * view there.
	 */
	public final void focus(int id) {
		PlayerSlot slot = Display2.findFriendRow(id);
		if (slot != null) {
			focus(slot.x * Layout.scale, slot.y * Layout.scale);
			// Focusing the local player leaves following on. Any other player holds the view on
			// that point.
			followTarget = slot != Globals.player;
			return;
		}
		for (int i = 0; i < Display2.mapObjects.size(); i++) {
			Object item = Display2.mapObjects.elementAt(i);
			if (item instanceof MapEntity && ((MapEntity) item).kind == id) {
				MapEntity entity = (MapEntity) item;
				focus(entity.x * Layout.scale, entity.y * Layout.scale);
				followTarget = true;
				return;
			}
		}
	}

	/**
	 * Puts the target on the avatar, shifted by ahead pixels in the direction it faces.
	 */
	public static void recenter(int ahead) {
		Camera camera = getInstance();
		if (Globals.player != null) {
			int shift = Globals.player.direction == 0 ? ahead : -ahead;
			camera.focus(Globals.player.x * Layout.scale + shift, Globals.player.y * Layout.scale);
		}
	}

	public static void shake(int amount) {
		Camera camera = getInstance();
		// The amplitude grows slowly with amount: 0 gives 2 pixels and 40 gives 7. The shake lasts
		// 10 updates.
		camera.shakeAmount = amount / 8 + 2;
		camera.shakeTicks = 10;
	}

	/**
	 * Moves the view one step toward its target.
	 */
	public final void follow() {
		// Each step closes a quarter of the remaining gap, so a gap of 100 closes by 25, then 18.
		// Under 4 pixels the quarter rounds to 0, so the snap below keeps the view from stalling
		// short of the target.
		this.offsetX += (this.targetX - this.offsetX) / 4;
		this.offsetY += (this.targetY - this.offsetY) / 4;
		if (MathUtil.abs(this.targetX - this.offsetX) < 4) {
			this.offsetX = this.targetX;
		}
		if (MathUtil.abs(this.targetY - this.offsetY) < 4) {
			this.offsetY = this.targetY;
		}
	}

	/**
	 * On the map the target stays on the avatar unless the view is held on a focus point; while
	 * fishing it looks a quarter screen ahead, where the line goes.
	 */
	private void trackAvatar() {
		// Tracks only while BattleManager.instance is running and no focus holds the view.
		if (!followTarget && BattleManager.instance != null && BattleManager.instance.isRunning() && Globals.player != null) {
			int ahead = GameCanvas.currentScreen instanceof SequenceInputScreen ? GameCanvas.screenWidth / 4 : 0;
			if (Globals.player.direction != 0) {
				ahead = -ahead;
			}
			this.targetX = Globals.player.x * Layout.scale + ahead - GameCanvas.screenWidth / 2;
			this.targetY = Globals.player.y * Layout.scale - GameCanvas.screenHeight / 2;
			clampTarget();
		}
	}

	public final void update() {
		// While frozen, the position, easing and shake ticks all stay as they are.
		if (frozen) {
			return;
		}
		trackAvatar();
		if (this.mode == 1) {
			this.offsetX = this.targetX;
			this.offsetY = this.targetY;
		} else {
			follow();
		}
		if (this.shakeTicks > 0) {
			this.shakeTicks--;
			// shakeX flips sign every tick. shakeY flips every two ticks at half the amplitude.
			this.shakeX = (this.shakeTicks % 2 == 0 ? 1 : -1) * this.shakeAmount;
			this.shakeY = (this.shakeTicks % 4 < 2 ? 1 : -1) * this.shakeAmount / 2;
		} else {
			this.shakeX = 0;
			this.shakeY = 0;
		}
		// Shake is added only to x/y and never to the offset, so easing carries on from the
		// unshaken position.
		this.x = this.offsetX + this.shakeX;
		this.y = this.offsetY + this.shakeY;
	}

	/**
	 * Keeps the view inside the map; a map smaller than the screen is centred.
	 */
	public final void clamp() {
		clampTarget();
		this.offsetX = clampX(this.offsetX);
		this.offsetY = clampY(this.offsetY);
		this.x = this.offsetX;
		this.y = this.offsetY;
	}

	private void clampTarget() {
		this.targetX = clampX(this.targetX);
		this.targetY = clampY(this.targetY);
	}

	private static int clampX(int value) {
		int width = Display2.mapWidth * Display2.tileSize * Layout.scale;
		// With no map size known yet, the value passes through unchanged.
		if (width <= 0) {
			return value;
		}
		if (width <= GameCanvas.screenWidth) {
			// On a map no wider than the screen, a negative offset centres it. A width of 200 on a
			// 240 screen gives -20.
			return (width - GameCanvas.screenWidth) / 2;
		}
		if (value < 0) {
			return 0;
		}
		if (value > width - GameCanvas.screenWidth) {
			return width - GameCanvas.screenWidth;
		}
		return value;
	}

	private static int clampY(int value) {
		int height = Display2.mapHeight * Display2.tileSize * Layout.scale;
		if (height <= 0) {
			return value;
		}
		if (height <= GameCanvas.screenHeight) {
			return (height - GameCanvas.screenHeight) / 2;
		}
		if (value < 0) {
			return 0;
		}
		if (value > height - GameCanvas.screenHeight) {
			return height - GameCanvas.screenHeight;
		}
		return value;
	}
}
