package Pooh;

/**
 * A moving unit that walks to the food in queue listIndex, or follows the RaidUnit whose playerId
 * equals ownerId.
 */
public class RaidUnit extends MovingUnit {

    public byte listIndex;

    public RaidUnit(int playerId, byte type) {
        super(playerId, type);
        this.ownerId = 0;
    }

    public void update() {
        super.update();
    }

    public final void computeHeading() {
        super.computeHeading();
        // A unit that owns itself and is inactive has its target distance capped at 150.
        if (!active && playerId == ownerId && targetDistance > 150) {
            targetDistance = 150;
        }
    }

    public void init() {
    }

    public ViewSprite pickTarget() {
        // Callers check that the queue is non-empty before picking from it.
        int idx = MathUtil.random(LandScreen.foodQueues[listIndex].size());
        return (ViewSprite) LandScreen.foodQueues[listIndex].elementAt(idx);
    }

    public final void onSpawn() {
        ViewSprite fallback;
        // Active units head for a random queued food. Inactive units owned by another follow the
        // first matching RaidUnit. Inactive self-owned units make their own target.
        if (active || ownerId != playerId) {
            Destination dest = new Destination();
            if (active && LandScreen.foodQueues[listIndex].size() > 0) {
                fallback = pickTarget();
                if (fallback != null) {
                    dest.x = fallback.x;
                    dest.y = fallback.y;
                    moveState = 2;
                    target = dest;
                } else {
                    createTarget();
                }
            } else {
                int virtualSize = Display2.units.size();
                for (int i = 0; i < virtualSize; i++) {
                    Config c = (Config) Display2.units.elementAt(i);
                    if (c instanceof RaidUnit && c.playerId == ownerId) {
                        dest = new Destination(c.x, c.y);
                        break;
                    }
                }
                // Queue 1 moves even when the spot is unreachable. If no leader is found, dest
                // keeps its default value.
                if (listIndex == 1 || Display2.isReachable(x, y)) {
                    startMove(dest);
                } else {
                    createTarget();
                }
            }
        } else {
            createTarget();
        }
    }

    public void startMove(Destination dest) {
        this.destination = dest;
    }

    /**
     * Places the unit at a random queued food of its list, or at a random point of the map when
     * the list is empty.
     */
    public void pickDestination() {
        ViewSprite spot = null;
        if (LandScreen.foodQueues[listIndex].size() > 0) {
            spot = pickTarget();
        }
        if (spot != null) {
            this.destination = new Destination(spot.x, spot.y);
        } else {
            this.destination = new Destination(24 + MathUtil.random(Display2.mapColumns) * 24, 24 + MathUtil.random(Display2.mapHeight) * 24);
        }
        this.x = this.destination.x;
        this.y = this.destination.y;
    }

    public final void resetPath() {
        ViewSprite food;
        int queueSize = LandScreen.foodQueues[listIndex].size();
        if (hungry && active && queueSize > 0) {
            for (int i = 0; i < queueSize; i++) {
                food = (ViewSprite) LandScreen.foodQueues[listIndex].elementAt(i);
                // Arrival means within 2 px on both axes. The loop breaks at once because the
                // food has just been removed from the queue it iterates.
                if (MathUtil.abs(food.x - x) <= 2 && MathUtil.abs(food.y - y) <= 2) {
                    LandScreen.foodQueues[listIndex].removeElement(food);
                    Display2.sprites.removeElement(food);
                    food.dead = true;
                    hungry = false;
                    active = false;
                    moveState = 1;
                    LandScreen.tryUseItem((short) food.tag, playerId);
                    break;
                }
            }
        }
        super.resetPath();
        // Self-owned units wait 100 ticks. Others subtract listIndex*random(70): listIndex 1 with
        // a draw of 40 gives 60.
        waitTicks = 100 - (ownerId != playerId ? listIndex * MathUtil.random(70) : 0);
    }

    /**
     * An empty queue always forces the unit inactive. Otherwise a hungry unit becomes active.
     */
    public final void onIdle() {
        if (LandScreen.foodQueues[listIndex].size() == 0) {
            active = false;
            return;
        }
        if (hungry && !active) {
            active = true;
        }
    }
}
