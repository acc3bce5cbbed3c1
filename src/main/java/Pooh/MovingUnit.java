package Pooh;

import javax.microedition.lcdui.Graphics;

/**
 * A unit that walks on the map. It rests for waitTicks, then picks a target (createTarget), turns
 * toward it (computeHeading) and walks in a straight line from its home point until it has covered
 * targetDistance, then rests again (resetPath). Positions are in map units.
 */
public class MovingUnit extends Config {
	/**
	 * Values of state. update checks WALK, and resetPath returns the unit to REST.
	 */
	public static final byte REST = 0;
	public static final byte WALK = 1;

	public int state;
	public int moveState;
	public int mode;
	public int level;
	public int frame;
	public int tick;
	public int timer;
	public int unitId;
	public int objectId;
	public int unitType;
	public int ageMinutes;
	public int frameHeight;
	public int frameIndex;
	public int animStep;
	public int speed;
	public int speedLevel;
	/**
	 * Distance covered per walking step. moveTowardTarget treats 0 or less as 1.
	 */
	public int moveSteps = 1;
	public int waitTicks;
	public int heading;
	public int targetDistance;
	public int homeX;
	public int homeY;
	public int posX;
	public int posY;
	public int velocityX;
	public int velocityY;
	public int jumpOffset;
	public int yOffset;
	public int direction;
	public byte transform;
	public boolean active;
	public boolean hungry;
	public boolean paused;
	public boolean highlighted;
	public long pauseStartTime;
	public boolean[] sick = new boolean[2];
	public Destination target;
	public Destination destination;

	public MovingUnit() {
	}

	/**
	 * id and playerId both take the given id.
	 */
	public MovingUnit(int id, byte type) {
		this.id = id;
		this.playerId = id;
		this.unitType = type;
	}

	/**
	 * Places the unit at x, y and makes that its home point.
	 */
	public void setSize(int x, int y) {
		this.x = x;
		this.y = y;
		this.posX = x;
		this.posY = y;
		this.homeX = x;
		this.homeY = y;
	}

	/**
	 * Places the unit on a random cell of the farm map.
	 */
	public void init() {
		// Clamped to at least 1 so that random always gets a positive bound on small maps.
		int cols = LandScreen.mapWidth > 2 ? LandScreen.mapWidth - 2 : 1;
		int rows = LandScreen.mapHeight > 3 ? LandScreen.mapHeight - 3 : 1;
		// Cell centres in 24-unit cells, with one column kept free on the left and two rows at the
		// top. A random result of 0 gives x 36, y 60.
		this.setSize(24 + MathUtil.random(cols) * 24 + 12, 48 + MathUtil.random(rows) * 24 + 12);
	}

	/**
	 * First target, chosen when the unit first leaves its rest.
	 */
	public void onSpawn() {
		this.createTarget();
	}

	/**
	 * Called at the end of each rest, before a new target is picked.
	 */
	public void onIdle() {
	}

	/**
	 * A random point within 48 units of where the unit stands.
	 */
	public void createTarget() {
		// The y spread is half the x spread: random(49) against random(97).
		this.destination = new Destination(this.x - 48 + MathUtil.random(97), this.y - 24 + MathUtil.random(49));
	}

	/**
	 * Makes the unit's home point its current position and aims it at target.
	 */
	public void computeHeading() {
		// A pending destination replaces the target. Without one, the old target is aimed at again
		// from the new home point.
		if (this.destination != null) {
			this.target = this.destination;
			this.destination = null;
		}
		// Home is reset before measuring, because moveTowardTarget measures the distance travelled
		// from here.
		this.homeX = this.x;
		this.homeY = this.y;
		if (this.target == null) {
			this.targetDistance = 0;
			return;
		}
		int dx = this.target.x - this.x;
		int dy = this.target.y - this.y;
		// dy is negated because map y grows downward. moveTowardTarget subtracts the sine to
		// match.
		this.heading = MathUtil.angle(dx, -dy);
		this.targetDistance = MathUtil.distance(this.x, this.y, this.target.x, this.target.y);
		// speed counts steps, so zeroing it starts the walk at step one.
		this.speed = 0;
		// When dx is 0 the unit keeps its previous facing.
		if (dx < 0) {
			this.transform = SpriteTransform.MIRROR;
			this.direction = 0;
		} else if (dx > 0) {
			this.transform = SpriteTransform.NONE;
			this.direction = Config.facingRight;
		}
	}

	/**
	 * Ends a walk where the unit stands and starts a rest.
	 */
	public void resetPath() {
		this.state = REST;
		this.speed = 0;
		this.homeX = this.x;
		this.homeY = this.y;
		this.posX = this.x;
		this.posY = this.y;
		// A wait that is already set is kept. Only a spent wait gets a new 20 + random(60) ticks.
		if (this.waitTicks <= 0) {
			this.waitTicks = 20 + MathUtil.random(60);
		}
	}

	/**
	 * Starts walking to dest.
	 */
	public void startMove(Destination dest) {
		this.destination = dest;
	}

	public void update() {
		if (this.paused) {
			return;
		}
		// The && means animStep only advances on every third frame, wrapping at 12.
		if (GameCanvas.frameCounter % 3 == 0 && ++this.animStep >= 12) {
			this.animStep = 0;
		}
		// While any velocity is set, the unit drifts and skips walking and resting altogether.
		if (this.velocityX != 0 || this.velocityY != 0) {
			this.posX += this.velocityX;
			this.posY += this.velocityY;
			this.x = this.posX;
			this.y = this.posY;
			return;
		}
		if (this.state == WALK) {
			this.moveTowardTarget();
			return;
		}
		// A destination set by startMove skips the rest and the idle hooks.
		if (this.destination == null) {
			if (this.waitTicks > 0) {
				this.waitTicks--;
				return;
			}
			this.onIdle();
			this.onSpawn();
		}
		if (this.destination != null || this.target != null) {
			this.computeHeading();
			// A target where the unit already stands sends it straight back to rest.
			if (this.targetDistance > 0) {
				this.state = WALK;
			} else {
				this.resetPath();
			}
		}
	}

	/**
	 * One step along the heading; speed counts the steps taken so far.
	 */
	public void moveTowardTarget() {
		int step = this.moveSteps <= 0 ? 1 : this.moveSteps;
		this.speed++;
		// With moveSteps 2 and targetDistance 7, the steps land at 2, 4 and 6, then at 8, which is
		// clamped to 7 and ends the walk.
		int travelled = step * this.speed;
		if (travelled >= this.targetDistance) {
			travelled = this.targetDistance;
		}
		// The position is recomputed from home each step, not accumulated, so rounding never
		// drifts. The >> 10 takes cos and sin as fixed point with 1024 as one.
		this.x = this.homeX + (travelled * MathUtil.cos(MathUtil.toAngle(this.heading)) >> 10);
		this.y = this.homeY - (travelled * MathUtil.sin(MathUtil.toAngle(this.heading)) >> 10);
		this.posX = this.x;
		this.posY = this.y;
		if (travelled >= this.targetDistance) {
			this.resetPath();
		}
	}

	/**
	 * The frame shown now: frameIndex when a subclass has set one, else the unit's frame table
	 * entry for its state and animation step.
	 */
	protected int currentFrame(UnitInfo info) {
		if (this.frameIndex != 0 || info.frameData == null) {
			return this.frameIndex;
		}
		// state is clamped into the frame table's rows.
		int row = this.state < 0 ? 0 : (this.state >= info.frameData.length ? info.frameData.length - 1 : this.state);
		byte[] frames = info.frameData[row];
		// An empty row shows frame 0.
		return frames.length == 0 ? 0 : frames[this.animStep % frames.length];
	}

	/**
	 * Draws the unit's picture for its kind and level, bottom centre at its position, then its
	 * speech bubble. The picture is a sprite entry of ImageBank, or an image holding the frames
	 * one under the other, frameHeight high (square frames when frameHeight is 0).
	 */
	public void draw(Graphics g) {
		// unitType 0 falls back to the unit's kind.
		UnitInfo info = AnimationRegistry.findUnit(this.unitType != 0 ? this.unitType : this.kind);
		// A level outside spriteIds uses the unit's single spriteId.
		int id = this.level >= 0 && this.level < info.spriteIds.length ? info.spriteIds[this.level] : info.spriteId;
		ImageData picture = ImageBank.get((short) id);
		int n = this.currentFrame(info);
		int px = this.x * Scale.factor;
		int py = (this.y + this.jumpOffset + this.yOffset) * Scale.factor;
		if (picture instanceof SpriteInfo) {
			this.frame = n;
			((SpriteInfo) picture).drawFrame(g, n, px, py, this.transform);
		} else if (picture.status != -1 && picture.image != null) {
			int h = this.frameHeight > 0 ? this.frameHeight : picture.width;
			if (h > picture.height) {
				h = picture.height;
			}
			// A picture 32 wide and 96 high, with frameHeight 0, gives h 32 and count 3. Frame n 4
			// then shows frame 1.
			int count = picture.height / h;
			this.frame = count > 0 ? MathUtil.abs(n) % count : 0;
			// The clamped height is kept, so later draws start from it.
			this.frameHeight = h;
			g.drawRegion(picture.image, 0, this.frame * h, picture.width, h, this.transform, px, py, Graphics.BOTTOM | Graphics.HCENTER);
		}
		this.drawBubble(g);
	}
}
