/*
 * Moving unit that wanders to random destinations of its own until it becomes active, and then
 * heads for the one Destination that all heroes share. onIdle decides when a hero turns active,
 * and createTarget picks which kind of target it follows. When an active hero comes within 18 of
 * the shared target, resetPath clears its active and hungry flags, pauses it for 200 ticks and
 * passes activeId and this hero's id to ActionHandler.tryUseItem.
 */
package Pooh;

public final class Hero extends MovingUnit {

    public static Destination sharedTarget;
    public static byte instanceCount = 0;
    public static short activeId = -1;

    public Hero() {
    }

    public Hero(int id, byte type) {
        super(id, type);
        // Only heroes built with an id are counted; the no-argument constructor leaves the count
        // alone.
        ++instanceCount;
    }

    public final void init() {
        // Both values are a fixed base plus a random multiple of 4, which is what the << 2 gives.
        this.setSize((ActionHandler.columns + 3) * 24 + (MathUtil.random((Display2.width - ActionHandler.rows - ActionHandler.columns - 5) * 6) << 2), 48 + (MathUtil.random(30) << 2));
    }

    /**
     * With no active id (-1) the hero drops out of active mode; otherwise it becomes active only
     * once hungry.
     */
    public final void onIdle() {
        if (Hero.activeId == -1) {
            this.active = false;
            return;
        }
        if (this.hungry && !this.active) {
            this.active = true;
        }
    }

    public final void onSpawn() {
        this.target = new Destination();
        this.createTarget();
    }

    public final void createTarget() {
        if (this.active) {
            // The target is the sharedTarget object itself rather than a copy, so every active
            // hero follows the same Destination.
            this.mode = 2;
            this.target = Hero.sharedTarget;
            return;
        }
        this.target = new Destination(288 + (MathUtil.random(126) << 2), 24 + (MathUtil.random(36) << 2));
    }

    public final void resetPath() {
        // An idle hero that rolls 0 waits 200 ticks before moving on.
        if (!this.active && MathUtil.roll() == 0) {
            this.waitTicks = 200;
        }
        if (this.active && MathUtil.distance(Hero.sharedTarget.x, Hero.sharedTarget.y, super.x, this.y) < 18) {
            this.active = false;
            this.hungry = false;
            this.waitTicks = 200;
            ActionHandler.getInstance();
            ActionHandler.tryUseItem(Hero.activeId, this.id);
        }
        super.resetPath();
    }
}
