package Pooh;

/**
 * A farm animal that wanders near the row of its collection spots. activeId is the item an animal is
 * sent to use (-1 for none); an active animal walks to the shared spot (Hero.sharedTarget) and
 * uses it there. baseCols is the width of the farm map in columns before a land's extra columns
 * are added.
 */
public final class Pet extends MovingUnit {
	public static short activeId = -1;
	public static byte baseCols = 12;
	/**
	 * Start of the row of slot-2 collection spots; set when the farm map is loaded.
	 */
	public static Destination spawnRow = new Destination();

	public Pet(int id, byte type) {
		super(id, type);
	}

	public final void init() {
		// The start spot is one of 4 columns and 2 rows on a 24-pixel grid, one row below
		// spawnRow.
		this.setSize(spawnRow.x + MathUtil.random(4) * 24, spawnRow.y + 24 + MathUtil.random(2) * 24);
		// A random first wait keeps the animals from all moving at once.
		this.waitTicks = MathUtil.random(50);
	}

	public final void onIdle() {
		// An animal is active only while an item is set and it is hungry.
		if (activeId == -1) {
			this.active = false;
		} else if (this.hungry) {
			this.active = true;
		}
	}

	public final void createTarget() {
		if (this.active && Hero.sharedTarget != null) {
			this.mode = 2;
			this.destination = new Destination(Hero.sharedTarget.x, Hero.sharedTarget.y);
			return;
		}
		this.destination = new Destination(spawnRow.x + MathUtil.random(97), spawnRow.y + 24 + MathUtil.random(49));
	}

	/**
	 * An active animal that has reached the shared spot uses the item and rests.
	 */
	public final void resetPath() {
		// Within 18 pixels counts as arrived. The animal then stops being active and hungry and
		// waits 200 ticks before the item is used.
		if (this.active && Hero.sharedTarget != null && MathUtil.distance(Hero.sharedTarget.x, Hero.sharedTarget.y, this.x, this.y) < 18) {
			this.active = false;
			this.hungry = false;
			this.waitTicks = 200;
			ActionHandler.tryUseItem(activeId, this.id);
		}
		super.resetPath();
	}
}
