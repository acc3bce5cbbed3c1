package Pooh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player: the avatar walking on the world map (position, route, pose, coins, items) and the same
 * person's seat at a table or in a duel (playerId, chips, hp/mp, turn timers). Coordinates are map
 * pixels; the screen position is x * Layout.scale minus the camera.
 */
public class PlayerSlot extends Scale {
	/**
	 * Pixels per update along the current route segment.
	 */
	public static final int WALK_SPEED = 3;

	public int id = -1;
	public int playerId = -1;
	public int objectId = -1;
	public int homeX;
	public int homeY;
	public int baseY;
	public int offsetY;
	public int targetX;
	public int targetY;
	public int height = 48;
	public int spriteHeight = 48;
	public int frameHeight = 48;
	public byte type = 2;
	public int state;
	public int moveState;
	public int animState;
	public int pose;
	public int facing;
	public int lastFacing;
	// 0 faces right; Config.facingRight (any other value) is the mirrored side.
	public int direction;
	public int timer;
	public int pathStep = -1;
	public int targetIndex = -1;
	public Vector currentRoute;
	public Destination pendingTarget;
	public int moveSpeed = WALK_SPEED;

	public String name = "";
	public String displayName = "";
	public String nameText = "";
	public String valueText = "";
	public String label = "";
	public String profileLabel = "";
	public String title = "";
	public int labelId = -1;
	public short spriteId;
	public short leftIcon = -1;
	public short rightIcon = -1;
	public short extraIcon = -1;
	public byte status;
	public byte morale;
	public short power;
	public short exp;
	public int level;
	public int rank;
	public int menuId;
	public int stage;
	public int progress;
	public boolean ready;
	public boolean highlighted;
	public boolean hidden;
	public SpeechBubble bubble;
	public ItemRef itemRef;
	public Vector skills = new Vector();
	public Vector items = new Vector();
	public int[] counters = new int[4];
	public int[] limits = new int[8];
	public int[] resources = new int[4];
	public int[] slots = new int[4];
	public int[] stats = new int[4];

	// Seat at a table or duel.
	public int index;
	public int chips;
	public int stack;
	public int bet;
	public int score;
	public int points;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int hpDelta;
	public int mpDelta;
	public int health;
	public int energy = 100;
	public int maxEnergy;
	public int baseHealth;
	public int baseEnergy;
	public int healthDelta;
	public int energyDelta;
	public short healthPercent = 100;
	public int primaryPercent;
	public int secondaryPercent;
	public int primaryBonus;
	public int secondaryBonus;
	public int combo;
	public int comboFlash;
	public int cooldown;
	public int moveTimer;
	public int turnTimer;
	public int animTimer;
	public int animTime;
	public int animFrame;
	public int actionsLeft;
	public int frame;
	public int animation;
	public int icon;
	public MonsterSprite pet;
	private PlayerSlot petSlot;
	public boolean canAct;
	public boolean charged;
	public boolean attacked;

	public PlayerSlot() {
	}

	public final void setName(String name) {
		// A null name becomes "", so every caption below is always non-null.
		this.name = name == null ? "" : name;
		this.displayName = this.name;
		this.nameText = this.name;
		this.profileLabel = this.name;
	}

	public final String getName() {
		return this.name;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}

	/**
	 * Picks the profile caption from the label list of the data strings.
	 */
	public final void loadLabel(int labelId) {
		this.labelId = labelId;
		if (labelId >= 0 && Strings.statLabels != null && labelId < Strings.statLabels.length) {
			this.label = Strings.statLabels[labelId];
		}
	}

	public final void setIcon(int icon) {
		this.icon = icon;
		// Icon 0 faces right and any other icon is drawn mirrored.
		this.facing = icon == 0 ? 0 : SpriteTransform.MIRROR;
	}

	public final int getChips() {
		return this.chips;
	}

	public final void setChips(int chips) {
		this.chips = chips;
		// valueText always follows chips here; refresh() only fills it in when it is empty.
		this.valueText = GameCanvas.formatNumber(chips);
	}

	public final int getCoins() {
		return this.counters[0];
	}

	public final void setCoins(int coins) {
		// The coin count is written to all three arrays so each reader sees the same value.
		this.counters[0] = coins;
		this.resources[0] = coins;
		if (this.stats != null && this.stats.length > 0) {
			this.stats[0] = coins;
		}
	}

	public final void setBet(int bet) {
		this.bet = bet;
	}

	public final void setTime(int time) {
		this.moveTimer = time;
		this.turnTimer = time;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
		this.animFrame = 0;
	}

	public final void setAnimation(int animation) {
		this.animation = animation;
		this.animTimer = 0;
		this.animFrame = 0;
	}

	public final void setPose(byte pose) {
		this.pose = pose;
		this.animTimer = 0;
	}

	public final void setState(int state) {
		this.state = state;
		this.animFrame = 0;
		this.animTime = 0;
	}

	public final void setPosition(int x, int y) {
		// Home, target and base all move with the player, so no route or return point from the old
		// place survives.
		this.x = this.homeX = this.targetX = x;
		this.y = this.homeY = this.targetY = y;
		this.baseY = y;
	}

	public final void addItem(ItemInfo item) {
		this.items.addElement(item);
	}

	public final void addSkill(ItemInfo skill) {
		this.skills.addElement(skill);
	}

	/**
	 * Gives the player a pet drawn with this sprite; it follows the player on the map. A negative
	 * id, or an id that is not an animated sprite, takes the pet away.
	 */
	public final void setPet(short spriteId) {
		// Both the sprite and its slot are cleared together, so a pet is never drawn without a
		// slot.
		if (spriteId < 0 || !(ImageBank.get(spriteId) instanceof SpriteFrameRenderer)) {
			this.pet = null;
			this.petSlot = null;
			return;
		}
		// Asking again for the same sprite keeps the existing pet and its animation instead of
		// rebuilding it.
		if (this.petSlot != null && this.petSlot.spriteId == spriteId) {
			return;
		}
		this.petSlot = new PlayerSlot();
		this.petSlot.spriteId = spriteId;
		// The pet shares its owner's id.
		this.petSlot.id = this.id;
		followOwner();
		this.pet = new MonsterSprite(this.petSlot);
	}

	/**
	 * The first worn item that is an animated sprite other than the player's own is the pet.
	 */
	public final void choosePet() {
		for (int i = 0; i < this.skills.size(); i++) {
			Object item = this.skills.elementAt(i);
			if (item instanceof ItemInfo) {
				short code = ((ItemInfo) item).itemCode;
				// The player's own sprite is skipped, so the avatar never follows itself.
				if (code != this.spriteId && ImageBank.get(code) instanceof SpriteFrameRenderer) {
					setPet(code);
					return;
				}
			}
		}
		// No suitable item removes any current pet.
		setPet((short) -1);
	}

	private void followOwner() {
		this.petSlot.x = this.x;
		this.petSlot.y = this.y;
		this.petSlot.facing = this.facing;
		this.petSlot.hidden = this.hidden;
		this.petSlot.energy = this.energy;
	}

	/**
	 * Clears the seat for a new round.
	 */
	public final void reset() {
		this.ready = false;
		this.hpDelta = 0;
		this.mpDelta = 0;
		this.healthDelta = 0;
		this.energyDelta = 0;
		this.combo = 0;
		this.comboFlash = 0;
		this.cooldown = 0;
		this.moveTimer = 0;
		this.turnTimer = 0;
		this.animTimer = 0;
		this.actionsLeft = 0;
		this.attacked = false;
		this.canAct = false;
		this.charged = false;
		this.score = 0;
		this.bet = 0;
	}

	/**
	 * Rebuilds the list captions from the name and chips.
	 */
	public final void refresh() {
		this.nameText = this.name;
		if (this.valueText == null || this.valueText.length() == 0) {
			this.valueText = GameCanvas.formatNumber(this.chips);
		}
	}

	/**
	 * Copies the saved avatar state back into this player.
	 */
	public final void restore(Object saved) {
		// Copying from itself is skipped, because setName and setPosition would rewrite fields
		// still being read.
		if (!(saved instanceof PlayerSlot) || saved == this) {
			return;
		}
		PlayerSlot from = (PlayerSlot) saved;
		this.id = from.id;
		this.playerId = from.playerId;
		this.objectId = from.objectId;
		setName(from.name);
		// A saved position of (0, 0) counts as none, and the current place is kept.
		if (from.x != 0 || from.y != 0) {
			setPosition(from.x, from.y);
		}
		this.spriteId = from.spriteId;
		this.state = from.state;
		this.facing = from.facing;
		this.direction = from.direction;
		this.rank = from.rank;
		this.level = from.level;
		this.chips = from.chips;
		// The copy uses this player's array lengths, so each array in saved must be at least as
		// long.
		System.arraycopy(from.counters, 0, this.counters, 0, this.counters.length);
		System.arraycopy(from.resources, 0, this.resources, 0, this.resources.length);
		System.arraycopy(from.slots, 0, this.slots, 0, this.slots.length);
		System.arraycopy(from.stats, 0, this.stats, 0, this.stats.length);
		System.arraycopy(from.limits, 0, this.limits, 0, this.limits.length);
		// The lists are shared with saved and not copied, so later changes to either show in both.
		this.items = from.items;
		this.skills = from.skills;
		// A walk still in progress is dropped, so the restored avatar stands still.
		this.currentRoute = null;
		this.moveState = 0;
	}

	/**
	 * Opens the profile tabs of this player in the item grid.
	 */
	public final void showProfile() {
		// Must be set before buildActions, which builds the action tab for this player.
		BattleManager.currentTarget = this;
		ShopScreen.getInstance().scrollLocked = true;
		Vector[] tabs = new Vector[2];
		tabs[0] = BattleManager.buildActions(this);
		tabs[1] = BattleManager.listFor(this.items, this.id, 1);
		ShopScreen.getInstance().setItems(new String[] { Strings.PROFILE, Strings.ITEMS }, tabs, null);
		// Already on the grid only swaps the tabs. enter() runs only when coming from another
		// screen.
		if (GameCanvas.currentScreen != ShopScreen.getInstance()) {
			ShopScreen.getInstance().enter();
		}
	}

	/**
	 * Back to the standing pose after fishing or an action.
	 */
	public final void resetPose() {
		this.pose = 0;
		this.state = 0;
		this.animState = 0;
		this.animFrame = 0;
		this.moveState = 0;
	}

	/**
	 * Walks to the map point (x, y): the route is built over free cells and followed by update().
	 */
	public final void moveTo(int x, int y) {
		// pendingTarget must be set before buildRoute, which reads it first.
		this.pendingTarget = new Destination(x, y);
		this.targetX = x;
		this.targetY = y;
		buildRoute();
		beginMove();
	}

	/**
	 * Builds currentRoute from the position to pendingTarget (or targetX/targetY) as a list of cell
	 * centres, found breadth-first over the cells Display2.isReachable lets through. When no path
	 * exists the route is the straight line to the target.
	 */
	public final void buildRoute() {
		int toX = this.pendingTarget != null ? this.pendingTarget.x : this.targetX;
		int toY = this.pendingTarget != null ? this.pendingTarget.y : this.targetY;
		this.currentRoute = Display2.findRoute(this.x, this.y, toX, toY);
		this.targetIndex = 0;
		this.pathStep = 0;
	}

	/**
	 * One step along the route being walked, where no world tick moves the avatar (the farm
	 * calls this each frame).
	 */
	public final void refreshPath() {
		if (this.moveState > 0 && this.currentRoute != null) {
			update();
		}
	}

	public final void beginMove() {
		if (this.currentRoute == null) {
			buildRoute();
		}
		// An empty route leaves moveState at 0, so update() does not move the avatar.
		if (this.currentRoute.size() > 0) {
			this.moveState = 1;
			this.animState = 1;
			this.timer = 0;
		}
	}

	private void stopMove() {
		this.currentRoute = null;
		this.pendingTarget = null;
		this.moveState = 0;
		this.animState = 0;
		// -1 in both indexes means no route.
		this.pathStep = -1;
		this.targetIndex = -1;
	}

	/**
	 * One frame: follow the route, face the way of the walk, run the walk cycle and age the bubble.
	 */
	public void update() {
		if (this.moveState > 0 && this.currentRoute != null) {
			// Walking past the last point ends the walk and clears the route.
			if (this.targetIndex >= this.currentRoute.size()) {
				stopMove();
			} else {
				Destination next = (Destination) this.currentRoute.elementAt(this.targetIndex);
				int dx = next.x - this.x;
				int dy = next.y - this.y;
				int step = this.moveSpeed;
				// Within one step on both axes the avatar snaps onto the point, so it never
				// overshoots or circles it.
				if (MathUtil.abs(dx) <= step && MathUtil.abs(dy) <= step) {
					this.x = next.x;
					this.y = next.y;
					this.targetIndex++;
					this.pathStep++;
				} else {
					int dist = MathUtil.distance(this.x, this.y, next.x, next.y);
					// Guards the division below against a zero distance.
					if (dist <= 0) {
						dist = 1;
					}
					// Integer division truncates. With dx 30, dy 40, dist 50 and step 3, x moves
					// by 1 and y by 2.
					this.x += dx * step / dist;
					this.y += dy * step / dist;
				}
				if (dx > 0) {
					this.facing = 0;
					this.direction = 0;
				} else if (dx < 0) {
					this.facing = SpriteTransform.MIRROR;
					this.direction = Config.facingRight;
				}
				// The walk cycle advances one frame every 4 updates, through frames 0 to 3.
				if (++this.animTimer >= 4) {
					this.animTimer = 0;
					this.animFrame = (this.animFrame + 1) % 4;
				}
			}
		} else if (this.animState == 1) {
			this.animState = 0;
		}
		// baseY follows y every frame, whether or not the avatar moved.
		this.baseY = this.y;
		// The pet is moved to the owner before its own update, so it is drawn where the owner
		// stands.
		if (this.pet != null) {
			followOwner();
			this.pet.update();
		}
		if (this.bubble != null) {
			// The bubble sits spriteHeight above the feet, in screen scale.
			this.bubble.setPosition(this.x * Layout.scale, (this.y - this.spriteHeight) * Layout.scale);
			// tick() answers true once the bubble's time is over.
			if (this.bubble.tick()) {
				this.bubble = null;
			}
		}
	}

	/**
	 * Sprite frame for the current pose or walk step.
	 */
	private int frameIndex(SpriteFrameRenderer sprite) {
		int n = this.pose;
		// Walk frames replace the pose only in the standing pose 0.
		if (this.animState == 1 && this.pose == 0) {
			n = this.animFrame;
		}
		// Out-of-range frames fall back to 0 and never index past frameIds.
		if (n < 0 || n >= sprite.frameIds.length) {
			n = 0;
		}
		return n;
	}

	/**
	 * Draws the avatar with its feet at the screen point (x, y), and its name above it when
	 * withName is set.
	 */
	public void draw(Graphics g, int x, int y, boolean withName) {
		// A hidden avatar draws nothing, not even its name.
		if (this.hidden) {
			return;
		}
		drawAvatar(g, x, y);
		drawOverlay(g, x, y, withName);
	}

	public final void paint(Graphics g, int x, int y, boolean withName) {
		draw(g, x, y, withName);
	}

	public final void drawAvatar(Graphics g, int x, int y) {
		ImageData drawable = ImageBank.get(this.spriteId);
		if (drawable instanceof SpriteFrameRenderer) {
			SpriteFrameRenderer sprite = (SpriteFrameRenderer) drawable;
			if (sprite.frameIds != null && sprite.frameIds.length > 0) {
				sprite.drawFrame(g, frameIndex(sprite), x, y, this.facing);
				return;
			}
		}
		// No sprite loaded yet: a plain figure.
		int unit = Layout.scale;
		g.setColor(this.highlighted ? 0xFFD040 : 0x3070C0);
		g.fillRoundRect(x - 7 * unit, y - 30 * unit, 14 * unit, 22 * unit, 6, 6);
		g.setColor(0xF0C8A0);
		g.fillArc(x - 6 * unit, y - 42 * unit, 12 * unit, 12 * unit, 0, 360);
		g.setColor(0x202020);
		g.fillRect(x - 6 * unit, y - 8 * unit, 4 * unit, 8 * unit);
		g.fillRect(x + 2 * unit, y - 8 * unit, 4 * unit, 8 * unit);
	}

	public final void drawOverlay(Graphics g, int x, int y, boolean withName) {
		int top = y - this.spriteHeight * Layout.scale;
		if (withName && this.name != null && this.name.length() > 0) {
			// The name is centred 4 px above the top of the sprite.
			GameCanvas.overlayFont.drawString(g, this.name, x, top - 4, 2);
		}
		if (this.highlighted) {
			g.setColor(0xFFFFFF);
			// The highlight is an ellipse around the feet.
			g.drawArc(x - 12 * Layout.scale, y - 4 * Layout.scale, 24 * Layout.scale, 8 * Layout.scale, 0, 360);
		}
	}
}
